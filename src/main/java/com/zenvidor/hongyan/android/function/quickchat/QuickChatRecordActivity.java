/*
 * Shows the user's match records. Each onStart posts one reused RecordRequest, and its callback
 * refills the shared items list that the adapter draws from, then sets the tips text and the
 * empty-state view.
 */
package com.zenvidor.hongyan.android.function.quickchat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.quickchat.adapter.RecordAdapter;
import com.zenvidor.hongyan.android.function.quickchat.bean.QuickChatRecordBean;
import com.zenvidor.hongyan.android.function.quickchat.bean.QuickChatRecordItem;
import com.zenvidor.hongyan.android.function.quickchat.request.RecordRequest;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 匹配记录列表页面
 */
public class QuickChatRecordActivity extends AppCompatActivity {
	/**
	 * The adapter is given this same list, so the callbacks change it in place and call
	 * notifyDataSetChanged rather than handing over a new list.
	 */
	private List<QuickChatRecordItem> items = new ArrayList<>();
	private RecordAdapter recordAdapter;
	private RecordRequest recordLoader;
	private LoadMoreRecyclerView recordList;
	private TextView tipsView, noDataView;
	private SecureRequest.ResultListener<QuickChatRecordBean> loadCallback = new SecureRequest.ResultListener<QuickChatRecordBean>() {
		@Override
		public void onResult(QuickChatRecordBean data, int resultCode) {
			// Each result replaces the whole list, so reloading on every onStart does not
			// duplicate rows; a null list from the server leaves it empty and shows the no-data
			// view.
			items.clear();
			List<QuickChatRecordItem> list = data.getList();
			tipsView.setText(data.getTipsText());
			if (list != null) {
				items.addAll(list);
			}

			recordAdapter.notifyDataSetChanged();
			noDataView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onError(ErrorCollector error, int resultCode) {
			// A failed load clears the old rows too, so stale records are not shown beside the
			// error toast.
			items.clear();
			recordAdapter.notifyDataSetChanged();
			noDataView.setVisibility(View.VISIBLE);
			ToastUtils.showToast(R.string.str_no_newworking_tips);
		}
	};

	private void initView() {
		findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		recordList = findViewById(R.id.recylerView);
		tipsView = findViewById(R.id.tv_tips);
		noDataView = findViewById(R.id.tvNoData);
		// 设置adapter
		recordAdapter = new RecordAdapter(this, items);
		recordList.setAdapter(recordAdapter);
	}

	private void loadRecords() {
		if (recordLoader == null) {
			// Built once with the shared callback and posted again on each load.
			recordLoader = new RecordRequest(loadCallback);
		}
		recordLoader.post();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_chat_record);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loading here refreshes the list each time the page returns to the foreground, not only
		// when it is created.
		loadRecords();
	}

	public static void start(Context context) {
		context.startActivity(new Intent(context, QuickChatRecordActivity.class));
	}
}
