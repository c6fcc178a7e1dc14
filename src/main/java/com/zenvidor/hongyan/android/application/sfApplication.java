package com.zenvidor.hongyan.android.application;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import b.j.a.c.k;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.RequestCallback;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bun.miitmdid.core.JLibrary;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.ActivityLifecycleListener;
import com.zenvidor.hongyan.android.activity.ActivityStack;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.cache.ThreadManager;
import com.zenvidor.hongyan.android.common.AppConstants;
import com.zenvidor.hongyan.android.common.ConnectChangeReceiver;
import com.zenvidor.hongyan.android.common.request.TimestampRequest;
import com.zenvidor.hongyan.android.db.BeautyRecordDb;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.detail.view.ReportActivity;
import com.zenvidor.hongyan.android.function.live.message.EntryMessage;
import com.zenvidor.hongyan.android.function.live.message.LiveGiftMessage;
import com.zenvidor.hongyan.android.function.live.message.LiveHoneyLevelUpgradeMessage;
import com.zenvidor.hongyan.android.function.live.message.LiveInBlackMessage;
import com.zenvidor.hongyan.android.function.live.message.LiveShutupMessage;
import com.zenvidor.hongyan.android.function.live.message.LiveUserLevelUpgradeMessage;
import com.zenvidor.hongyan.android.function.live.message.QuitMessage;
import com.zenvidor.hongyan.android.function.live.message.ShareMessage;
import com.zenvidor.hongyan.android.function.live.message.ZhenAiMessage;
import com.zenvidor.hongyan.android.function.message.ImConversationActivity;
import com.zenvidor.hongyan.android.function.message.MessageInitializer;
import com.zenvidor.hongyan.android.function.message.provide.AudioAndVideoTipsMessage;
import com.zenvidor.hongyan.android.function.message.provide.AudioAndVideoTipsProvider;
import com.zenvidor.hongyan.android.function.message.provide.BanaccountMessage;
import com.zenvidor.hongyan.android.function.message.provide.BanaccountProvider;
import com.zenvidor.hongyan.android.function.message.provide.BeautyCallInvitationMessage;
import com.zenvidor.hongyan.android.function.message.provide.BeautyCallInvitationProvider;
import com.zenvidor.hongyan.android.function.message.provide.BeautyLiveStartMessage;
import com.zenvidor.hongyan.android.function.message.provide.BeautyUpgradeMessage;
import com.zenvidor.hongyan.android.function.message.provide.BeautyUpgradeProvider;
import com.zenvidor.hongyan.android.function.message.provide.CallInvitationMessage;
import com.zenvidor.hongyan.android.function.message.provide.CallInvitationProvider;
import com.zenvidor.hongyan.android.function.message.provide.ChatRoomInviteMessage;
import com.zenvidor.hongyan.android.function.message.provide.ChatRoomInviteProvider;
import com.zenvidor.hongyan.android.function.message.provide.ConversationBehaviorHandler;
import com.zenvidor.hongyan.android.function.message.provide.ExtentionMessage;
import com.zenvidor.hongyan.android.function.message.provide.GiftMessage;
import com.zenvidor.hongyan.android.function.message.provide.GiftMessageProvider;
import com.zenvidor.hongyan.android.function.message.provide.InterlocutionMessaage;
import com.zenvidor.hongyan.android.function.message.provide.LiftBanMessage;
import com.zenvidor.hongyan.android.function.message.provide.LiftBanProvider;
import com.zenvidor.hongyan.android.function.message.provide.LivingMessage;
import com.zenvidor.hongyan.android.function.message.provide.OneSystemMessage;
import com.zenvidor.hongyan.android.function.message.provide.ReportMessage;
import com.zenvidor.hongyan.android.function.message.provide.ReportProvider;
import com.zenvidor.hongyan.android.function.message.provide.ShutupMessage;
import com.zenvidor.hongyan.android.function.message.provide.SystemConversationTemplate;
import com.zenvidor.hongyan.android.function.message.provide.TrueLoveMessage;
import com.zenvidor.hongyan.android.function.message.provide.TwoSystemMessage;
import com.zenvidor.hongyan.android.function.message.provide.UpgradeMessage;
import com.zenvidor.hongyan.android.function.message.provide.VIPExpiredMessage;
import com.zenvidor.hongyan.android.function.message.provide.VoiceOrVideoCallResultMessage;
import com.zenvidor.hongyan.android.function.message.provide.VoiceOrVideoChatMessage;
import com.zenvidor.hongyan.android.function.message.provide.ZhengYouLingMessage;
import com.zenvidor.hongyan.android.function.message.provide.CustomExtensionModule;
import com.zenvidor.hongyan.android.function.message.provide.ConversationCache;
import com.zenvidor.hongyan.android.function.message.provide.InterlocutionProvider;
import com.zenvidor.hongyan.android.function.message.provide.LivingProvider;
import com.zenvidor.hongyan.android.function.message.provide.TrueLoveProvider;
import com.zenvidor.hongyan.android.function.message.provide.OneSystemProvider;
import com.zenvidor.hongyan.android.function.message.provide.ShutupProvider;
import com.zenvidor.hongyan.android.function.message.provide.VoipGiftProvider;
import com.zenvidor.hongyan.android.function.message.provide.TwoSystemProvider;
import com.zenvidor.hongyan.android.function.message.provide.UpgradeProvider;
import com.zenvidor.hongyan.android.function.message.provide.VipExpiredProvider;
import com.zenvidor.hongyan.android.function.message.provide.VoiceCallResultProvider;
import com.zenvidor.hongyan.android.function.message.provide.VoiceOrVideoChatProvider;
import com.zenvidor.hongyan.android.function.message.provide.ZhengYouLingProvider;
import com.zenvidor.hongyan.android.function.mine.message.NewFansNumMessage;
import com.zenvidor.hongyan.android.function.onlineuser.OnlineBeautyActivity;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomActivity;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomManager;
import com.zenvidor.hongyan.android.function.voicechat.message.BlockMicroMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.ChatRoomGiftMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.CleanChannelMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.DownMicroNotifyMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.EntranceMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.FamilyBadgeUpgradeMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.ForbideMircroMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.ForbideSendMsgMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.KickOffUserMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.LeaveMicroMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.ManagerChange;
import com.zenvidor.hongyan.android.function.voicechat.message.PKActivityEndMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.PKActivityStartMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.PadLockMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.PublicChannelSwitchMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.PublicMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.RedEnvelopEndMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.RedEnvelopePrepareMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.UpperMicroNotifyMessage;
import com.zenvidor.hongyan.android.function.voicechat.service.ChatRoomService;
import com.zenvidor.hongyan.android.function.voip.VoipManager;
import com.zenvidor.hongyan.android.function.voip.VoipSendGiftActivity;
import com.zenvidor.hongyan.android.function.voip.message.VoipGiftMessage;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.login.LoginManager;
import com.zenvidor.hongyan.android.thirdparty.qq.QQAccessLogin;
import com.zenvidor.hongyan.android.thirdparty.wechat.WeChatAccessLogin;
import com.zenvidor.hongyan.android.utils.ChannelUtils;
import com.zenvidor.hongyan.android.utils.ContextHelper;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.LocationHelper;
import com.zenvidor.hongyan.android.utils.OaidHelper;
import com.zenvidor.hongyan.android.utils.RenderScriptInit;
import com.zenvidor.hongyan.android.utils.ServiceUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.storage.NetworkChecker;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.utils.permission.PrivacyBean;
import com.sppay.pay.LiupayTools;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;

