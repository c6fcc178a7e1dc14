/*
 * Shows a draggable system overlay for a voice chat room the user has minimized, and keeps the
 * user's seat and audio role in step while it is up. restoreFromBundle loads the room detail and
 * the seat, and with overlay permission calls showFloatView. showFloatView registers this object
 * for chat message events and makes it the only heartbeat listener. onEventMainThread and
 * onHeartBeat then change the seat number (microId, -1 for none), the engine's client role and the
 * mute state, and mirror the seat into ChatRoomManager. Tapping the overlay returns to the room
 * screen while staying connected, the close button exits the room, and dragging moves the window.
 */
package com.zenvidor.hongyan.android.function.voicechat;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.bean.AccountInfo;
import com.zenvidor.hongyan.android.function.voicechat.bean.ChatRoomDetailBean;
import com.zenvidor.hongyan.android.function.voicechat.bean.MicroPosBean;
import com.zenvidor.hongyan.android.function.voicechat.bean.RoomHeartBeatBean;
import com.zenvidor.hongyan.android.function.voicechat.controller.HeartBeatManager;
import com.zenvidor.hongyan.android.function.voicechat.controller.RoomMessageController;
import com.zenvidor.hongyan.android.function.voicechat.event.ChatMessageEvent;
import com.zenvidor.hongyan.android.function.voicechat.request.LeaveRoomRequest;
import com.zenvidor.hongyan.android.function.voicechat.message.BlockMicroMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.CleanChannelMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.DownMicroNotifyMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.ForbideMircroMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.KickOffUserMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.PKActivityEndMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.PKActivityStartMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.PadLockMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.UpperMicroNotifyMessage;
import com.zenvidor.hongyan.android.function.voicechat.service.ChatRoomService;
import com.zenvidor.hongyan.android.function.voip.VoipManager;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imlib.model.Message;

import java.util.List;

import org.json.JSONObject;

/**
 * 悬浮窗
 */

public class RoomFloatWindow implements HeartBeatManager.HeartBeatListener {
    /**
     * Used to inflate the overlay, read dimensions and start services; the WindowManager comes
     * from the application context instead.
     */
    private Context context;

    private WindowManager windowManager;
    /**
     * Reused for showing and for every drag update; x and y are offsets from the bottom-start
     * corner because of the gravity set in the constructor.
     */
    private WindowManager.LayoutParams layoutParams;

    private View floatView;

    /**
     * Stops showFloatView from adding a second overlay; removeFloatView resets it even when no
     * view was attached.
     */
    private boolean showing = false;

    /**
     * Must be set by restoreFromBundle before showFloatView runs, because showFloatView reads its
     * picture, name and subtitle directly.
     */
    private ChatRoomDetailBean roomDetail;
    /**
     * Seat number the user holds in the room, or -1 when not seated; compared against seat ids in
     * incoming messages and heartbeats.
     */
    private int microId;

    /**
     * Start position from dimension resources, applied each time the overlay is shown.
     */
    private int windowX, windowY;
    /**
     * Display height read once at construction; updatePosition uses it to turn a top-based y into
     * the bottom-based offset.
     */
    private int screenHeight = 0;
    /**
     * Countdown started by a PK end message; it is cancelled only when the overlay is closed, not
     * when it returns to the room.
     */
    private ExitCountdown exitTimer;


    public RoomFloatWindow(Context context) {
        this.context = context;
        int type;
        // Android O and later accept TYPE_APPLICATION_OVERLAY for app overlays; earlier releases
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams = new WindowManager.LayoutParams(type);
        // Not focusable, so key input and the back button keep going to whatever is beneath the
        // overlay.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = context.getResources().getDimensionPixelOffset(R.dimen.chat_room_window_width);
        layoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.chat_room_window_height);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.START;
        windowX = context.getResources().getDimensionPixelOffset(R.dimen.chat_room_window_x);
        windowY = context.getResources().getDimensionPixelOffset(R.dimen.chat_room_window_y);

