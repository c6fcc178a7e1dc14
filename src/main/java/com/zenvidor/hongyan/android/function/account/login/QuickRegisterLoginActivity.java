/*
 * Entry screen that offers quick registration or account login, both gated on the privacy checkbox
 * through PrivacyUtils.checkAgreed. initView applies the same layout change and agreement links as
 * NoSimActivity, except that the link color comes from the white color resource and the margin
 * change targets the register button. Each pause triggers a reload of shared configuration.
 */
package com.zenvidor.hongyan.android.function.account.login;

import android.content.Context;
import android.content.Intent;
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
import com.zenvidor.hongyan.android.activity.IActivity;
import com.zenvidor.hongyan.android.common.AppConstants;
import com.zenvidor.hongyan.android.common.PrivacyUtils;
import com.zenvidor.hongyan.android.common.SharedConfigLoader;
import com.zenvidor.hongyan.android.display.DisplayUtils;
import com.zenvidor.hongyan.android.function.account.LoginContainerActivity;
import com.zenvidor.hongyan.android.function.account.register.QRegisterActivity;
import com.zenvidor.hongyan.android.function.webview.WebviewActivity;
import com.zenvidor.hongyan.android.view.PrivacyDialog;

public class QuickRegisterLoginActivity extends IActivity {
    private TextView registerLoginText;
    private TextView agreementText;
    private CheckBox privacyCheckBox;
    private TextView protocolHintText;

    private void initView() {
        this.registerLoginText = (TextView) findViewById(R.id.tvRegisterLogin);
        this.agreementText = (TextView) findViewById(R.id.tvAgreementHint);
        this.privacyCheckBox = (CheckBox) findViewById(R.id.cbPrivacy);
        this.protocolHintText = (TextView) findViewById(R.id.tvProtocolHint);

        // Checking the box records agreement in PrivacyDialog and hides the protocol hint;
        // unchecking it reverses both.
        this.privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrivacyDialog.setAgreed(isChecked);
                protocolHintText.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.registerLoginText.getLayoutParams();
        // Example: a 600dp-high screen keeps the dimension value, while any height above 640dp
        // adds dpToPx(120).
        int marginTop = getResources().getDimensionPixelSize(R.dimen.one_key_login_btn_margin_top);
        // Push the button further down on tall screens
        if (DisplayUtils.getScreenHeightDp() > 640) {
            marginTop += DisplayUtils.dpToPx(120);
        }
        layoutParams.topMargin = marginTop;
        String clauseString = getString(R.string.login_register_agreement_hint);
        SpannableString styledSpan = new SpannableString(clauseString);
        // Both searched phrases are four characters long, hence the +4 span ends. A phrase missing
        // from the string resource would give -1, and setSpan would throw.
        int serviceStart = clauseString.indexOf("隐私政策");
        styledSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebviewActivity.openUrl(QuickRegisterLoginActivity.this, AppConstants.privacyBean.getPrivacyPolicySrc());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The color is looked up from resources each time the span is drawn.
                ds.setColor(getResources().getColor(R.color.white));
                ds.setUnderlineText(true);
            }
        }, serviceStart, serviceStart + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        int privacyStart = clauseString.indexOf("用户协议");
        styledSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebviewActivity.openUrl(QuickRegisterLoginActivity.this, AppConstants.privacyBean.getUserAgreementSrc());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.white));
                ds.setUnderlineText(true);
            }
        }, privacyStart, privacyStart + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the spans would render but ignore taps.
        this.agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        this.agreementText.setText(styledSpan);
        // This runs after the listener is attached, so a checked box is reset through it, which
        // clears PrivacyDialog's agreed flag. An unchecked box fires nothing, and the flag keeps
        // its current value.
        this.privacyCheckBox.setChecked(false);
    }

    public void accountLogin(View view) {
        if (PrivacyUtils.checkAgreed(this.privacyCheckBox)) {
            LoginContainerActivity.start(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_register_login);
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Called with null on every pause, not only when the screen closes.
        SharedConfigLoader.getInstance().loadConfig(null);
    }

    public void quickRegister(View v) {
        // Registration starts only when PrivacyUtils.checkAgreed accepts the checkbox.
        if (PrivacyUtils.checkAgreed(this.privacyCheckBox)) {
            QRegisterActivity.start(this);
        }
    }

    public static void start(Context context) {
        // No FLAG_ACTIVITY_NEW_TASK is added here, so callers should pass an Activity context.
        Intent starter = new Intent(context, QuickRegisterLoginActivity.class);
        context.startActivity(starter);
    }
}