import io.rong.eventbus.EventBus;
import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.push.RongPushClient;
import io.rong.push.pushconfig.PushConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * Extends MultiDexApplication so classes in secondary dex files can be loaded; the one object per
 * process is kept in the static instance field.
 */
public class sfApplication extends MultiDexApplication {

    /**
     * Set in the constructor, which the platform calls before attachBaseContext and onCreate, so
     * getInstance and getContext return it from then on in every process.
     */
    private static sfApplication instance;

    /**
     * Null until the background task in initAfterAgreement assigns it; getImageLoader and
     * getUploadManager both return this same field.
     */
    private static k imageLoader;

    /**
     * Created in initComponents, or lazily by getRequestQueue if that is called first;
     * initComponents replaces any queue created earlier.
     */
    private static RequestQueue requestQueue;

    /**
     * Assigned in initComponents, so it stays null in any process other than the main one.
     */
    public BeautyRecordDb database;

    /**
     * Bound to the main looper when the class loads, so runOnMainThread can post work to the UI
     * thread from any thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Number of activities started and not yet stopped; it moves from 0 to 1 when the app comes to
     * the foreground and back to 0 when the last visible activity stops.
     */
    private int resumeCount = 0;
    /**
     * One shared bus for the whole process; the static register, unregister and post helpers all
     * delegate to it.
     */
    private final static EventBus eventBus = EventBus.getDefault();

