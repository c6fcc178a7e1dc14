/*
 * Lists who visited the current user's profile in a three-column grid. The list is reloaded from
 * the server each time the screen starts, and the request is cancelled when it stops. Results fill
 * visitedList, which the adapter, the span lookup and the click handler all read. A zero viewer
 * count clears the list and shows an empty-state view. A failure shows a retry layout that reloads
 * on tap. Layout and taps depend on VIP status: for non-VIP accounts one item after the entries
 * spans the whole row, and tapping any item opens a dialog that leads to the purchase screen
 * instead of a profile.
 */
package com.zenvidor.hongyan.android.function.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.detail.adapter.VisitedAdapter;
import com.zenvidor.hongyan.android.function.detail.bean.BeautyVisitedBean;
import com.zenvidor.hongyan.android.function.detail.request.BeautyVisitedRequest;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.ActionDialog;
import com.zenvidor.hongyan.android.view.SimpleActionBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BeautyVisitedListActivity extends SystemBarTintActivity {
	private View noNetworkLayout;
	private RecyclerView recyclerView;
	private VisitedAdapter adapter;
	private BeautyVisitedRequest visitedRequest;
	/**
	 * Given to the adapter at construction and afterwards only cleared and refilled in place,
	 * never reassigned.
	 */
	private List<BeautyVisitedBean> visitedList = new ArrayList<>();
	private ActionDialog vipDialog;
	/**
	 * Last viewer_count from the server, also handed to the adapter on each successful load.
	 */
	private int viewerCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beauty_visited_list);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		loadVisitedList();
	}

	private void initView() {
		SimpleActionBar titleBar = findViewById(R.id.title_bar);
		titleBar.setTitle(R.string.title_who_visit_me);
		titleBar.setBackgroundColor(Color.WHITE);
		titleBar.setTitleColor(getResources().getColor(R.color.who_saw_me));
		titleBar.setBackIcon(R.drawable.ic_black_back_arrow);
		noNetworkLayout = findViewById(R.id.ll_no_network_layout);
		recyclerView = findViewById(R.id.rvPeople);
		final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// The header and, for non-VIP users, the item after the visible entries span the full row
				if (position == 0) {
					return 3;
				} else {
					// Example for a non-VIP user: with 4 entries the full-width position is 5,
					// that is size + 1, and with 12 entries it is fixed at 10, the same as for
					// exactly 9 entries. For VIP users every item after the header is a single
					// cell.
					if (!AccountManager.getInstance().getAccountInfo().isVip() &&
							(visitedList.size() <= 9 && visitedList.size() + 1 == position || visitedList.size() > 9 && 10 == position)) {
						return 3;
					}
					return 1;
				}
			}
		});
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			// Records whether the latest scroll step moved down, so reaching the end by scrolling
			// up does not raise the toast.
			boolean scrolledDown = false;

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Checked once scrolling settles with the last item visible; only VIP users get
				// the no-more-data toast.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
					if (scrolledDown && AccountManager.getInstance().getAccountInfo().isVip()) {
						ToastUtils.showToast(R.string.little_master_no_data);
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (dy > 0) {
					scrolledDown = true;
				} else {
					scrolledDown = false;
				}
			}
		});
		adapter = new VisitedAdapter(this, visitedList);
		adapter.setOnItemClickListener(new VisitedAdapter.OnVisitedClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (!AccountManager.getInstance().getAccountInfo().isVip()) {
					// The scene value 38 is forwarded unchanged to PurchaseActivity.start if the
					// dialog is confirmed.
					showVipDialog(getString(R.string.little_master_view_failed), getString(R.string.open_vip_to_view_visited_people), 38);
				} else {
					// Ignores positions the list does not hold, such as items beyond the loaded
					// entries.
					if (visitedList.size() <= position) {
						return;
					}
					BeautyVisitedBean beautyVisitedBean = visitedList.get(position);
					GirlDetailActivity.start(BeautyVisitedListActivity.this, beautyVisitedBean.getBeauty_uid());
				}
			}
		});
		recyclerView.setAdapter(adapter);
	}

	private void loadVisitedList() {
		// A new request object is built on every load and replaces the previous one, and onStop
		// cancels whichever is current.
		visitedRequest = new BeautyVisitedRequest(new SecureRequest.ResponseListener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				noNetworkLayout.setVisibility(View.GONE);
				if (response != null) {
					// optInt yields 0 when viewer_count is missing, which leads to the empty-state
					// branch below.
					viewerCount = response.optInt("viewer_count");
					adapter.setViewerCount(viewerCount);
					if (viewerCount > 0) {
						// Gson parses the "list" array into beans, and the shared list is then
						// cleared and refilled in place so the adapter reads the new entries after
						// notifyDataSetChanged.
						List<BeautyVisitedBean> list = new Gson().fromJson(response.optJSONArray("list").toString(), new TypeToken<List<BeautyVisitedBean>>() {}.getType());
						visitedList.clear();
						visitedList.addAll(list);
						adapter.notifyDataSetChanged();
						findViewById(R.id.layout_nodata).setVisibility(View.GONE);
					} else {
						visitedList.clear();
						adapter.notifyDataSetChanged();
						View viewById = findViewById(R.id.layout_nodata);
						viewById.setVisibility(View.VISIBLE);
						((TextView) viewById.findViewById(R.id.tv_nodata_tag)).setText(BeautyVisitedListActivity.this.getString(R.string.title_no_beauty_visited));
						((ImageView) viewById.findViewById(R.id.iv_nodata_icon)).setImageResource(R.drawable.icon_nodata_new);
					}
				}
			}

			@Override
			public void onError(ErrorCollector error) {
				ToastUtils.showToast(error.getMessage());
				noNetworkLayout.setVisibility(View.VISIBLE);
				// The retry listener is set again on each failure; a tap starts a fresh load
				// through the same path.
				noNetworkLayout.findViewById(R.id.rl_no_network_refresh).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadVisitedList();
					}
				});
			}
		});
		visitedRequest.post();
	}

	@Override
	protected void onStop() {
		// Stops the request started in onStart; the next onStart sends a new one.
		visitedRequest.cancelAndRelease();
		super.onStop();
	}

	public static void start(Context context) {
		Intent starter = new Intent(context, BeautyVisitedListActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets this screen be started from a context that is not an
		// Activity.
		starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(starter);
	}

	/**
	 * The dialog is created on first use and then reused; later calls only update the title and
	 * content text before showing it.
	 */
	private void showVipDialog(String title, String content, final int scene) {
		if (vipDialog == null) {
			vipDialog = ActionDialog.create(this, new ActionDialog.ActionDialogListener() {
				@Override
				public void onCancelClick(ActionDialog actionDialog, View view) {

				}

				@Override
				public void onConfirmClick(ActionDialog actionDialog, View view) {
					PurchaseActivity.start(BeautyVisitedListActivity.this, 0, scene);
				}

				@Override
				public void onCloseClick(ActionDialog actionDialog, View view) {

				}
			});
			vipDialog.setDialogBackground(R.drawable.bg_open_vip_dialog);
			vipDialog.setHeadIcon(R.drawable.ic_open_vip_dialog_head);
		}
		vipDialog.setTitleText(title);
		vipDialog.setContentText(content);
		vipDialog.show();
	}
}
