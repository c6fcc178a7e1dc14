/*
 * Runs a two-step tag picker. It loads the first tag list, lets the user choose up to three tags,
 * loads the second list, then submits both choices and opens MainActivity. step records which list
 * was last requested, firstTags and secondTags hold the loaded lists, and selectedIds keeps the
 * first step's picked positions once the flow layout moves on to the second list. The skip button
 * leaves at any point without submitting.
 */
package com.zenvidor.hongyan.android.function.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.function.account.bean.TalkTagBean;
import com.zenvidor.hongyan.android.function.account.request.SetTalkTagRequest;
import com.zenvidor.hongyan.android.function.account.request.TalkTagListRequest;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class TypeTagSelectActivity extends SystemBarTintActivity {

    private TagFlowLayout tagFlowLayout;
    private Button nextButton;
    private TagAdapter<TalkTagBean> tagAdapter = null;

    private TextView skipView;
    private TextView titleView;
    private ImageView iconView;

    public static int FIRST_STEP = 1;
    public static int SECOND_STEP = 2;
    /**
     * Holds positions in firstTags, not tag ids; submitSelection turns them into ids.
     */
    private Set<Integer> selectedIds = new HashSet<>();
    private Context context;
    /**
     * Set by loadTags when a request starts, so showTags files the response under the step that
     * was asked for.
     */
    private int step;
    private TalkTagListRequest tagRequest;
    private SetTalkTagRequest submitRequest;
    /**
     * Stay null until their list loads; the next button uses this to decide whether to retry the
     * load.
     */
    private List<TalkTagBean> firstTags;
    private List<TalkTagBean> secondTags;
    private View loadingView;

    private void initView() {
        skipView = (TextView) findViewById(R.id.btn_jump);
        nextButton = (Button) findViewById(R.id.btn_next);
        tagFlowLayout = (TagFlowLayout) findViewById(R.id.fly_tag);
        titleView = (TextView) findViewById(R.id.tv_title);
        iconView = (ImageView) findViewById(R.id.iv_type_tag);
        nextButton.setBackgroundColor(getResources().getColor(R.color.gray_text_color));
        nextButton.setEnabled(false);
        loadingView = findViewById(R.id.loading);


    }

    private void bindListeners() {
        skipView.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        tagFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectSet) {
                if (selectSet.size() <= 0) {
                    nextButton.setBackgroundColor(getResources().getColor(R.color.gray_text_color));
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setBackgroundResource(R.drawable.app_btn_selector_new);
                    nextButton.setEnabled(true);
                }
            }
        });

        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The toast covers a tap on an unselected tag when three are already chosen, which
                // is the maximum set in showTags.
                if (tagFlowLayout.getSelectedList().size() == 3 && !tagFlowLayout.getSelectedList().contains(position)) {
                    ToastUtils.showToast(R.string.tips_max_talk_tag);
                }

                return true;
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_jump:
                    clearActivityStack();
                    MainActivity.launch(TypeTagSelectActivity.this);
                    break;
                case R.id.btn_next:
                    // Disabled at once so that repeated taps do not start duplicate requests; the
                    // load error handler, showTags and the submit error handler enable it again.
                    findViewById(R.id.btn_next).setEnabled(false);
                    // Checks the list of the current step: firstTags on step 1, secondTags on step
                    // 2.
                    if (step == FIRST_STEP ? firstTags == null : secondTags == null) {
                        // The list for the current step has not loaded, so it is requested again.
                        loadTags(step);
                    } else if (step == FIRST_STEP) {
                        // The first step's positions are copied out before loadTags replaces the
                        // adapter, because the flow layout's selection will then refer to the
                        // second list.
                        selectedIds.addAll(tagFlowLayout.getSelectedList());
                        loadTags(SECOND_STEP);
                    } else {
                        // Submits the first step's saved positions against firstTags; its success
                        // handler then submits the second step.
                        submitSelection(selectedIds, FIRST_STEP, firstTags);
                    }
                    break;
            }

        }
    };

    private void showSecondStepUi() {
        iconView.setImageResource(R.drawable.type_tag_message);
        titleView.setText(R.string.title_topic_interest);
        nextButton.setText(R.string.title_finish_goto_talk);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The flag is cleared as soon as the screen opens, whether the user later finishes or
        // skips.
        PreferenceHelper.getInstance(this).setNeedSelectTag(false);
        setContentView(R.layout.activity_type_tag_select);
        context = this;
        initView();
        bindListeners();
        loadTags(FIRST_STEP);
    }

    /**
     * Shows the loading view and requests the tag list for the given step. Success passes a
     * non-null list to showTags, while an error shows the message and enables next again so the
     * user can retry.
     */
    private void loadTags(int step) {
        this.step = step;
        loadingView.setVisibility(View.VISIBLE);
        tagRequest = new TalkTagListRequest(step, new SecureRequest.ResponseListener<List<TalkTagBean>>() {
            @Override
            public void onSuccess(List<TalkTagBean> talkTagBeen) {
                loadingView.setVisibility(View.GONE);
                if (talkTagBeen != null) {
                    showTags(talkTagBeen);
                }
            }

            @Override
            public void onError(ErrorCollector error) {
                loadingView.setVisibility(View.GONE);
                ToastUtils.showToast(error.getMessage());
                findViewById(R.id.btn_next).setEnabled(true);
            }
        });
        if (!tagRequest.isRequested()) {
            tagRequest.put();
        }
    }

    private void showTags(List<TalkTagBean> tagBeanList) {
        if (step == FIRST_STEP) {
            this.firstTags = tagBeanList;
        } else {
            this.secondTags = tagBeanList;
        }

        tagFlowLayout.setMaxSelectCount(3);
        tagAdapter = new TagAdapter<TalkTagBean>(tagBeanList) {
            @Override
            public View getView(FlowLayout parent, int position, TalkTagBean bean) {
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.talk_tag_tv_select, tagFlowLayout, false);
                tv.setText(bean.getContent());
                return tv;
            }
        };
        tagFlowLayout.setAdapter(tagAdapter);
        // Preselects the middle tag at index size / 2: seven tags select position 3, four tags
        // select position 2, and a single tag selects position 0.
        tagAdapter.setSelectedList(new int[]{tagBeanList.size() / 2});
        nextButton.setBackgroundResource(R.drawable.app_btn_selector_new);
        nextButton.setEnabled(true);
        if (step == SECOND_STEP) {
            showSecondStepUi();
        }
    }

    /**
     * Sends the tags at the given positions as a comma-separated id list for the given step. On
     * success for step 1 it calls itself with the flow layout's current selection against
     * secondTags, and on success for step 2 it clears the stack and opens MainActivity. An empty
     * or null set sends nothing.
     */
    private void submitSelection(Set<Integer> selectSet, final int step, List<TalkTagBean> tagBeanList) {
        if (selectSet != null && selectSet.size() > 0) {
            nextButton.setEnabled(false);
            StringBuilder builder = new StringBuilder();
            // Each position is turned back into an int that indexes tagBeanList; positions {0, 3}
            // with ids 12 and 40 build "12,40,".
            for (Object index : selectSet) {
                builder.append(tagBeanList.get(Integer.valueOf(index.toString())).getId() + ",");
            }

            String str = builder.toString();
            // Drops the trailing comma, giving "12,40". The set is non-empty here, so there is
            // always a comma to drop.
            str = str.substring(0, str.length() - 1);
            submitRequest = new SetTalkTagRequest(step, str, new SecureRequest.ResponseListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    loadingView.setVisibility(View.GONE);
                    // This step is the final parameter captured by the listener, not the
                    // activity's field.
                    if (step == SECOND_STEP) {
                        clearActivityStack();
                        MainActivity.launch(TypeTagSelectActivity.this);
                    } else {
                        submitSelection(tagFlowLayout.getSelectedList(), SECOND_STEP, secondTags);
                    }
                }

                @Override
                public void onError(ErrorCollector error) {
                    nextButton.setEnabled(true);
                    loadingView.setVisibility(View.GONE);
                    ToastUtils.showToast(error.getMessage());
                }
            });
            if (!submitRequest.isRequested()) {
                submitRequest.put();
            }
        }
    }

}
