/*
 * Landing screen that offers account login or verification-code login, each allowed only once
 * PrivacyUtils.checkAgreed accepts the privacy checkbox. initView wires the checkbox to
 * PrivacyDialog's agreed flag and the hint text, and it lowers the mobile-login button on tall
 * screens. It also turns two phrases of the agreement text into links that open the privacy policy
 * and the user agreement in WebviewActivity.
 */
package com.zenvidor.hongyan.android.function.account.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.common.AppConstants;
import com.zenvidor.hongyan.android.common.PrivacyUtils;
import com.zenvidor.hongyan.android.display.DisplayUtils;
import com.zenvidor.hongyan.android.function.account.LoginContainerActivity;
import com.zenvidor.hongyan.android.function.webview.WebviewActivity;
import com.zenvidor.hongyan.android.view.PrivacyDialog;

public class NoSimActivity extends SystemBarTintActivity {
    private TextView mobileLoginText;
    private TextView protocolHintText;
    private TextView agreementText;
    private CheckBox privacyCheckBox;

    private void initView() {
        this.agreementText = (TextView) findViewById(R.id.tvAgreementHint);
        this.mobileLoginText = (TextView) findViewById(R.id.tvMobileLogin);
        this.protocolHintText = (TextView) findViewById(R.id.tvProtocolHint);
        this.privacyCheckBox = (CheckBox) findViewById(R.id.cbPrivacy);

        this.privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrivacyDialog.setAgreed(isChecked);
                protocolHintText.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });
        // The base top margin comes from a dimension, and screens taller than 640dp get 120dp
        // more. Example: on a 732dp-high screen the margin is the dimension plus dpToPx(120).
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.mobileLoginText.getLayoutParams();
        int marginTop = getResources().getDimensionPixelSize(R.dimen.one_key_login_btn_margin_top);
        // Push the button further down on tall screens
        if (DisplayUtils.getScreenHeightDp() > 640) {
            marginTop += DisplayUtils.dpToPx(120);
        }
        layoutParams.topMargin = marginTop;
        String clauseString = getString(R.string.login_register_agreement_hint);
        SpannableString styledSpan = new SpannableString(clauseString);
        // Each span covers 4 characters because both searched phrases are four characters long.
        // The agreement string resource must contain both phrases, since a -1 from indexOf would
        // make setSpan throw.
        int serviceStart = clauseString.indexOf("隐私政策");
        styledSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebviewActivity.openUrl(NoSimActivity.this, AppConstants.privacyBean.getPrivacyPolicySrc());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Links are drawn white and underlined instead of in the default link color.
                ds.setColor(Color.WHITE);
                ds.setUnderlineText(true);
            }
        }, serviceStart, serviceStart + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        int privacyStart = clauseString.indexOf("用户协议");
        styledSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebviewActivity.openUrl(NoSimActivity.this, AppConstants.privacyBean.getUserAgreementSrc());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.WHITE);
                ds.setUnderlineText(true);
            }
        }, privacyStart, privacyStart + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is required for taps on a ClickableSpan to reach its onClick.
        this.agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        this.agreementText.setText(styledSpan);
        // The listener is already attached, so unchecking a checked box also clears
        // PrivacyDialog's agreed flag and shows the hint; a box that is already unchecked triggers
        // no callback.
        this.privacyCheckBox.setChecked(false);

    }

    public void accountLogin(View view) {
        // Proceeds only when PrivacyUtils.checkAgreed accepts the checkbox state.
        if (PrivacyUtils.checkAgreed(this.privacyCheckBox)) {
            LoginContainerActivity.start(this);
        }
    }

    public void mobileLogin(View v) {
        // Verification-code login is gated the same way as account login.
        if (PrivacyUtils.checkAgreed(this.privacyCheckBox)) {
            VcodeLoginActivity.start(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_sim);
        initView();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, NoSimActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting from a non-activity context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
