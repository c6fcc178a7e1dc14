/*
 * Shows a two-column grid of users delivered by the match service and lets the user start a call
 * with one of them. Matching starts when the page becomes visible or the IM connection returns. A
 * delayed RefreshRunnable stops it about a second after the page is hidden, and startMatching
 * cancels that pending stop. User lists arrive as bus events and replace the users list that the
 * adapter shares. Tapping an item runs robOrNotify, ensurePermissions, checkBanStatus and
 * startVoipCall in that order, and each step gates the next.
 */
package com.zenvidor.hongyan.android.function.quickchat;

import android.Manifest;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.PermissionChecker;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.call.VoipCallHelper;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.display.DisplayUtils;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.detail.ChargeActivity;
import com.zenvidor.hongyan.android.function.detail.request.BegBanCheckRequest;
import com.zenvidor.hongyan.android.function.mine.request.BalanceRequest;
import com.zenvidor.hongyan.android.function.quickchat.adapter.RobChatAdapter;
import com.zenvidor.hongyan.android.function.voip.CallEndReason;
import com.zenvidor.hongyan.android.function.voip.ChatScene;
import com.zenvidor.hongyan.android.function.voip.bean.VoipBean;
import com.zenvidor.hongyan.android.function.webview.WebviewActivity;
import com.zenvidor.hongyan.android.mqtt.MatchApi;
import com.zenvidor.hongyan.android.mqtt.MQTTManager;
import com.zenvidor.hongyan.android.mqtt.QuickChatUser;
import com.zenvidor.hongyan.android.mqtt.QuickChatUserList;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.utils.permission.PermissionUtils;

