package com.zenvidor.hongyan.android.function.mine.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * The user's job verification: the job name and work card picture on file, its check state
 * (is_check: -1 none, 2 rejected), and the upload token and keys for a new picture.
 */
public class IdAuthBean implements IBean {
    private String job_name;
    private String working_card_url;
    private String id_token;
    private int is_check;
    private String key;
    private String old_key;

    public String getJob_name() {
        return job_name;
    }

    public String getWorking_card_url() {
        return working_card_url;
    }

    public String getId_token() {
        return id_token;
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
