/*
 * Runs one-key phone-number login through the JVerification SDK. loginWithOneKey first checks that
 * verification is supported. It then builds and registers the custom auth-page UI, and only then
 * starts loginAuth, passing page events and the final result to a LoginCallback. Two static fields
 * link the page to its listener. protocolHintView is created in buildAuthPage. authPageShown is
 * set by the page-event listener and read by the custom text links, which show a toast instead of
 * navigating while it is false.
 */
package com.zenvidor.hongyan.android.function.account;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.AppConstants;
import com.zenvidor.hongyan.android.display.DisplayUtils;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.account.login.VcodeLoginActivity;
import com.zenvidor.hongyan.android.view.PrivacyDialog;

public class OneKeyLoginHelper {

    private static final String TAG = "c";
    /**
     * Recreated by each buildAuthPage call. The page-event listener toggles whichever instance was
     * built last.
     */
    private static TextView protocolHintView;
    /**
     * Set on event 6 and cleared on event 7. While it is false, both custom links only show the
     * protocol toast.
     */
    private static boolean authPageShown;

    /**
     * When verification is unavailable, the callback gets code 6001 with an empty operator, and no
     * page is built.
     */
    public static void loginWithOneKey(final Context context, final LoginCallback callback) {
        final boolean verifyEnable = JVerificationInterface.checkVerifyEnable(sfApplication.getContext());
        if (!verifyEnable) {//设备或者网络环境不支持认证
            Logger.d(TAG, "[2016],msg = 当前网络环境不支持认证");
            if (callback != null) {
                callback.onResult(6001, "当前网络环境不支持认证", "");
            }
            return;
        }
        // The UI config is registered before loginAuth starts, and the listener below relies on
        // protocolHintView created here.
        buildAuthPage(context);
        final LoginSettings settings = new LoginSettings();
        settings.setAutoFinish(false);  //设置登录完成后是否自动关闭授权页
        settings.setTimeout(5 * 1000); //设置超时时间，单位毫秒
        //登录监听
        settings.setAuthPageEventListener(new AuthPageEventListener() {
            @Override
            public void onEvent(int code, String message) {
                Logger.d(TAG, "[onEvent]. [" + code + "]message=" + message);
                // Codes 6 and 7 mirror each other. 6 marks agreement and hides the hint; 7 shows
                // the hint and withdraws agreement. Every code, these two included, is forwarded
                // to onAuthEvent.
                if (code == 6) {
                    authPageShown = true;
                    PrivacyDialog.setAgreed(true);
                    protocolHintView.setVisibility(View.GONE);
                }
                if (code == 7) {
                    protocolHintView.setVisibility(View.VISIBLE);
                    authPageShown = false;
                    PrivacyDialog.setAgreed(false);
                }
                if (callback != null) {
                    callback.onAuthEvent(code, message);
                }
            }
        });

        // Each SDK result, success or failure, is passed unchanged to onResult.
        JVerificationInterface.loginAuth(context, settings, new VerifyListener() {
            @Override
            public void onResult(int code, String message, String operator) {
                Logger.d(TAG, "[" + code + "]message=" + message + ", operator=" + operator);
                if (callback != null) {
                    callback.onResult(code, message, operator);
                }
            }
        });
    }

