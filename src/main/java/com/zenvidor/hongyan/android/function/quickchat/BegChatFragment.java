/*
 * Screen that starts a paid random chat match. It loads ads, a live caller count, a cost per
 * minute and button text from the server, animates them, and runs a chain of checks when the start
 * button is tapped. The chain goes from camera and microphone permission to a ban check to a
 * balance check against costPerMinute, and ends at the match activity or the charge screen. Two
 * ValueAnimators act as repeating timers for the count and the tips bubble, and an ObjectAnimator
 * pulses the button; all three are cancelled in onDestroy. The fragment is registered on the app
 * event bus from onCreateView to onDestroy, and it answers QuickChatSettings with a reload and a
 * charge dialog.
 */
package com.zenvidor.hongyan.android.function.quickchat;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.PermissionChecker;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.detail.ChargeActivity;
import com.zenvidor.hongyan.android.function.detail.request.BegBanCheckRequest;
import com.zenvidor.hongyan.android.function.mine.request.BalanceRequest;
import com.zenvidor.hongyan.android.function.quickchat.adapter.AdvertAdapter;
import com.zenvidor.hongyan.android.function.quickchat.bean.Advert;
import com.zenvidor.hongyan.android.function.quickchat.bean.BegChatBean;
import com.zenvidor.hongyan.android.function.quickchat.bean.CallingDynamic;
import com.zenvidor.hongyan.android.function.quickchat.model.QuickChatCount;
import com.zenvidor.hongyan.android.function.quickchat.model.QuickChatSettings;
import com.zenvidor.hongyan.android.function.quickchat.request.WaitChatRequest;
import com.zenvidor.hongyan.android.function.quickchat.view.AutoScroller;
import com.zenvidor.hongyan.android.function.quickchat.view.BubbleTextView;
import com.zenvidor.hongyan.android.function.quickchat.view.LooperLayoutManager;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SafeResponseCallback;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.utils.permission.PermissionUtils;
import com.zenvidor.hongyan.android.view.CommonDialog;

import io.rong.subscaleview.Utils;

import java.util.List;
import java.util.Random;

