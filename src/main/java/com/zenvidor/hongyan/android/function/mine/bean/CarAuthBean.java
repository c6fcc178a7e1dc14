package com.zenvidor.hongyan.android.function.mine.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * The user's car verification: the car name and driving licence picture on file, its check state
 * (is_check: -1 none, 2 rejected), and the upload token and keys for a new picture.
 */
public class CarAuthBean implements IBean {
    private String car_name;
    private String car_token;
    private String driving_license_url;
    private int is_check;
    private String key;
    private String old_key;

    public String getCar_name() {
        return car_name;
    }

    public String getCar_token() {
        return car_token;
    }

    public String getDriving_license_url() {
        return driving_license_url;
    }

    public int getIs_check() {
        return is_check;
    }

    public String getKey() {
        return key;
    }

    public String getOld_key() {
        return old_key;
    }
}
