package com.zenvidor.hongyan.android.function.mine;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.testing.AppDriver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.shadows.ShadowActivity;


/** What the mine tests do the way a user and the system would: results, pictures, typing. */
final class MineFlows {
    private MineFlows() {
    }

    /** The request code the parent used for the screen it just started. */
    static int requestCode(Activity parent) {
        return shadowOf(parent).peekNextStartedActivityForResult().requestCode;
    }

    /** Hands the finished child's result back to its parent, as the system does. */
    static void returnResult(Activity parent, int requestCode, Activity child) {
        shadowOf(parent).callOnActivityResult(requestCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppDriver.pump(100);
    }

    /** Storage granted and a gallery app installed, as on a phone. */
    static void allowGallery() {
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "gallery.app";
        info.activityInfo.name = "gallery.app.Pick";
        shadowOf(AppDriver.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), info);
    }

    /** Taps "choose photo" on the photo source panel shown last. */
    static void choosePhoto() {
        PopupWindow panel = shadowOf(AppDriver.app()).getLatestPopupWindow();
        panel.getContentView().findViewById(R.id.tv_mine_info_choose_photo).performClick();
        AppDriver.pump(50);
    }

    /** Answers the gallery pick and then the crop with a small picture; returns its bytes. */
    static byte[] pickAndCrop(Activity activity, String name) throws IOException {
        byte[] bytes = ("picture " + name).getBytes("UTF-8");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        File picked = new File(activity.getCacheDir(), name + ".jpg");
        write(picked, bytes);
        shadowOf(activity).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(new File(output.getPath()), bytes);
        shadowOf(activity).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent());
        AppDriver.pump(100);
        return bytes;
    }

    static void write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** A tap on the top edge of a view (a wheel moves up by the items above its middle). */
    static void tapTopOf(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 1, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5, 1, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        AppDriver.pump(50);
    }

    /** Waits until a list (RecyclerView or ListView) holds at least that many rows. */
    static void awaitRows(Activity activity, int id, int count) {
        View list = activity.findViewById(id);
        AppDriver.await(count + " rows", () -> rows(list) >= count);
        AppDriver.pump(100);
    }

    static int rows(View list) {
        if (list instanceof android.support.v7.widget.RecyclerView) {
            return ((android.support.v7.widget.RecyclerView) list).getAdapter().getItemCount();
        }
        android.widget.ListView listView = (android.widget.ListView) list;
        return listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
    }

    /** The texts a list shows once its screen is laid out on a phone-sized window. */
    static java.util.List<String> listed(Activity activity, int id) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        return AppDriver.texts(activity.findViewById(id));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        AppDriver.pump(50);
    }
}
