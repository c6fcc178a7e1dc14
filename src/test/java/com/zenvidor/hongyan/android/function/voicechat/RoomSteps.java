package com.zenvidor.hongyan.android.function.voicechat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.voicechat.controller.HeartBeatManager;
import com.zenvidor.hongyan.android.function.voicechat.service.ChatRoomService;
import com.zenvidor.hongyan.android.testing.AppDriver;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import standin.server.RoomsApi;
import standin.server.Store;

/** Steps the room tests share: rooms on the stand-in server, the voice tab, and what a screen shows. */
public final class RoomSteps {
    private static ServiceController<ChatRoomService> service;

    private RoomSteps() {
    }

    public static Store.User account(int role, String nickname) {
        return AppDriver.server().store.addUser(role, "r" + System.nanoTime(), "secret1", nickname);
    }

    /** A room of a new host, in the first tag (the square's default). */
    public static RoomsApi.Room room(String name) {
        return RoomsApi.addRoom(AppDriver.server(), account(1, name + " host"), name, 1);
    }

    /** Starts the app as a logged-in user and opens the voice chat tab. */
    public static MainActivity voiceTab(AppDriver driver) {
        driver.launch();
        MainActivity main = driver.follow(MainActivity.class, true);
        AppDriver.tapTab(main, MainActivity.tabVoiceChat);
        AppDriver.await("the square's tags", () -> AppDriver.texts(root(main)).contains("热门"));
        runServices();
        return main;
    }

    /** Enters the room from the voice tab's square, the microphone permission granted before. */
    public static ChatRoomActivity enter(AppDriver driver, RoomsApi.Room room) {
        shadowOf(AppDriver.app()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        MainActivity main = voiceTab(driver);
        AppDriver.await("the room in the list", () -> withText(root(main), room.name) != null);
        clickText(root(main), room.name);
        ChatRoomActivity chat = driver.follow(ChatRoomActivity.class, true);
        AppDriver.await("the room's first heartbeat", () -> HeartBeatManager.getInstance().getLastBeat() != null);
        runServices();
        return chat;
    }

    /** The activity goes to the background as a finished one does (pause, stop). */
    public static void pause(AppDriver driver, Activity activity) {
        driver.controller(activity).pause().stop();
        AppDriver.pump(300);
    }

    /** Taps the seat with that number in the room's seat grid. */
    public static void tapSeat(Activity chat, int num) {
        android.support.v7.widget.RecyclerView seats = chat.findViewById(R.id.layout_micro_pos);
        seats.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        seats.layout(0, 0, seats.getMeasuredWidth(), seats.getMeasuredHeight());
        seats.findViewHolderForAdapterPosition(num - 1).itemView.performClick();
        AppDriver.pump(500);
    }

    /** The lines of the room's public screen, as its list binds them (the input panel may cover it). */
    public static java.util.List<String> screenLines(Activity chat) {
        android.support.v7.widget.RecyclerView list = chat.findViewById(R.id.rv_room_message);
        android.support.v7.widget.RecyclerView.Adapter adapter = list.getAdapter();
        java.util.List<String> lines = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            android.support.v7.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            lines.add(((TextView) holder.itemView.findViewById(R.id.tv_room_message)).getText().toString());
        }
        return lines;
    }

    /** The popup window shown last, if still showing. */
    public static android.widget.PopupWindow popup() {
        android.widget.PopupWindow popup = shadowOf(AppDriver.app()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    public static io.agora.rtc.RtcEngine engine() {
        return com.zenvidor.hongyan.android.function.voip.VoipManager.getInstance().getRtcEngine();
    }

    /** Runs the service intents the app started, on one ChatRoomService as the system would. */
    public static void runServices() {
        Intent intent;
        while ((intent = shadowOf(AppDriver.app()).getNextStartedService()) != null) {
            if (!ChatRoomService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (service == null) {
                service = Robolectric.buildService(ChatRoomService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** After a test: the server forgets its rooms and families, the system its room service. */
    public static void reset() {
        RoomsApi.rooms(AppDriver.server()).clear();
        RoomsApi.families(AppDriver.server()).clear();
        service = null;
    }

    /** The first fragment of the type in the activity, its pages and their pages. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The visible view under root showing this text, or null. */
    public static TextView withText(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing this text, or its nearest clickable parent. */
    public static void clickText(View root, String text) {
        View view = withText(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text + " in " + AppDriver.texts(root));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppDriver.pump(50);
    }

    /** The latest start of that activity among those the app asked for since the last look, or null. */
    public static Intent started(Class<? extends Activity> type) {
        Intent found = null;
        Intent next;
        while ((next = AppDriver.nextStarted()) != null) {
            if (type.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        return found;
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
