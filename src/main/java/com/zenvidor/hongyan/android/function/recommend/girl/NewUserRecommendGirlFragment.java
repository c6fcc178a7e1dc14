/*
 * Onboards a new user by showing up to six recommended profiles in a two-column grid. Fetched data
 * sets the full list and the visible window; "change" cycles through the full list six at a time,
 * wrapping to the start. "Say hello" sends a fixed text message through RongIM to each visible
 * profile, records a send count for each, and opens the main screen. An empty response or a load
 * error opens the main screen at once.
 */
package com.zenvidor.hongyan.android.function.recommend.girl;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.common.DebouncedClickListener;
import com.zenvidor.hongyan.android.component.ListDividerDecoration;
import com.zenvidor.hongyan.android.db.BeautyRecordDb;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.recommend.girl.adapter.RecommendGirlAdapter;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.NewUserRecommendGirlBean;
import com.zenvidor.hongyan.android.function.recommend.girl.loader.RecommendGirlLoader;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>新用户引导小姐姐</p>
 */

public class NewUserRecommendGirlFragment extends BaseFragment {


    private TextView titleView;
    private TextView changeButton;
    private TextView sayHelloButton;
    private RecommendGirlAdapter adapter;
    private RecyclerView recyclerView;

    private RecommendGirlLoader recommendLoader;

    private List<NewUserRecommendGirlBean> girls;
    private List<NewUserRecommendGirlBean> visibleGirls;

    /**
     * Index in girls of the last visible item; the next batch starts at offset + 1.
     */
    private int offset = 0;

    private void loadRecommendGirls() {
        recommendLoader = new RecommendGirlLoader(new SecureRequest.ResponseListener<List<NewUserRecommendGirlBean>>() {
            @Override
            public void onSuccess(List<NewUserRecommendGirlBean> newUserRecommendGirlBeen) {
                // With nothing to show, the user moves on to the main screen; returnToMain itself
                // checks that the activity is still present.
                if (newUserRecommendGirlBeen == null || newUserRecommendGirlBeen.size() == 0) {
                    returnToMain();
                    return;
                }
                // No activity means the fragment is detached and the views must not be touched.
                if (getActivity() == null) {
                    return;
                }
                showGirls(newUserRecommendGirlBeen);
            }

            @Override
            public void onError(ErrorCollector errors) {
                returnToMain();
            }
        });
        recommendLoader.load();
    }


    private void returnToMain() {
        if (getActivity() != null) {
            MainActivity.launch(getActivity());
            getActivity().finish();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_newuser_recommend_girl, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView) view.findViewById(R.id.title);
        changeButton = (TextView) view.findViewById(R.id.change_a_lot);
        sayHelloButton = (TextView) view.findViewById(R.id.say_hello);
        recyclerView = (RecyclerView) view.findViewById(R.id.recylerView);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity()));
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed on first call so the width is adjusted only once, after the first
                // layout.
                recyclerView.removeOnLayoutChangeListener(this);
                // narrow the grid so that three rows fit the height
                int padding = (v.getHeight() - DensityUtils.dpToPx(20.0F)) / 3;
                int width = padding * 2 + DensityUtils.dpToPx(10.0F);
                if (v.getWidth() > width) {
                    ViewGroup.MarginLayoutParams pms = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                    pms.width = width;
                    pms.bottomMargin = 0;
                    v.setLayoutParams(pms);
                }
            }
        });
        loadRecommendGirls();
    }

    private View.OnClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.change_a_lot:
                    //换一批
                    if (girls.size() <= 6 || adapter == null) {
                        return;
                    }

                    // Counts items after the visible window. With 14 profiles and window 0–5
                    // (offset 5): 8 remain, so 6–11 show and offset becomes 11. Next, 2 remain, so
                    // 12–13 plus 0–3 show and offset becomes 3.
                    int lastCount = girls.size() - offset - 1;
                    if (lastCount >= 6) {
                        visibleGirls = girls.subList(offset + 1, offset + 1 + 6);
                        offset += 6;

                    } else if (lastCount == 0) {
                        visibleGirls = girls.subList(0, 6);
                        offset = 5;

                    } else {
                        visibleGirls = new ArrayList<>();
                        List lastData = girls.subList(offset + 1, girls.size());

                        List firstData = girls.subList(0, 6 - lastCount);
                        // offset again indexes the last visible item, now within the wrapped part
                        // at the front.
                        offset = firstData.size() - 1;

                        visibleGirls.addAll(lastData);
                        visibleGirls.addAll(firstData);

                    }
                    adapter.setData(visibleGirls);


                    break;
                case R.id.say_hello:
                    //一键搭讪
                    if (visibleGirls != null && visibleGirls.size() > 0 && RongIM.getInstance() != null) {
                        String content = getString(R.string.say_hello_content);
                        String uid = AccountManager.getInstance().getAccountInfo().getUid();
                        for (NewUserRecommendGirlBean bean : visibleGirls) {
                            RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, bean.getBeauty_uid(), new TextMessage(content), null, null, null, null);
                            // Counts one more sent message for this user and profile pair.
                            BeautyRecordDb.getInstance(getActivity().getApplicationContext()).incrementSendCount(uid, bean.getBeauty_uid());
                        }
                    }
                    //返回主页
                    returnToMain();

                    break;
            }
        }
    };

    private void showTitle(int num) {
        // The string resource is parsed as HTML, with the visible count formatted into it.
        titleView.setText(Html.fromHtml(getString(R.string.recommend_girl_for_you, num)));
    }

    private void showGirls(List<NewUserRecommendGirlBean> beauties) {
        // Click handlers are set only after data arrives, so girls is never null when they run.
        changeButton.setOnClickListener(clickListener);
        sayHelloButton.setOnClickListener(clickListener);

        girls = beauties;
        if (girls.size() >= 6) {
            visibleGirls = girls.subList(0, 6);
        } else {
            visibleGirls = girls;
        }
        // Starts the cycling state with the last visible index, 5 when six or more profiles exist.
        offset = visibleGirls.size() - 1;
        adapter = new RecommendGirlAdapter(getActivity(), visibleGirls);
        recyclerView.setAdapter(adapter);
        showTitle(visibleGirls.size());

        changeButton.setVisibility(girls.size() <= 6 ? View.INVISIBLE : View.VISIBLE);

    }
}
