package com.zenvidor.hongyan.android.function.quickchat;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.testing.AppDriver;

/** Reaching the quick-chat tab and its pages as a user does. */
final class QuickChatScreens {
    private QuickChatScreens() {
    }

    /** Starts the app logged in and taps the quick-chat tab. */
    static QuickChatFragment openTab(AppDriver driver) {
        driver.launch();
        MainActivity main = driver.follow(MainActivity.class, true);
        AppDriver.pump(200);
        AppDriver.tapTab(main, MainActivity.tabQiuliao);
        return find(main.getSupportFragmentManager().getFragments(), QuickChatFragment.class);
    }

    /** Taps the title of an inner page (0 beg chat, 1 rob chat) and returns that page. */
    static <T extends Fragment> T page(QuickChatFragment tab, int index, Class<T> type) {
        ViewGroup titles = (ViewGroup) ((ViewGroup) tab.getView().findViewById(R.id.pstsQuickChat)).getChildAt(0);
        titles.getChildAt(index).performClick();
        AppDriver.pump(300);
        return find(tab.getChildFragmentManager().getFragments(), type);
    }

    /** Whether the app has asked to start that screen since last asked (other screens are skipped). */
    static boolean started(Class<?> screen) {
        for (android.content.Intent next = AppDriver.nextStarted(); next != null; next = AppDriver.nextStarted()) {
            if (next.getComponent().getClassName().equals(screen.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A host calls a user as her app does: it opens a video call on the server and sends the
     * invitation with its own and the user's fields swapped. Returns the channel name.
     */
    static String hostCalls(standin.server.Store.User host, standin.server.Store.User user, int source) throws Exception {
        org.json.JSONObject call = standin.server.CallsApi.openCall(AppDriver.server(), host, user, 1, source);
        org.json.JSONObject content = new org.json.JSONObject(call.toString())
                .put("uid", Integer.parseInt(user.uid)).put("nickname", user.nickname)
                .put("target_uid", host.uid).put("target_nickname", host.nickname)
                .put("channel_key", call.getString("target_channel_key"))
                .put("target_channel_key", call.getString("channel_key"));
        io.agora.rtm.RtmStandInHub.inviteFrom(host.uid, content.toString(), call.getString("channel_name"));
        return call.getString("channel_name");
    }

    static <T> T find(java.util.List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
