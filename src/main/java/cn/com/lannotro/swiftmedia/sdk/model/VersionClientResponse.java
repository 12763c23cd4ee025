/*
 * Holds client version data decoded from JSON whose keys mix camelCase ("forceUpgrade",
 * "versionInfoList") and snake_case ("upgrade_title"). Besides the latest version and download
 * URL, it carries an upgrade title, a combined sub-text, three numbered sub-texts and a nested
 * list of VersionInfo entries. Each scalar field has a getter and a setter. The list has only a
 * getter and is filled through its field annotation.
 */
package cn.com.lannotro.swiftmedia.sdk.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class VersionClientResponse {

    /**
     * Read from the JSON key "forceUpgrade" as an int, not a boolean, while its getter and setter
     * use the name upgrade.
     */
    @JsonProperty("forceUpgrade")
    private int upgrade;

    @JsonProperty("version")
    private String latestVersion;

    @JsonProperty("url")
    private String downloadUrl;

    @JsonProperty("upgrade_title")
    private String upgradeTitle;

    @JsonProperty("upgrade_sub_texts")
    private String upgradeSubTexts;

    @JsonProperty("upgrade_sub_text_01")
    private String upgradeSubText01;

    @JsonProperty("upgrade_sub_text_02")
    private String upgradeSubText02;

    @JsonProperty("upgrade_sub_text_03")
    private String upgradeSubText03;

    /**
     * Has no setter; Jackson fills it through the field annotation, and it stays null when the
     * JSON omits the key.
     */
    @JsonProperty("versionInfoList")
    private List<VersionInfo> mVersionInfoList;

    public int getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(int upgrade) {
        this.upgrade = upgrade;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getUpgradeTitle() {
        return upgradeTitle;
    }

    public void setUpgradeTitle(String upgradeTitle) {
        this.upgradeTitle = upgradeTitle;
    }

    public String getUpgradeSubTexts() {
        return upgradeSubTexts;
    }

    public void setUpgradeSubTexts(String upgradeSubTexts) {
        this.upgradeSubTexts = upgradeSubTexts;
    }

    public String getUpgradeSubText01() {
        return upgradeSubText01;
    }

    public void setUpgradeSubText01(String upgradeSubText01) {
        this.upgradeSubText01 = upgradeSubText01;
    }

    public String getUpgradeSubText02() {
        return upgradeSubText02;
    }

    public void setUpgradeSubText02(String upgradeSubText02) {
        this.upgradeSubText02 = upgradeSubText02;
    }

    public String getUpgradeSubText03() {
        return upgradeSubText03;
    }

    public void setUpgradeSubText03(String upgradeSubText03) {
        this.upgradeSubText03 = upgradeSubText03;
    }

    /**
     * Returns the stored list itself, which may be null, not a copy.
     */
    public List<VersionInfo> getVersionInfoList() {
        return mVersionInfoList;
    }

    /**
     * Prints every scalar field, with the string values in single quotes, and leaves out the
     * version info list.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("VersionClientResponse");
        sb.append("{upgrade=").append(upgrade);
        sb.append(", latestVersion='").append(latestVersion).append('\'');
        sb.append(", downloadUrl='").append(downloadUrl).append('\'');
        sb.append(", upgradeTitle='").append(upgradeTitle).append('\'');
        sb.append(", upgradeSubTexts='").append(upgradeSubTexts).append('\'');
        sb.append(", upgradeSubText01='").append(upgradeSubText01).append('\'');
        sb.append(", upgradeSubText02='").append(upgradeSubText02).append('\'');
        sb.append(", upgradeSubText03='").append(upgradeSubText03).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Static, so Jackson can create entries without an enclosing VersionClientResponse instance;
     * each entry pairs an int id from "versionId" with a string from "infoValue".
     */
    public static class VersionInfo {
        @JsonProperty("versionId")
        private int mVersionId;

        @JsonProperty("infoValue")
        private String mInfoValue;

        public int getVersionId() {
            return mVersionId;
        }

        public String getInfoValue() {
            return mInfoValue;
        }

        public void setVersionId(int versionId) {
            this.mVersionId = versionId;
        }

        public void setInfoValue(String infoValue) {
            this.mInfoValue = infoValue;
        }
    }
}
