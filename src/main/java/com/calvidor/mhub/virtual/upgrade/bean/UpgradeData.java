/*
 * A plain mutable holder for nine string values describing one business's upgrade settings: codes,
 * name, type, client type, current version, a check address, a download address and a file path.
 * Values come in through the all-arguments constructor or the setters and go out through the
 * getters, and toString joins all nine for logging.
 */
package com.calvidor.mhub.virtual.upgrade.bean;

public class UpgradeData {
	private String businessCode;
	private String projectcode;
    private String businessName;
    private String businessType;
    /**
     * Defaults to "2" only when the no-argument constructor is used; the all-arguments constructor
     * overwrites it with whatever is passed, including null.
     */
    private String upgradeClientType="2";
    private String currentVersion;
    private String checkUrl;
    private String downloadUrl;
    private String filePath;

    /**
     * Leaves every field null except upgradeClientType, which keeps its "2" default, so callers
     * fill the rest through the setters.
     */
    public UpgradeData() {
    }

    /**
     * Assigns every field straight from its argument with no checks, so null or empty values are
     * stored exactly as given.
     */
    public UpgradeData(String businessCode, String projectcode, String businessName, String businessType,
                       String upgradeClientType, String currentVersion, String checkUrl, String downloadUrl,
                       String filePath) {
        this.businessCode = businessCode;
        this.projectcode = projectcode;
        this.businessName = businessName;
        this.businessType = businessType;
        this.upgradeClientType = upgradeClientType;
        this.currentVersion = currentVersion;
        this.checkUrl = checkUrl;
        this.downloadUrl = downloadUrl;
        this.filePath = filePath;
    }

    public String getBusinessCode() {
        return businessCode;
    }

    public void setBusinessCode(String businessCode) {
        this.businessCode = businessCode;
    }

    public String getProjectcode() {
        return projectcode;
    }

    public void setProjectcode(String projectcode) {
        this.projectcode = projectcode;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getUpgradeClientType() {
        return upgradeClientType;
    }

    public void setUpgradeClientType(String upgradeClientType) {
        this.upgradeClientType = upgradeClientType;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getCheckUrl() {
        return checkUrl;
    }

    public void setCheckUrl(String checkUrl) {
        this.checkUrl = checkUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String toString() {
        // Prints each field by name in declaration order; a null field appears as the text null
        // rather than causing a failure.
        return "UpgradeData [businessCode=" + businessCode + ", projectcode="
                + projectcode + ", businessName=" + businessName + ", businessType=" + businessType + ", upgradeClientType=" + upgradeClientType
                + ", currentVersion=" + currentVersion + ", checkUrl=" + checkUrl + ", downloadUrl=" + downloadUrl + ", filePath=" + filePath + "]";
    }
}
