package com.zenvidor.hongyan.android.function.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.account.AccountSteps;
import com.zenvidor.hongyan.android.function.mine.joinhongyan.JoinHongyanActivity;
import com.zenvidor.hongyan.android.function.mine.joinhongyan.VideoAuthConfig;
import com.zenvidor.hongyan.android.function.mine.view.UploadProgressDialog;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;
import com.zenvidor.hongyan.android.utils.network.CryptoUtils;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.AccountApi;
import standin.server.ApiError;
import standin.server.CoreApi;
import standin.server.MineApi;
import standin.server.StandInServer;

/** Applying as a host: guide, form with its SMS code, video, then the application and its upload. */
public class JoinHongyanTest extends AppTest {
    /**
     * Used to launch the app and to follow each activity the flow starts.
     */
    private final AppDriver driver = new AppDriver();

    /** A new visitor at the login pages opens the application, as the host login page's link does. */
    private JoinHongyanActivity openForm() {
        AppDriver.agreePrivacy();
        driver.launch();
        Activity login = driver.follow(com.zenvidor.hongyan.android.function.account.login.QuickRegisterLoginActivity.class, true);
        // `JoinHongyanActivity` is started only after the application reports it is initialized.
        AppDriver.await("the app set up", () -> com.zenvidor.hongyan.android.application.sfApplication.getInstance().isInitialized());
        JoinHongyanActivity.start(login);
        JoinHongyanActivity join = driver.follow(JoinHongyanActivity.class, true);
        // The first next-step tap leaves the guide; the pump lets the form step appear before
        // fields are typed.
        tap(join, R.id.next_step_btn);
        AppDriver.pump(100);
        return join;
    }

    /** The view of the step shown (the steps are stacked, each on top of the last). */
    private static android.view.View step(JoinHongyanActivity join) {
        java.util.List<android.support.v4.app.Fragment> steps = join.getSupportFragmentManager().getFragments();
        // The last fragment the manager lists is taken as the step on top.
        return steps.get(steps.size() - 1).getView();
    }

    private static void type(JoinHongyanActivity join, int id, String text) {
        ((android.widget.EditText) step(join).findViewById(id)).setText(text);
    }

    private static void tap(JoinHongyanActivity join, int id) {
        AppDriver.click(step(join), id);
    }

    private static void fillForm(JoinHongyanActivity join, String phone, String code) {
        type(join, R.id.name_et, "Lily");
        type(join, R.id.phone_et, phone);
        type(join, R.id.valide_code_et, code);
        type(join, R.id.password_et, "secret99");
    }

