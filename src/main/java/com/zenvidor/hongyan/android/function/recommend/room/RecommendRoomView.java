/*
 * Fills three fixed room slots inside a given root view from a static cache of RecommendRoomBean
 * that all instances share. Taps on a slot or its enter button become VoiceChatHelper.joinRoom
 * calls. updateRooms draws from the cache; when the cache is empty it calls loadRooms(true), which
 * makes the static RoomListCallback post a RecommendRoomRequest. On success the callback replaces
 * the cache and, if a refresh was asked for, calls updateRooms on the view it weakly references.
 * Building an instance replaces the static callback with one bound to that instance.
 */
package com.zenvidor.hongyan.android.function.recommend.room;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.bean.TabSwitchEvent;
import com.zenvidor.hongyan.android.function.voicechat.VoiceChatHelper;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 推荐房间面板，展示前三个房间
 */
public class RecommendRoomView implements View.OnClickListener {

    private View rootView;
    private Context context;

    private ImageView imageOne, imageTwo, imageThree;
    private TextView tagOne, tagTwo, tagThree;
    private TextView countOne, countTwo, countThree;
    private TextView nameOne, nameTwo, nameThree;
    private TextView subtitleThree, subtitleTwo, subtitleOne;
    private Button enterOne, enterTwo, enterThree;
    private TextView moreLink;
    private RelativeLayout containerOne, containerTwo, containerThree;
    /**
     * Room ids of the three slots. Each is 0 until updateRooms fills its slot, and onClick joins
     * only non-zero ids.
     */
    private int roomIdOne, roomIdTwo, roomIdThree;

    /**
     * Static, so each new instance's bindViews replaces the callback created for any earlier
     * instance.
     */
    private static RoomListCallback loader;
    /**
     * Shared by all instances and written only in RoomListCallback.onSuccess.
     */
    private static List<RecommendRoomBean> cachedRooms;

    public RecommendRoomView(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        bindViews();
    }

    /**
     * Looks up every child view by id under rootView and registers this as click listener for the
     * three containers, the three enter buttons and the more link. It then creates the loader,
     * which the constructor's call makes available before updateRooms or loadRooms run.
     */
    private void bindViews() {
        imageOne = (ImageView) rootView.findViewById(R.id.iv_one);
        imageTwo = (ImageView) rootView.findViewById(R.id.iv_two);
        imageThree = (ImageView) rootView.findViewById(R.id.iv_three);

        countOne = (TextView) rootView.findViewById(R.id.tv_one_count);
        countTwo = (TextView) rootView.findViewById(R.id.tv_two_count);
        countThree = (TextView) rootView.findViewById(R.id.tv_three_count);

        nameOne = (TextView) rootView.findViewById(R.id.tv_one_name);
        nameTwo = (TextView) rootView.findViewById(R.id.tv_two_name);
        nameThree = (TextView) rootView.findViewById(R.id.tv_three_name);

        tagOne = (TextView) rootView.findViewById(R.id.tv_one);
        tagTwo = (TextView) rootView.findViewById(R.id.tv_two);
        tagThree = (TextView) rootView.findViewById(R.id.tv_three);

        containerOne = (RelativeLayout) rootView.findViewById(R.id.rl_one);
        containerTwo = (RelativeLayout) rootView.findViewById(R.id.rl_two);
        containerThree = (RelativeLayout) rootView.findViewById(R.id.rl_three);

        moreLink = (TextView) rootView.findViewById(R.id.tv_more);

        subtitleThree = (TextView) rootView.findViewById(R.id.tv_sub_three_title);
        subtitleTwo = (TextView) rootView.findViewById(R.id.tv_sub_two_title);
        subtitleOne = (TextView) rootView.findViewById(R.id.tv_sub_one_title);

        enterOne = (Button) rootView.findViewById(R.id.btn_one_enter);
        enterTwo = (Button) rootView.findViewById(R.id.btn_two_enter);
        enterThree = (Button) rootView.findViewById(R.id.btn_three_enter);
        enterOne.setOnClickListener(this);
        enterTwo.setOnClickListener(this);
        enterThree.setOnClickListener(this);

        moreLink.setOnClickListener(this);
        containerOne.setOnClickListener(this);
        containerTwo.setOnClickListener(this);
        containerThree.setOnClickListener(this);

        loader = new RoomListCallback(this);
    }