    public static final String TAG = sfApplication.class.getSimpleName();
    /**
     * Written by the lifecycle callbacks on the main thread; it becomes true once the last started
     * activity has stopped.
     */
    private boolean inBackground = false;

    /**
     * Both flags are volatile because the background task in initAfterAgreement writes them while
     * other threads read them through isInitialized and the guard.
     */
    private volatile boolean initialized = false;
    private volatile boolean initializing = false;
    // 第三方登录微信api变量
    public static IWXAPI wxApi;

    /**
     * Assigned in initComponents; the getters, requestOaid and the lifecycle callbacks dereference
     * it, so they need onCreate to have run in the main process.
     */
    public PreferenceHelper preferences;
    /**
     * A non-null bundle is treated by the lifecycle callbacks as a sign that chat-room state
     * exists, which decides whether ChatRoomService is restarted on foreground and background
     * switches.
     */
    private Bundle bundle = null;
    /**
     * Set from the JVerification init callback, whatever result code that callback reports.
     */
    private boolean jVerifyInited;
    /**
     * Set at the start of onCreate in every process, before the main-process check.
     */
    public static boolean appCreated;


    /**
     * The platform creates one Application object per process, so the static instance points to
     * that process's object.
     */
    public sfApplication() {
        instance = this;
    }

