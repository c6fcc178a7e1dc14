/*
 * Lets the user pick up to three like tags and up to three topic tags, then saves both and returns
 * the chosen labels. onCreate reads label strings from the intent and requests the like list. Its
 * success chains the topic list request, and each list is shown in its TagFlowLayout with labels
 * of matching content preselected. The finish item is enabled only while both layouts have a
 * selection. Pressing it saves the like ids first; that success saves the topic ids, and that
 * success puts both label arrays in the result and finishes.
 */
package com.zenvidor.hongyan.android.function.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.function.account.bean.TalkTagBean;
import com.zenvidor.hongyan.android.function.account.request.SetTalkTagRequest;
import com.zenvidor.hongyan.android.function.account.request.TalkTagListRequest;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class TalkTagSelectActivity extends SystemBarTintActivity{
    /**
     * Holds the selectable like tags; setMaxSelectCount(3) is applied once the adapter is set.
     */
    private TagFlowLayout likeTagLayout;
    private TagFlowLayout topicTagLayout;
    private SimpleActionBar actionBar;
    private SetTalkTagRequest saveRequest;
    private TextView likeTitleView;
    private TextView topicTitleView;
    private TalkTagListRequest tagsRequest;
    /**
     * Server tag lists, kept so that selected positions can be mapped back to ids and content when
     * saving.
     */
    private List<TalkTagBean> likeTags = null;
    private List<TalkTagBean> topicTags = null;
    /**
     * Type codes passed to both the list and save requests: 1 for like tags, 2 for topic tags.
     */
    public static int LIKE_TYPE = 1;
    public static int TOPIC_TYPE = 2;
    /**
     * Label strings from the launching intent, used to preselect matching tags; overwritten with
     * the saved contents and returned as the result.
     */
    private String[] likeLabels ;
    private String[] talkLabels ;

    private Set<Integer> selectedLikeIndexes;
    private Set<Integer> selectedTopicIndexes;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_tag_select);
        context = this;
        // Either extra may be absent, giving null, which onTagsLoaded treats as no preselection.
        likeLabels = getIntent().getStringArrayExtra("INTENT_LIKE_LABEL");
        talkLabels = getIntent().getStringArrayExtra("INTENT_TALK_LABEL");
        initView();
        // Only the like list is requested here; the topic list is requested from onTagsLoaded once
        // the like list arrives, so the two loads run one after the other.
        loadTags(LIKE_TYPE);
    }


    private void initView() {
        actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle(R.string.title_jobselect);
        actionBar.setTitle(R.string.title_talk_tag);
        actionBar.addMenuItem(getString(R.string.finish),
                R.id.menu_complete, R.color.menu_item_black_unable_color);
        likeTagLayout = (TagFlowLayout) findViewById(R.id.fly_tag_oppsex_like);
        topicTagLayout = (TagFlowLayout) findViewById(R.id.fly_tag_topic);
        likeTitleView = (TextView) findViewById(R.id.tv_title_oppsex_like);
        topicTitleView = (TextView) findViewById(R.id.tv_title_topic_goodat);
        // The finish item starts disabled and grey; the select listeners enable it once both
        // layouts have a selection.
        updateSaveButton(false);
        actionBar.setOnMenuItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving starts with the like tags; the topic tags are saved from that request's
                // success callback.
                saveSelectedTags(LIKE_TYPE,new ArrayList<>(likeTagLayout.getSelectedList()),likeTags);
            }
        });

        likeTagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Shows the limit hint when an unselected tag is tapped while three are already
                // selected; the cap itself comes from setMaxSelectCount(3).
                if (likeTagLayout.getSelectedList().size() == 3 && !likeTagLayout.getSelectedList().contains(position)) {
                    ToastUtils.showToast(R.string.tips_max_talk_tag);
                }
                return true;
            }

        });
        likeTagLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                selectedLikeIndexes = selectPosSet;
                likeTitleView.setText(getString(R.string.title_oppsex_like_num, selectPosSet.size()));
                // An empty like selection disables finish; a non-empty one enables it only if the
                // topic layout also has a selected tag, and otherwise leaves the button unchanged.
                if(selectPosSet.size()<=0){
                    updateSaveButton(false);
                }else{
                    if (topicTagLayout != null && topicTagLayout.getSelectedList().size() > 0) {
                       updateSaveButton(true);
                    }
                }
            }
        });
        topicTagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                if (topicTagLayout.getSelectedList().size() == 3 && !topicTagLayout.getSelectedList().contains(position)) {
                    ToastUtils.showToast(R.string.tips_max_talk_tag);
                }
                return true;
            }
        });
        topicTagLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                selectedTopicIndexes = selectPosSet;
                topicTitleView.setText(getString(R.string.title_topic_good_at_num, selectPosSet.size()));
                // Same rule as for the like layout, with the roles of the two layouts swapped.
                if (selectPosSet.size() <= 0) {
                    updateSaveButton(false);
                } else {
                    if (likeTagLayout != null && likeTagLayout.getSelectedList().size() > 0) {
                        updateSaveButton(true);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the most recently created list and save requests if they are still marked as
        // requested.
        if (tagsRequest != null && tagsRequest.isRequested()) {
            tagsRequest.cancelAndRelease();
        }
        if (saveRequest != null && saveRequest.isRequested()) {
            saveRequest.cancelAndRelease();
        }
    }

    private void loadTags(final int type){
        // Each call replaces tagsRequest, so only the latest list request stays referenced for
        // onDestroy.
        tagsRequest = new TalkTagListRequest(type,new SecureRequest.ResponseListener<List<TalkTagBean>>(){

            @Override
            public void onSuccess(List<TalkTagBean> talkTagBeen) {
               // The captured type routes the result to either the like or the topic layout.
               onTagsLoaded(type,talkTagBeen);
            }

            @Override
            public void onError(ErrorCollector errorCollector) {
                // A failed load only shows a toast; for the like type the topic list is then never
                // requested, because that request is chained off the like success.
                ToastUtils.showToast(errorCollector.getMessage());
            }
        });
        if(!tagsRequest.isRequested()){
            tagsRequest.put();
        }
    }
    private void updateSaveButton(boolean available){
        if(available){
            // The finish item is rebuilt rather than recoloured: index 0 is removed and re-added
            // with the enabled or grey colour, then the view with id menu_complete is enabled or
            // disabled.
            actionBar.removeMenuItem(0);
            actionBar.addMenuItem(getString(R.string.finish),
                    R.id.menu_complete, R.color.primary_text_color);
            findViewById(R.id.menu_complete).setEnabled(true);
        }else{
            actionBar.removeMenuItem(0);
            actionBar.addMenuItem(getString(R.string.finish),
                    R.id.menu_complete, R.color.menu_item_black_unable_color);
            findViewById(R.id.menu_complete).setEnabled(false);
        }
    }

    /**
     * Launches without a request code, so the labels put into the result on success are not
     * returned to this caller.
     */
    public static void start(Context context, String[] likeLabels,String[] talkLabels) {
        Intent intent = new Intent(context, TalkTagSelectActivity.class);
        intent.putExtra("INTENT_LIKE_LABEL", likeLabels);
        intent.putExtra("INTENT_TALK_LABEL", talkLabels);
        context.startActivity(intent);
    }

    /**
     * The current label strings preselect matching tags; the saved labels come back in the result
     * intent under the same two keys.
     */
    public static void startForResult(Activity activity, String[] likeLabels, String[] talkLabels, int requestCode) {
        Intent intent = new Intent(activity, TalkTagSelectActivity.class);
        intent.putExtra("INTENT_LIKE_LABEL", likeLabels);
        intent.putExtra("INTENT_TALK_LABEL", talkLabels);
        activity.startActivityForResult(intent, requestCode);
    }

    private void onTagsLoaded(int type,List<TalkTagBean> tags){
        if(type==LIKE_TYPE){
            // Requests the topic list before building the like adapter, which chains the second
            // load.
            loadTags(TOPIC_TYPE);
            this.likeTags = tags;
            com.zhy.view.flowlayout.TagAdapter<TalkTagBean> adapter = new com.zhy.view.flowlayout.TagAdapter<TalkTagBean>(tags) {
                @Override
                public View getView(FlowLayout flowLayout, int i, TalkTagBean talkTagBean) {
                    TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.talk_tag_tv_select_small, likeTagLayout, false);
                    view.setText(talkTagBean.getContent());
                    return view;
                }
            };
            likeTagLayout.setMaxSelectCount(3);
            likeTagLayout.setAdapter(adapter);

            // Preselection matches on exact content: label "B" against tags [A, B, B] selects
            // positions 1 and 2, and labels with no match are ignored.
            if(likeLabels!=null&&likeLabels.length>0){
                Set<Integer> preselected = new HashSet<>();
                for(String str:likeLabels){
                    int index=0;
                    for(TalkTagBean tag:tags){
                        if(tag.getContent().equals(str)){
                            preselected.add(index);
                        }
                        index++;
                    }
                }
                adapter.setSelectedList(preselected);
            }
            // The heading count reflects the preselection; for example, two matched tags show 2.
            likeTitleView.setText(getString(R.string.title_oppsex_like_num, likeTagLayout.getSelectedList().size()));

        }else if(type==TOPIC_TYPE){
            this.topicTags = tags;
            com.zhy.view.flowlayout.TagAdapter<TalkTagBean> adapter = new com.zhy.view.flowlayout.TagAdapter<TalkTagBean>(tags) {
                @Override
                public View getView(FlowLayout flowLayout, int i, TalkTagBean talkTagBean) {
                    TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.talk_tag_tv_select_small, topicTagLayout, false);
                    view.setText(talkTagBean.getContent());
                    return view;
                }
            };
            topicTagLayout.setMaxSelectCount(3);
            topicTagLayout.setAdapter(adapter);

            // Same content matching as for the like tags, using talkLabels.
            if(talkLabels!=null&&talkLabels.length>0){
                Set<Integer> preselected = new HashSet<>();
                for(String str:talkLabels){
                    int index=0;
                    for(TalkTagBean tag:tags){
                        if(tag.getContent().equals(str)){
                            preselected.add(index);
                        }
                        index++;
                    }
                }
                adapter.setSelectedList(preselected);
            }
            // Updates the topic heading with the count after preselection.
            topicTitleView.setText(getString(R.string.title_topic_good_at_num, topicTagLayout.getSelectedList().size()));
        }
    }

    /**
     * Sends the ids at the selected positions for one type. A successful like save chains the
     * topic save, and a successful topic save returns both label arrays and finishes.
     */
    private void saveSelectedTags(final int type,List<Integer> selectPosSet,final List<TalkTagBean> tags){
        // With no selection or no loaded tags nothing is sent; for the like type, this also means
        // the topic save never starts.
        if(selectPosSet!=null&&selectPosSet.size()>0&&tags!=null&&tags.size()>0){
            if(type==LIKE_TYPE){
                likeLabels = new String[selectPosSet.size()];
            }else{
                talkLabels = new String[selectPosSet.size()];
            }
            StringBuilder builder = new StringBuilder();
            String content ;
            // Each entry of selectPosSet indexes into tags; its content fills the label array at
            // the same slot, and its id is appended with a trailing comma.
            for(int i=0;i<selectPosSet.size();i++){
                content = tags.get(selectPosSet.get(i)).getContent();
                if(type==LIKE_TYPE){
                    likeLabels[i]=content;
                }else{
                    talkLabels[i]=content;
                }

                builder.append(tags.get(selectPosSet.get(i)).getId()+",");

            }
            String ussTagStr  = builder.toString();
            // Drops the final comma: ids 4 and 7 build "4,7," and become "4,7". The non-empty
            // check above guarantees at least one id.
            String uss_tag = ussTagStr.substring(0,ussTagStr.length()-1);
            saveRequest = new SetTalkTagRequest(type, uss_tag, new SecureRequest.ResponseListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if(type==TOPIC_TYPE){
                        ToastUtils.showToast(R.string.str_setting_success);
                        Intent intent = new Intent();
                        // likeLabels was refilled by the earlier like save, so both arrays hold
                        // the contents just saved.
                        intent.putExtra("INTENT_LIKE_LABEL", likeLabels);
                        intent.putExtra("INTENT_TALK_LABEL", talkLabels);
                        setResult(RESULT_OK, intent);
                        finish();
                    }else{
                        // Reads the topic selection at this moment rather than when finish was
                        // pressed.
                        saveSelectedTags(TOPIC_TYPE,new ArrayList<>(topicTagLayout.getSelectedList()),topicTags);
                    }
                }

                @Override
                public void onError(ErrorCollector errorCollector) {
                    // On failure only a toast appears; the label array for this type has already
                    // been overwritten, and after a like failure the topic save is not attempted.
                    ToastUtils.showToast(errorCollector.getMessage());
                }
            });
            if(!saveRequest.isRequested()){
                saveRequest.put();
            }
        }
    }
}