        // Taken from the application context so the overlay is not bound to any one activity's
        // window.
        this.windowManager = (WindowManager) sfApplication.getContext().getSystemService(Context.WINDOW_SERVICE);

        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    private void showFloatView() {
        if (showing) {
            return;
        }
        // Registration lets onEventMainThread receive room messages while minimized; the check
        // prevents a second registration.
        if (!sfApplication.getEventBus().isRegistered(this)) {
            sfApplication.registerBus(this);
        }
        // Clearing before adding leaves this window as the only heartbeat receiver, so only
        // onHeartBeat reacts to seat status while minimized.
        HeartBeatManager.getInstance().clearListeners();
        HeartBeatManager.getInstance().addListener(this);
        showing = true;
        LayoutInflater inflater = LayoutInflater.from(context);
        floatView = inflater.inflate(R.layout.layout_room_floatview, null);
        CircleImageView imageView = (CircleImageView) floatView.findViewById(R.id.iv_room_pic);
        ImageLoader.getInstance().displayImage(roomDetail.getRoom_picture(), imageView);
        ((TextView) floatView.findViewById(R.id.tv_room_name)).setText(roomDetail.getRoom_name());
        // The subtitle row collapses when the subtitle is empty, leaving the room name alone.
        if (!TextUtils.isEmpty(roomDetail.getRoom_subtitle())) {
            ((TextView) floatView.findViewById(R.id.tv_nickname)).setText(roomDetail.getRoom_subtitle());
            floatView.findViewById(R.id.tv_nickname).setVisibility(View.VISIBLE);
        } else {
            floatView.findViewById(R.id.tv_nickname).setVisibility(View.GONE);
        }

        floatView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any RtcEventCallback installed by VoiceChatHelper, which opens a room on leaving
                // the channel, is detached before exitRoom hangs up; removeFloatView(false) exits
                // the room only if still connected.
                VoipManager.getInstance().setEngineCallback(null);
                removeFloatView(false);
            }
        });

        // The position is reset to the configured start on each show, so a dragged position is
        // lost after closing and reopening.
        layoutParams.x = windowX;
        layoutParams.y = windowY;
        windowManager.addView(floatView, layoutParams);
        // The touch listener consumes every event, so the click listener below fires only through
        // performClick in its ACTION_UP branch.
        floatView.setOnTouchListener(touchListener);

        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToRoom();
            }
        });
    }

    /**
     * Called on the main thread for each chat message event while registered. Each message goes to
     * RoomMessageController first and is then matched by type; the seat-related types act only
     * when their seat or user id matches this user.
     */
    public void onEventMainThread(ChatMessageEvent event) {
        Message message = event.getMessage();
        RoomMessageController.getInstance().handleMessage(message.getContent());
        AccountInfo info = AccountManager.getInstance().getAccountInfo();
        if (message.getContent() instanceof DownMicroNotifyMessage) {
            if (microId == ((DownMicroNotifyMessage) message.getContent()).getMicroID()) {
                // setBroadcasterRole(false) clears the seat only when an engine exists; the two
                // lines below clear it either way.
                setBroadcasterRole(false);
                microId = -1;
                ChatRoomManager.getInstance().setPosition(microId);
            }
        } else if (message.getContent() instanceof ForbideMircroMessage) {
            if (((ForbideMircroMessage) message.getContent()).getMicroID() == microId) {
                // forbidden 0 unmutes and any other value mutes; inside muteAudio, unmuting still
                // yields to the user's own mic mute.
                muteAudio(((ForbideMircroMessage) message.getContent()).getForbidden() == 0 ? false : true);
            }
        } else if (message.getContent() instanceof UpperMicroNotifyMessage) {
            // The message's user id is compared with the logged-in account's uid taken as an
            // integer.
            if (((UpperMicroNotifyMessage) message.getContent()).getUserID() == Integer.valueOf(info.getUid())) {
                microId = ((UpperMicroNotifyMessage) message.getContent()).getMicroID();
                ChatRoomManager.getInstance().setPosition(microId);
                setBroadcasterRole(true);
                // Polling starts only once the user holds a seat, using the room's heartbeat
                // interval; onHeartBeat then receives the results.
                HeartBeatManager.getInstance().startPolling(roomDetail.getRoom_id(),
                        microId,
                        roomDetail.getHeartbeat_interval());
            }
        } else if (message.getContent() instanceof KickOffUserMessage || message.getContent() instanceof PadLockMessage) {
            // Kick-off and pad-lock messages both carry a target user id; a match detaches the
            // engine callback and exits the room.
            int userID = 0;
            if (message.getContent() instanceof KickOffUserMessage) {
                userID = ((KickOffUserMessage) message.getContent()).getUserID();
            } else if (message.getContent() instanceof PadLockMessage) {
                userID = ((PadLockMessage) message.getContent()).getUserID();
            }
            if (userID == Integer.valueOf(info.getUid())) {
                VoipManager.getInstance().setEngineCallback(null);
                exitRoom();
            }
        } else if (message.getContent() instanceof BlockMicroMessage) {
            if (((BlockMicroMessage) message.getContent()).getMicroID() == microId) {
                // block 0 keeps the broadcaster role and any other value makes the user audience;
                // the seat is released in both cases.
                setBroadcasterRole(((BlockMicroMessage) message.getContent()).getBlock() == 0 ? true : false);
                microId = -1;
                ChatRoomManager.getInstance().setPosition(microId);
            }
        } else if (message.getContent() instanceof CleanChannelMessage) {
            RoomMessageController.getInstance().clear();
        } else if (message.getContent() instanceof PKActivityEndMessage) {
            if (roomDetail != null) {
                // The countdown lasts the gap between the PK result end time and the PK end time,
                // taken as seconds; for example 130 and 100 give 30000 ms. The product is computed
                // as a long.
                exitTimer = new ExitCountdown((roomDetail.getPk_result_end_time() - roomDetail.getPk_end_time()) * 1000L);
                exitTimer.start();
            }
        } else if (message.getContent() instanceof PKActivityStartMessage) {
            // cleanMicro 1 sends the user back to audience, which also clears the seat when an
            // engine exists.
            if (((PKActivityStartMessage) message.getContent()).getCleanMicro() == 1) {
                setBroadcasterRole(false);
            }
        }
    }

    /**
     * Expects a bundle holding the room detail under room_detail_bean; the seat comes from
     * ChatRoomManager, not from the bundle. Without overlay permission the state is still loaded
     * but nothing is shown.
     */
    public void restoreFromBundle(Bundle savedInstanceState) {
        roomDetail = (ChatRoomDetailBean) savedInstanceState.getSerializable("room_detail_bean");
        microId = ChatRoomManager.getInstance().getPosition();
        // only show the overlay when the floating-window permission is granted
        if (com.linchaolong.android.floatingpermissioncompat.a_2.b().b(context)) {
            showFloatView();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Leaves the room: stops events and heartbeats, marks ChatRoomManager disconnected, hangs up
     * the call, updates ChatRoomService, clears the saved bundle and then tells the server. The
     * overlay view itself is not removed here; removeFloatView does that.
     */
    public void exitRoom() {
        sfApplication.unregisterBus(this);
        ChatRoomManager.getInstance().setConnected(false);
        HeartBeatManager.getInstance().stopPolling();
        stopEngine();
        ChatRoomService.startWithStatus(context, false, true);
        ChatRoomService.startWithNotification(context, false);
        sfApplication.getInstance().clearBundle();
        if (roomDetail != null) {
            // The server leave ignores both outcomes, since local state is already torn down; it
            // is skipped when no room detail was restored.
            new LeaveRoomRequest(roomDetail.getRoom_id(), new SecureRequest.ResponseListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {

                }

                @Override
                public void onError(ErrorCollector errors) {

                }
            }).put();
        }
    }

    /**
     * Registration is checked first, so this can run even when the window never showed.
     */
    public void unregisterEvents() {
        if (sfApplication.getEventBus().isRegistered(RoomFloatWindow.this)) {
            sfApplication.unregisterBus(this);
        }
    }

    /**
     * joinRoom takes its re-enter path while still connected to this room; removeFloatView(true)
     * keeps the connection and any PK countdown, and this window then stops receiving events.
     */
    public void returnToRoom() {
        VoiceChatHelper.joinRoom(context, roomDetail.getRoom_id());
        removeFloatView(true);
        sfApplication.unregisterBus(this);
    }

    /**
     * With no RTC engine this does nothing, including the seat reset; dropping to audience is what
     * releases the seat here.
     */
    public void setBroadcasterRole(boolean isBroadcaster) {
        if (VoipManager.getInstance().getRtcEngine() != null) {
            if (isBroadcaster) {
                // broadcaster
                VoipManager.getInstance().getRtcEngine().setClientRole(1);
            } else {
                // audience
                VoipManager.getInstance().getRtcEngine().setClientRole(2);
                microId = -1;
                ChatRoomManager.getInstance().setPosition(microId);
            }
        }
    }

    /**
     * toWindow true means the user is going back to the room screen, so the connection and the
     * countdown are kept. false comes from the close button: it exits the room if still connected
     * and cancels the countdown.
     */
    public void removeFloatView(boolean toWindow) {
        if (floatView != null) {
            if (!toWindow && ChatRoomManager.getInstance().isConnected()) {
                exitRoom();
            }
            // The view is removed after exitRoom; floatView is then nulled so that updatePosition
            // stops touching it.
            windowManager.removeView(floatView);
            floatView = null;
        }
        showing = false;
        if (exitTimer != null && !toWindow) {
            exitTimer.cancel();
            exitTimer = null;
        }
    }

    /**
     * Muting always applies; unmuting applies only when the user has not muted the chat room mic
     * themselves, so a server unforbid or a heartbeat cannot override that choice.
     */
    public void muteAudio(boolean mute) {
        if (mute) {
            VoipManager.getInstance().getRtcEngine().muteLocalAudioStream(mute);
        } else {
            if (!VoipManager.getInstance().isChatRoomMicMuted()) {
                VoipManager.getInstance().getRtcEngine().muteLocalAudioStream(mute);
            }
        }
    }

    public void stopEngine() {
        VoipManager.getInstance().hangup();
    }

    @Override
    public void onHeartBeat(RoomHeartBeatBean response) {
        List<MicroPosBean> microlist = response.getMicrophones();
        for (MicroPosBean bean : microlist) {
            if (bean.getNum() == microId) {
                if (bean.getUid() != 0) {
                    if (bean.getStatus() == 0) {
                        muteAudio(false);
                    } else if (bean.getStatus() == 1) {
                        muteAudio(true);
                    }
                } else {
                    setBroadcasterRole(false);
                }
            }
        }
    }

    /**
     * Ticks once a second but does nothing on each tick; when it finishes, the user drops to
     * audience and ChatRoomManager marks the room not visible.
     */
    private class ExitCountdown extends CountDownTimer {


        public ExitCountdown(long millisInFuture) {
            super(millisInFuture, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            setBroadcasterRole(false);
            ChatRoomManager.getInstance().setVisible(false);
        }
    }

    /**
     * Tells taps from drags using the system touch slop around the press point: drags move the
     * window and taps trigger the view's click. It returns true for every event, so the view's own
     * click handling never runs.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {

        private float rawX, rawY;
        // Finger position inside the view at ACTION_DOWN, kept so the window moves with the finger
        // instead of jumping its corner to it.
        private float touchOffsetX, touchOffsetY;
        private boolean consumed = false;
        private boolean dragging = false;

        // Lowest allowed top coordinate, so the window cannot be dragged above the top of the
        // screen.
        private int minY = 0;
        private float downRawX, downRawY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (consumed) {
                return true;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = false;
                    touchOffsetX = event.getX();
                    touchOffsetY = event.getY();
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    rawX = downRawX;
                    rawY = downRawY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    rawX = event.getRawX();
                    rawY = event.getRawY();
                    if (!dragging) {
                        // The first move beyond the slop only switches to dragging; the window
                        // starts moving on the next move event.
                        dragging = !isClick();
                    } else {
                        moveWindow();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (isClick()) {
                        // A release still within the slop counts as a tap, which runs returnToRoom
                        // through the click listener.
                        v.performClick();
                    }
                    break;
            }

            return true;
        }

        private boolean isClick() {
            ViewConfiguration conf = ViewConfiguration.get(context);
            int touchSlop = conf.getScaledTouchSlop();

            // For example, with a slop of 16 px, a release 10 px right and 20 px down from the
            // press is a drag, not a click.
            return (Math.abs(downRawX - rawX) <= touchSlop) && (Math.abs(downRawY - rawY) <= touchSlop);
        }

        private void moveWindow() {
            // Subtracting the press offsets gives the window's top-left in screen coordinates; a y
            // below minY is clamped before conversion.
            int x = (int) (rawX - touchOffsetX);
            int y = (int) (rawY - touchOffsetY);
            Logger.log("floatView", "x = " + x + "y = " + y);
            if (y < minY) {
                y = minY;
            }
            updatePosition(x, y);
        }

        // No-op once the view has been removed. For example, screenHeight 1920 and y 1500 give
        // layoutParams.y 420 minus the window height.
        private void updatePosition(int x, int y) {
            if (windowManager == null || floatView == null) {
                return;
            }
            layoutParams.x = x;
            // gravity is bottom-anchored, so y is measured from the screen bottom
            layoutParams.y = screenHeight - y - layoutParams.height;
            windowManager.updateViewLayout(floatView, layoutParams);
        }
    };
}