    /**
     * 清理磁盘jpeg缓存
     */
    private void clearJpegCache()
    {
        // Returns without deleting anything if StorageUtils gives no directory or the directory
        // does not exist.
        File dir = StorageUtils.getCacheDirectory(this);
        if (dir != null && dir.exists())
        {
            // Only top-level files whose name ends with jpeg are matched, so a name like a.jpg is
            // kept; subdirectories are not visited, and a false result from delete is ignored.
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.getName() != null &&pathname.getName().endsWith("jpeg");
                }
            });
            // listFiles returns null on an I/O error, so the array is checked before the loop.
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * 仅仅在开始新的conversation 页面时调用
     */
    private void finishImConversation() {
        // Finishes any ImConversationActivity in the stack, so startConversation leaves only the
        // newly opened conversation screen.
        ActivityStack.getInstance().finishActivity(ImConversationActivity.class.getName());
    }

    public static Context getContext() {
        return instance;
    }

    public static EventBus getEventBus() {

        return eventBus;
    }

    public static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Builds the queue from the static instance when this is called before initComponents
            // has created one.
            requestQueue = Volley.newRequestQueue(instance);
        }
        return requestQueue;
    }

    public static sfApplication getInstance() {
        return instance;
    }

    /**
     * 获取oaid
     */
    private void requestOaid() {
        // preferences is set in initComponents, so this needs onCreate to have run in the main
        // process; any non-empty stored value under this key skips the request.
        String oaId = getInstance().preferences.getString("android_oaid_value", (String) null);
        if (!TextUtils.isEmpty(oaId)) {
            return;
        }
        // The ids passed to the callback are only logged; this method does not store them.
        new OaidHelper(new OaidHelper.OaidCallback() {
            @Override
            public void onResult(String ids) {
                //使用ids
                Logger.e("hhq","ids:" +ids);
            }
        }).request(getContext());
    }

    /**
     * Returns null until the background task in initAfterAgreement has built the instance.
     */
    public static k getImageLoader() {
        return imageLoader;
    }

    /** The cloud upload manager; the same object getImageLoader returns. */
    public static k getUploadManager() {
        return imageLoader;
    }


    /**
     * 真正执行初始化操作的方法。
     */
    private void initComponents() {
        AppConstants.privacyBean = new PrivacyBean();
        database = BeautyRecordDb.getInstance(this);
        AccountManager.getInstance();

        // Assigned before onCreate registers the lifecycle callbacks, because onActivityStopped
        // writes the last foreground time through it.
        preferences = PreferenceHelper.getInstance(this);

        ConnectChangeReceiver.updateNetworkType(getApplicationContext());

        DensityUtils.init(getApplicationContext());

        ToastUtils.setAppContext(getApplicationContext());

        // Overwrites any queue that getRequestQueue may have created lazily before this point.
        requestQueue = Volley.newRequestQueue(getApplicationContext());

        // HTTP responses are cached under cache/http with a limit of 128 * 1024 * 1024 = 134217728
        // bytes; an IOException from install is only logged, and startup goes on without the
        // cache.
        File cacheDir = new File(getApplicationContext().getCacheDir(), "http");

        try {
            HttpResponseCache.install(cacheDir, 128 * 1024 * 1024);
        } catch (IOException e) {
            Logger.e(TAG, e.getMessage());
        }

        // Run these operations in a background thread with the lowest priority.
        Thread task = new Thread() {
            @Override
            public void run() {
                // The directories are created before initImageCache, so the disk cache path it
                // receives already exists; the thread runs at MIN_PRIORITY so this file work does
                // not compete with the main thread during startup.
                NetworkChecker.createDir(AppConstants.StoragePaths.accountPath);
                NetworkChecker.createDir(AppConstants.StoragePaths.imageCachePath);
                NetworkChecker.createDir(AppConstants.StoragePaths.dataCachePath);
                clearJpegCache();
                initImageCache();
                com.opensource.svgaplayer.g_2.h_3.b().a(getContext());
            }
        };
        task.setPriority(Thread.MIN_PRIORITY);
        task.start();
        // Runs right after the thread starts and does not wait for the background work to finish.
        initStrictMode();
    }


    private void initImageCache() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // memClass is the per-app heap limit in megabytes, and one eighth of it in bytes becomes
        // the memory cache size; for example, 256 gives 1024 * 1024 * 256 / 8 = 33554432 bytes, or
        // 32 MiB.
        int memClass = activityManager.getMemoryClass();
        int maxSize = 1024 * 1024 * memClass / 8;
        // Passes R.drawable.default_header as the default image and the disk path that the
        // background thread has just created.
        ImageLoader.getInstance().init(this, R.drawable.default_header, maxSize, AppConstants.StoragePaths.imageCachePath);
    }


    private void initJVerification() {
        Logger.i(TAG, "initJVerification");
        // The init call runs on its own new thread, even when initJVerification is itself called
        // from the executor, with a 2000 ms timeout; the callback logs the code, the result and
        // the milliseconds elapsed since startTime.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JVerificationInterface.setDebugMode(false);

                // 超时时间2000ms
                final long startTime = System.currentTimeMillis();
                JVerificationInterface.init(getApplicationContext(), 2000, new RequestCallback<String>() {
                    @Override
                    public void onResult(int code, String result) {
                        Logger.d(TAG, "[init] code = " + code + " result = " + result + " consists = " + (System.currentTimeMillis() - startTime));
                        jVerifyInited = true;
                    }
                });

            }
        }).start();
    }

    /**
     * Called from initComponents and again at the end of onCreate, so it runs in every process and
     * twice in the main one.
     */
    @TargetApi(value = 18)
    private void initStrictMode() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in every process before onCreate; initAfterAgreement calls JLibrary.InitEntry again
        // from its background task.
        JLibrary.InitEntry(this);
    }

    public boolean isInitialized() {
        // Becomes true only after the whole background task in initAfterAgreement has finished,
        // not when that method returns.
        return initialized;
    }

    public boolean isProtocolAgreed() {
        // Reading the flag also starts the post-agreement setup when the flag is true, so calling
        // this is what triggers initAfterAgreement; repeated calls return early at its guard. It
        // needs preferences, so it works only in the main process after onCreate.
        boolean agreed = getInstance().getPreferences().getBoolean("SP_AGREE_PROTOCOL",false);
        if (agreed) {
            initAfterAgreement();
        }
        return agreed;
    }

    public void initWxApi() {
        // The WXAPI object is created with a null app id and then registered with
        // AppConstants.wxAppId; the result is kept in the static wxApi field for other classes.
        wxApi = WXAPIFactory.createWXAPI(this, null, true);
        wxApi.registerApp(AppConstants.wxAppId);
    }

    public void replaceExtensionModule() {
        // Replaces only the first DefaultExtensionModule found; if the list is null or holds no
        // such module, nothing is unregistered and CustomExtensionModule is not registered.
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new CustomExtensionModule());
            }
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();

        appCreated = true;

        // Application.onCreate runs once in each process of the app; comparing the process name
        // with the package name limits the setup below to the main process, and a null name from a
        // failed lookup also skips it.
        String pName = getProcessName(this);

        if (getPackageName().equals(pName)) {

            // Only UMConfigure.preInit runs here, with the app key read from manifest metadata and
            // the channel; the full UMConfigure.init waits for initAfterAgreement.
            UMConfigure.preInit(this, ImageCropper.getMetaData("UMENG_APPKEY"), ChannelUtils.getChannel());
            //初始化共享资源
            initComponents();

            // Counting starts and stops tells foreground from background: with activities A and B,
            // A starts 0→1 (foreground), B starts 1→2, A stops 2→1, and B stops 1→0 (background).
            this.registerActivityLifecycleCallbacks(new ActivityLifecycleListener() {
                @Override
                public void onActivityStarted(Activity activity) {
                    Logger.e("dza", "-----registerActivityLifecycleCallbacks onActivityStarted startResumeCount----" + resumeCount);
                    //前后台切换
                    if (resumeCount == 0) {
                        inBackground = false;
                        // On return to the foreground, ChatRoomService is restarted with a shown
                        // status and a notification only if a bundle is held, the chat room is
                        // connected, and the first activity started is none of the four excluded
                        // screens.
                        if (bundle != null && ChatRoomManager.getInstance().isConnected()
                            && !(activity instanceof OnlineBeautyActivity) && !(activity instanceof ReportActivity)
                                && !(activity instanceof VoipSendGiftActivity) && !(activity instanceof ChatRoomActivity)) {
                            Logger.d("jump", "chatRoom view show");
                            ChatRoomService.startWithStatus(activity, true, false);
                            ChatRoomService.startWithNotification(activity, true);
                        }
                        chatRoomShown = true;
                    }
                    // Incremented after the check, so the test for 0 above matches only the first
                    // activity to start.
                    resumeCount++;
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    Logger.e("dza", "-----registerActivityLifecycleCallbacks onActivityStopped startResumeCount----" + resumeCount);
                    // Decremented before the check, so 0 means the last started activity has just
                    // stopped.
                    resumeCount--;
                    if (resumeCount == 0) {
                        inBackground = true;
                        hasStopped = true;
                        // The time of leaving the foreground is stored in seconds since the epoch
                        // (milliseconds divided by 1000) and committed at once.
                        preferences.putLong("last_forground_time",System.currentTimeMillis() / 1000);
                        preferences.commit();
                        chatRoomShown = false;

                        // In the background the service is told the chat room is not shown, and
                        // the notification is restarted only while the chat room is still
                        // connected.
                        if (bundle != null) {
                            ChatRoomService.startWithStatus(activity, false, false);
                            if (ChatRoomManager.getInstance().isConnected()) {
                                ChatRoomService.startWithNotification(activity, true);
                            }
                        }
                    }
                }
            });
        }
        // Runs in every process, including those that skip the setup above.
        initStrictMode();
    }

    @Override
    public void onLowMemory() {
        Logger.e(TAG, "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        Logger.d(TAG, "onTerminate");
        super.onTerminate();
    }


    @Override
    public void onTrimMemory(int level) {
        Logger.d(TAG, "onTrimMemory");

        String pName = getProcessName(this);
        if (getPackageName().equals(pName)) {
            // ImageLoader is set up only in the main process through initComponents, so only the
            // main process stops it on memory trim; the level value is not checked.
            ImageLoader.getInstance().stop();
        }
        super.onTrimMemory(level);
    }

    public void initRongIM() {
        // RongIM and RongContext are initialised before any template or message type is
        // registered; each custom type that has a display provider gets both registerMessageType
        // and a matching template.
        RongIM.init(this);
        RongContext.init(this);
        MessageInitializer.init(this);
        // The same ConversationCache object is kept in the static conversationTemplate field and
        // registered after SystemConversationTemplate, so other classes can reach it; the field is
        // null until this runs.
        conversationTemplate = new ConversationCache();
        RongContext.getInstance().registerConversationTemplate(new SystemConversationTemplate());
        RongContext.getInstance().registerConversationTemplate(conversationTemplate);
        RongIM.registerMessageType(VIPExpiredMessage.class);
        RongIM.registerMessageTemplate(new VipExpiredProvider());

        RongIM.registerMessageTemplate(new TrueLoveProvider());
        RongIM.registerMessageType(TrueLoveMessage.class);

        RongIM.registerMessageType(ReportMessage.class);
        RongIM.registerMessageTemplate(new ReportProvider());

        RongIM.registerMessageType(InterlocutionMessaage.class);
        RongIM.registerMessageTemplate(new InterlocutionProvider());


        RongIM.registerMessageType(UpgradeMessage.class);
        RongIM.registerMessageTemplate(new UpgradeProvider());

        RongIM.registerMessageType(OneSystemMessage.class);
        RongIM.registerMessageTemplate(new OneSystemProvider());
        RongIM.registerMessageType(TwoSystemMessage.class);
        RongIM.registerMessageTemplate(new TwoSystemProvider());

        RongIM.registerMessageType(GiftMessage.class);
        RongIM.registerMessageTemplate(new GiftMessageProvider());

        RongIM.registerMessageType(VoiceOrVideoChatMessage.class);
        RongIM.registerMessageTemplate(new VoiceOrVideoChatProvider());

        RongIM.registerMessageType(ShutupMessage.class);
        RongIM.registerMessageTemplate(new ShutupProvider());

        RongIM.registerMessageType(LiftBanMessage.class);
        RongIM.registerMessageTemplate(new LiftBanProvider());

        RongIM.registerMessageType(BanaccountMessage.class);
        RongIM.registerMessageTemplate(new BanaccountProvider());

        RongIM.registerMessageType(LivingMessage.class);
        RongIM.registerMessageTemplate(new LivingProvider());

        RongIM.registerMessageType(AudioAndVideoTipsMessage.class);
        RongIM.registerMessageTemplate(new AudioAndVideoTipsProvider());

        RongIM.registerMessageType(BeautyUpgradeMessage.class);
        RongIM.registerMessageTemplate(new BeautyUpgradeProvider());

        RongIM.registerMessageType(ZhengYouLingMessage.class);
        RongIM.registerMessageTemplate(new ZhengYouLingProvider());

        RongIM.registerMessageType(CallInvitationMessage.class);
        RongIM.registerMessageTemplate(new CallInvitationProvider());

        RongIM.registerMessageType(BeautyCallInvitationMessage.class);
        RongIM.registerMessageTemplate(new BeautyCallInvitationProvider());

        RongIM.registerMessageType(VoiceOrVideoCallResultMessage.class);
        RongIM.registerMessageTemplate(new VoiceCallResultProvider());

        // Registered as a type only, with no template.
        RongIM.registerMessageType(BeautyLiveStartMessage.class);

        replaceExtensionModule();

        RongIM.setConversationBehaviorListener(new ConversationBehaviorHandler());

        // The live-room, fan-count and extension messages are registered as types only, with no
        // display template.
        RongIM.registerMessageType(EntryMessage.class);
        RongIM.registerMessageType(LiveGiftMessage.class);
        RongIM.registerMessageType(QuitMessage.class);
        RongIM.registerMessageType(ZhenAiMessage.class);
        RongIM.registerMessageType(ShareMessage.class);
        RongIM.registerMessageType(LiveShutupMessage.class);
        RongIM.registerMessageType(LiveInBlackMessage.class);
        RongIM.registerMessageType(LiveUserLevelUpgradeMessage.class);
        RongIM.registerMessageType(LiveHoneyLevelUpgradeMessage.class);
        RongIM.registerMessageType(NewFansNumMessage.class);
        RongIM.registerMessageType(ExtentionMessage.class);

        // The receive listener is set partway through the registrations, and all of them still
        // finish within this one synchronous call.
        RongIM.setOnReceiveMessageListener(new RongReceiveMessageListener());

        RongIM.registerMessageType(ChatRoomInviteMessage.class);
        RongIM.registerMessageTemplate(new ChatRoomInviteProvider());

        // The voice chat room control and notice messages are also types only; in this later
        // group, only ChatRoomInviteMessage above and VoipGiftMessage below get templates.
        RongIM.registerMessageType(UpperMicroNotifyMessage.class);
        RongIM.registerMessageType(DownMicroNotifyMessage.class);
        RongIM.registerMessageType(EntranceMessage.class);
        RongIM.registerMessageType(PKActivityStartMessage.class);
        RongIM.registerMessageType(PKActivityEndMessage.class);
        RongIM.registerMessageType(PublicChannelSwitchMessage.class);
        RongIM.registerMessageType(BlockMicroMessage.class);
        RongIM.registerMessageType(CleanChannelMessage.class);
        RongIM.registerMessageType(ForbideMircroMessage.class);
        RongIM.registerMessageType(ForbideSendMsgMessage.class);
        RongIM.registerMessageType(KickOffUserMessage.class);
        RongIM.registerMessageType(PadLockMessage.class);
        RongIM.registerMessageType(LeaveMicroMessage.class);
        RongIM.registerMessageType(ManagerChange.class);
        RongIM.registerMessageType(RedEnvelopEndMessage.class);
        RongIM.registerMessageType(RedEnvelopePrepareMessage.class);
        RongIM.registerMessageType(ChatRoomGiftMessage.class);
        RongIM.registerMessageType(PublicMessage.class);
        RongIM.registerMessageType(FamilyBadgeUpgradeMessage.class);

        RongIM.registerMessageType(VoipGiftMessage.class);
        RongIM.registerMessageTemplate(new VoipGiftProvider());
    }

    /**
     * Null until initRongIM runs.
     */
    public static ConversationCache conversationTemplate;

    public void initAfterAgreement() {
        // The check-and-set is synchronized so that two threads calling at once cannot both start
        // setup; a call made while setup is running, or after it has finished, returns here.
        synchronized (this) {
            if (initialized || initializing) {
                return;
            }
            initializing = true;
        }
        // These steps run on the calling thread, so the RongIM types and templates are registered
        // before this method returns; the rest runs on the ThreadManager executor.
        ContextHelper.init(getContext());
        new TimestampRequest(null).send();
        initRongIM();
        // Every step in this lambda runs in order on one executor thread; initialized becomes true
        // only after the last step, and initializing is cleared together with it.
        ThreadManager.getInstance().getExecutor().execute(() -> {
            //友盟
            UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
            UMConfigure.setLogEnabled(false);
            JLibrary.InitEntry(this);
            initJVerification();
            //获取oaid
            requestOaid();
            LocationHelper.getInstance(getApplicationContext()).start();
            b.j.a.c.a_2.b_2 builder = new b.j.a.c.a_2.b_2();
            builder.a(256 * 1024);
            builder.c(512 * 1024);
            builder.b(10);
            builder.d(60);
            builder.a(b.j.a.a.b_2.c);
            b.j.a.c.a_2 configuration = builder.a();
            imageLoader = new k(configuration);
            RenderScriptInit.init(this);

            // RTM setup, push configuration and the payment tool initialisation all run here on
            // the executor thread, before the login setup.
            VoipManager.getInstance().initRtm();
            //融云配置推送
            RongPushClient.setPushConfig(new PushConfig.Builder()
                    .enableMiPush("YOUR_MI_APP_ID", "YOUR_MI_APP_KEY")
                    .enableOppoPush("YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET")
                    .enableMeiZuPush("YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY")
                    .enableVivoPush(true)
                    .build());

            //流付通初始化
            LiupayTools.getInstance().initPay("YOUR_LIUPAY_MERCHANT_ID", "YOUR_LIUPAY_KEY");

            // LoginManager.init comes before the register calls, and initWxApi creates the WXAPI
            // object before the WeChat login handler is registered.
            LoginManager.init(this);
            initWxApi();
            LoginManager.getInstance().register(new WeChatAccessLogin());
            LoginManager.getInstance().register(new QQAccessLogin());
            // ChatRoomService is started as the last setup step, just before the flags change.
            ServiceUtils.startServiceCompat(this, ChatRoomService.class);
            initialized = true;
            initializing = false;
        });
    }

    /**
     * Dropping the bundle stops the lifecycle callbacks from restarting ChatRoomService on later
     * foreground and background switches.
     */
    public void clearBundle() {
        setBundle((Bundle) null);
    }

    private boolean hasStopped;
    private boolean chatRoomShown;

    public void onVisibilityChanged(boolean visible) {

    }

    public Bundle getBundle() {
        return bundle;
    }

    public boolean isInBackground() {
        // Reflects only the activity count, so it is false from process start until the first
        // started activity has stopped.
        return inBackground;
    }

    public PreferenceHelper getPreferences() {
        return preferences;
    }


    public static void unregisterBus(Object subscriber) {
        eventBus.unregister(subscriber);
    }

    public static void postEvent(Object event) {
        // Delivered to the subscribers registered through registerBus.
        eventBus.post(event);
    }

    public static void postStickyEvent(Object event) {
        // postSticky also keeps the event, so a subscriber registered later still receives the
        // last sticky event of its type.
        eventBus.postSticky(event);
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }


    public static void runOnMainThread(Runnable r) {
        // The runnable is posted rather than run directly, so it runs later on the main thread
        // even when this is called from the main thread.
        mainHandler.post(r);
    }

    public static void registerBus(Object subscriber) {
        eventBus.register(subscriber);
    }

    public static int processCount = 0;

    /**
     * Gets the name of the current process.
     *
     * @param context the currently reside context.
     * @return Returns the name of the current process.
     */
    public static String getProcessName(Context context) {
        // The running-process list is searched for this pid; if the system returns no list, the
        // first line of /proc/<pid>/cmdline is read instead, so pid 1234 reads /proc/1234/cmdline.
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list == null) {
            FileReader fr = null;
            BufferedReader reader = null;
            try {
                fr = new FileReader("/proc/" + pid + "/cmdline");
                reader = new BufferedReader(fr);
                // The line is trimmed of surrounding whitespace; on a read error the stack trace
                // is printed and null is returned after the readers are closed.
                return reader.readLine().trim();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Close failures are swallowed so they cannot replace the value already being
                // returned.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ex) {
                    }
                }
                if (fr != null) {
                    try {
                        fr.close();
                    } catch (Exception ex) {
                    }
                }
            }
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo process : list) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        // Null when no listed process has this pid; onCreate and onTrimMemory then treat the
        // process as not the main one.
        return null;
    }

    public void startConversation(Context context, Conversation.ConversationType conversationType, String targetId, String title) {
        {
            // A null context, a null type or an empty targetId throws IllegalArgumentException
            // instead of opening a screen.
            if (context != null && !TextUtils.isEmpty(targetId) && conversationType != null) {
                // A missing RongContext instance is reported as ExceptionInInitializerError.
                if (RongContext.getInstance() == null) {
                    throw new ExceptionInInitializerError("RongCloud SDK not init");
                } else {
                    //finish 老conversation
                    finishImConversation();
                    String rootUri = "rong://" + context.getApplicationInfo().packageName;
                    Uri uri = Uri.parse(rootUri).buildUpon().appendPath("conversation").appendPath(conversationType.getName().toLowerCase()).appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    intent.addCategory("android.intent.category.DEFAULT");
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                    // Application context rather than from an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.startActivity(intent);
                }
            } else {
                throw new IllegalArgumentException();
            }
        }
    }
}
