/*
 * Static helpers that mostly read the app's own package data through the application context from
 * sfApplication, wrap toasts, check form input and fire system intents. Several public methods
 * only forward to one implementation, such as getMetaData, showToast, isMobileNumber,
 * hideKeyboard, canResolveIntent or startCrop, so a change in behaviour belongs in that target
 * method. The only shared state is ringPlayer, which start and stop guard with the class lock;
 * start always stops and releases any earlier player before it creates a new one. The crop helpers
 * only launch the screen, and the caller must handle the result in onActivityResult under
 * REQUEST_CROP.
 */
package com.zenvidor.hongyan.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.account.AccountManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * App helpers: manifest meta-data and version, toasts, input checks, date text, the image crop
 * screen, APK install, the ring and vibration, and the customer-service chat.
 */
public class ImageCropper {

    /** Request code under which the crop screen returns its result. */
    public static final int REQUEST_CROP = 6709;

    /**
     * Exactly 11 digits, the first of them 1; a leading 2, a plus sign or a 12th digit fails the
     * match.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    /**
     * Any one of these punctuation characters makes containsIllegalChar report true, including
     * backslash, slash, brackets and braces; find() searches anywhere in the text rather than
     * matching the whole string.
     */
    private static final Pattern ILLEGAL_CHARS = Pattern.compile("[<>'\"&\\\\/%;$#*^|~`=+{}\\[\\]]");

    /**
     * Only start and stop touch this player; it is non-null only while a ring is set up, and it is
     * released before being set back to null.
     */
    private static MediaPlayer ringPlayer;

