/*
 * Describes the newest app release: a version name string plus an int version code and an int
 * minimum SDK level, both 0 until set. It extends Object, not BaseServerIfBeen, so it has no error
 * code and no isSuccess.
 */
package jp.co.quaroro.scout.bean;

public class LatestAppVersionBean {

    /**
     * バージョン名
     */
    private String versionName;

    /**
     * バージョンコード
     */
    private int versionCode;

    /**
     * 必要SDKVersion
     */
    private int minSdkVersion;

    public int getMinSdkVersion() {
        return minSdkVersion;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setMinSdkVersion(int minSdkVersion) {
        this.minSdkVersion = minSdkVersion;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
    @Override
    public final String toString() {
        StringBuilder lsb = new StringBuilder();

        // After the three fields, super.toString() adds Object's default text: the class name, "@"
        // and a hex hash code.
        lsb.append("LatestAppVersionBean [")
           .append("versionName=").append(this.versionName)
           .append(", versionCode=").append(this.versionCode)
           .append(", minSdkVersion=").append(this.minSdkVersion)
           .append(", ")
           .append("toString()=").append(super.toString()).append("]");

        return lsb.toString();
    }
}
