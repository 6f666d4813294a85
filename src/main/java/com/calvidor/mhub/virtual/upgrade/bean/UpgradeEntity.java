/*
 * Holds one downloadable upgrade package record and moves it between three forms: an Android
 * Parcel, a database row read through a Cursor, and ContentValues for writing a row. The Parcel
 * constructor and writeToParcel share one fixed field order, while readFromCursor reads twelve
 * columns by position and one by name. The downloaded size written to a Parcel or to ContentValues
 * does not come from a stored field: getDownloadedSize measures the file at the stored path on
 * each call, so each write reflects the file on disk at that moment.
 */
package com.calvidor.mhub.virtual.upgrade.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.calvidor.mhub.virtual.upgrade.log.Logcat;

import java.io.File;

public class UpgradeEntity implements Parcelable {
	/**
	 * Integer.MIN_VALUE marks an id that has not been set; getContentValues leaves the ID key out
	 * while the field holds this value.
	 */
	private int mId = Integer.MIN_VALUE;
	private int mDeviceType;
	private int mBusinessType;
	private String mBusinessName;
	private String mVersion;
	private String mUrl;
	private String mGuid;
	/**
	 * Starts as an empty string rather than null, so a new entity writes an empty FileID value.
	 */
	private String mFileId = "";
	private String mFilePath;
	private long mFileSize;
	private long mDownloadedSize;
	private String mMD5;
	private String mDesc;
	private long mTmpDownloadedSize;
	private String enforceupgrade;

	public UpgradeEntity() {
	}

	/**
	 * Reads values in exactly the order writeToParcel writes them; adding, removing or reordering
	 * a field on one side without the other shifts every later value. mTmpDownloadedSize is not
	 * part of the parcel and comes back as 0.
	 */
	private UpgradeEntity(Parcel source) {
		setId(source.readInt());
		setDeviceType(source.readInt());
		setBusinessType(source.readInt());
		setBusinessName(source.readString());
		setVersion(source.readString());
		setUrl(source.readString());
		setGuid(source.readString());
		setFileId(source.readString());
		setFilePath(source.readString());
		setFileSize(source.readLong());
		setDownloadedSize(source.readLong());
		setMD5(source.readString());
		setDesc(source.readString());
		setEnforceupgrade(source.readString());
	}

	public String getEnforceupgrade() {
		return enforceupgrade;
	}

	public void setEnforceupgrade(String enforceupgrade) {
		this.enforceupgrade = enforceupgrade;
	}

	public int getId() {
		return mId;
	}

	public void setId(int aId) {
		mId = aId;
	}

	public int getDeviceType() {
		return mDeviceType;
	}

	public void setDeviceType(int aDeviceType) {
		mDeviceType = aDeviceType;
	}

	public int getBusinessType() {
		return mBusinessType;
	}

	public void setBusinessType(int bizType) {
		this.mBusinessType = bizType;
	}

	public String getBusinessName() {
		return mBusinessName;
	}

	public void setBusinessName(String businessName) {
		this.mBusinessName = businessName;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String aVersion) {
		mVersion = aVersion;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String aUrl) {
		mUrl = aUrl;
	}

	public String getGuid() {
		return mGuid;
	}

	public void setGuid(String aGuid) {
		mGuid = aGuid;
	}

	public String getFileId() {
		return mFileId;
	}