public class BegChatFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Tip strings shown in turn in the bubble, one per tipsAnimator cycle.
     */
    private static final int[] begTips = new int[]{R.string.beg_chat_tips1, R.string.beg_chat_tips2, R.string.beg_chat_tips3, R.string.beg_chat_tips4};

    private RecyclerView adList;
    private TextView countText;
    private TextView startButton;
    private BubbleTextView tipsBubble;
    private AutoScroller adScroller;
    private ValueAnimator callingDynamicAnimator;
    private ValueAnimator tipsAnimator;
    private Random random = new Random();
    private ObjectAnimator startButtonAnimator;
    /**
     * Time of the last data load on resume, in milliseconds. It starts at 0, so the first resume
     * always loads.
     */
    private long lastResumeTime;
    private int tipIndex = 0;
    /**
     * Set from each WaitChatRequest reply. It chooses the button text size and is the minimum
     * balance needed for matching.
     */
    private int costPerMinute;

    public static BegChatFragment newInstance() {
        return new BegChatFragment();
    }

    private void checkPermissionAndStart() {
        // If both camera and microphone are already granted, the flow goes straight to the account
        // check; otherwise the permission request runs.
        if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED
                && PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PermissionChecker.PERMISSION_GRANTED) {
            checkAccountStatus();
        } else {
            // The request is for the camera permission group. The callback moves on to the account
            // check only when two or more permissions are granted, and otherwise stops without a
            // message.
            PermissionUtils permissionUtils = PermissionUtils.with(new String[]{Manifest.permission_group.CAMERA});
            permissionUtils.setListCallback(new PermissionUtils.ListCallback() {
                @Override
                public void onAllGranted(List<String> grantedList) {
                    if (grantedList.size() >= 2) {
                        checkAccountStatus();
                    }
                }

                @Override
                public void onSomeDenied(List<String> deniedList, List<String> foreverDeniedList) {
                    // Any denial, temporary or permanent, shows the same message.
                    ToastUtils.showToast(R.string.permission_denied_forever_camera_message);
                }
            });
            permissionUtils.request();
        }
    }

    public void checkCoinsAndMatch() {
        new BalanceRequest(new SecureRequest.ResponseListener<Integer>() {
            @Override
            public void onSuccess(Integer balance) {
                // With costPerMinute at 20, a balance of 25 opens matching and a balance of 15
                // opens the charge screen.
                if (balance >= costPerMinute) {
                    BegChatMatchActivity.start(getActivity());
                } else {
                    goToCharge();
                }
            }

            @Override
            public void onError(ErrorCollector errorCollector) {
                ToastUtils.showToast(errorCollector.getMessage());
            }
        }).put();
    }

    private void checkAccountStatus() {
        new BegBanCheckRequest(new SecureRequest.ResponseListener<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                // A reply of 1 means the account is barred from this feature; any other value
                // moves on to the coin check. An error stops the chain without feedback.
                if (integer == 1) {
                    ToastUtils.showToast(R.string.your_account_is_banned_to_beg);
                } else {
                    checkCoinsAndMatch();
                }
            }

            @Override
            public void onError(ErrorCollector errorCollector) {

            }
        }).post();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvStartBegChat:
                checkPermissionAndStart();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so QuickChatSettings events reach
        // onEventMainThread for the fragment's whole life.
        sfApplication.registerBus(this);
        View root = inflater.inflate(R.layout.fragment_beg_chat, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onDestroy() {
        // The infinite animators would otherwise keep calling back into the views, so each one is
        // cancelled before the bus registration is dropped.
        if (callingDynamicAnimator != null) {
            callingDynamicAnimator.cancel();
        }
        if (tipsAnimator != null) {
            tipsAnimator.cancel();
        }
        if (startButtonAnimator != null) {
            startButtonAnimator.cancel();
        }
        sfApplication.unregisterBus(this);
        super.onDestroy();
    }

    /**
     * Reloads the data and shows the charge dialog whenever a QuickChatSettings event arrives; the
     * event's contents are not read.
     */
    public void onEventMainThread(QuickChatSettings quickChatSettings) {
        showOverDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        long now = System.currentTimeMillis();
        // Throttles reloads so that a resume within 3000 ms of the last load is skipped. With a
        // load at 10000, a resume at 12000 is skipped and a resume at 13500 loads.
        if (now - lastResumeTime >= 3000) {
            lastResumeTime = now;
            initData();
        }
    }

    private void goToCharge() {
        // Opens the charge screen with scene code 205, the same code the over dialog passes to
        // PurchaseActivity.
        ChargeActivity.startWithScene(getContext(), 205);
    }

    /**
     * Starts a reload, then builds a two-button dialog. The negative button only closes it; the
     * positive button opens the purchase screen and then closes it.
     */
    private void showOverDialog() {
        initData();
        CommonDialog commonDialog = new CommonDialog(getActivity());
        commonDialog.initViews();
        commonDialog.initButtons();
        commonDialog.setTitle(getResources().getString(R.string.free_beg_chat_over_dialog_title));
        commonDialog.setNegativeText(getResources().getString(R.string.continue_lonely));
        commonDialog.getNegativeButton().setBackgroundResource(R.drawable.user_edit_button_cancel_shape);
        commonDialog.getNegativeButton().setTextColor(getResources().getColor(R.color.main_text_black_color));
        commonDialog.setPositiveText(getResources().getString(R.string.title_go_to_charge));
        commonDialog.getPositiveButton().setTextColor(getResources().getColor(R.color.white));
        commonDialog.getPositiveButton().setBackgroundColor(getResources().getColor(R.color.primary_color));
        commonDialog.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PurchaseActivity.start(context,1,205);
                commonDialog.dismiss();
            }
        });
        commonDialog.setNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
    }

    private void initViews(View root) {
        adList = (RecyclerView) root.findViewById(R.id.rvAd);
        countText = (TextView) root.findViewById(R.id.tvBegChatCount);
        tipsBubble = (BubbleTextView) root.findViewById(R.id.btvBegChatTips);
        startButton = (TextView) root.findViewById(R.id.tvStartBegChat);
        startButton.setOnClickListener(this);
        tipsBubble.setBackgroundColor(Color.parseColor("#A289F6"));
        tipsBubble.setOffsetX(tipsBubble.getMinimumWidth() / 2);
    }

    private void initData() {
        new WaitChatRequest(new SafeResponseCallback<BegChatBean>(BegChatFragment.this) {
            @Override
            public void handleSuccess(BegChatBean data) {
                // A null body leaves the previous ads, animations and cost untouched.
                if (data == null) {
                    return;
                }
                showAds(data.getAdvert());
                startCallingDynamicAnimation(data.getCallingDynamic());
                startTipsAnimation();
                // costPerMinute must be stored before setButtonText, which picks the text size
                // from it.
                costPerMinute = data.getCostPerMinute();
                setButtonText(data.getButtonText());
            }

            @Override
            public void handleError(ErrorCollector errorCollector) {

            }
        }).post();
    }

    private void showCallingDynamic(CallingDynamic callingDynamic) {
        // The count is drawn from [min, max), with max exclusive: min 100 and max 200 give
        // 100..199. When max is not above min, min is shown.
        int span = callingDynamic.getMax() - callingDynamic.getMin();
        int count = span > 0 ? random.nextInt(span) + callingDynamic.getMin() : callingDynamic.getMin();
        // Replaces the __NUM__ placeholder in the server text with the count, then renders the
        // result as HTML.
        String text = callingDynamic.getText().replace("__NUM__", count + "");
        countText.setText(Html.fromHtml(text));
        // Posted as a sticky event, so subscribers that register later still get the latest count.
        sfApplication.postStickyEvent(new QuickChatCount(count));
    }

    private void setButtonText(String text) {
        // Size 15 when the match is free, size 10 otherwise.
        if (costPerMinute == 0) {
            startButton.setTextSize(15);
        } else {
            startButton.setTextSize(10);
        }
        startButton.setText("" + text);
        // Built once and reused, and restarted only if it has stopped, so repeated loads do not
        // stack animations. Each 2000 ms cycle scales the button up to 105% and back.
        if (startButtonAnimator == null) {
            PropertyValuesHolder pHolderX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.05f, 1.0f);
            PropertyValuesHolder pHolderY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.05f, 1.0f);
            startButtonAnimator = ObjectAnimator.ofPropertyValuesHolder(startButton, pHolderX, pHolderY);
            startButtonAnimator.setDuration(2000);
            startButtonAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        }
        if (!startButtonAnimator.isRunning()) {
            startButtonAnimator.start();
        }
    }

    private void startCallingDynamicAnimation(final CallingDynamic callingDynamic) {
        // The old timer is cancelled so that each reload leaves exactly one count timer running.
        if (callingDynamicAnimator != null) {
            callingDynamicAnimator.cancel();
        }
        // A one-value animator used only as a timer: its start and each repeat redraw the count. A
        // duration of 5 seconds gives a new count every 5000 ms.
        callingDynamicAnimator = ValueAnimator.ofInt(1);
        callingDynamicAnimator.setDuration(callingDynamic.getDuration() * 1000);
        callingDynamicAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                showCallingDynamic(callingDynamic);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                showCallingDynamic(callingDynamic);
            }
        });
        callingDynamicAnimator.setRepeatCount(ValueAnimator.INFINITE);
        callingDynamicAnimator.start();
    }

    private void startTipsAnimation() {
        tipsBubble.setVisibility(View.VISIBLE);
        // Cancelled before replacement so that only one tips timer runs; each 2000 ms cycle shows
        // the next tip.
        if (tipsAnimator != null) {
            tipsAnimator.cancel();
        }
        tipsAnimator = ValueAnimator.ofInt(1);
        tipsAnimator.setDuration(2000);
        tipsAnimator.setRepeatCount(ValueAnimator.INFINITE);
        tipsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                showNextTip();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                showNextTip();
            }
        });
        tipsAnimator.start();
    }

    /**
     * Cycles through the four tips by index, 0, 1, 2, 3, then back to 0.
     */
    private void showNextTip() {
        tipsBubble.setText(begTips[tipIndex]);
        tipIndex++;
        if (tipIndex == begTips.length) {
            tipIndex = 0;
        }
    }

    private void showAds(Advert advert) {
        int screenHeight = Utils.getScreenHeight(getContext());
        ViewGroup.LayoutParams params = adList.getLayoutParams();
        // The ad list takes 46% of the screen height, and 90% of that as its width: a 2000 px
        // screen gives 920 by 828.
        params.height = (int) (screenHeight * 0.46f);
        params.width = (int) (params.height * 0.9f);
        adList.setAdapter(new AdvertAdapter(getContext(), advert.getList()));
        LooperLayoutManager layoutManager = new LooperLayoutManager(getContext());
        adList.setLayoutManager(layoutManager);
        // The scroller is created on the first load only, with that load's list, layout manager
        // and duration. Later loads set a new adapter and layout manager and restart the same
        // scroller.
        if (adScroller == null) {
            adScroller = new AutoScroller(adList, layoutManager, advert.getDuration() * 1000);
        }
        adScroller.startAutoScroll();
    }
}
