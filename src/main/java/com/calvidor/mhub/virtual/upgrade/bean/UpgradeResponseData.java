/*
 * Receives one upgrade check result parsed by fastjson, with each field bound to a capitalized
 * JSON key through JSONField. Instances compare by value: equals and hashCode both cover all eight
 * fields and treat two nulls as equal, so equal instances always produce equal hash codes and
 * behave consistently as map keys or set entries.
 */
package com.calvidor.mhub.virtual.upgrade.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class UpgradeResponseData {
	/**
	 * The name attribute gives the JSON key fastjson uses for this field in place of the Java
	 * field name.
	 */
	@JSONField(name = "Upgradesign")
	private String upgradesign;
	@JSONField(name = "Guid")
	private String guid;
	@JSONField(name = "BusinessCode")
	private String businessCode;
	@JSONField(name = "BusinessType")
	private String businessType;
	@JSONField(name = "BusinessName")
	private String businessName;
	@JSONField(name = "NewVersion")
	private String newVersion;
	@JSONField(name = "Describe")
	private String describe;
	@JSONField(name = "EnforceupGrade")
	private String enforceupGrade;

	/**
	 * Creates an empty instance with every field null, to be filled through the setters.
	 */
	public UpgradeResponseData() {
	}

	/**
	 * Stores all eight values as given, without null checks.
	 */
	public UpgradeResponseData(String upgradesign, String guid, String businessCode,
							   String businessType, String businessName, String newVersion,
							   String describe, String enforceupGrade) {
		this.upgradesign = upgradesign;
		this.guid = guid;
		this.businessCode = businessCode;
		this.businessType = businessType;
		this.businessName = businessName;
		this.newVersion = newVersion;
		this.describe = describe;
		this.enforceupGrade = enforceupGrade;
	}

	public String getUpgradesign() {
		return upgradesign;
	}

	public void setUpgradesign(String upgradesign) {
		this.upgradesign = upgradesign;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getBusinessCode() {
		return businessCode;
	}

	public void setBusinessCode(String businessCode) {
		this.businessCode = businessCode;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getEnforceupGrade() {
		return enforceupGrade;
	}

	public void setEnforceupGrade(String enforceupGrade) {
		this.enforceupGrade = enforceupGrade;
	}

	/**
	 * Folds the eight fields in alphabetical order with multiplier 31, counting a null field as 0;
	 * with all fields null the result is 31 to the eighth power, 852891037441, wrapped to int,
	 * which is -1807454463.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((businessCode == null) ? 0 : businessCode.hashCode());
		result = prime * result + ((businessName == null) ? 0 : businessName.hashCode());
		result = prime * result + ((businessType == null) ? 0 : businessType.hashCode());
		result = prime * result + ((describe == null) ? 0 : describe.hashCode());
		result = prime * result + ((enforceupGrade == null) ? 0 : enforceupGrade.hashCode());
		result = prime * result + ((guid == null) ? 0 : guid.hashCode());
		result = prime * result + ((newVersion == null) ? 0 : newVersion.hashCode());
		result = prime * result + ((upgradesign == null) ? 0 : upgradesign.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means an instance never equals an instance of a subclass, even
		// when every field matches.
		if (getClass() != obj.getClass())
			return false;
		UpgradeResponseData other = (UpgradeResponseData) obj;
		// Each field check below follows the same rule: two nulls match, a null and a non-null
		// differ, and otherwise String.equals decides.
		if (businessCode == null) {
			if (other.businessCode != null)
				return false;
		} else if (!businessCode.equals(other.businessCode))
			return false;
		if (businessName == null) {
			if (other.businessName != null)
				return false;
		} else if (!businessName.equals(other.businessName))
			return false;
		if (businessType == null) {
			if (other.businessType != null)
				return false;
		} else if (!businessType.equals(other.businessType))
			return false;
		if (describe == null) {
			if (other.describe != null)
				return false;
		} else if (!describe.equals(other.describe))
			return false;
		if (enforceupGrade == null) {
			if (other.enforceupGrade != null)
				return false;
		} else if (!enforceupGrade.equals(other.enforceupGrade))
			return false;
		if (guid == null) {
			if (other.guid != null)
				return false;
		} else if (!guid.equals(other.guid))
			return false;
		if (newVersion == null) {
			if (other.newVersion != null)
				return false;
		} else if (!newVersion.equals(other.newVersion))
			return false;
		if (upgradesign == null) {
			if (other.upgradesign != null)
				return false;
		} else if (!upgradesign.equals(other.upgradesign))
			return false;
		// Reached only when all eight fields match, the same set of fields hashCode uses, which
		// keeps the two methods consistent.
		return true;
	}

	@Override
	public String toString() {
		// Lists the fields in declaration order under their Java names, not their JSON keys.
		return "UpgradeResponseData [upgradesign=" + upgradesign + ", guid=" + guid
				+ ", businessCode=" + businessCode + ", businessType=" + businessType
				+ ", businessName=" + businessName + ", newVersion=" + newVersion
				+ ", describe=" + describe + ", enforceupGrade=" + enforceupGrade + "]";
	}
}