    /** Fills the form for a phone with the code sent to it, then records the video. */
    private JoinHongyanActivity formWithVideo(String phone, byte[] video) throws Exception {
        JoinHongyanActivity join = openForm();
        type(join, R.id.phone_et, phone);
        tap(join, R.id.get_code_btn);
        // The code is read from the server's sent-codes map rather than assumed, so the test works
        // whatever code is generated.
        AppDriver.await("the code sent", () -> AccountApi.smsCodes(AppDriver.server()).containsKey(phone));
        fillForm(join, phone, AccountApi.smsCodes(AppDriver.server()).get(phone));
        tap(join, R.id.next_step_btn);
        // The video step is recognised by its record button existing in the top step.
        AppDriver.await("the video step", () -> step(join).findViewById(R.id.record_btn) != null);

        // Without a matching activity the video-capture intent would not resolve; this registers a
        // camera for it under names made up for the test.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Record";
        shadowOf(AppDriver.app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        tap(join, R.id.record_btn);
        // The recorded request code is reused below to deliver the camera's result to the
        // activity.
        org.robolectric.shadows.ShadowActivity.IntentForResult record = shadowOf(join).getNextStartedActivityForResult();
        // The bytes are written to the recording path before the result arrives, as a real camera
        // would leave its file.
        MineFlows.write(new File(VideoAuthConfig.recordFilePath), video);
        shadowOf(join).callOnActivityResult(record.requestCode, Activity.RESULT_OK, new Intent());
        AppDriver.pump(100);
        return join;
    }

    @Test
    public void anApplicationWithItsVideoIsSubmittedForReview() throws Exception {
        byte[] video = "a short video".getBytes("UTF-8");
        JoinHongyanActivity join = formWithVideo("13700137001", video);

        // A back press on the video step raises a choice dialog; its `tv_submit` sends the
        // application.
        join.onBackPressed();
        Dialog choice = AppDriver.dialog();
        AppDriver.click(choice.getWindow().getDecorView(), R.id.tv_submit);
        // Submission is taken as complete when the upload progress dialog showing the review
        // notice appears.
        AppDriver.await("the review notice", () -> AppDriver.dialog() instanceof UploadProgressDialog);

        JSONObject application = MineApi.joinApplications(AppDriver.server()).get("13700137001");
        assertEquals("Lily", application.getString("name"));
        // The server receives the password encrypted by `CryptoUtils`, so the expected value is
        // the same text encrypted the same way.
        assertEquals(CryptoUtils.encrypt("secret99"), application.getString("password"));
        // The application's key names the uploaded file, whose bytes must equal the recording.
        assertArrayEquals(video, CoreApi.files(AppDriver.server()).get(application.getString("key")));
        // The recording file is deleted once it has been sent.
        assertFalse(new File(VideoAuthConfig.recordFilePath).exists());

        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), R.id.btn_ok);
        assertTrue(join.isFinishing());
    }

    @Test
    public void anApplicationSentAgainAfterAFailureKeepsItsPassword() throws Exception {
        JoinHongyanActivity join = formWithVideo("13700137003", "a short video".getBytes("UTF-8"));

        // The real endpoint is kept so the finally block can restore it, even if the wait for the
        // failure times out.
        StandInServer.Endpoint apply = AccountSteps.endpoint("beauty/joinapply");
        AppDriver.server().route("beauty/joinapply", call -> {
            throw new ApiError(500, "applications are down");
        });
        try {
            join.onBackPressed();
            AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), R.id.tv_submit);
            AppDriver.await("the failure", () -> "applications are down".equals(AppDriver.lastToast()));
        } finally {
            AppDriver.server().route("beauty/joinapply", apply);
        }
        // After the failure the dialog is raised and submitted again against the restored
        // endpoint.
        join.onBackPressed();
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), R.id.tv_submit);
        AppDriver.await("the review notice", () -> AppDriver.dialog() instanceof UploadProgressDialog);

        // The retry must send the same `encrypt("secret99")` value a first attempt would, so the
        // password survives the failed attempt as typed.
        assertEquals(CryptoUtils.encrypt("secret99"), MineApi.joinApplications(AppDriver.server()).get("13700137003").getString("password"));
    }

    @Test
    public void aWrongCodeKeepsTheApplicantOnTheForm() {
        JoinHongyanActivity join = openForm();
        type(join, R.id.phone_et, "13700137002");
        tap(join, R.id.get_code_btn);
        AppDriver.await("the code sent", () -> AccountApi.smsCodes(AppDriver.server()).containsKey("13700137002"));
        // Uses "000000" unless that is the code actually sent, in which case "111111", so the
        // entered code never matches.
        String wrong = "000000".equals(AccountApi.smsCodes(AppDriver.server()).get("13700137002")) ? "111111" : "000000";
        fillForm(join, "13700137002", wrong);
        tap(join, R.id.next_step_btn);

        // The wrong-code toast is the signal that the server rejected the code.
        AppDriver.await("the error", () -> "验证码错误".equals(AppDriver.lastToast()));
        // The back stack still holds two entries, so the rejected code pushed no further step, and
        // no application was stored.
        assertEquals(2, join.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(MineApi.joinApplications(AppDriver.server()).containsKey("13700137002"));
    }
}
