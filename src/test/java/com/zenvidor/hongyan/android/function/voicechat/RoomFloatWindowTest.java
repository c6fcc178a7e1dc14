/*
 * Robolectric tests for what happens when a user backs out of a room screen: with the overlay
 * permission the room stays joined behind a float window and a notification, tapping the window
 * returns to the room, and closing it leaves; without the permission back leaves the room.
 * enterAndPressBack sets the permission, enters, presses back, drives pause and stop and runs the
 * queued ChatRoomService starts. floatWindow and notification read the window manager and
 * notification manager directly.
 */
package com.zenvidor.hongyan.android.function.voicechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

import standin.server.RoomsApi;
import standin.server.Store;

/** Minimising a room to its float window and notification, going back to it, and leaving it. */
public class RoomFloatWindowTest extends AppTest {
    /**
     * Each test instance gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    @After
    public void leave() {
        // Clears server rooms and families and drops the cached ChatRoomService controller, so
        // each test starts a new service.
        RoomSteps.reset();
    }

    @Test
    public void backKeepsTheRoomInAFloatWindowAndANotificationAndATapReturnsToIt() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        Store.User me = AppDriver.loggedIn(0, "Tester");
        enterAndPressBack(room, true);
        View window = floatWindow();
        assertTrue(AppDriver.texts(window).contains("Sunny room"));
        Notification notification = notification();
        assertEquals("Sunny room", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sunny room host", notification.extras.getString(Notification.EXTRA_TEXT));
        // Minimising keeps the user online on the server and the engine in the room's channel,
        // named from the room id.
        assertTrue(room.online.contains(me.uid));
        assertEquals("room" + room.id, RoomSteps.engine().getCurrentChannel());

        window.performClick();
        ChatRoomActivity again = driver.follow(ChatRoomActivity.class, true);
        AppDriver.pump(500);
        // Runs the service starts that returning to the room queued; only after that is the float
        // window expected to be gone.
        RoomSteps.runServices();
        assertNull(floatWindow());
        // Only the tester is online, so the count reads 1.
        assertTrue(AppDriver.texts(RoomSteps.root(again)).contains("房间号：" + room.id + " 在线：1"));
        assertEquals("room" + room.id, RoomSteps.engine().getCurrentChannel());
    }

    @Test
    public void closingTheFloatWindowLeavesTheRoom() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        Store.User me = AppDriver.loggedIn(0, "Tester");
        enterAndPressBack(room, true);

        AppDriver.click(floatWindow(), R.id.btn_close);
        // Closing the window leaves the room on the server; the service then clears the window and
        // the notification.
        AppDriver.await("leaving the room", () -> !room.online.contains(me.uid));
        RoomSteps.runServices();
        assertNull(floatWindow());
        assertNull(notification());
        assertNull(RoomSteps.engine().getCurrentChannel());
        assertFalse(ChatRoomManager.getInstance().isConnected());
    }

    @Test
    public void withoutTheOverlayPermissionBackLeavesTheRoom() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        Store.User me = AppDriver.loggedIn(0, "Tester");
        // Without the overlay permission, back leaves the room instead of minimising it.
        enterAndPressBack(room, false);
        AppDriver.await("leaving the room", () -> !room.online.contains(me.uid));
        assertNull(floatWindow());
        assertNull(RoomSteps.engine().getCurrentChannel());
    }

    /** Enters the room and leaves the screen with its back button, as the user does. */
    private void enterAndPressBack(RoomsApi.Room room, boolean canDrawOverlays) {
        // Set before entering, so the app sees the permission state when back is pressed.
        ShadowSettings.setCanDrawOverlays(canDrawOverlays);
        ChatRoomActivity chat = RoomSteps.enter(driver, room);
        AppDriver.click(RoomSteps.root(chat), R.id.iv_back);
        // The click alone does not move the lifecycle; pause and stop are driven here as the
        // system would do.
        RoomSteps.pause(driver, chat);
        // Runs any ChatRoomService start queued by back and pause, so the window and notification
        // exist before the test looks.
        RoomSteps.runServices();
    }

    private static View floatWindow() {
        WindowManager windows = (WindowManager) AppDriver.app().getSystemService(Context.WINDOW_SERVICE);
        // Other windows may be attached, so the float window is picked as the first view holding
        // both the close button and the room picture.
        for (View view : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windows)).getViews()) {
            if (view.findViewById(R.id.btn_close) != null && view.findViewById(R.id.iv_room_pic) != null) {
                return view;
            }
        }
        // Null when no such window is attached, which the leave tests assert.
        return null;
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification posted under this id; null when none is posted or it has been
        // cancelled.
        return shadowOf(manager).getNotification(12321);
    }
}
