/*
 * Runs a voice chat room screen with two swipeable pages: room detail and online users, under a
 * header showing room name, follow icon and online count. onCreate and onNewIntent read the room
 * from intent extras and compare it with the room ChatRoomManager is connected to. That decides
 * whether to resume the live session (keep messages and seat position) or start fresh. The result
 * is then published as a Bundle on the application object for the pages. The pager adapter fills
 * two SparseArrays that later code reads by position, with 0 always cast to
 * ChatRoomDetailFragment. Heartbeats refresh the header; exiting either quits the room in finish
 * or, when exitRequested and the a_2 check both hold, starts ChatRoomService in onPause instead.
 */
package com.zenvidor.hongyan.android.function.voicechat;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.component.CirclePageIndicator;
import com.zenvidor.hongyan.android.function.common.CommonDialog;
import com.zenvidor.hongyan.android.function.onlineuser.OnlineUserFragment;
import com.zenvidor.hongyan.android.function.voicechat.bean.ChatRoomDetailBean;
import com.zenvidor.hongyan.android.function.voicechat.bean.RoomHeartBeatBean;
import com.zenvidor.hongyan.android.function.voicechat.controller.HeartBeatManager;
import com.zenvidor.hongyan.android.function.voicechat.request.FollowRequest;
import com.zenvidor.hongyan.android.function.voicechat.service.ChatRoomService;
import com.zenvidor.hongyan.android.function.voip.bean.VoipBean;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SafeResponseCallback;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class ChatRoomActivity extends SystemBarTintActivity implements HeartBeatManager.HeartBeatListener {
    /**
     * Keyed by pager position, filled only by ChatRoomPagerAdapter: key 0 is a
     * ChatRoomDetailFragment and key 1 an OnlineUserFragment, which the casts elsewhere depend on.
     * Null until the adapter is constructed in initView.
     */
    private SparseArray<android.support.v4.app.Fragment> fragments;
    /**
     * The same fragments seen as RoomDetailCallback, so onNewIntent can push a new room detail to
     * each page.
     */
    private SparseArray<RoomDetailCallback> bindableFragments;
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private ChatRoomPagerAdapter pagerAdapter;

    private ImageView backButton;
    private TextView roomNameView;
    private ImageView followButton;
    private TextView descriptionView;
    private ImageView moreButton;

    /**
     * Index 0 is the not-followed icon and index 1 the followed one, picked by updateFollowIcon.
     */
    private static final int[] followIconIds = new int[]{
            R.drawable.ic_chat_room_follow,
            R.drawable.ic_chat_room_followed,
    };

    /**
     * Comes from the intent extra and must be non-null, since its fields are read without checks;
     * is_followed == 1 means followed.
     */
    private ChatRoomDetailBean roomDetail;
    /**
     * True when the intent says so, or when ChatRoomManager is already connected to a room with
     * the same id.
     */
    private boolean fromFloatView;
    /**
     * Stays -1 for a fresh entry; on resume it is ChatRoomManager's stored position, passed to the
     * detail fragment and the application bundle.
     */
    private int posNum = -1;
    /**
     * Set only by onBackRequested; read by onPause and releaseFragments to choose between handing
     * the room to ChatRoomService and quitting it.
     */
    private boolean exitRequested = false;
    private FollowRequest followRequest;

    /**
     * Needs roomDetail set first; the adapter created here is what allocates the two fragment
     * arrays.
     */
    private void initView() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        roomNameView = (TextView) findViewById(R.id.tv_room_name);
        descriptionView = (TextView) findViewById(R.id.tv_des);
        moreButton = (ImageView) findViewById(R.id.iv_more);
        followButton = (ImageView) findViewById(R.id.iv_follow);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        pageIndicator.setFillColor(ResourceUtils.getColor2(R.color.white));
        pageIndicator.setStrokeColor(ResourceUtils.getColor2(R.color.background_app));

        pagerAdapter = new ChatRoomPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing true makes the back button finish at once, skipping the follow prompt in
                // confirmLeaveRoom.
                onBackRequested(true);
            }
        });

        roomNameView.setText(roomDetail.getRoom_name());
        updateFollowIcon(roomDetail.getIs_followed()==1);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the wanted state: is_followed 1 sends 0, anything else sends 1; the icon
                // changes only when the request succeeds.
                setFollowStatus(roomDetail.getRoom_id(),roomDetail.getIs_followed()==1?0:1);
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share panel opens only once the detail page has been created.
                if (fragments.get(0) != null) {
                    ((ChatRoomDetailFragment) fragments.get(0)).getChatController().showSharePanel();
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // The online list reloads on every switch to page 1; the cast relies on key 1
                // holding an OnlineUserFragment.
                if (position == 1) {
                    ((OnlineUserFragment) fragments.get(position)).refresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        pageIndicator.setViewPager(viewPager);
    }

    /**
     * Shows the dialog at most once per calendar day, remembered as day-of-year in preferences.
     * Example: stored 0 (never shown) stores today and shows; stored 120 with today 121 stores 121
     * and shows; stored 121 with today 121 does nothing.
     */
    private void showFloatPermissionTipIfNeeded() {
        // 检查是否拥有悬浮窗口权限
        if (!com.linchaolong.android.floatingpermissioncompat.a_2.b().b(this)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getDefault());
            int day = calendar.get(Calendar.DAY_OF_YEAR);
            PreferenceHelper prefs = PreferenceHelper.getInstance(this);
            // 0 is the default for a missing key, and day-of-year is at least 1, so 0 can only
            // mean the tip was never shown.
            if (prefs.getInt("chat_room_flow_view", 0) == 0) {
                prefs.getEditor().putInt("chat_room_flow_view", day).commit();
                showFloatPermissionDialog();
            } else if (prefs.getInt("chat_room_flow_view", 0) < day) {
                prefs.getEditor().putInt("chat_room_flow_view", day).commit();
                showFloatPermissionDialog();
            }
        }
    }

    /**
     * Takes the detail from the page's fragment rather than the intent's copy. An unfollowed room
     * prompts: the cancel button finishes and the ok button has the fragment follow the room; a
     * followed room finishes directly.
     */
    private void confirmLeaveRoom() {
        roomDetail = ((ChatRoomDetailFragment) fragments.get(0)).getRoomDetail();
        if (roomDetail.getIs_followed() == 0) {
            CommonDialog dialog = new CommonDialog(this);
            dialog.setTitle(R.string.str_dialog_tip);
            dialog.setDescription(R.string.chat_room_attend_tips);
            dialog.setCancelButton(R.string.chat_room_attend_after, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            dialog.setOkButton(R.string.chat_room_attend_now, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ChatRoomDetailFragment) fragments.get(0)).followRoom(roomDetail.getRoom_id(), 1, true);
                }
            });

            // Outside taps cannot dismiss the prompt, so the user must pick one of the two
            // buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            finish();
        }
    }

    private void showFloatPermissionDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("悬浮窗权限未开启");
        builder.setMessage("你的手机没有授权" + getString(R.string.app_name) + "获得悬浮窗权限，视频悬浮窗功能将无法正常使用");
        builder.setPositiveButton("开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button hands this activity to the a_2 object; the negative button
                // only closes the dialog.
                com.linchaolong.android.floatingpermissioncompat.a_2.b().a(ChatRoomActivity.this);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    @Override
    public void finish() {
        // Runs before the heartbeat listener is removed and the activity finishes, so every exit
        // path here goes through releaseFragments.
        releaseFragments();
        HeartBeatManager.getInstance().removeListener(this);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // When this flag was saved and IActivity has sent the app back to the launch page,
            // this activity is finishing, so setup is skipped entirely and no view or field below
            // is initialised. A later recreation sets the screen up again.
            if (savedInstanceState.getBoolean("isDestory", false) && isFinishing()) {
                return;
            }
        }
        // Keeps the screen on and lets the room show over the lock screen and turn the display on.
        Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();// 如果为true，则表示屏幕“亮”了，否则屏幕“暗”了。
        // When the screen is off, a wake lock with ACQUIRE_CAUSES_WAKEUP is acquired and released
        // at once just to light the display.
        if (!isScreenOn) {
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "bright");
            wl.acquire();
            wl.release();
        }
        setSystemBarTint(false);

        setContentView(R.layout.activity_voice_chat_room);

        roomDetail = (ChatRoomDetailBean) getIntent().getSerializableExtra("room_detail_bean");
        fromFloatView = getIntent().getBooleanExtra("floatview_resume", false);
        // Resume check. Example: connected to room 88 with intent room 88 sets fromFloatView and
        // reuses the manager's position; intent room 90 keeps the intent's values.
        if (ChatRoomManager.getInstance().isConnected() && ChatRoomManager.getInstance().getRoomDetail() != null) {
            if (roomDetail.getRoom_id() == ChatRoomManager.getInstance().getRoomDetail().getRoom_id()) {
                fromFloatView = true;
                posNum = ChatRoomManager.getInstance().getPosition();
            }
        }
        // A fresh entry drops queued room messages and resets the stored position to -1.
        if (!fromFloatView) {
            com.zenvidor.hongyan.android.function.voicechat.controller.RoomMessageController.getInstance().clear();
            ChatRoomManager.getInstance().setPosition(-1);
        }

        // Removed again in finish.
        HeartBeatManager.getInstance().addListener(this);

        // Publishes the room detail and position on the application under the same keys the intent
        // uses; releaseFragments clears it.
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("room_detail_bean", roomDetail);
        mBundle.putInt("pos_num", posNum);
        ((sfApplication) getApplication()).setBundle(mBundle);
        // Must follow the assignments above, since the adapter's getItem builds pages from
        // roomDetail, fromFloatView and posNum.
        initView();

        showFloatPermissionTipIfNeeded();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackRequested(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        roomDetail = (ChatRoomDetailBean) getIntent().getSerializableExtra("room_detail_bean");
        fromFloatView = getIntent().getBooleanExtra("floatview_resume", false);
        posNum = getIntent().getIntExtra("pos_num", -1);
        if (ChatRoomManager.getInstance().isConnected() && ChatRoomManager.getInstance().getRoomDetail() != null) {
            if (roomDetail.getRoom_id() == ChatRoomManager.getInstance().getRoomDetail().getRoom_id()) {
                fromFloatView = true;
                posNum = ChatRoomManager.getInstance().getPosition();
            }
        }
        // The service's voice flag follows the resume decision: on when resuming the connected
        // room, off otherwise.
        ChatRoomService.setVoiceEnabled(fromFloatView);
        if (!fromFloatView) {
            com.zenvidor.hongyan.android.function.voicechat.controller.RoomMessageController.getInstance().clear();
            ChatRoomManager.getInstance().setPosition(-1);
        }

        Bundle mBundle = new Bundle();
        mBundle.putSerializable("room_detail_bean", roomDetail);
        mBundle.putInt("pos_num", posNum);
        ((sfApplication) getApplication()).setBundle(mBundle);
        roomNameView.setText(roomDetail.getRoom_name());
        updateFollowIcon(roomDetail.getIs_followed()==1);

        //通知页面更新数据
        for (int i = 0; i < bindableFragments.size(); i++) {
            // SparseArray.get takes a key, and the keys here are pager positions 0 and 1.
            bindableFragments.get(i).onResult(roomDetail);
        }
    }

    @Override
    protected void onPause() {
        // Only after a back-button exit with the a_2 check true does the room keep running in
        // ChatRoomService with a notification; onResume turns both off again.
        if (exitRequested && com.linchaolong.android.floatingpermissioncompat.a_2.b().b(this)) {
            ChatRoomService.startWithStatus(this, true, false);
            ChatRoomService.startWithNotification(this, true);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ChatRoomService.startWithStatus(this, false, false);
        ChatRoomService.startWithNotification(this, false);
    }

    public void releaseFragments() {
        // The exact opposite of onPause's condition: the room is quit and the application bundle
        // cleared unless it was handed to the service. The null check covers finish before
        // initView ran.
        if (!(exitRequested && com.linchaolong.android.floatingpermissioncompat.a_2.b().b(this))) {
            if (fragments != null) {
                ((ChatRoomDetailFragment) fragments.get(0)).getChatController().quitRoom();
                ((sfApplication) getApplication()).clearBundle();
            }
        }
    }

    /**
     * 显示详情页
     */
    public void showDetailPage() {
        viewPager.setCurrentItem(0, true);
    }

    private void updateFollowIcon(boolean isFollowed) {
        if (isFollowed) {
            followButton.setImageResource(followIconIds[1]);
        } else {
            followButton.setImageResource(followIconIds[0]);
        }
    }

    private void updateRoomDescription(int onlineTotal, int roomNumber) {
        // The description takes the online count and the room id as its two format arguments.
        descriptionView.setText(String.format(getResources().getString(R.string.str_room_des), onlineTotal, roomNumber));
    }

    public static void startRoom(Context context, ChatRoomDetailBean roomDetail) {
        Intent intent = new Intent(context, ChatRoomActivity.class);
        intent.putExtra("room_detail_bean", roomDetail);
        // Activity, Service and Application are all ContextWrapper subclasses, so the new-task
        // flag is set for each of them; setFlags replaces any earlier flags.
        if (context instanceof ContextWrapper) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Does nothing while the detail page has no room detail. true sets exitRequested and finishes
     * at once; false clears it and goes through confirmLeaveRoom. Each call in this activity
     * passes true.
     */
    public void onBackRequested(boolean keyCode) {
        if (((ChatRoomDetailFragment) fragments.get(0)).getRoomDetail() == null) {
            return;
        }
        if (keyCode) {
            exitRequested = true;
        } else {
            exitRequested = false;
        }

        if (exitRequested) {
            finish();
        } else {
            confirmLeaveRoom();
        }

    }

    /**
     * An incoming call while the room is open rings in the room's own popup.
     */
    public void onEventMainThread(VoipBean bean) {
        VoiceChatManager.showCallReceipt(this, bean);
    }

    @Override
    public void onHeartBeat(RoomHeartBeatBean data) {
        // The name comes from the heartbeat, but the description uses the id of the room opened
        // here.
        roomNameView.setText(data.getRoom_name());
        updateRoomDescription(data.getOnline_users(), roomDetail.getRoom_id());
    }

    /**
     * Only two pages exist; getItem runs only when the fragment manager has no fragment for a
     * position.
     */
    private class ChatRoomPagerAdapter extends FragmentPagerAdapter {
        public ChatRoomPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new SparseArray<>(2);
            bindableFragments = new SparseArray<>(2);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // The detail page takes the values current at creation time; later changes
                    // reach it through onResult in onNewIntent.
                    ChatRoomDetailFragment roomDetailFragment = ChatRoomDetailFragment.newInstance(roomDetail, fromFloatView, posNum);
                    bindableFragments.append(position, roomDetailFragment);
                    fragments.append(position, roomDetailFragment);
                    return roomDetailFragment;
                case 1:
                    OnlineUserFragment onlineUserFragment = OnlineUserFragment.newInstance(roomDetail.getRoom_id());
                    bindableFragments.append(position, onlineUserFragment);
                    fragments.append(position, onlineUserFragment);
                    return onlineUserFragment;
                default:
                    break;
            }
            // Never reached while getCount returns 2.
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A recreated activity gets the restored fragments back here without getItem, so
            // both arrays are filled here as well.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // put replaces the entry getItem may have just appended under the same key, so each
            // key holds one fragment; the cast needs both page types to implement
            // RoomDetailCallback.
            fragments.put(position, fragment);
            bindableFragments.put(position, (RoomDetailCallback) fragment);
            return fragment;
        }
    }


    /**
     * Builds a new request on each call. Success shows a follow or unfollow toast, stores the new
     * state in roomDetail and updates the icon; failure only shows the error message, leaving the
     * state and icon unchanged.
     */
    public void setFollowStatus( int roomId, final int follow) {
        followRequest = new FollowRequest(roomId, follow, new SafeResponseCallback<JSONObject>(this) {
            @Override
            public void handleError(ErrorCollector error) {
                ToastUtils.showToast(error.getMessage());
            }

            @Override
            public void handleSuccess(JSONObject data) {
                if (follow == 1) {
                    ToastUtils.showToast(R.string.attention_success);
                } else {
                    ToastUtils.showToast(R.string.msg_remove_attention);
                }
                roomDetail.setIs_followed(follow);
                updateFollowIcon(roomDetail.getIs_followed()==1);
            }
        });
        if (!followRequest.isRequested()) {
            followRequest.put();
        }
    }
}