	public void setFileId(String aFileId) {
		mFileId = aFileId;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public void setFilePath(String aFilePath) {
		mFilePath = aFilePath;
	}

	public long getFileSize() {
		return mFileSize;
	}

	public void setFileSize(long aFileSize) {
		mFileSize = aFileSize;
	}

	/**
	 * Returns -1 when no path is set; otherwise returns the current length of the file at that
	 * path, which java.io.File reports as 0 when the file does not exist. The value stored by
	 * setDownloadedSize is not consulted.
	 */
	public long getDownloadedSize() {

		String path = getFilePath();
		if(path == null){
			return -1;
		}else{
			File f = new File(path);
			long fielsize = f.length();
			Logcat.i("UpgradeEntity","downloadfielsize:"+fielsize);
			return fielsize;
		}
	}

	/**
	 * The stored value is shown by toString and filled by the Parcel constructor and
	 * readFromCursor, but getDownloadedSize does not return it.
	 */
	public void setDownloadedSize(long aDownloadedSize) {
		mDownloadedSize = aDownloadedSize;
	}

	public String getMD5() {
		return mMD5;
	}

	public void setMD5(String aMD5) {
		mMD5 = aMD5;
	}

	public String getDesc() {
		return mDesc;
	}

	public void setDesc(String aDesc) {
		mDesc = aDesc;
	}

	public long getmTmpDownloadedSize() {
		return mTmpDownloadedSize;
	}

	public void setmTmpDownloadedSize(long aTmpDownloadedSize) {
		this.mTmpDownloadedSize = aTmpDownloadedSize;
	}


	@Override
	public String toString() {
		return "UpgradeEntity [mId=" + mId + ", mDeviceType=" + mDeviceType
				+ ", mBusinessType=" + mBusinessType + ", mBusinessName=" + mBusinessName
				+ ", mVersion=" + mVersion + ", mUrl=" + mUrl + ", mGuid=" + mGuid
				+ ", mFileId=" + mFileId + ", mFilePath=" + mFilePath + ", mFileSize="
				+ mFileSize + ", mDownloadedSize=" + mDownloadedSize + ", mMD5=" + mMD5
				+ ", mDesc=" + mDesc + ", mTmpDownloadedSize=" + mTmpDownloadedSize
				+ ", enforceupgrade="+enforceupgrade+"]";
	}

	/**
	 * Builds the column values for a row; BusinessName and mTmpDownloadedSize are not included,
	 * and DownloadedSize is measured from the file at call time, for example -1 when the file path
	 * is null.
	 */
	public ContentValues getContentValues() {
		ContentValues lContentValues = new ContentValues();
		if( getId() != Integer.MIN_VALUE ) {
			lContentValues.put("ID", getId());
		}
		lContentValues.put("DeviceType", getDeviceType());
		lContentValues.put("BusinessType", getBusinessType());
		lContentValues.put("Version", getVersion());
		lContentValues.put("Url", getUrl());
		lContentValues.put("Guid", getGuid());
		lContentValues.put("FileID", getFileId());
		lContentValues.put("FilePath", getFilePath());
		lContentValues.put("FileSize", getFileSize());
		lContentValues.put("DownloadedSize", getDownloadedSize());
		lContentValues.put("MD5", getMD5());
		lContentValues.put("Desc", getDesc());
		lContentValues.put("enforceupgrade", getEnforceupgrade());
		return lContentValues;
	}

	/**
	 * Returns null for a null cursor; otherwise reads the cursor's current row, expecting columns
	 * 0 to 11 in the order ID, DeviceType, BusinessType, Version, Url, Guid, FileID, FilePath,
	 * FileSize, DownloadedSize, MD5, Desc. The business name is left null.
	 */
	public static UpgradeEntity readFromCursor(Cursor aCursor) {
		if( aCursor == null ) {
			return null;
		} else {
			UpgradeEntity lUpgradeEntity = new UpgradeEntity();
			int lIndex = 0;
			lUpgradeEntity.setId(aCursor.getInt(lIndex++));
			lUpgradeEntity.setDeviceType(aCursor.getInt(lIndex++));
			lUpgradeEntity.setBusinessType(aCursor.getInt(lIndex++));
			lUpgradeEntity.setVersion(aCursor.getString(lIndex++));
			lUpgradeEntity.setUrl(aCursor.getString(lIndex++));
			lUpgradeEntity.setGuid(aCursor.getString(lIndex++));
			lUpgradeEntity.setFileId(aCursor.getString(lIndex++));
			lUpgradeEntity.setFilePath(aCursor.getString(lIndex++));
			lUpgradeEntity.setFileSize(aCursor.getLong(lIndex++));
			lUpgradeEntity.setDownloadedSize(aCursor.getLong(lIndex++));
			lUpgradeEntity.setMD5(aCursor.getString(lIndex++));
			lUpgradeEntity.setDesc(aCursor.getString(lIndex++));
			// Looked up by column name rather than position, so this column may sit anywhere in
			// the row.
			lUpgradeEntity.setEnforceupgrade(aCursor.getString(aCursor.getColumnIndex("enforceupgrade")));
			return lUpgradeEntity;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order below must match the Parcel constructor; the downloaded size written here is
		// the measured file length, not the stored field.
		dest.writeInt(getId());
		dest.writeInt(getDeviceType());
		dest.writeInt(getBusinessType());
		dest.writeString(getBusinessName());
		dest.writeString(getVersion());
		dest.writeString(getUrl());
		dest.writeString(getGuid());
		dest.writeString(getFileId());
		dest.writeString(getFilePath());
		dest.writeLong(getFileSize());
		dest.writeLong(getDownloadedSize());
		dest.writeString(getMD5());
		dest.writeString(getDesc());
		dest.writeString(getEnforceupgrade());
	}

	/**
	 * Required by the Parcelable contract; rebuilds each instance through the private Parcel
	 * constructor.
	 */
	public static Parcelable.Creator<UpgradeEntity> CREATOR =
			new Parcelable.Creator<UpgradeEntity>()
			{
				@Override
				public UpgradeEntity createFromParcel(Parcel source) {
					return new UpgradeEntity(source);
				}

				@Override
				public UpgradeEntity[] newArray(int size) {
					return new UpgradeEntity[size];
				}
			};
}