import io.rong.imlib.RongIMClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RobChatFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Passed both to the call screen and to the recharge page, so both report back under the same
     * code.
     */
    private static final int REQUEST_CODE_RECHARGE = 206;
    private ImageView matchRecordIcon;
    private TextView noDataView;
    private RecyclerView recyclerView;
    private RobChatAdapter adapter;
    /**
     * The adapter is given this same list object, so updates clear and refill it in place and then
     * notify, rather than assigning a new list.
     */
    private List<QuickChatUser> users = new ArrayList<>();
    private TextView matchRecordHint;
    private TextView skillView;
    /**
     * refreshTask is posted and removed through this one handler; removeCallbacks in startMatching
     * only cancels posts made here.
     */
    private Handler handler = new Handler();
    private RefreshRunnable refreshTask;
    /**
     * True from startMatching until a failed start, a network loss or stopMatching. It blocks
     * duplicate start requests and lets scheduleRefresh skip when nothing is running.
     */
    private boolean isMatching;
    /**
     * Set by the item click before the permission and ban checks run; startVoipCall reads its
     * price and uid only once the balance response arrives.
     */
    private QuickChatUser selectedUser;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvQuickChatSkill) {
            WebviewActivity.openUrl(getActivity(), ApiUrls.webUrl("quickChatSkills"));
        } else if (id == R.id.ivMatchRecord) {
            QuickChatRecordActivity.start(getActivity());
        }
    }

    public static RobChatFragment newInstance() {
        RobChatFragment instance = new RobChatFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so bus events, which touch views in
        // updateUserList, only arrive while the views exist.
        sfApplication.registerBus(this);
        View view = inflater.inflate(R.layout.fragment_rob_chat, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        sfApplication.unregisterBus(this);
        super.onDestroyView();
    }

    /**
     * Replaces the grid contents; a null or empty list switches to the no-data view.
     */
    public void onEventMainThread(QuickChatUserList userList) {
        updateUserList(userList.users);
    }

    @Override
    public void onPause() {
        // Does not stop at once: it only schedules a stop, so a quick return to the page keeps the
        // match running.
        scheduleRefresh();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The visible-hint check keeps a page that is resumed but not shown from starting a match.
        if (getUserVisibleHint()) {
            startMatching();
        }
    }

    @Override
    public void onFragmentPaused() {
        // Clearing the hint first means a later onResume or CONNECTED event will not restart
        // matching while the page is hidden.
        setUserVisibleHint(false);
        scheduleRefresh();
    }

    @Override
    public void onFragmentResumed() {
        setUserVisibleHint(true);
        startMatching();
    }

    /**
     * Fetches the current balance and compares it with selectedUser's price. If the balance is
     * high enough, it builds the call bean and starts the call; otherwise it opens the recharge
     * page. A failed balance request only shows a toast.
     */
    public void startVoipCall() {
        new BalanceRequest(new SecureRequest.ResponseListener<Integer>() {
            @Override
            public void onSuccess(Integer currentBalance) {
                // For example, a balance of 50 with a price of 60 opens recharge, and a balance of
                // 60 with a price of 60 starts the call.
                if (currentBalance >= selectedUser.getPrice()) {
                    VoipBean bean = new VoipBean();
                    bean.setTarget_uid(selectedUser.getUid());
                    bean.setChat_type(1);
                    bean.setSource(ChatScene.MALE_ROB_FEMALE.getCode());
                    VoipCallHelper.startBeautyCall(getActivity(), bean, REQUEST_CODE_RECHARGE);
                } else {
                    openRechargePage();
                }
            }

            @Override
            public void onError(ErrorCollector error) {
                ToastUtils.showToast(error.getMessage());
            }
        }).put();
    }

    private void openRechargePage() {
        ChargeActivity.startWithScene(getContext(), REQUEST_CODE_RECHARGE);
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rvRobChat);
        noDataView = (TextView) view.findViewById(R.id.tvNoData);
        skillView = (TextView) view.findViewById(R.id.tvQuickChatSkill);
        matchRecordIcon = (ImageView) view.findViewById(R.id.ivMatchRecord);
        matchRecordHint = (TextView) view.findViewById(R.id.tvMatchRecordHint);
        skillView.setOnClickListener(this);
        matchRecordIcon.setOnClickListener(this);
        adapter = new RobChatAdapter(view.getContext(), users);
        adapter.setOnItemClickListener(new RobChatAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Skips taps on positions the list no longer holds after a refresh has cleared or
                // shrunk it.
                if (position >= users.size()) {
                    return;
                }
                QuickChatUser user = users.get(position);
                selectedUser = user;
                robOrNotify();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 2));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                int left = 0;
                int right = 0;
                int spaceBetVerticalItems = DisplayUtils.dpToPx(5);
                // Odd positions are the right column and get 5dp on the left; even positions get
                // 5dp on the right. So positions 2 and 3 sit 10dp apart.
                if (position % 2 == 1) {
                    left = spaceBetVerticalItems;
                } else {
                    right = spaceBetVerticalItems;
                }
                int top = DisplayUtils.dpToPx(6);
                int bottom = DisplayUtils.dpToPx(20);
                outRect.set(left, top, right, bottom);
            }
        });
        // The runnable holds the fragment weakly, so a pending post does not keep a destroyed
        // fragment alive.
        refreshTask = new RefreshRunnable(this);
        showFirstQuickChatHint();
    }

    public void onEventMainThread(CallEndReason reason) {
        // A busy remote line is reported with the same already-taken message as a user whose
        // status is 1.
        if (reason == CallEndReason.REMOTE_BUSY_LINE) {
            ToastUtils.showToast(this.getString(R.string.voip_had_rob));
        }
    }

    public void onEventMainThread(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        // A CONNECTED event restarts matching only while the page is resumed and visible.
        // NETWORK_UNAVAILABLE resets the flag and disconnects MQTT, so the next CONNECTED event
        // can start a fresh match.
        if (isResumed() && getUserVisibleHint() && status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            startMatching();
        } else if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
            isMatching = false;
            MQTTManager.getInstance().disconnect();
        }
    }

    private void updateUserList(List<QuickChatUser> usersList) {
        // Clearing before the branch means null or empty input leaves the list empty, not stale.
        users.clear();
        if (usersList == null || usersList.isEmpty()) {
            noDataView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            users.addAll(usersList);
            noDataView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    private void startMatching() {
        // Cancels any pending stop even when already matching, so returning within a second keeps
        // the current session.
        handler.removeCallbacks(refreshTask);
        if (isMatching) {
            return;
        }
        isMatching = true;
        MQTTManager.getInstance().matchMode = 4;
        MatchApi matchApi = new MatchApi();
        // The flag is set before the result arrives; only a failed start resets it, which allows a
        // later retry.
        matchApi.startMatch(2, success -> {
            if (!success) {
                isMatching = false;
            }
        });
    }

    private void showFirstQuickChatHint() {
        // The key includes the uid, so each account sees the hint once per install.
        final String SP_KEY_FIRST = "SP_FIRST_QUICK_CHAT" + AccountManager.getInstance().getAccountInfo().getUid();
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(getContext());
        // A missing key defaults to true, which counts as a first visit. The flag is committed as
        // false at once, and the hint hides itself after 8000 ms.
        if (preferenceHelper.getBoolean(SP_KEY_FIRST, true)) {
            matchRecordHint.setVisibility(View.VISIBLE);
            preferenceHelper.putBoolean(SP_KEY_FIRST, false);
            preferenceHelper.commit();
            matchRecordHint.postDelayed(new Runnable() {
                @Override
                public void run() {
                    matchRecordHint.setVisibility(View.GONE);
                }
            }, 8000);
        }
    }

    private void checkBanStatus() {
        new BegBanCheckRequest(new SecureRequest.ResponseListener<Integer>() {
            @Override
            public void onSuccess(Integer value) {
                // A value of 1 blocks the call with a toast, and any other value goes on to the
                // balance check.
                if (value == 1) {
                    ToastUtils.showToast(R.string.your_account_is_banned_to_rob);
                } else {
                    startVoipCall();
                }
            }

            @Override
            public void onError(ErrorCollector error) {

            }
        }).post();
    }

    /**
     * Clears the grid through updateUserList(null), which shows the no-data view, then tells the
     * match service to stop.
     */
    private void stopMatching() {
        isMatching = false;
        updateUserList(null);
        MatchApi matchApi = new MatchApi();
        matchApi.stopMatch(2, null);
    }

    // Stops matching shortly after the page is hidden
    private void scheduleRefresh() {
        // Posts nothing when no match is running. Otherwise startMatching has 1000 ms to cancel
        // the post before stopMatching runs.
        if (!isMatching) {
            return;
        }
        final int REFRESH_DELAY = 1000;
        handler.postDelayed(refreshTask, REFRESH_DELAY);
    }

    private void robOrNotify() {
        // A status of 1 only shows the already-taken toast; any other status goes on to the
        // permission check.
        if (selectedUser.getStatus() == 1) {
            ToastUtils.showToast(R.string.voip_had_rob);
        } else {
            ensurePermissions();
        }
    }

    private void ensurePermissions() {
        // Both camera and microphone must already be granted to skip the prompt; otherwise the
        // camera permission group is requested.
        if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED
                && PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PermissionChecker.PERMISSION_GRANTED) {
            checkBanStatus();
        } else {
            PermissionUtils permissionUtils = PermissionUtils.with(new String[]{Manifest.permission_group.CAMERA});
            permissionUtils.setListCallback(new PermissionUtils.ListCallback() {
                @Override
                public void onAllGranted(List<String> grantedPermissions) {
                    // Continues only when at least two permissions come back granted.
                    if (grantedPermissions.size() >= 2) {
                        checkBanStatus();
                    }
                }

                @Override
                public void onSomeDenied(List<String> grantedPermissions, List<String> deniedPermissions) {
                    ToastUtils.showToast(R.string.permission_denied_forever_camera_message);
                }
            });
            permissionUtils.request();
        }
    }

    /**
     * Delayed task that stops matching once the page has stayed hidden past the refresh delay.
     */
    static class RefreshRunnable implements Runnable {
        private WeakReference<RobChatFragment> fragment;

        public RefreshRunnable(RobChatFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            // Does nothing if the fragment has already been garbage collected.
            RobChatFragment fragment = this.fragment.get();
            if (fragment != null) {
                fragment.stopMatching();
            }
        }
    }
}
