/*
 * Joins and leaves voice chat rooms, and relays room callback events to the last VoiceChatCallback
 * registered. joinRoom and joinRoomWithCallback send an EnterRoomRequest. On success they open
 * ChatRoomActivity at once when not connected; when connected elsewhere, they install an RTC
 * engine callback that opens the new room only after the old channel is left. Both share the
 * static joinRequest and show a recharge dialog for error code 2. The singleton instance only
 * forwards the three VoiceChatCallback methods and syncs the seat number.
 */
package com.zenvidor.hongyan.android.function.voicechat;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.content.PermissionChecker;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.voicechat.bean.ChatRoomDetailBean;
import com.zenvidor.hongyan.android.function.voicechat.bean.MicroPosBean;
import com.zenvidor.hongyan.android.function.voicechat.controller.HeartBeatManager;
import com.zenvidor.hongyan.android.function.voicechat.request.EnterRoomRequest;
import com.zenvidor.hongyan.android.function.voicechat.request.LeaveRoomRequest;
import com.zenvidor.hongyan.android.function.voicechat.service.ChatRoomService;
import com.zenvidor.hongyan.android.function.voip.VoipManager;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.utils.permission.PermissionUtils;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.List;

import org.json.JSONObject;

/**
 * 语音聊天辅助类
 */

public class VoiceChatHelper implements VoiceChatCallback {

    /**
     * Created lazily by getInstance and holds the forwarding callback in a static field.
     */
    private static VoiceChatHelper instance;
    /**
     * Latest request built by either join method; each call replaces it.
     */
    private static EnterRoomRequest joinRequest;
    /**
     * Receives forwarded events; while it is null, events are dropped.
     */
    private VoiceChatCallback callback;

