/*
 * Searches by keyword and lists the results held in a JSONArray. The search button trims the
 * input, shows a toast for an empty keyword, and otherwise posts a SearchRequest to
 * getSearchUrl(). On success the returned array replaces results, the empty view shows only for
 * zero rows, and the adapter redraws. Each row shows header, nickname and uid from its JSON
 * object, and a tap passes the uid to openResult(). Subclasses override those two hooks to search
 * another kind of account.
 */
package com.zenvidor.hongyan.android.function.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.utils.ImageLoader;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索美女（按 ID 或昵称），点结果打开美女详情
 */
public class SearchActivity extends SystemBarTintActivity {

    private EditText keywordEdit;
    private View emptyView;
    private RecyclerView resultList;
    /**
     * Starts as an empty array, so the list shows no rows before the first search; each successful
     * search replaces it whole.
     */
    private JSONArray results = new JSONArray();

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SearchActivity.class));
    }

    /**
     * Read on every search, so an override takes effect without other changes.
     */
    protected String getSearchUrl() {
        return ApiUrls.apiUrl("search_beauty");
    }

    /**
     * Called with the tapped row's uid; SearchUserActivity opens a user page here instead.
     */
    protected void openResult(Context context, String uid) {
        GirlDetailActivity.start(context, uid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        SimpleActionBar titleBar = (SimpleActionBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.title_search);
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        keywordEdit = (EditText) findViewById(R.id.et_search);
        emptyView = findViewById(R.id.tv_search_empty);
        resultList = (RecyclerView) findViewById(R.id.rv_search);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.setAdapter(new ResultAdapter());
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    private void search() {
        // Trimming means input made only of spaces counts as empty.
        String keyword = keywordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.showToast(R.string.msg_input_search_keyword);
            return;
        }
        // Each tap builds a new request carrying the current keyword and the URL from
        // getSearchUrl().
        new SearchRequest(getSearchUrl(), keyword, new SecureRequest.ResponseListener<JSONArray>() {
            @Override
            public void onSuccess(JSONArray list) {
                // The activity is closing, so the result is dropped and no views are updated.
                if (isFinishing()) {
                    return;
                }
                results = list;
                // Hides an empty view left from an earlier search once rows come back.
                emptyView.setVisibility(list.length() == 0 ? View.VISIBLE : View.GONE);
                resultList.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onError(ErrorCollector error) {
                // The error message is shown and the earlier results stay on screen.
                ToastUtils.showResultMessage(error);
            }
        }).post();
    }

    private class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is made; views
            // are looked up by id on each bind.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // position is always below results.length(), so this is the row's object; a non-object
            // entry would give null.
            final JSONObject item = results.optJSONObject(position);
            View view = holder.itemView;
            ImageLoader.loadImage(item.optString("header"), (ImageView) view.findViewById(R.id.iv_search_header));
            ((TextView) view.findViewById(R.id.tv_search_nickname)).setText(item.optString("nickname"));
            ((TextView) view.findViewById(R.id.tv_search_uid)).setText(getString(R.string.str_id, item.optString("uid")));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The uid comes from the item captured at bind time, and the subclass decides
                    // which screen opens.
                    openResult(SearchActivity.this, item.optString("uid"));
                }
            });
        }

        @Override
        public int getItemCount() {
            return results.length();
        }
    }
}
