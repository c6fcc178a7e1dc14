/*
 * Shows a full-screen incoming-call screen built from intent extras: nickname, avatar URL, an
 * optional comeTag line and a statId used when reporting the choice. onCreate wakes the display,
 * fills the views, starts a one-second countdown and rings or vibrates according to the ringer
 * mode. The first accept or refuse tap reports callResult through SimulateCallClickRequest. Refuse
 * closes the screen; accept opens a VIP purchase dialog only when sfApplication.appCreated is set
 * and the account is not VIP. The countdown closes the screen after about 59 seconds unless that
 * dialog is showing, and the back key is ignored.
 */
package com.zenvidor.hongyan.android.function.voip;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.pluginupdate.request.SimulateCallClickRequest;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.common.CommonDialog;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.utils.network.SecureRequest.ResponseListener;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imkit.RongContext;
import io.rong.imkit.utils.NotificationUtil;

import java.io.IOException;

public class FakeCallActivity extends SystemBarTintActivity {

    /**
     * Seconds counted by countdownRunnable; reaching 60 ends the screen.
     */
    private int elapsedSeconds = 0;

    private Button refuseButton;
    private Button acceptButton;
    private TextView nameView;
    private TextView descView;
    private CircleImageView avatarView;
    private Handler handler = new Handler();
    private ImageView backgroundView;

    private CommonDialog vipDialog;
    private Runnable countdownRunnable;
    private MediaPlayer ringPlayer;
    private Vibrator vibrator;

