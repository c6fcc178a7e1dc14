/*
 * Shows the ranking of users who gave most to one beauty. start puts the beauty's uid in the
 * intent, onCreate builds the title bar and an empty list, and loadList asks HoneyTopRequest for
 * data.list. The users array is shared: the request callback swaps it and HoneyAdapter reads rows
 * straight from it. Subclasses change where the uid comes from by overriding getBeautyUid.
 */
package com.zenvidor.hongyan.android.function.honey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.function.detail.data.HoneyTopRequest;
import com.zenvidor.hongyan.android.utils.ImageLoader;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 美女的贡献榜（送礼最多的用户）
 */
public class HoneyActivity extends SystemBarTintActivity {

    private static final String EXTRA_BEAUTY_UID = "beauty_uid";

    private RecyclerView recyclerView;
    private View noDataLayout;
    /**
     * Starts as an empty array so the adapter reports zero rows before the first response. Each
     * load replaces it rather than appending to it.
     */
    private JSONArray users = new JSONArray();

    public static void start(Context context, String beautyUid) {
        Intent intent = new Intent(context, HoneyActivity.class);
        intent.putExtra(EXTRA_BEAUTY_UID, beautyUid);
        // A context that is not an Activity has no task to join, so Android needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The beauty whose list is shown.
     */
    protected String getBeautyUid() {
        // Returns null when the activity was started without the extra; HoneyListActivity
        // overrides this to read a GirlBean instead.
        return getIntent().getStringExtra(EXTRA_BEAUTY_UID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_honey);
        SimpleActionBar titleBar = (SimpleActionBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.title_honey_list);
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        noDataLayout = findViewById(R.id.ll_no_data);
        recyclerView = (RecyclerView) findViewById(R.id.rv_honey);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is set before the load starts, so the list exists with zero rows while the
        // request is in flight.
        recyclerView.setAdapter(new HoneyAdapter());
        loadList();
    }

    private void loadList() {
        new HoneyTopRequest(getBeautyUid(), new SecureRequest.ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // The response can arrive after the user has left the screen; skipping it keeps
                // the views of a finishing activity untouched.
                if (isFinishing()) {
                    return;
                }
                JSONArray list = data.optJSONArray("list");
                // A missing list counts as empty and shows the no-data layout. For example, data
                // {} gives users.length() 0 and makes noDataLayout VISIBLE.
                users = list != null ? list : new JSONArray();
                noDataLayout.setVisibility(users.length() == 0 ? View.VISIBLE : View.GONE);
                // The whole list is refreshed because the array was swapped in one step.
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onError(ErrorCollector error) {
                // On failure the rows shown before stay as they were, and only a toast reports the
                // error.
                ToastUtils.showToast(error.getMessage());
            }
        }).put();
    }

    private class HoneyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_honey_user, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            JSONObject user = users.optJSONObject(position);
            View view = holder.itemView;
            ((TextView) view.findViewById(R.id.tv_honey_rank)).setText(String.valueOf(position + 1));
            ImageLoader.loadImage(user.optString("header"), (ImageView) view.findViewById(R.id.iv_honey_avatar));
            ((TextView) view.findViewById(R.id.tv_honey_nickname)).setText(user.optString("nickname"));
            // Only a vip value of 1 shows the badge; a missing field reads as 0 and hides it.
            view.findViewById(R.id.iv_honey_vip).setVisibility(user.optInt("vip") == 1 ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return users.length();
        }
    }
}
