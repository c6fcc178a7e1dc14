/*
 * Drives a message-list header that is already inflated: two image switchers with changing
 * pictures, a quick-chat count, and two entry rows that post bus events. The constructor binds the
 * views, registers with QuickChatNumStatusManager and the application bus, creates the picture
 * timer, and hides the header when isShenhePassed is true. loadRoomPics starts the timer and sends
 * two requests. One stores the room picture list, and the other sets a random count from a min and
 * max. release undoes the registrations and cancels the timer.
 */
package com.zenvidor.hongyan.android.function.message.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.message.bean.MessageEvent2;
import com.zenvidor.hongyan.android.function.message.bean.RoomPicListBean;
import com.zenvidor.hongyan.android.function.message.bean.VoiceChatEvent;
import com.zenvidor.hongyan.android.function.message.request.RoomPicListRequest;
import com.zenvidor.hongyan.android.function.quickchat.bean.BegChatBean;
import com.zenvidor.hongyan.android.function.quickchat.bean.CallingDynamic;
import com.zenvidor.hongyan.android.function.quickchat.model.QuickChatCount;
import com.zenvidor.hongyan.android.function.quickchat.request.WaitChatRequest;
import com.zenvidor.hongyan.android.function.voip.quickmatch.QuickChatNumStatusManager;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoadManager;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.Random;

/**
 * 快速聊天头部视图，包含快速聊天入口和语音开黑入口
 */

public class QuickMatchHeaderView implements View.OnClickListener, QuickChatNumStatusManager.OnNumChangeListener {

    /**
     * Twenty local avatars; pickAvatarIndex draws with nextInt(20), so the bound must match this
     * array's length.
     */
    private static final int[] AVATAR_RES = new int[]{
            R.drawable.qm_avatar1, R.drawable.qm_avatar2,
            R.drawable.qm_avatar3, R.drawable.qm_avatar4,
            R.drawable.qm_avatar5, R.drawable.qm_avatar6,
            R.drawable.qm_avatar7, R.drawable.qm_avatar8,
            R.drawable.qm_avatar9, R.drawable.qm_avatar10,
            R.drawable.qm_avatar11, R.drawable.qm_avatar12,
            R.drawable.qm_avatar13, R.drawable.qm_avatar14,
            R.drawable.qm_avatar15, R.drawable.qm_avatar16,
            R.drawable.qm_avatar17, R.drawable.qm_avatar18,
            R.drawable.qm_avatar19, R.drawable.qm_avatar20
    };

    private Context context;
    private ImageSwitcher avatarSwitcher;
    private ImageSwitcher roomPicSwitcher;
    private TextView numText;
    private LinearLayout roomLayout;
    private LinearLayout quickChatLayout;

    private Random random;
    /**
     * Starts at 0, so the first pick never returns index 0.
     */
    private int lastAvatarIndex;
    private RoomPicListBean roomPicList;

    /**
     * Static, so it is shared by all instances: each constructor overwrites it, and release
     * cancels and clears whatever timer it holds at that moment.
     */
    private static RoomPicTimer roomPicTimer;
    private RoomPicListRequest roomPicRequest;

