/*
 * Lets the user choose up to five hobbies from a list supplied by the server and saves the choice.
 * onCreate builds the views, then loadHobbies fetches the list; setupTags turns it into tags and
 * preselects any names passed in the "hobbys" extra. The selection listener keeps `selected` up to
 * date and enables Finish only when the choice is non-empty and differs from the passed-in names.
 * submitHobbies sends the selected positions as ids and returns the chosen names under
 * "selectlist".
 */
package com.zenvidor.hongyan.android.function.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.mine.request.HobbyListRequest;
import com.zenvidor.hongyan.android.function.mine.request.UpdateUserRequest;
import com.zenvidor.hongyan.android.utils.TextViewUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 资料编辑-兴趣添加Activity
 */
public class InterestSelectActivity extends SystemBarTintActivity {
	private Context context;
	private SimpleActionBar actionBar;
	private ProgressBar progressBar;
	private TagFlowLayout tagLayout;
	/**
	 * Positions into hobbyList; null until preselection or the first selection event.
	 */
	private Set<Integer> selected = null;
	private TextView saveMenu;
	private TagAdapter<String> tagAdapter = null;
	private List<String> hobbyList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_interest_select);
		initView();
		loadHobbies();
	}

	/**
	 * 获取所有兴趣列表
	 */
	private void loadHobbies() {
		new HobbyListRequest(ApiUrls.apiUrl("user_hobby"),
				new SecureRequest.ResponseListener<List<String>>() {
					@Override
					public void onSuccess(List<String> response) {
						setupTags(response);
						// hobbyList is assigned after setupTags runs, so setupTags works only from
						// its tags argument.
						hobbyList = response;
					}
					@Override
					public void onError(ErrorCollector error) {
						ToastUtils.showToast(error.getMessage());
					}
				}).post();
	}
	//通过兴趣名称列表以及用户已选择的兴趣名称获取需要选择的兴趣位置
	private Set<Integer> matchHobbies(List<String> hobbyList,
			String[] hobbys) {
		// Each passed name is compared with every list entry; names not in the list are skipped
		// and duplicates collapse. Example: list [A, B, C] and names [C, X] give {2}.
		Set<Integer> set = new HashSet<Integer>();
		for (int i = 0; i < hobbys.length; i++) {
			for (int j=0;j<hobbyList.size();j++) {
				if(hobbyList.get(j).equals(hobbys[i])){
					set.add(j);
				}
			}
		}
		return set;
	}

	private void initView() {
		context = this;
		actionBar = (SimpleActionBar) this.findViewById(R.id.title_bar);
		actionBar.setTitle(R.string.title_interestselect);
		actionBar.resetMenu();
		actionBar.addMenuItem(getString(R.string.finish), R.id.menu_save,
				R.color.menu_item_unable_color);
		saveMenu = (TextView) findViewById(R.id.menu_save);
		saveMenu.setEnabled(false);
		actionBar.addMenuItem(getString(R.string.cancel), R.id.menu_cancel);
		actionBar.setOnMenuItemClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.menu_cancel:// 取消
					finish();
					break;

				case R.id.menu_save:// 保存
					// Only a null set is refused here; an empty set cannot be submitted because
					// the listener disables Finish when size is 0.
					if(selected == null){
						ToastUtils.showToast(R.string.str_interest_noselect_tag);
					}  else {
						submitHobbies();
					}
					break;
				}
			}
		});
		tagLayout = (TagFlowLayout) findViewById(R.id.tag_flowlayout);
		tagLayout.setMaxSelectCount(5);
		tagLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {

			@Override
			public void onSelected(Set<Integer> selectPosSet) {
				InterestSelectActivity.this.selected = selectPosSet;
				// Enables Finish when a non-empty choice differs from the positions matched from
				// the extra, or when no extra was passed and the choice is non-empty; otherwise it
				// disables it. Example: extra [A] with list [A, B] and selection {0} stays
				// disabled.
				if(selected.size()>0 && getIntent().getStringArrayExtra("hobbys") != null && !matchHobbies(hobbyList, getIntent().getStringArrayExtra("hobbys")).equals(selected)){
					TextViewUtils.setTextColorAndEnabled(getBaseContext(), saveMenu, R.color.white, true);
				}else if(getIntent().getStringArrayExtra("hobbys") == null && selected.size()>0){
					TextViewUtils.setTextColorAndEnabled(getBaseContext(), saveMenu, R.color.white, true);
				}else{
					TextViewUtils.setTextColorAndEnabled(getBaseContext(), saveMenu, R.color.white_transparent_30_percent, false);
				}
			}
		});
		tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

					@Override
					public boolean onTagClick(View view, int position,
							FlowLayout parent) {
						// At five chosen, tapping an unselected tag only shows the limit toast;
						// returning true reports the click as handled.
						if(selected.size() == 5 && !selected.contains(position)){
							ToastUtils.showToast(R.string.str_addinterest_max_tag);
						}
						return true;
					}
				});
		progressBar = (ProgressBar) findViewById(R.id.loading);
	}

	/**
	 * 提交数据到服务器
	 */
	private void submitHobbies() {
		progressBar.setVisibility(View.VISIBLE);
		ArrayList<String> idList = new ArrayList<String>();
		final ArrayList<String> selectList = new ArrayList<String>();
		Iterator<Integer> iterator = selected.iterator();
		while (iterator.hasNext()) {
			// Each position is sent as its index string, so ids are list positions; the names are
			// gathered in the same iteration order for the result.
			int position = Integer.valueOf(iterator.next().toString());
			idList.add(String.valueOf(position));
			selectList.add(hobbyList.get(position));
		}
		String[] hobbyId = idList.toArray(new String[idList.size()]);
		// The endpoint depends on the account's role.
		String url = AccountManager.getInstance().isUserRole()?ApiUrls.apiUrl("updateuser"):ApiUrls.userUrl("updateinfo");
		new UpdateUserRequest(url,
				"hobby", hobbyId, new SecureRequest.ResponseListener<JSONObject>() {
					@Override
					public void onSuccess(JSONObject response) {
						progressBar.setVisibility(View.GONE);
						Intent intent = new Intent();
						intent.putStringArrayListExtra("selectlist", selectList);
						setResult(RESULT_OK, intent);
						ToastUtils.showToast(R.string.str_upload_success);
						finish();
					}
					@Override
					public void onError(ErrorCollector error) {
						progressBar.setVisibility(View.GONE);
						ToastUtils.showToast(error.getMessage());
					}
				}).put();
	}

	/**
	 * 设置兴趣标签
	 * 
	 * @param tags
	 */
	private void setupTags(List<String> tags) {
		tagAdapter = new TagAdapter<String>(
				tags) {
			@Override
			public View getView(FlowLayout parent, int position,
					String t) {
				TextView tv = (TextView) LayoutInflater.from(context)
						.inflate(R.layout.interest_tag_tv_select, tagLayout, false);
				tv.setText(t);
				return tv;
			}
		};
		tagLayout.setAdapter(tagAdapter);
		// Preselection happens only for a non-empty extra; the matched set is kept in selected as
		// well as given to the adapter, so Save can submit it.
		if(getIntent().getStringArrayExtra("hobbys")!=null && getIntent().getStringArrayExtra("hobbys").length>0){
			selected = matchHobbies(tags,
					getIntent().getStringArrayExtra("hobbys"));
			tagAdapter.setSelectedList(selected);
		}
	}
}
