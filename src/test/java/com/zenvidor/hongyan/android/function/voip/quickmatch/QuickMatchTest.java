package com.zenvidor.hongyan.android.function.voip.quickmatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.common.CommonDialog;
import com.zenvidor.hongyan.android.function.voip.MediaType;
import com.zenvidor.hongyan.android.function.voip.QiuLiaoFragment;
import com.zenvidor.hongyan.android.function.voip.SingleCallActivity;
import com.zenvidor.hongyan.android.function.voip.VoipManager;
import com.zenvidor.hongyan.android.mqtt.AppChannel;
import com.zenvidor.hongyan.android.mqtt.MatchHost;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import io.agora.rtm.RtmStandInHub;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.server.CallsApi;
import standin.server.QuickApi;
import standin.server.Store;

/** Quick match: an idle host found on the match channel is called; when none answers, an invite. */
public class QuickMatchTest extends AppTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void leaveMatchChannel() throws Exception {
        // AppChannel is reached statically, so it is dropped to keep the next test from starting
        // on this test's match channel.
        AppChannel.drop();
    }

    private static Store.User host(String nickname) {
        // Account type 1, with a name made distinct by the nanosecond clock so that repeated calls
        // never reuse an account name.
        return AppDriver.server().store.addUser(1, "host" + System.nanoTime(), "secret1", nickname);
    }

    /** Starts the app logged in to call signalling, with coins, camera and microphone. */
    private MainActivity start(Store.User user) {
        // Every media source reports a 60000 ms duration and no preparation delay, so any
        // MediaPlayer the app creates can prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        user.gold = 100;
        driver.launch();
        MainActivity main = driver.follow(MainActivity.class, true);
        // Matching needs the signalling login, so start only returns once VoipManager reports it.
        AppDriver.await("rtm login", () -> VoipManager.getInstance().isRtmLoggedIn());
        return main;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the match button of the quick-match screen. */
    private SingleCallActivity match(SingleCallActivity screen) {
        // Returns its argument, so following the screen and tapping match can be chained in one
        // expression.
        AppDriver.click(screen.getWindow().getDecorView(), R.id.btn_match);
        return screen;
    }

    @Test
    public void theTagCloudPageMatchesAnIdleHostAndCallsHer() throws Exception {
        Store.User me = AppDriver.loggedIn(0, "Tom");
        Store.User lily = host("Lily");
        // The host app is opened before the user's app starts, so Lily is on the match channel by
        // the time the tag cloud loads.
        try (MatchHost lilysApp = new MatchHost(lily).waitIn(2)) {
            MainActivity main = start(me);
            // nothing in the app shows this page: it is put on the main screen here
            QiuLiaoFragment page = new QiuLiaoFragment();
            main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            AppDriver.await("tag cloud", () -> AppDriver.texts(page.getView().findViewById(R.id.tag_cloud_view)).contains("Lily"));
            // Choosing voice and confirming opens the quick-match screen.
            AppDriver.click(page.getView(), R.id.btn_voice);
            AppDriver.click(page.getView(), R.id.btn_ok);

            View screen = match(driver.follow(SingleCallActivity.class, true)).getWindow().getDecorView();
            // Right after the tap the status reads matching; once an invitation goes to the host
            // that was found, it turns to waiting.
            assertEquals(main.getString(R.string.tips_match_status_matching), text(screen, R.id.tv_match_status));
            AppDriver.await("invitation to Lily", () -> RtmStandInHub.sentInvitations().size() == 1);
            assertEquals(lily.uid, RtmStandInHub.sentInvitations().get(0).getCalleeId());
            assertEquals(main.getString(R.string.tips_match_status_waiting), text(screen, R.id.tv_match_status));
            CallsApi.CallRecord call = null;
            for (CallsApi.CallRecord record : CallsApi.calls(AppDriver.server()).values()) {
                call = record.caller == me ? record : call;
            }
            assertEquals(lily, call.callee);
            // The voice choice on the page is recorded as the audio media type's code.
            assertEquals(MediaType.AUDIO.getCode(), call.chatType);
        }
    }

    @Test
    public void withNobodyIdleTheUserIsToldAndTheSearchGoesOn() {
        Store.User me = AppDriver.loggedIn(0, "Tom");
        Store.User lily = host("Lily");
        try (MatchHost lilysApp = new MatchHost(lily).waitIn(2)) {
            // Lily's app sends CALL_ACCEPTED with 0 and her uid before the user's app starts; the
            // test expects the app then to find nobody idle.
            lilysApp.send(standin.match.MatchPeer.CALL_ACCEPTED, 0, lily.uid);
            MainActivity main = start(me);
            SingleCallActivity.startQuickMatch(main, MediaType.VIDEO.getCode());

            View screen = match(driver.follow(SingleCallActivity.class, true)).getWindow().getDecorView();

            // The no-idle-host message is compared as literal toast text.
            AppDriver.await("told", () -> "暂时没有空闲的美女，请稍后再试".equals(AppDriver.lastToast()));
            // After 3.5 seconds of pumping, the status is back to matching and no invitation has
            // gone out, which shows the search carries on without calling anyone.
            AppDriver.pump(3500);
            assertEquals(main.getString(R.string.tips_match_status_matching), text(screen, R.id.tv_match_status));
            assertTrue(RtmStandInHub.sentInvitations().isEmpty());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void whenTheLastMatchOfTheDayGoesUnansweredTheUserInvitesHostsInstead() throws Exception {
        Store.User me = AppDriver.loggedIn(0, "Tom");
        // A quick-match limit of 1 makes this match the user's last.
        me.extra.put("quick_match_limit", 1);
        try (MatchHost lilysApp = new MatchHost(host("Lily")).waitIn(2)) {
            MainActivity main = start(me);
            SingleCallActivity.startQuickMatch(main, MediaType.VIDEO.getCode());
            SingleCallActivity screen = match(driver.follow(SingleCallActivity.class, true));
            AppDriver.await("invitation", () -> RtmStandInHub.sentInvitations().size() == 1);

            // 21 seconds of main-looper time leave the match invitation unanswered, and the
            // further 100 ms of pumping lets the follow-up dialog appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
            AppDriver.pump(100);

            CommonDialog dialog = (CommonDialog) AppDriver.dialog();
            assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.tips_quick_match_nodata)));
            // Confirming the no-data dialog sends an invitation, seen as last_invitecall being
            // written to the user on the server, and the quick-match screen closes.
            AppDriver.click(dialog.getWindow().getDecorView(), R.id.btn_ok);
            AppDriver.await("invitation sent", () -> me.extra.containsKey("last_invitecall"));
            assertTrue(screen.isFinishing());
        }
    }
}
