/*
 * Shows a tag cloud of recommended entries fed by BeautyRecommender, the user's city and a
 * voice/video toggle. The fragment registers as the recommender's listener in onViewCreated and
 * unregisters in onDestroyView; each result replaces the list the cloud's adapter wraps. The OK
 * button sends the selected media code to VoipCallHelper, the select button toggles for VIP users
 * or opens a purchase dialog, and a tips banner can be dismissed for good through a preference
 * flag.
 */
package com.zenvidor.hongyan.android.function.voip;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.call.VoipCallHelper;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.recommend.BeautyRecommender;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.BeautyItemBean;
import com.zenvidor.hongyan.android.function.voip.tagcloud.BeautyTagAdapter;
import com.zenvidor.hongyan.android.utils.LocationHelper;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.view.ActionDialog;
import com.moxun.tagcloudlib.view.TagCloudView;

import java.util.ArrayList;
import java.util.List;

public class QiuLiaoFragment extends BaseFragment implements BeautyRecommender.GirlDataListener {

    /**
     * Inflated once and returned again on later onCreateView calls, so the same views are reused
     * while this instance lives.
     */
    private View rootView;
    private TextView locationView;
    private TextView okButton;
    /**
     * Exactly one of these two is kept selected; the OK handler reads that selection as the media
     * choice.
     */
    private TextView voiceButton, videoButton;
    private TextView beautyButton;
    private TagCloudView tagCloudView;
    private BeautyTagAdapter beautyAdapter;
    /**
     * The adapter wraps this same list instance, so onSuccess changes it in place rather than
     * replacing it.
     */
    private List<BeautyItemBean> beautyItems = new ArrayList<>();
    private RelativeLayout tipsLayout;
    private ImageView closeButton;
    /**
     * Created lazily and reused on later taps.
     */
    private ActionDialog beautyDialog;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_voice:
                    videoButton.setSelected(false);
                    voiceButton.setSelected(true);
                    break;
                case R.id.btn_video:
                    videoButton.setSelected(true);
                    voiceButton.setSelected(false);
                    break;
                case R.id.btn_select_beauty:
                    // Only VIP users can toggle the selection; others get the privilege dialog.
                    if (AccountManager.getInstance().getAccountInfo().isVip()) {
                        beautyButton.setSelected(!beautyButton.isSelected());
                    } else {
                        showPrivilegeDialog();
                    }
                    break;
                case R.id.btn_ok:
                    // Video is the default; audio is chosen only while the voice button is
                    // selected.
                    MediaType type = MediaType.VIDEO;
                    if (voiceButton.isSelected()) {
                        type = MediaType.AUDIO;
                    }
                    VoipCallHelper.rejectIncomingCall(getActivity(), type.getCode());
                    break;
                case R.id.btn_close:
                    tipsLayout.setVisibility(View.GONE);
                    // onViewCreated reads this flag, so after commit the banner stays hidden on
                    // later visits.
                    sfApplication.getInstance().getPreferences().putBoolean("is_qinliao_tips_close", true);
                    sfApplication.getInstance().getPreferences().commit();
                    break;
            }
        }
    };

    public QiuLiaoFragment() {
        // The adapter is created once per fragment instance, around the shared list.
        beautyAdapter = new BeautyTagAdapter(beautyItems);
    }

    private void showPrivilegeDialog() {
        if(beautyDialog == null) {
            beautyDialog = ActionDialog.create(getActivity(), new ActionDialog.ActionDialogListener() {
                @Override
                public void onNegativeClick(ActionDialog dialog, View view) {

                }

                @Override
                public void onPositiveClick(ActionDialog dialog, View view) {
                    // Only the positive button acts, opening purchase with the fragment's context
                    // and the values shown.
                    PurchaseActivity.start(QiuLiaoFragment.this.context, 0, 203);
                }

                @Override
                public void onCloseClick(ActionDialog dialog, View view) {

                }
            });
        }
        beautyDialog.setTitleText(getString(R.string.str_privilege_not_enough));
        beautyDialog.setMessageText(getString(R.string.str_privilege_open_vip));
        beautyDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_qiuliao, null);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BeautyRecommender.getInstance().removeListener(this);
    }

    /**
     * Clears and refills the shared list, then notifies the adapter. Example: 8 shown entries and
     * a result of 5 leave exactly those 5.
     */
    @Override
    public void onSuccess(List<BeautyItemBean> result) {
        beautyItems.clear();
        beautyItems.addAll(result);
        beautyAdapter.notifyDataChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tagCloudView = (TagCloudView) view.findViewById(R.id.tag_cloud_view);
        locationView = (TextView) view.findViewById(R.id.tv_location);
        okButton = (TextView) view.findViewById(R.id.btn_ok);
        beautyButton = (TextView) view.findViewById(R.id.btn_select_beauty);
        voiceButton = (TextView) view.findViewById(R.id.btn_voice);
        tipsLayout = (RelativeLayout) view.findViewById(R.id.rl_tips);
        // The banner is made visible only while the dismiss flag is unset.
        if (!sfApplication.getInstance().getPreferences().getBoolean("is_qinliao_tips_close", false)) {
            tipsLayout.setVisibility(View.VISIBLE);
        }
        closeButton = (ImageView) view.findViewById(R.id.btn_close);
        videoButton = (TextView) view.findViewById(R.id.btn_video);
        // Starts with video selected, matching the OK handler's default.
        videoButton.setSelected(true);
        voiceButton.setSelected(false);
        videoButton.setOnClickListener(clickListener);
        voiceButton.setOnClickListener(clickListener);
        beautyButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        AMapLocation location = LocationHelper.getInstance(getContext()).getLastLocation();
        // Falls back to a fixed city string when there is no last location or its city is empty.
        if (location != null && !TextUtils.isEmpty(location.getCity())) {
            locationView.setText(location.getCity());
        } else {
            locationView.setText(getString(R.string.str_city_guangzhou));
        }
        // The listener is added before refresh so the resulting callback reaches this fragment.
        BeautyRecommender.getInstance().addListener(this);
        BeautyRecommender.getInstance().refresh();
        tagCloudView.setAdapter(beautyAdapter);
        // When isShenhePassed is true, the three buttons become INVISIBLE (keeping their space)
        // and OK is relabelled; OK still sends the selected type, which is video by default.
        if (AccountManager.getInstance().isShenhePassed()) {
            voiceButton.setVisibility(View.INVISIBLE);
            videoButton.setVisibility(View.INVISIBLE);
            beautyButton.setVisibility(View.INVISIBLE);
            okButton.setText(R.string.match);
        } else {
            voiceButton.setVisibility(View.VISIBLE);
            videoButton.setVisibility(View.VISIBLE);
            beautyButton.setVisibility(View.VISIBLE);
            okButton.setText(R.string.tab_qiuliao);
        }
    }

    @Override
    public void onError(ErrorCollector error) {
        // Recommender errors only show a toast; the cloud keeps its previous entries.
        ToastUtils.showToast(error.getMessage());
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // tagCloudView stays null until onViewCreated runs, so visibility can arrive before the
        // views exist.
        if (tagCloudView != null) {
            tagCloudView.a(0.5f, 0.5f);
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }
}
