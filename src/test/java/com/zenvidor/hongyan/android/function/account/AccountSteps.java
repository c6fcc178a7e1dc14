package com.zenvidor.hongyan.android.function.account;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.account.login.QuickRegisterLoginActivity;
import com.zenvidor.hongyan.android.function.mine.view.wheelview.WheelView;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.view.widget.VerificationCodeView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.shadows.ShadowApplication;

import standin.server.AccountApi;
import standin.server.StandInServer;
import standin.server.Store;

/** Steps the account tests share: the way from the launcher to the login pages, typing, pickers. */
public final class AccountSteps {
    private AccountSteps() {
    }

    /** Launches the app as a new user, agrees to the privacy dialog and ticks the agreement box. */
    static QuickRegisterLoginActivity atQuickRegisterLogin(AppDriver driver) {
        driver.launch();
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), R.id.tvAgree);
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), R.id.tvPositive);
        QuickRegisterLoginActivity page = driver.follow(QuickRegisterLoginActivity.class, true);
        ((CheckBox) page.findViewById(R.id.cbPrivacy)).setChecked(true);
        return page;
    }

    /** A user account on the stand-in server, with a bound phone when one is given. */
    static Store.User user(String account, String password, String phone) {
        Store.User user = AppDriver.server().store.addUser(0, account, password, "Nick" + account);
        user.phone = phone;
        return user;
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types a code into a VerificationCodeView, as the keyboard would. */
    static void typeCode(VerificationCodeView view, String code) {
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof EditText) {
                ((EditText) view.getChildAt(i)).setText(code);
            }
        }
        AppDriver.pump(20);
    }

    /** The code the stand-in server "sent" to the phone. */
    static String smsCode(String mobile) {
        Map<String, String> codes = AccountApi.smsCodes(AppDriver.server());
        AppDriver.await("an SMS code for " + mobile, () -> codes.containsKey(mobile));
        return codes.get(mobile);
    }

    /** Confirms the picker dialog showing now with its preset choice. */
    static void confirmPicker() {
        Dialog picker = AppDriver.dialog();
        AppDriver.click(picker.getWindow().getDecorView(), R.id.tv_ok);
    }

    /** Taps a picker wheel below (1) or above (-1) its middle: the next or previous option (-3: three up). */
    static void pickOption(int wheelId, int step) {
        View decor = AppDriver.dialog().getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        WheelView wheel = decor.findViewById(wheelId);
        float y = wheel.getHeight() / 2f + step * wheel.getHeight() / 7f;
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /**
     * Picks a picture as the avatar the way a user would: taps the avatar view, chooses the
     * gallery in the photo popup, picks a picture there, and lets the cropper write its result.
     */
    static void pickAvatar(Activity activity, int avatarViewId) throws Exception {
        ShadowApplication app = shadowOf(AppDriver.app());
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "gallery.standin";
        info.activityInfo.name = "Gallery";
        shadowOf(AppDriver.app().getPackageManager()).addResolveInfoForIntent(gallery, info);

        AppDriver.click(root(activity), avatarViewId);
        PopupWindow popup = shadowOf(AppDriver.app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_mine_info_choose_photo).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File picture = new File(AppDriver.app().getCacheDir(), "picked.jpg");
        writePicture(picture);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        writePicture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        AppDriver.pump(50);
    }

    private static void writePicture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Lays out a view that is not in an activity's window (a popup's content). */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /** The endpoint the stand-in server has for a path, so a test can put it back. */
    @SuppressWarnings("unchecked")
    public static StandInServer.Endpoint endpoint(String path) {
        try {
            Field field = StandInServer.class.getDeclaredField("endpoints");
            field.setAccessible(true);
            return ((Map<String, StandInServer.Endpoint>) field.get(AppDriver.server())).get(path);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