    /**
     * ApplicationInfo.metaData is null when the manifest declares no meta-data, so callers must
     * handle a null bundle as well as the lookup failure.
     */
    private static Bundle getMetaDataBundle() {
        Context context = sfApplication.getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** A meta-data value as text, or null when the manifest has none. */
    public static String getMetaData(String key) {
        Bundle bundle = getMetaDataBundle();
        // Bundle.get returns the value with its manifest type, so a numeric value comes back as
        // its toString text: 5 becomes "5".
        Object value = bundle != null ? bundle.get(key) : null;
        return value != null ? value.toString() : null;
    }

    public static String getMetaDataString(String key) {
        return getMetaData(key);
    }

    public static String getValue(String key) {
        return getMetaData(key);
    }

    public static int getInt(String key) {
        Bundle bundle = getMetaDataBundle();
        // Bundle.getInt gives 0 both for a missing key and for a value that is not an int, so 0
        // cannot be told apart from an absent entry.
        return bundle != null ? bundle.getInt(key) : 0;
    }

    public static int getAppVersionCode() {
        Context context = sfApplication.getContext();
        try {
            // Reads versionCode from the installed package, or returns 0 if the app's own package
            // cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int getVersionCode() {
        return getAppVersionCode();
    }

    public static void showToast(String message) {
        ToastUtils.showToast(message);
    }

    public static void showTip(String message) {
        showToast(message);
    }

    public static void showError(String message) {
        showToast(message);
    }

    public static void showMessage(String message) {
        showToast(message);
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNumeric(String text) {
        // Accepts digits with at most one fractional part, so "12" and "3.5" pass while "-1",
        // ".5", "1." and "1e3" fail.
        return !TextUtils.isEmpty(text) && text.matches("\\d+(\\.\\d+)?");
    }

    public static boolean isMobileNumber(String number) {
        return number != null && MOBILE.matcher(number).matches();
    }

    public static boolean isPhoneNumber(String number) {
        return isMobileNumber(number);
    }

    public static boolean isValidPhoneNumber(String number) {
        return isMobileNumber(number);
    }

    public static boolean containsIllegalChar(String text) {
        // Null text counts as having no illegal character.
        return text != null && ILLEGAL_CHARS.matcher(text).find();
    }

    /** 1 to 12 characters, none of them illegal. */
    public static boolean isValidNickname(String nickname) {
        // length() counts UTF-16 units, so a character outside the basic plane uses two of the 12.
        return !TextUtils.isEmpty(nickname) && nickname.length() <= 12 && !containsIllegalChar(nickname);
    }

    /** 100 when the password has 6 to 16 characters with both letters and digits. */
    public static int checkPasswordStrength(String password) {
        // The score adds 40 for a length of 6 to 16, 30 for any ASCII letter and 30 for any digit.
        // For example, "abc123" scores 100, a run of 17 letters scores 30, and "12345" scores 30.
        int score = 0;
        if (password == null) {
            return score;
        }
        if (password.length() >= 6 && password.length() <= 16) {
            score += 40;
        }
        if (password.matches(".*[A-Za-z].*")) {
            score += 30;
        }
        if (password.matches(".*\\d.*")) {
            score += 30;
        }
        return score;
    }

    /** Today as yyyy-MM-dd. */
    public static String getDateString() {
        return formatDate(new Date(), "yyyy-MM-dd");
    }

    public static String formatDate(Date date, String pattern) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe; the
        // device's default locale and time zone shape the text.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Unix seconds as yyyy-MM-dd. */
    public static String formatTimestamp(int seconds) {
        // The multiply is done in long, so seconds * 1000 cannot overflow int; 86400 becomes
        // 86400000 ms, one day after the epoch.
        return formatDate(new Date(seconds * 1000L), "yyyy-MM-dd");
    }

    /** A birthday stored as unix seconds, as yyyy-MM-dd; other text is returned unchanged. */
    public static String formatBirthday(String birthday) {
        // Only an optional minus sign followed by digits counts as a timestamp. "0" gives the
        // epoch day in the device time zone, while "1990-01-01", null and empty text come back
        // unchanged.
        if (!TextUtils.isEmpty(birthday) && birthday.matches("-?\\d+")) {
            return formatDate(new Date(Long.parseLong(birthday) * 1000L), "yyyy-MM-dd");
        }
        return birthday;
    }

    /** {width, height} of the screen in pixels. */
    public static int[] getScreenSize() {
        DisplayMetrics metrics = sfApplication.getContext().getResources().getDisplayMetrics();
        // Width comes first and height second, read from the application resources' display
        // metrics.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when either the service or the view is missing; the view only supplies the
        // window token.
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Context context, View view) {
        hideKeyboard(context, view);
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        // Asks the package manager for a matching activity without starting it, so callers can
        // avoid ActivityNotFoundException.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        return canResolveIntent(context, intent);
    }

    /** The app's external cache folder, or the internal one when there is no external storage. */
    public static File getCacheDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache is used instead.
        return dir != null ? dir : context.getCacheDir();
    }

    public static File getAppDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        // Uses the same fallback as getCacheDirectory, for the files folder.
        return dir != null ? dir : context.getFilesDir();
    }

    /**
     * Opens the system crop screen on source, writing a width x height JPEG to output; the result
     * comes back to the activity under {@link #REQUEST_CROP}. square keeps a 1:1 frame.
     */
    public static void startCrop(boolean fromCamera, Uri source, Uri output, boolean square,
                                 int width, int height, Activity activity) {
        // This is an implicit crop action, and the extras below are read by whichever app handles
        // it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        if (fromCamera) {
            // Lets the handling app read the source uri for the duration of the request.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra("crop", "true");
        if (square) {
            // A 1:1 ratio locks the crop frame; without square the user may choose any frame.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        // With return-data false the cropped image is written to EXTRA_OUTPUT rather than returned
        // as a bitmap in the result intent, so the caller reads the output uri.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", "JPEG");
        try {
            activity.startActivityForResult(intent, REQUEST_CROP);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showToast("没有可以裁剪图片的应用");
        }
    }

    public static void crop(boolean fromCamera, Uri source, Uri output, boolean square,
                            int width, int height, Activity activity) {
        startCrop(fromCamera, source, output, square, width, height, activity);
    }

    public static void cropImage(boolean fromCamera, Uri source, Uri output, boolean square,
                                 int width, int height, Activity activity) {
        startCrop(fromCamera, source, output, square, width, height, activity);
    }

    public static void installApk(Activity activity, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity.getApplicationContext(), "cn.mmh.msxa.FileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Starts the installer in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /** Opens the QQ customer-service chat of the account. */
    public static void openService(Activity activity) {
        // The link comes from AccountManager; canResolveIntent covers the case where no installed
        // app handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AccountManager.getInstance().getKefuQqLink()));
        if (canResolveIntent(activity, intent)) {
            activity.startActivity(intent);
        } else {
            ToastUtils.showToast(R.string.str_service_unavailable);
        }
    }

    public static void vibrate(Context context, long millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // millis is the length of a single vibration.
            vibrator.vibrate(millis);
        }
    }

    public static void playNotificationSound(Context context) {
        // Plays the default notification sound once; if no ringtone is available, nothing happens.
        Ringtone ringtone = RingtoneManager.getRingtone(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /** Starts the invitation ring, looping when asked; {@link #stop(Context)} ends it. */
    public static synchronized void start(Context context, boolean loop) {
        // Stopping first keeps at most one player alive, so repeated start calls never leave an
        // earlier MediaPlayer unreleased.
        stop(context);
        ringPlayer = MediaPlayer.create(context, R.raw.ring_invitecall);
        // MediaPlayer.create returns null when the raw resource cannot be prepared; then no ring
        // plays and ringPlayer stays null.
        if (ringPlayer != null) {
            ringPlayer.setLooping(loop);
            ringPlayer.start();
        }
    }

    public static synchronized void stop(Context context) {
        // With no ring set up this does nothing; otherwise the player is stopped, released and
        // cleared so start can create a fresh one.
        if (ringPlayer != null) {
            ringPlayer.stop();
            ringPlayer.release();
            ringPlayer = null;
        }
    }
}
