/*
 * Immutable: both names are set once by the constructor and only read afterward, and neither is
 * checked, so a null passes through to whoever reads it.
 */
package com.talrabex.uniplugin_file.bean;

/**
 * 可分享或打开文件的应用，shareFile 和 openFile 按 packageName 与 activityName 读回
 */
public class ShareAppBean {
    private final String packageName;
    private final String activityName;

    public ShareAppBean(String packageName, String activityName) {
        this.packageName = packageName;
        this.activityName = activityName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }
}