    public void updateRooms() {
        // A null or empty cache starts a load with refresh requested, so a successful response
        // calls back into this method with the new list.
        if (cachedRooms == null || cachedRooms.size() <= 0) {
            loadRooms(true);
        } else {
            // Only indices 0 to 2 have a case. A list of five rooms fills three slots and ignores
            // the rest. With one room, slots two and three keep whatever they showed before.
            for (int i = 0; i < cachedRooms.size(); i++) {
                RecommendRoomBean room = cachedRooms.get(i);

                switch (i) {
                    case 0:
                        roomIdOne = room.getId();
                        ImageLoader.getInstance().displayImage(room.getPicture(), imageOne);
                        // The tag line is formatted through the R.string.tag pattern and shown
                        // only for a non-empty tag; otherwise it is removed with GONE.
                        if (room.getTag() != null && room.getTag().length() > 0) {
                            tagOne.setText(String.format(context.getString(R.string.tag), room.getTag()));
                            tagOne.setVisibility(View.VISIBLE);
                        } else {
                            tagOne.setVisibility(View.GONE);
                        }
                        // The online-user count is inserted into the str_x_people pattern.
                        countOne.setText(String.format(context.getString(R.string.str_x_people), room.getOnline_users()));
                        nameOne.setText(room.getName());
                        subtitleOne.setText(room.getSubtitle());
                        // An id of 0 or below hides the slot and its enter button even though its
                        // texts were just set; for example, id -1 leaves slot one hidden.
                        if (roomIdOne > 0) {
                            containerOne.setVisibility(View.VISIBLE);
                            enterOne.setVisibility(View.VISIBLE);
                        } else {
                            containerOne.setVisibility(View.GONE);
                            enterOne.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        // Slots two and three repeat the slot-one steps with their own views and
                        // id field.
                        roomIdTwo = room.getId();
                        ImageLoader.getInstance().displayImage(room.getPicture(), imageTwo);
                        if (room.getTag() != null && room.getTag().length() > 0) {
                            tagTwo.setText(String.format(context.getString(R.string.tag), room.getTag()));
                            tagTwo.setVisibility(View.VISIBLE);
                        } else {
                            tagTwo.setVisibility(View.GONE);
                        }
                        countTwo.setText(String.format(context.getString(R.string.str_x_people), room.getOnline_users()));
                        nameTwo.setText(room.getName());
                        subtitleTwo.setText(room.getSubtitle());
                        if (roomIdTwo > 0) {
                            containerTwo.setVisibility(View.VISIBLE);
                            enterTwo.setVisibility(View.VISIBLE);
                        } else {
                            enterTwo.setVisibility(View.GONE);
                            containerTwo.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        roomIdThree = room.getId();
                        ImageLoader.getInstance().displayImage(room.getPicture(), imageThree);
                        if (room.getTag() != null && room.getTag().length() > 0) {
                            tagThree.setText(String.format(context.getString(R.string.tag), room.getTag()));
                            tagThree.setVisibility(View.VISIBLE);
                        } else {
                            tagThree.setVisibility(View.GONE);
                        }
                        countThree.setText(String.format(context.getString(R.string.str_x_people), room.getOnline_users()));
                        nameThree.setText(room.getName());
                        subtitleThree.setText(room.getSubtitle());
                        if (roomIdThree > 0) {
                            containerThree.setVisibility(View.VISIBLE);
                            enterThree.setVisibility(View.VISIBLE);
                        } else {
                            containerThree.setVisibility(View.GONE);
                            enterThree.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        }
    }

    public void onShow() {

    }

    @Override
    public void onClick(View view) {
        // A slot's container and its enter button share one case, so a tap on either joins the
        // same room.
        switch (view.getId()) {
            case R.id.rl_one:
            case R.id.btn_one_enter: {
                // 进入一号房间
                if (roomIdOne != 0) {
                    // Skipped while the id is still 0, i.e. the slot was never filled from the
                    // cache.
                    VoiceChatHelper.joinRoom(context, roomIdOne);
                }
                break;
            }
            case R.id.rl_two:
            case R.id.btn_two_enter: {
                // 进入二号房间
                if (roomIdTwo != 0) {
                    VoiceChatHelper.joinRoom(context, roomIdTwo);
                }
                break;
            }
            case R.id.rl_three:
            case R.id.btn_three_enter: {
                // 进入三号房间
                if (roomIdThree != 0) {
                    VoiceChatHelper.joinRoom(context, roomIdThree);
                }
                break;
            }
            case R.id.tv_more:
                // The more link joins no room; it posts a TabSwitchEvent naming
                // MainActivity.tabQiuliao through sfApplication.postEvent.
                sfApplication.postEvent(new TabSwitchEvent(MainActivity.tabQiuliao));
                break;
        }
    }

    /**
     * The flag becomes refreshPending. With true, a successful response redraws the slots; with
     * false, the response only refreshes the static cache.
     */
    public void loadRooms(boolean result) {
        loader.requestRooms(result);
    }

    /**
     * Static nested class holding the view through a WeakReference, so a pending response does not
     * keep the view and its Context reachable.
     */
    private static class RoomListCallback implements SecureRequest.ResponseListener<List<RecommendRoomBean>> {

        private WeakReference<RecommendRoomView> viewRef;
        private RecommendRoomRequest request;
        /**
         * Set only when a post is actually sent, and cleared in onSuccess before updateRooms runs.
         */
        private boolean refreshPending = false;

        public RoomListCallback(RecommendRoomView view) {
            viewRef = new WeakReference<>(view);
            request = new RecommendRoomRequest(this);
        }

        public void requestRooms(boolean result) {
            // If the request already reports being requested, the call returns without posting and
            // without changing refreshPending.
            if (!request.isRequested()) {
                request.post();
                this.refreshPending = result;
            }
        }

        @Override
        public void onSuccess(List<RecommendRoomBean> roomBeens) {
            RecommendRoomView view = viewRef.get();
            // Once the view has been collected, the response is dropped and the cache is left
            // unchanged.
            if (view == null) {
                return;
            }

            // The cache is replaced even when no refresh is pending, so a later updateRooms on any
            // instance shows these rooms without a new request.
            cachedRooms = roomBeens;
            if (refreshPending) {
                refreshPending = false;
                view.updateRooms();
            }
        }

        @Override
        public void onError(ErrorCollector errorCollector) {
            // Errors only show a toast; the cache and refreshPending stay as they were.
            ToastUtils.showToast(errorCollector.getMessage());
        }
    }
}
