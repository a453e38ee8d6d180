package com.vivo.upgrade.library.data;

/**
 * The upgrade server's answer to a check, as UpgradeInfoParser reads it. code: 210 a new version
 * is offered, 200 none, 300 the server failed (also the value before an answer is parsed).
 */
public class UpgradeData {
    public int code = 300;
    public String message;
    public String packageName;
    public int newVerCode;
    public String newVerName;
    public String downloadUrl;
    public long apkSize;
    public String md5;
    public int level;
    public String updateContent;

    @Override
    public String toString() {
        return "UpgradeData{code=" + code + ", " + packageName + " " + newVerName + " (" + newVerCode
                + "), level " + level + ", " + apkSize + " bytes, md5 " + md5 + "}";
    }
}