    private String comeTag;
    private String nickname;
    private String statId;
    private String avatarUrl;
    private int callResult; //1- accept, 2- refuse
    /**
     * Set by the first accept or refuse tap, so the result is reported once per screen.
     */
    private boolean responded;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_accept:
                    // callResult is overwritten on every tap, but only the first tap reaches the
                    // request.
                    callResult = 1;
                    if (!responded) {
                        responded = true;
                        reportCallResult();
                    }
                    // Accept does not close the screen by itself; if onAccept shows no dialog, the
                    // screen stays until the countdown or another tap.
                    onAccept();
                    break;
                case R.id.btn_refuse:
                    callResult = 2;
                    if (!responded) {
                        responded = true;
                        reportCallResult();
                    }
                    finish();
                    break;
            }
        }
    };

    private void initView() {
        refuseButton = (Button) findViewById(R.id.btn_refuse);
        acceptButton = (Button) findViewById(R.id.btn_accept);
        nameView = (TextView) findViewById(R.id.tv_name);
        avatarView = (CircleImageView) findViewById(R.id.cv_beauty);
        backgroundView = (ImageView) findViewById(R.id.iv_bg);

        acceptButton.setOnClickListener(clickListener);
        refuseButton.setOnClickListener(clickListener);

        // Without a comeTag, the view keeps the text from the layout.
        if (!TextUtils.isEmpty(comeTag)) {
            TextView tv_come_tag = (TextView) findViewById(R.id.tv_come_tag);
            tv_come_tag.setText(comeTag);
        }

        nameView.setText(nickname);
        descView = (TextView) findViewById(R.id.fakecall_desc);
        // The price line depends only on sfApplication.appCreated.
        if (sfApplication.appCreated) {
            descView.setText(getString(R.string.str_zhengyouling_call_vip_price_free));
        } else {
            descView.setText(getString(R.string.str_zhengyouling_call_price_free));
        }
        if (!TextUtils.isEmpty(avatarUrl)) {
            // The same URL fills both the round avatar and the background image.
            ImageLoader.getInstance().displayImage(avatarUrl, avatarView);
            ImageLoader.getInstance().displayImage(avatarUrl, backgroundView);
        }
    }

    private void reportCallResult() {
        // Both callbacks are empty, so a failed report changes nothing on screen and is not
        // retried.
        SimulateCallClickRequest request = new SimulateCallClickRequest(callResult, statId, new ResponseListener<Void>() {
            @Override
            public void onSuccess(Void data) {

            }

            @Override
            public void onError(ErrorCollector collector) {

            }
        });
        request.execute();
    }

    private void onAccept() {
        // If appCreated is false or the user is VIP, accepting does nothing more.
        if (sfApplication.appCreated && !AccountManager.getInstance().getAccountInfo().isVip()) { //non-vip
            showVipDialog();
        }
    }

    private void startRinging() {
        int ringerMode = NotificationUtil.getRingerMode(this);
        // Silent mode gives neither sound nor vibration.
        if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            vibrator = (Vibrator) RongContext.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern waits 500 ms and then vibrates 1000 ms; repeat index 0 loops it until
            // stopRinging cancels it.
            vibrator.vibrate(new long[]{500, 1000}, 0);
        } else {
            // Otherwise the default ringtone plays in a loop; if setup throws IOException, the
            // error is printed and the screen stays silent.
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            ringPlayer = new MediaPlayer();
            try {
                ringPlayer.setDataSource(this, uri);
                ringPlayer.setLooping(true);
                ringPlayer.prepare();
                ringPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refusing the VIP offer closes the call screen as well as the dialog.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (vipDialog != null && vipDialog.isShowing()) {
                vipDialog.dismiss();
            }
            finish();
        }
    };

    private View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens purchase with arguments 0 and 33, then closes this screen whether or not a
            // purchase follows.
            PurchaseActivity.start(FakeCallActivity.this, 0, 33);
            if (vipDialog != null && vipDialog.isShowing()) {
                vipDialog.dismiss();
            }
            finish();
        }
    };

    private void showVipDialog() {
        vipDialog = new CommonDialog(this);
        // Outside touches do not dismiss it, and onKeyDown swallows the back key, so the dialog is
        // closed through its buttons.
        vipDialog.setCanceledOnTouchOutside(false);
        vipDialog.setDescription(ResourceUtils.getString(R.string.str_buy_vip_service_desc_3));
        vipDialog.setCancelButton(ResourceUtils.getString(R.string.btn_refuse), cancelListener);
        vipDialog.setOkButton(ResourceUtils.getString(R.string.str_buy_vip_btn), okListener);
        // Once the activity is finishing, the dialog is built but not shown.
        if (!isFinishing()) {
            vipDialog.show();
        }
    }

    private void startCountdown() {
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                // The first run is immediate and gives 1; the count reaches 60 about 59 seconds
                // later.
                elapsedSeconds++;
                if (elapsedSeconds >= 60) {
                    // While the VIP dialog is up, the runnable returns without reposting, so the
                    // countdown stops for good and the dialog's buttons decide what happens.
                    if (vipDialog != null && vipDialog.isShowing()) {
                        return;
                    }
                    finish();
                    return;
                }
                handler.postDelayed(this, 1000);
            }
        };
        handler.post(countdownRunnable);
        // Ringing starts after the first countdown run is queued.
        startRinging();
    }

    /**
     * Each resource is released and set to null, so a second call finds both null and does
     * nothing.
     */
    private void stopRinging() {
        if (ringPlayer != null) {
            ringPlayer.stop();
            ringPlayer.release();
            ringPlayer = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    @Override
    public void finish() {
        // Removing the countdown here keeps a queued run from calling finish again after the
        // screen is closed.
        handler.removeCallbacks(countdownRunnable);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (!pm.isScreenOn()) {
            // Acquired and released at once, only to turn the screen on.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
            wl.acquire();
            wl.release();
        }
        setContentView(R.layout.activity_fake_call);
        // Extras are read before initView, which uses them; a missing extra is null, so the name
        // shows empty and the comeTag and avatar steps are skipped.
        statId = getIntent().getStringExtra("statId");
        avatarUrl = getIntent().getStringExtra("avatar");
        comeTag = getIntent().getStringExtra("comeTag");
        nickname = getIntent().getStringExtra("nickname");
        initView();
        startCountdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ringing stops on destroy, not in finish, so it lasts until the activity is torn down.
        stopRinging();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so leaving needs a button or the countdown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // When appCreated is set, a VIP user is sent away on every resume, including the first
        // display right after onCreate.
        if (sfApplication.appCreated && AccountManager.getInstance().getAccountInfo().isVip()) { //vip
            finish();
        }
    }
}
