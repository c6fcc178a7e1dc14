// Stand-in for the Agora RTC SDK's engine (io.agora.rtc.RtcEngine), a real-time audio/video device
// and renderer. Nothing is captured, sent or played: it keeps one channel membership and the local
// flags (audio/video mute, speakerphone, camera and which one, preview, role), and reports join
// and leave to its IRtcEngineEventHandler on its own callback thread, as the SDK does. Renderer
// views are blank SurfaceViews. A remote user appears only when a test or the stand-in server
// plays one (remoteUserJoined).
package io.agora.rtc;

import android.content.Context;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RtcEngine {
    /** Returned by joinChannel while already in a channel. */
    public static final int ERR_JOIN_CHANNEL_REJECTED = -17;

    private static RtcEngine instance;
    private static final ExecutorService callbackThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "rtc-standin-callback");
        t.setDaemon(true);
        return t;
    });

    private volatile IRtcEngineEventHandler handler;
    private String channel;
    private int localUid;
    private long joinedAt;
    private boolean audioEnabled = true;
    private boolean videoEnabled;
    private boolean localVideoEnabled = true;
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private boolean speakerphone;
    private boolean previewing;
    private boolean frontCamera = true;
    private int clientRole = 2;
    private int channelProfile;
    private VideoCanvas localCanvas;
    private VideoCanvas remoteCanvas;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /**
     * One engine per process: a second create before destroy hands back the same engine, now
     * reporting to the given handler.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (instance == null) {
            instance = new RtcEngine(handler);
        } else {
            instance.handler = handler;
        }
        return instance;
    }

    /** Drops the engine without callbacks; a channel it was in is left silently. */
    public static synchronized void destroy() {
        instance = null;
    }

    public static String getSdkVersion() {
        return "standin";
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /**
     * Plays another user joining this engine's channel with video: onUserJoined, then
     * onFirstRemoteVideoDecoded. False when no engine is in a channel.
     */
    public static boolean remoteUserJoined(final int uid) {
        final RtcEngine engine;
        synchronized (RtcEngine.class) {
            engine = instance;
        }
        if (engine == null || engine.getCurrentChannel() == null) {
            return false;
        }
        engine.deliver(() -> {
            IRtcEngineEventHandler h = engine.handler;
            if (h != null) {
                h.onUserJoined(uid, 0);
                h.onFirstRemoteVideoDecoded(uid, 640, 480, 0);
            }
        });
        return true;
    }

    private void deliver(Runnable callback) {
        callbackThread.execute(callback);
    }

    /**
     * Joins at once; onJoinChannelSuccess follows on the callback thread. A uid of 0 stands for
     * an id the engine picks.
     */
    public synchronized int joinChannel(String token, final String channelName, String optionalInfo, int uid) {
        if (channel != null) {
            return ERR_JOIN_CHANNEL_REJECTED;
        }
        channel = channelName;
        localUid = uid != 0 ? uid : (int) (SystemClock.uptimeMillis() & 0x7fffffff);
        joinedAt = SystemClock.elapsedRealtime();
        final int joinedUid = localUid;
        deliver(() -> {
            IRtcEngineEventHandler h = handler;
            if (h != null) {
                h.onJoinChannelSuccess(channelName, joinedUid, 0);
            }
        });
        return 0;
    }

    /** Leaves the channel, if in one; onLeaveChannel follows on the callback thread. */
    public synchronized int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
        stats.users = 1;
        channel = null;
        previewing = false;
        deliver(() -> {
            IRtcEngineEventHandler h = handler;
            if (h != null) {
                h.onLeaveChannel(stats);
            }
        });
        return 0;
    }

    /** The channel this engine is in, or null. */
    public synchronized String getCurrentChannel() {
        return channel;
    }

    public int enableAudio() {
        audioEnabled = true;
        return 0;
    }

    public int disableAudio() {
        audioEnabled = false;
        return 0;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public int enableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
        return 0;
    }

    public boolean isLocalVideoEnabled() {
        return localVideoEnabled;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    public boolean isLocalVideoMuted() {
        return localVideoMuted;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphone;
    }

    public int startPreview() {
        previewing = true;
        return 0;
    }

    public int stopPreview() {
        previewing = false;
        return 0;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    /** No camera: only the flag of which one would be used flips. */
    public int switchCamera() {
        frontCamera = !frontCamera;
        return 0;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    /** 1 broadcaster, 2 audience. */
    public int setClientRole(int role) {
        clientRole = role;
        return 0;
    }

    public int getClientRole() {
        return clientRole;
    }

    public int setChannelProfile(int profile) {
        channelProfile = profile;
        return 0;
    }

    public int getChannelProfile() {
        return channelProfile;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        remoteCanvas = canvas;
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    public int adjustRecordingSignalVolume(int volume) {
        return 0;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    public int setLocalRenderMode(int renderMode) {
        return 0;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return 0;
    }

    public int setLogFile(String path) {
        return 0;
    }

    public int setLogFilter(int filter) {
        return 0;
    }
}
