/*
 * Shows the privacy agreement dialog with clickable user-agreement and privacy-policy links. Until
 * agreement has been recorded, it also shows an agree checkbox that controls the positive button.
 * The constructor inflates the layout, builds the link text and sets up the checkbox; onCreate
 * attaches the layout when the dialog is first shown. create() wires the buttons. Agreeing may
 * start a phone-state permission request, then calls the agree listener, dismisses the dialog and
 * saves agreement through setAgreed(); disagreeing only calls its listener. saveAgreement() writes
 * the flag to preferences, updates PrivacyUtils and, when agreeing with init set, runs the
 * application's post-agreement setup.
 */
package com.zenvidor.hongyan.android.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.common.AppConstants;
import com.zenvidor.hongyan.android.common.PrivacyUtils;
import com.zenvidor.hongyan.android.function.mine.view.BaseDialog;
import com.zenvidor.hongyan.android.function.webview.WebviewActivity;
import com.zenvidor.hongyan.android.utils.imageCrop.log.ErrorLogger;
import com.zenvidor.hongyan.android.utils.permission.PermissionUtils;

import java.util.Collections;

public class PrivacyDialog extends BaseDialog {
    private View rootView;
    /**
     * Set by create(), replacing any earlier dialog. The button handlers act on the dialog
     * they were attached to.
     */
    private static PrivacyDialog instance;
    /**
     * The only permission asked for after agreement; requestPhonePermission() passes it to
     * PermissionUtils.
     */
    private static final String[] PHONE_PERMISSIONS = new String[] {
            Manifest.permission.READ_PHONE_STATE
    };
    public TextView titleView;
    public TextView richTextView;
    public TextView contentView;
    public TextView negativeView;
    public TextView positiveView;
    /**
     * Shown only while PrivacyUtils reports no agreement; its checked state decides whether
     * positiveView is enabled.
     */
    private final CheckedTextView agreeCheckBox;

    public PrivacyDialog(Context context) {
        this(context, 0);
    }

    public interface OnPrivacyActionListener {
        void onPrivacyAction(Dialog dialog, View v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither back nor an outside tap closes the dialog, so closing depends on the button
        // handlers set in create().
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(rootView);
    }

    public PrivacyDialog(Context context, int themeResId) {
        super(context, themeResId);
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_privacy, null);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        richTextView = (TextView) rootView.findViewById(R.id.tvRichText);
        contentView = (TextView) rootView.findViewById(R.id.tvContent);
        negativeView = (TextView) rootView.findViewById(R.id.tvNegative);
        positiveView = (TextView) rootView.findViewById(R.id.tvPositive);
        agreeCheckBox = (CheckedTextView) rootView.findViewById(R.id.tvAgree);
        // An agree state of 1 means agreement is already recorded, so the checkbox is hidden and
        // the positive button is enabled at once. Otherwise the checkbox starts unchecked, and
        // each tap flips it and sets the positive button's enabled state to match.
        if (PrivacyUtils.getAgreeState() == 1) {
            agreeCheckBox.setVisibility(View.GONE);
            positiveView.setEnabled(true);
        } else {
            agreeCheckBox.setVisibility(View.VISIBLE);
            agreeCheckBox.setChecked(false);
            agreeCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
                    positiveView.setEnabled(agreeCheckBox.isChecked());
                }
            });
        }
        // LinkMovementMethod is what delivers taps to the ClickableSpans added below.
        richTextView.setClickable(true);
        richTextView.setMovementMethod(LinkMovementMethod.getInstance());
        String splicingStr = context.getResources().getString(R.string.content_privacy_protection);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(splicingStr);
        // Each span covers its bracketed title exactly: from the indexOf result to that index plus
        // the title's length. For example, a six-character title found at index 10 spans 10 to 16.
        int legalBean = splicingStr.indexOf("《用户协议》");
        int privacyPolicyStart = splicingStr.indexOf("《隐私政策》");
        final int linkColor = context.getResources().getColor(R.color.dialog_link_color);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The URL is read at tap time, so it reflects AppConstants.privacyBean at that
                // moment.
                String url = AppConstants.privacyBean.getUserAgreementSrc();
                ErrorLogger.log("《用户协议》" + " URL: " + url);
                WebviewActivity.openUrl(context, url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Links are drawn in dialog_link_color with no underline.
                ds.setColor(linkColor);
                ds.setUnderlineText(false);
            }
        }, legalBean, legalBean + "《用户协议》".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = AppConstants.privacyBean.getPrivacyPolicySrc();
                ErrorLogger.log("《隐私政策》" + " URL: " + url);
                WebviewActivity.openUrl(context, url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(linkColor);
                ds.setUnderlineText(false);
            }
        }, privacyPolicyStart, privacyPolicyStart + "《隐私政策》".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        richTextView.setText(spannableStringBuilder);
        contentView.setText(R.string.protocol_content);
    }

    /**
     * 获取Dialog
     * @param agreeListener 同意的回调监听
     * @param disagreeListener 不同意的回调监听
     * @param callback 权限获取的回调 放在同意时候回调 同意隐私保护 就开始观察电话权限或者不观察它了
     */
    public static PrivacyDialog create(Activity activity, final OnPrivacyActionListener agreeListener
            , final OnPrivacyActionListener disagreeListener, final PermissionUtils.ListCallback callback) {
        // Each call builds a new dialog and replaces the static instance; the handlers act on this
        // call's local dialog.
        final PrivacyDialog dialog = new PrivacyDialog(activity);
        instance = dialog;
        instance.positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DENY_PHONE_PERMISSION defaults to false, so the permission is requested unless
                // that flag was stored as true. In that case the callback, if any, gets
                // onSomeDenied with two empty lists instead.
                if (!sfApplication.getInstance().preferences.getBoolean("DENY_PHONE_PERMISSION", false)) {
                    requestPhonePermission(callback);
                } else {
                    if (callback != null) callback.onSomeDenied(Collections.EMPTY_LIST, Collections.EMPTY_LIST);
                }
                // The listener runs before dismissal and before agreement is saved, so
                // PrivacyUtils still holds the old state while it runs.
                if (agreeListener != null) {
                    agreeListener.onPrivacyAction(dialog, v);
                }
                dialog.dismiss();
                // Saving with init true also triggers the application's post-agreement
                // initialisation.
                setAgreed(true);
            }
        });
        instance.negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open here; dismissing it, if wanted, is up to the disagree
                // listener.
                if (disagreeListener != null) {
                    disagreeListener.onPrivacyAction(dialog, v);
                }
            }
        });
        return instance;
    }

    public static void requestPhonePermission(PermissionUtils.ListCallback callback) {
        PermissionUtils permissionUtils = PermissionUtils.with(PHONE_PERMISSIONS);
        permissionUtils.setListCallback(callback);
        permissionUtils.request();
    }

    public static void setAgreed(boolean agreed) {
        saveAgreement(agreed, true);
    }

    /**
     * The flag is committed to preferences before PrivacyUtils is updated. initAfterAgreement()
     * runs only when both agreed and init are true.
     */
    public static void saveAgreement(boolean agreed, boolean init) {
        PreferenceHelper preference = sfApplication.getInstance().getPreferences();
        preference.putBoolean("SP_AGREE_PROTOCOL", agreed);
        preference.commit();
        PrivacyUtils.setAgreed(agreed);
        if (agreed && init) {
            sfApplication.getInstance().initAfterAgreement();
        }
    }
}
