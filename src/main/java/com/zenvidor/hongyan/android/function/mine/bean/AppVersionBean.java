/*
 * Holds the server's answer about the newest app version. Gson fills it by field name, it is
 * Serializable, and its values are reached only through getters.
 */
package com.zenvidor.hongyan.android.function.mine.bean;

import com.zenvidor.hongyan.android.common.IBean;

import java.io.Serializable;

/**
 * The latest app version the server offers. force 1 means the update cannot be skipped.
 */
public class AppVersionBean implements IBean, Serializable {
    private int version_code;
    private String version_name;
    private String update_content;
    private String download;
    private String file_md5;
    private int force;

    public int getVersion_code() {
        return version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public String getUpdate_content() {
        return update_content;
    }

    public String getDownload() {
        return download;
    }

    public String getFile_md5() {
        return file_md5;
    }

    /**
     * The raw integer is returned as it is, and only 1 is documented as forcing the update.
     */
    public int getForce() {
        return force;
    }
}