    /**
     * Stops heartbeats, leaves the engine channel if there is an engine, clears the saved bundle
     * and tells the server, ignoring the response. Unlike RoomFloatWindow.exitRoom, it leaves
     * ChatRoomManager's connected flag and seat unchanged.
     */
    private static void leaveRoom(int roomId) {
        HeartBeatManager.getInstance().stopPolling();
        if (VoipManager.getInstance().getRtcEngine() != null) {
            VoipManager.getInstance().getRtcEngine().leaveChannel();
        }
        sfApplication.getInstance().clearBundle();
        new LeaveRoomRequest(roomId, new SecureRequest.ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {

            }

            @Override
            public void onError(ErrorCollector errors) {

            }
        }).put();
    }


    /**
     * Created on the first call; later calls return the same object.
     */
    public static VoiceChatHelper getInstance() {
        if (instance == null) {
            instance = new VoiceChatHelper();
        }
        return instance;
    }

    /**
     * Replaces any earlier receiver; pass null to stop forwarding.
     */
    public void setCallback(VoiceChatCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onMicroUpdate(int position, MicroPosBean bean) {
        // Each forwarding method passes its arguments unchanged to the registered callback, or
        // drops them when none is set.
        if (callback != null) {
            callback.onMicroUpdate(position, bean);
        }
    }

    @Override
    public void onMicroState(int position, int status, int type) {
        if (callback != null) {
            callback.onMicroState(position, status, type);
        }
    }

    @Override
    public void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] audio, int totalVolume) {
        if (callback != null) {
            callback.onAudioVolume(audio, totalVolume);
        }
    }

    /**
     * Records the seat found for this user in the room's seat list, so the room manager (and the
     * float window after it) knows the seat. status is the seat's mic state, applied by the caller.
     */
    public void syncMicroState(int roomId, int microNum, int status) {
        // A null stored room or a different roomId leaves the position unchanged; for example,
        // roomId 12 while room 15 is stored does nothing.
        ChatRoomDetailBean room = ChatRoomManager.getInstance().getRoomDetail();
        if (room != null && room.getRoom_id() == roomId) {
            ChatRoomManager.getInstance().setPosition(microNum);
        }
    }

    /**
     * Checks run in this order: microphone permission, then re-entering the connected room, then a
     * fresh enter request.
     */
    public static void joinRoom(final Context context, final int roomId) {
        // Without RECORD_AUDIO, the microphone group is requested and joinRoom reruns from the
        // grant callback, while a denial only shows a toast; this call returns in either case.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils utils = PermissionUtils.with(new String[]{Manifest.permission_group.MICROPHONE});
            utils.setListCallback(new PermissionUtils.ListCallback() {
                @Override
                public void onAllGranted(List<String> granted) {
                    if (granted.size() >= 1) {
                        joinRoom(context, roomId);
                    }
                }

                @Override
                public void onSomeDenied(List<String> denied, List<String> notShown) {
                    ToastUtils.showToast(R.string.permission_denied_forever_tips);
                }
            });
            utils.request();
            return;
        }

        // Re-entering means already connected to a room with the same id.
        boolean reEnterRoom = ChatRoomManager.getInstance().isConnected() && ChatRoomManager.getInstance().getRoomDetail() != null
                && roomId == ChatRoomManager.getInstance().getRoomDetail().getRoom_id();
        // Re-entering while the service reports voice as inactive does nothing.
        if (reEnterRoom && !ChatRoomService.isVoiceActive()) {
            return;
        }

        if (reEnterRoom) {
            // Same room with voice active: resume, reopen the activity with the stored detail, and
            // drop any pending engine callback so a later channel leave opens no room.
            ChatRoomService.resumeVoiceChat();
            ChatRoomActivity.startRoom(context, ChatRoomManager.getInstance().getRoomDetail());
            VoipManager.getInstance().setEngineCallback(null);
            return;
        }

        joinRequest = new EnterRoomRequest(roomId, new SecureRequest.ResponseListener<ChatRoomDetailBean>() {
            @Override
            public void onSuccess(final ChatRoomDetailBean response) {
                // Not connected anywhere: open the room straight from the response.
                if (!ChatRoomManager.getInstance().isConnected()) {
                    ChatRoomActivity.startRoom(context, response);
                } else {
                    // Connected to a different room: the new room opens only from onLeaveChannel2,
                    // after which the engine callback removes itself.
                    VoipManager.getInstance().setEngineCallback(new VoipManager.RtcEventCallback() {
                        @Override
                        public void onJoinChannelSuccess2(String channel, int uid, int elapsed) {
                        }

                        @Override
                        public void onFirstRemoteVideoDecoded2(int uid, int width, int height, int elapsed) {
                        }

                        @Override
                        public void onLeaveChannel2(IRtcEngineEventHandler.RtcStats stats) {
                            ChatRoomActivity.startRoom(context, response);
                            VoipManager.getInstance().setEngineCallback(null);
                        }

                        @Override
                        public void onConnectionLost() {

                        }
                    });
                    // With voice inactive the old room is left at once; otherwise voice is only
                    // disabled on the service, and opening the room waits for onLeaveChannel2.
                    if (ChatRoomManager.getInstance().isConnected() && !ChatRoomService.isVoiceActive()) {
                        leaveRoom(ChatRoomManager.getInstance().getRoomDetail().getRoom_id());
                    } else {
                        ChatRoomService.setVoiceEnabled(false);
                    }
                }
            }

            @Override
            public void onError(ErrorCollector errors) {
                // The first error item with code 2 shows a dialog offering to go recharge through
                // PurchaseActivity or to refuse, and it ends the handling. Any other list,
                // including an empty one, shows the overall message as a toast.
                for (int i = 0; i < errors.getErrors().size(); i++) {
                    ErrorCollector.ErrorItem item = errors.getErrors().get(i);
                    if (item.getCode() == 2) {
                        new AlertDialog.Builder(context)
                                .setMessage(item.getMessage())
                                .setPositiveButton(context.getString(R.string.title_go_to_charge), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PurchaseActivity.start(context, 1, 0);
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.btn_refuse), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                        return;
                    }
                }
                ToastUtils.showToast(errors.getMessage());
            }
        });
        // The request is sent only if it has not been sent already.
        if (!joinRequest.isRequested()) {
            joinRequest.put();
        }

    }

    /**
     * Works like joinRoom, without the permission check or the early re-enter exits, and reports
     * the outcome to callback. onSuccess follows each ChatRoomActivity start, including the
     * delayed one in onLeaveChannel2, and onFailure follows any error.
     */
    public static void joinRoomWithCallback(final Context context, final int roomId, final JoinCallback callback) {
        joinRequest = new EnterRoomRequest(roomId, new SecureRequest.ResponseListener<ChatRoomDetailBean>() {
            @Override
            public void onSuccess(final ChatRoomDetailBean response) {
                if (!ChatRoomManager.getInstance().isConnected()) {
                    ChatRoomActivity.startRoom(context, response);
                    callback.onSuccess();
                } else {
                    VoipManager.getInstance().setEngineCallback(new VoipManager.RtcEventCallback() {
                        @Override
                        public void onJoinChannelSuccess2(String channel, int uid, int elapsed) {
                        }

                        @Override
                        public void onFirstRemoteVideoDecoded2(int uid, int width, int height, int elapsed) {
                        }

                        @Override
                        public void onLeaveChannel2(IRtcEngineEventHandler.RtcStats stats) {
                            ChatRoomActivity.startRoom(context, response);
                            VoipManager.getInstance().setEngineCallback(null);
                            callback.onSuccess();
                        }

                        @Override
                        public void onConnectionLost() {

                        }
                    });
                    // Already connected to the response's room: voice is re-enabled, the engine
                    // callback just installed is removed, and the room opens at once.
                    if (ChatRoomManager.getInstance().isConnected() && ChatRoomManager.getInstance().getRoomDetail() != null
                            && response.getRoom_id() == ChatRoomManager.getInstance().getRoomDetail().getRoom_id()) {
                        ChatRoomService.setVoiceEnabled(true);
                        VoipManager.getInstance().setEngineCallback(null);
                        ChatRoomActivity.startRoom(context, response);
                        callback.onSuccess();
                    } else if (ChatRoomManager.getInstance().isConnected() && !ChatRoomService.isVoiceActive()) {
                        // Connected elsewhere with voice inactive: the old room is left, and
                        // onLeaveChannel2 then opens the new one and reports success.
                        leaveRoom(ChatRoomManager.getInstance().getRoomDetail().getRoom_id());

                    } else {
                        // Otherwise voice is only disabled, and success is reported only if
                        // onLeaveChannel2 later fires.
                        ChatRoomService.setVoiceEnabled(false);
                    }
                }
            }

            @Override
            public void onError(ErrorCollector errors) {
                for (int i = 0; i < errors.getErrors().size(); i++) {
                    ErrorCollector.ErrorItem item = errors.getErrors().get(i);
                    if (item.getCode() == 2) {
                        new AlertDialog.Builder(context)
                                .setMessage(item.getMessage())
                                .setPositiveButton(context.getString(R.string.title_go_to_charge), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PurchaseActivity.start(context, 1, 0);
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.btn_refuse), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                        // Failure is reported while the recharge dialog is still open.
                        callback.onFailure();
                        return;
                    }
                }
                // For errors without code 2, failure is reported before the toast.
                callback.onFailure();
                ToastUtils.showToast(errors.getMessage());
            }
        });
        if (!joinRequest.isRequested()) {
            joinRequest.put();
        }

    }

    /**
     * Result listener for joinRoomWithCallback: success follows the start of the room activity,
     * and failure follows a request error.
     */
    public interface JoinCallback {
        void onSuccess();

        void onFailure();
    }

}
