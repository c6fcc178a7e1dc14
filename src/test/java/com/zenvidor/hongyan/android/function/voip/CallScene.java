package com.zenvidor.hongyan.android.function.voip;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.plugin.view.VoiceOrVideoDialog;
import com.zenvidor.hongyan.android.utils.permission.PermissionUtils;
import com.zenvidor.hongyan.android.testing.AppDriver;

import io.agora.rtc.RtcEngine;
import io.agora.rtm.RtmStandInHub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.server.CallsApi;
import standin.server.Store;

/** The people of a call test: a signed-in user with coins and a host with her call prices. */
final class CallScene {
    final AppDriver driver = new AppDriver();
    final Store.User user;
    final Store.User host;

    CallScene(long gold, int voicePrice, int videoPrice) {
        // the device plays the rings: Robolectric's player needs a length (longer than any test)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // a fresh device: no engine left in an earlier test's channel
        RtcEngine.destroy();
        host = AppDriver.server().store.addUser(1, "host" + System.nanoTime(), "secret1", "Lily");
        host.extra.put("voice_price", voicePrice);
        host.extra.put("video_price", videoPrice);
        user = AppDriver.loggedIn(0, "Tom");
        user.gold = gold;
    }

    /** Puts the gifts of a send panel type in the server's catalog: {id, name, gold, combo} each. */
    static void giftPanel(int type, Object[]... gifts) throws Exception {
        List<JSONObject> panel = new ArrayList<>();
        for (Object[] gift : gifts) {
            panel.add(new JSONObject().put("id", gift[0]).put("name", gift[1]).put("gold", gift[2])
                    .put("is_lian", gift[3]).put("honey", "1").put("gift_array", 1).put("type", 1)
                    .put("img", new JSONObject().put("img1", "").put("img2", "")).put("svg", ""));
        }
        CallsApi.gifts(AppDriver.server()).put(type, panel);
    }

    /** Taps the gift at a position of the gift panel's first page. */
    static void pickGift(Activity panel, int position) {
        ViewPager pager = panel.findViewById(R.id.viewpager);
        AppDriver.await("gift page", () -> pager.getChildCount() > 0
                && ((GridView) pager.getChildAt(0)).getChildCount() > position);
        GridView grid = (GridView) pager.getChildAt(0);
        grid.performItemClick(grid.getChildAt(position), position, position);
        AppDriver.pump(20);
    }

    /** Stores the user's account again as a login does, after a test changed what it carries. */
    void loginAgain() {
        AccountManager.getInstance().updateFromLoginResponse(user.loginJson());
        AccountManager.getInstance().setLoginState(true);
    }

    /** Starts the app on its main screen, logged in to call signalling. */
    MainActivity start() {
        driver.launch();
        MainActivity main = driver.follow(MainActivity.class, true);
        AppDriver.await("rtm login", () -> VoipManager.getInstance().isRtmLoggedIn());
        return main;
    }

    /** The user's latest call on the server, or null. */
    CallsApi.CallRecord lastCall() {
        CallsApi.CallRecord last = null;
        for (CallsApi.CallRecord record : CallsApi.calls(AppDriver.server()).values()) {
            if (record.caller == user || record.callee == user) {
                last = record;
            }
        }
        return last;
    }

    /** Opens the host's profile as the feed does and taps its call button: the call-type dialog. */
    VoiceOrVideoDialog callFromProfile(MainActivity main) {
        GirlDetailActivity.start(main, host.uid);
        GirlDetailActivity profile = driver.follow(GirlDetailActivity.class, true);
        AppDriver.await("profile loaded", () -> AppDriver.texts(profile.getWindow().getDecorView()).contains(host.nickname));
        AppDriver.click(profile.getWindow().getDecorView(), R.id.ll_watch);
        AppDriver.await("call type dialog", () -> AppDriver.dialog() instanceof VoiceOrVideoDialog);
        return (VoiceOrVideoDialog) AppDriver.dialog();
    }

    /**
     * Calls the host from her profile (button ll_video or ll_voice of the call-type dialog) and
     * lets her accept: the call is connected.
     */
    SingleCallActivity connectedCall(int button) {
        AppDriver.click(callFromProfile(start()).getWindow().getDecorView(), button);
        SingleCallActivity call = driver.follow(SingleCallActivity.class, true);
        AppDriver.await("invitation", () -> RtmStandInHub.sentInvitations().size() == 1);
        RtmStandInHub.acceptInvitation(host.uid);
        AppDriver.await("media joined", () -> VoipManager.getInstance().isRtcJoined());
        AppDriver.await("first minute billed", () -> lastCall().minutes == 1 || lastCall().free);
        return call;
    }

    /** Clicks the view under root that shows the given text (dialogs built without ids). */
    static void clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            AppDriver.pump(20);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /**
     * Waits until the app starts the given screen and returns its intent without opening it (the
     * screens of other areas); permission requests on the way are granted.
     */
    Intent started(Class<?> type) {
        Intent[] found = new Intent[1];
        AppDriver.await(type.getSimpleName(), () -> {
            Intent next = AppDriver.nextStarted();
            if (next != null && next.getComponent().getClassName().equals(PermissionUtils.PermissionActivity.class.getName())) {
                AppDriver.answerPermissions(driver.open(next), true);
            } else if (next != null && next.getComponent().getClassName().equals(type.getName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The host calls the user as her app does: it opens the call on the server and sends the
     * invitation with its own and the user's fields swapped. Returns the channel name.
     */
    String hostCalls(int chatType, int source) throws Exception {
        JSONObject call = CallsApi.openCall(AppDriver.server(), host, user, chatType, source);
        JSONObject content = new JSONObject(call.toString())
                .put("uid", Integer.parseInt(user.uid)).put("nickname", user.nickname)
                .put("target_uid", host.uid).put("target_nickname", host.nickname)
                .put("channel_key", call.getString("target_channel_key"))
                .put("target_channel_key", call.getString("channel_key"));
        RtmStandInHub.inviteFrom(host.uid, content.toString(), call.getString("channel_name"));
        return call.getString("channel_name");
    }
}
