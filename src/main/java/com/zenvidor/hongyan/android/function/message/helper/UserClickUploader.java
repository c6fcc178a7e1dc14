/*
 * Collects click counters for the current user on one beauty uid. flush merges them into the local
 * database as one UserClick with timestamp "0", the key that BeautyEntryUploader stamps and
 * batches later.
 */
package com.zenvidor.hongyan.android.function.message.helper;

import android.content.Context;

import com.zenvidor.hongyan.android.db.BeautyRecordDb;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.message.bean.UploadUserClickBean;

public class UserClickUploader {
    private String beautyUid;
    private Context context;
    private boolean dirty = false;
    /**
     * In this class only recordBuyVip changes a counter; flush writes all seven as they stand.
     */
    private int click1, click2, click3, buyVip, buyYoupiao, clickNoVip, clickNoYoupiao;

    public UserClickUploader(Context context, String beautyUid) {
        this.beautyUid = beautyUid;
        this.context = context;
        // Makes sure an entry row exists for this uid before any clicks are merged.
        BeautyRecordDb.getInstance(context).ensureEntryBeauty(beautyUid);
    }

    public void recordBuyVip() {
        buyVip++;
        dirty = true;
    }

    public void flush() {
        // Nothing is written unless a record call has happened. dirty is not reset, so each later
        // flush writes the current totals again.
        if (!dirty) {
            return;
        }
        UploadUserClickBean.UserClick click = new UploadUserClickBean.UserClick();
        click.setUid(AccountManager.getInstance().getAccountInfo().getUid());
        click.setBeauty_uid(beautyUid);
        click.setClick1(click1);
        click.setClick2(click2);
        click.setClick3(click3);
        click.setBuyVip(buyVip);
        click.setBuyYoupiao(buyYoupiao);
        click.setClick_novip(clickNoVip);
        click.setClick_noyoupiao(clickNoYoupiao);
        click.setTimestamp("0");
        BeautyRecordDb.getInstance(context).mergeUserClick(click);
    }
}