    public QuickMatchHeaderView(Context context, View headerView) {
        this.context = context;
        avatarSwitcher = (ImageSwitcher) headerView.findViewById(R.id.is_avatar);
        roomPicSwitcher = (ImageSwitcher) headerView.findViewById(R.id.is_room_pic);

        // Each switcher gets its own factory so the inflated child views attach to the right
        // parent.
        avatarSwitcher.setFactory(new AvatarViewFactory(context, avatarSwitcher));
        roomPicSwitcher.setFactory(new AvatarViewFactory(context, roomPicSwitcher));

        // Both switchers show the default header until the timer first fires.
        avatarSwitcher.setImageResource(R.drawable.default_header);
        roomPicSwitcher.setImageResource(R.drawable.default_header);

        numText = (TextView) headerView.findViewById(R.id.tv_num);
        roomLayout = (LinearLayout) headerView.findViewById(R.id.ll_room);
        quickChatLayout = (LinearLayout) headerView.findViewById(R.id.ll_quick_chat);

        roomLayout.setOnClickListener(this);
        quickChatLayout.setOnClickListener(this);

        random = new Random();

        QuickChatNumStatusManager.getInstance().addListener(this);
        roomPicTimer = new RoomPicTimer(this, avatarSwitcher, roomPicSwitcher);

        sfApplication.registerBus(this);

        // The whole header is hidden when isShenhePassed returns true and shown otherwise.
        if (AccountManager.getInstance().isShenhePassed()) {
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reseeds from the current time, then redraws until the index differs from the last one. For
     * example, with last = 5, drawing 5 and then 12 returns {12} and stores 12, so an avatar never
     * repeats twice in a row.
     */
    private int[] pickAvatarIndex() {
        random.setSeed(System.currentTimeMillis());
        int index = random.nextInt(20);
        while (index == lastAvatarIndex) {
            index = random.nextInt(20);
        }
        lastAvatarIndex = index;
        return new int[]{index};
    }

    public void loadRoomPics() {
        // The timer starts before the requests, so avatars rotate even while the room picture list
        // is still missing.
        roomPicTimer.start();
        roomPicRequest = new RoomPicListRequest(new SecureRequest.ResponseListener<RoomPicListBean>() {
            @Override
            public void onSuccess(RoomPicListBean result) {
                // Stored for the timer, which reads it through getRoomPicList on each tick cycle.
                roomPicList = result;
            }

            @Override
            public void onError(ErrorCollector error) {
                Logger.error("MessageListHeaderViewV2", "err:" + error.getErrorMessage());
            }
        });
        roomPicRequest.execute();

        new WaitChatRequest(new SecureRequest.ResponseListener<BegChatBean>() {
            @Override
            public void onSuccess(BegChatBean result) {
                if (result == null){
                    return;
                }
                CallingDynamic d = result.getCallingDynamic();
                if (d == null) {
                    return;
                }
                Random random = new Random();
                // The shown count is random in [min, max). For example, min 100 and max 150 gives
                // 100 to 149. When max is not above min, min is shown.
                int span = d.getMax() - d.getMin();
                showQuickChatNum(span > 0 ? random.nextInt(span) + d.getMin() : d.getMin());
            }

            @Override
            public void onError(ErrorCollector error) {
            }
        }).execute();
    }

    /**
     * Removes the listener and bus registration that the constructor added and stops the picture
     * cycle.
     */
    public void release() {
        QuickChatNumStatusManager.getInstance().removeListener(this);
        if (roomPicTimer != null) {
            roomPicTimer.cancel();
            roomPicTimer = null;
        }
        sfApplication.unregisterBus(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_room:
                // Each row click only posts an event on the application bus for another component
                // to handle.
                sfApplication.postEvent(new VoiceChatEvent());  //语音开黑
                break;
            case R.id.ll_quick_chat:
                sfApplication.postEvent(new MessageEvent2(0));
                break;
        }
    }

    /**
     * Receives QuickChatCount events through the bus registration made in the constructor and
     * shows the count directly.
     */
    public void onEvent(QuickChatCount quickChatCount) {
        showQuickChatNum(quickChatCount.getCount());
    }

    private void showQuickChatNum(int num) {
        // The count is placed into the str_quick_chat_num format string.
        numText.setText(context.getString(R.string.str_quick_chat_num, num));
    }

    @Override
    public void onStatusChanged(int i, int i1, int i2, int i3) {

    }

    public RoomPicListBean getRoomPicList() {
        return roomPicList;
    }

    /**
     * An ImageSwitcher holds two child views and asks this factory for them; each is inflated with
     * attachToRoot false because the switcher adds the view itself.
     */
    private class AvatarViewFactory implements ViewSwitcher.ViewFactory {

        private Context context;
        private ViewGroup parent;

        public AvatarViewFactory(Context context, ViewGroup parent) {
            this.context = context;
            this.parent = parent;
        }

        @Override
        public View makeView() {
            LayoutInflater inflater = LayoutInflater.from(context);
            return inflater.inflate(R.layout.view_short_cut_im, parent, false);
        }
    }

    /**
     * Static and holding only weak references, so the timer does not keep the header or its views
     * alive.
     */
    private static class RoomPicTimer extends CountDownTimer {
        private WeakReference<ImageSwitcher> avatarSwitcherRef;
        private WeakReference<ImageSwitcher> roomPicSwitcherRef;
        private WeakReference<QuickMatchHeaderView> quickMatchRef;

        public RoomPicTimer(QuickMatchHeaderView matchHeaderView, ImageSwitcher avatarSwitcher, ImageSwitcher roomPicSwitcher) {
            // Runs for 2000 ms with a 1000 ms tick, so onFinish fires about every two seconds, and
            // each run restarts itself.
            super(2000, 1000);

            quickMatchRef = new WeakReference<>(matchHeaderView);
            avatarSwitcherRef = new WeakReference<>(avatarSwitcher);
            roomPicSwitcherRef = new WeakReference<>(roomPicSwitcher);
        }

        @Override
        public void onFinish() {
            final ImageSwitcher avatarSwitcher = avatarSwitcherRef.get();
            final ImageSwitcher roomPicSwitcher = roomPicSwitcherRef.get();
            QuickMatchHeaderView quickMatchHeaderView = quickMatchRef.get();
            // If any referent has been collected, the timer returns without restarting, which ends
            // the cycle.
            if (avatarSwitcher == null || roomPicSwitcher == null || quickMatchHeaderView == null) {
                return;
            }

            int[] pick = quickMatchHeaderView.pickAvatarIndex();
            // A new avatar is set on every cycle, before any room-picture check.
            avatarSwitcher.setImageDrawable(ResourceUtils.getDrawable2(AVATAR_RES[pick[0]]));

            // No list has arrived yet, so the timer restarts and only the avatar changes this
            // cycle.
            if (quickMatchHeaderView.getRoomPicList() == null || quickMatchHeaderView.getRoomPicList().getPicture() == null) {
                this.start();
                return;
            }

            RoomPicListBean.Picture picture = quickMatchHeaderView.getRoomPicList().getPicture();
            if (picture.getList() == null || picture.getList().length <= 0) {
                this.start();
                return;
            }

            Random random = new Random();
            // The index lies in [0, length); with 4 pictures it is 0 to 3.
            int randomRoomPic = random.nextInt(picture.getList().length);

            // The load is asynchronous; only a completed load replaces the room picture, and a
            // failure keeps the previous one.
            ImageLoadManager.getInstance().loadImage(picture.getList()[randomRoomPic], new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String url, View view) {

                }

                @Override
                public void onLoadingFailed(String url, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String url, View view, Bitmap loadedImage) {
                    // The BitmapDrawable is created with null resources.
                    roomPicSwitcher.setImageDrawable(new BitmapDrawable(null, loadedImage));
                }

                @Override
                public void onLoadingCancelled(String url, View view) {

                }
            });

            // The timer restarts at once, without waiting for the image load to finish.
            this.start();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Only the switchers are checked here; if either is gone, the countdown is cancelled
            // before onFinish.
            if (avatarSwitcherRef.get() == null || roomPicSwitcherRef.get() == null) {
                this.cancel();
            }
        }
    }
}