    /**
     * Vertical positions are in dp and come from one base value. Example: if
     * one_key_login_btn_margin_top converts to 300dp, a screen of 640dp or less subtracts 40 for a
     * base of 260. That gives the number field 260, the slogan 296 and the SDK login button 332. A
     * taller screen adds 60 for 360, 396 and 432.
     */
    private static void buildAuthPage(final Context context) {
        JVerifyUIConfig.Builder uiConfigBuilder = new JVerifyUIConfig.Builder();
        // One toast serves both the SDK's unchecked-privacy hint and the guarded clicks on the two
        // custom links.
        final Toast toast = Toast.makeText(context, R.string.protocol_operate_hint, Toast.LENGTH_SHORT);

        int marginOffsetY = 0;
        if (DisplayUtils.getScreenHeightDp() <= 640) {
            marginOffsetY = 40;
        } else {
            marginOffsetY = -60;
        }

        // Converted to dp so it can be combined with the dp constants below.
        int verificationCodeLoginBtnTopMargin = DisplayUtils.pxToDp(context.getResources().getDimensionPixelSize(R.dimen.one_key_login_btn_margin_top));
        marginOffsetY = verificationCodeLoginBtnTopMargin - marginOffsetY;
        int servicePhoneDescTopMargin = 135;
        int sloganDescTopMargin = marginOffsetY + 36;
        int loginButtonTopMargin = marginOffsetY + 72;
        // Kept in pixels for the layout params and converted to dp for setLogBtnWidth, so the link
        // row and the login button share one width.
        int btnWidth = context.getResources().getDimensionPixelSize(R.dimen.one_key_login_btn_width);

        RelativeLayout loginButtonLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(btnWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The link row sits 135dp below the base. With a 260dp base, its top margin is about
        // dpToPx(395).
        params.topMargin = DisplayUtils.dpToPx(marginOffsetY) + DisplayUtils.dpToPx(servicePhoneDescTopMargin);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        loginButtonLayout.setLayoutParams(params);

        final TextView leftView = new TextView(context);
        leftView.setText(R.string.register_origin_account_login);
        leftView.setTextColor(Color.WHITE);
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation is blocked until page event 6 has set authPageShown.
                if (!authPageShown) {
                    toast.show();
                    return;
                }

                LoginContainerActivity.start(context);
            }
        });
        RelativeLayout.LayoutParams leftViewParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftViewParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        loginButtonLayout.addView(leftView, leftViewParam);

        final TextView rightView = new TextView(context);
        rightView.setText("使用其他手机登录 >");
        rightView.setTextColor(Color.WHITE);
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!authPageShown) {
                    toast.show();
                    return;
                }
                VcodeLoginActivity.start(context);
            }
        });
        RelativeLayout.LayoutParams rightViewParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightViewParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // The other-phone link is hidden when the review status is 1 and shown for any other
        // status.
        rightView.setVisibility(
                AccountManager.getInstance().isShenhePassed()
                        ? View.GONE
                        : View.VISIBLE
        );
        loginButtonLayout.addView(rightView, rightViewParam);

        // A new TextView starts visible. Events 6 and 7 in loginWithOneKey then hide and show it.
        protocolHintView = new TextView(context);
        protocolHintView.setText(R.string.protocol_operate_hint);
        protocolHintView.setTextSize(12);
        protocolHintView.setGravity(Gravity.CENTER);
        protocolHintView.setTextColor(context.getResources().getColor(R.color.protocol_hint));
        protocolHintView.setBackgroundResource(R.drawable.bg_protocol_hint);
        RelativeLayout.LayoutParams protocolParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        protocolParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        protocolParam.bottomMargin = DisplayUtils.dpToPx(74);
        protocolParam.leftMargin = DisplayUtils.dpToPx(21);
        protocolHintView.setLayoutParams(protocolParam);

        // Both custom views are added to the SDK page. The checkbox starts unchecked, so agreement
        // has to come from the user on the page.
        uiConfigBuilder.setAuthBGImgPath("bg_splash")
                .setNavHidden(true)
                .setLogoHidden(true) // 隐藏原logo
                .setNumberColor(Color.WHITE)  //手机号文字颜色

                .setLogBtnImgPath("bg_register_login_btn") //登录按钮图片
                .setLogBtnText("本机号码一键登录") //登录按钮文字
                .setLogBtnTextColor(Color.WHITE) //登录按钮文字颜色
                .setLogBtnHeight(48)  //登录按钮高度
                .setLogBtnWidth(DisplayUtils.pxToDp(btnWidth))

                .setAppPrivacyOne(context.getString(R.string.str_setting_about_prvivate), AppConstants.privacyBean.getPrivacyPolicySrc()) //设置开发者隐私条款1
                .setAppPrivacyTwo(context.getString(R.string.str_setting_about_protocol), AppConstants.privacyBean.getUserAgreementSrc()) //设置开发者隐私条款2
                .setPrivacyText("登录即代表你已同意本平台的", "和", "及", "，知悉本平台为直播娱乐平台。")
                .setAppPrivacyColor(context.getResources().getColor(R.color.privacy_protocol_text), context.getResources().getColor(R.color.white))
                .setPrivacyTextSize(12) //协议文字字体大小
                .setPrivacyOffsetX(36) //协议X坐标偏移
                .setPrivacyOffsetY(16)

                .setSloganTextColor(Color.WHITE)  //slogan文字颜色
                .setSloganTextSize(12)  //slogan文字大小
                .setPrivacyCheckboxHidden(false) //CheckBox可见
                .setPrivacyState(false) //设置CheckBox默认选中状态
                .setCheckedImgPath("ic_agree_true") //选中时的图片
                .setUncheckedImgPath("ic_agree_false") //没有选中时的图片
                .setPrivacyCheckboxSize(16) // checkbox大小
                .enableHintToast(true, toast) // 是否开启隐私条款未勾选Toast提示，以及自定义Toast提示文案
                .setNumFieldOffsetY(marginOffsetY) // 手机号码Y偏移
                .setSloganOffsetY(sloganDescTopMargin) // slogan y偏移
                .setLogBtnOffsetY(loginButtonTopMargin) // login button Y offset
                .setNumberSize(22) // phone number font size
                .setNumberColor(Color.WHITE) // phone number color
                .setNavTransparent(false)
                .setNeedStartAnim(false)
                .setNeedCloseAnim(false) // disable the closing animation
                .addCustomView(loginButtonLayout, false, null) // add login button related layout dynamically
                .addCustomView(protocolHintView, false, null); // add protocol hint dynamically

        // Hands the built config to the SDK before loginWithOneKey calls loginAuth.
        JVerificationInterface.setCustomUIWithConfig(uiConfigBuilder.build());
    }

    /**
     * onResult receives the final login outcome or the local 6001 failure. onAuthEvent receives
     * every auth-page event code.
     */
    public interface LoginCallback {
        void onResult(int code, String message, String operator);

        void onAuthEvent(int event, String message);
    }
}
