/*
 * Shows the user's trade history as a paged list, optionally filtered to one month. loadTrades
 * sends a TradeHistoryRequest for the current page and advances page. onSuccess appends the
 * returned list to the shared TradeRecordCache singleton, which TradeRecordAdapter reads directly,
 * and records last_page so the scroll listener knows when to stop. The month picker built by
 * createDatePicker keeps selectedYear and selectedMonth current, and its OK button empties the
 * cache and restarts at page 1 with a year-month string. onError resets to page 1 unfiltered and
 * shows a refresh view that reloads from there.
 */
package com.zenvidor.hongyan.android.function.mine.mywallet.tradequery;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.mine.bean.TradeRecordBean;
import com.zenvidor.hongyan.android.function.mine.request.TradeHistoryRequest;
import com.zenvidor.hongyan.android.function.mine.view.wheelview.WheelScrollListener;
import com.zenvidor.hongyan.android.function.mine.view.wheelview.WheelView;
import com.zenvidor.hongyan.android.function.mine.view.wheelview.adapter.NumericWheelAdapter;
import com.zenvidor.hongyan.android.utils.StringUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * @description    交易查询
 */
public class TradeQueryActivity extends SystemBarTintActivity implements View.OnClickListener, SecureRequest.ResponseListener<JSONObject> {

    private Context context;
    private LayoutInflater inflater = null;
    View datePickerView = null;
    private SimpleActionBar actionBar;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TradeRecordAdapter adapter;
    /**
     * Next page to request, counted from 1; loadTrades increments it right after sending, so it
     * stays one ahead of the last requested page.
     */
    private int page = 1;
    /**
     * Number of records asked for per page.
     */
    private int pageSize = 18;
    /**
     * True from sending a request until onSuccess; it starts true so the scroll listener cannot
     * fire before the first load returns.
     */
    private boolean isLoading = true;
    private View noNetworkLayout;
    private RelativeLayout noNetworkRefresh;
    private ProgressBar progressBar;
    /**
     * Copied from the response's last_page; scroll loading stops once page exceeds it.
     */
    private int totalPages;
    LinearLayout container;
    TextView okButton;
    RelativeLayout datePickerLayout;
    private WheelView yearWheel, monthWheel;
    /**
     * Set by the OK button and cleared by onError; tells the scroll listener whether later pages
     * need the month filter.
     */
    private boolean dateFilterEnabled = false;
    /**
     * Year and month last settled on the wheels, with the month counted from 1.
     */
    int selectedYear, selectedMonth;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // load the next page once the last item is reached while scrolling down
            if (layoutManager.findLastVisibleItemPosition() + 1 == adapter.getItemCount()
                    && (dy > 0)
                    && (page <= totalPages)
                    && !isLoading) {
                // The filter string is rebuilt so later pages use the same month as the first. For
                // example, with last_page 3, page is 2 after the first load, so pages 2 and 3 load
                // on scroll and page then becomes 4, ending further loads.
                if (dateFilterEnabled) {
                    loadTrades(Integer.toString(selectedYear) + Integer.toString(selectedMonth));
                } else {
                    loadTrades(null);
                }
            }
        }
    };

    /**
     * Builds a fresh year/month wheel view preset to the current month and resets the selection to
     * it, so each opening of the picker starts from now.
     */
    private View createDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        datePickerView = inflater.inflate(R.layout.wheel_date_picker, null);
        yearWheel = (WheelView)datePickerView.findViewById(R.id.year);
        // The year wheel spans 2005 to the current year, so an item's index is year - 2005.
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(this, 2005, year);
        numericWheelAdapter1.setLabel(getString(R.string.str_year));
        yearWheel.setViewAdapter(numericWheelAdapter1);
        yearWheel.setCyclic(true);
        yearWheel.addScrollingListener(wheelListener);
        monthWheel = (WheelView)datePickerView.findViewById(R.id.month);
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(this, 1, 12, "%02d");
        numericWheelAdapter2.setLabel(getString(R.string.str_monthy));
        monthWheel.setViewAdapter(numericWheelAdapter2);
        monthWheel.setCyclic(true);
        monthWheel.addScrollingListener(wheelListener);
        yearWheel.setVisibleItems(7);
        monthWheel.setVisibleItems(7);
        // Calendar.MONTH counts from 0 like the wheel index, so it is used directly here and plus
        // one for selectedMonth; e.g. March is index 2 and selectedMonth 3.
        yearWheel.setCurrentItem(year - 2005);
        monthWheel.setCurrentItem(month);
        selectedYear = year;
        selectedMonth = month + 1;
        return datePickerView;
    }

    WheelScrollListener wheelListener = new WheelScrollListener() {
        @Override
        public void onScrollingFinished(WheelView wheel) {
            // Selection updates only after scrolling stops, and the offsets reverse the mapping
            // from createDatePicker; e.g. year index 0 gives 2005 and month index 0 gives 1.
            int year = yearWheel.getCurrentItem() + 2005;
            int month = monthWheel.getCurrentItem() + 1;
            selectedYear = year;
            selectedMonth = month;
        }

        @Override
        public void onScrollingStarted(WheelView wheel) {
        }
    };

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back_icon: finish();
                break;
            case R.id.menu_monthlybill:
                datePickerLayout.setVisibility(View.VISIBLE);
                // A new picker is inflated on every open; each close path empties container so the
                // next open starts with one picker.
                container.addView(createDatePicker());
                break;
            // Tapping the picker's surrounding layout dismisses it without applying the selection.
            case R.id.layout_data_picker: datePickerLayout.setVisibility(View.GONE);
                container.removeAllViews();
                break;
            case R.id.tv_ok:
                // Applying a month starts a new list: page 1, an emptied cache, and a request date
                // made by joining the year and the unpadded month. For example, month 3 gives a
                // trailing "3" and month 11 a trailing "11".
                dateFilterEnabled = true;
                page = 1;
                datePickerLayout.setVisibility(View.GONE);
                container.removeAllViews();
                if (TradeRecordCache.getInstance().getRecords().size()>0)
                    TradeRecordCache.getInstance().getRecords().clear();
                loadTrades(Integer.toString(selectedYear) + Integer.toString(selectedMonth));
                break;
            default:break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_query);
        initViews();
        // clear drops the singleton itself, so records from a previous visit are gone; getInstance
        // never returns null, so this check always passes.
        if (TradeRecordCache.getInstance() != null) {
            TradeRecordCache.getInstance().clear();
        }
        // The first load is unfiltered.
        loadTrades(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the picker is showing only closes it; returning without calling super keeps
        // the default back handling from finishing the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && datePickerLayout.getVisibility() == View.VISIBLE) {
            datePickerLayout.setVisibility(View.GONE);
            container.removeAllViews();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void initViews() {
        context = this;
        actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle(R.string.title_transactionquery);
        actionBar.addMenuItem(getString(R.string.title_monthlybill), R.id.menu_monthlybill);
        actionBar.setOnMenuItemClickListener(this);
        actionBar.setOnBackClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        // The listener reads layoutManager and adapter, which are both assigned below before any
        // scroll can happen.
        recyclerView.setOnScrollListener(scrollListener);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        container = (LinearLayout) findViewById(R.id.ll);
        okButton = (TextView) findViewById(R.id.tv_ok);
        okButton.setBackgroundColor(0xefe9e9e9);
        datePickerLayout = (RelativeLayout) findViewById(R.id.layout_data_picker);
        datePickerLayout.setOnClickListener(this);
        okButton.setOnClickListener(this);
        adapter = new TradeRecordAdapter();
        recyclerView.setAdapter(adapter);
        noNetworkLayout = findViewById(R.id.ll_no_network_layout);
        noNetworkRefresh = (RelativeLayout) findViewById(R.id.rl_no_network_refresh);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        // Retry after an error: onError has already reset page and the filter, so this reloads
        // page 1 of the unfiltered list.
        noNetworkRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                noNetworkLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadTrades(null);
            }
        });
    }

    private void loadTrades(String requestDate) {
        progressBar.setVisibility(View.VISIBLE);
        isLoading = true;
        // A null requestDate means no month filter.
        TradeHistoryRequest request = new TradeHistoryRequest(ApiUrls.apiUrl("usertradehistory"), this, page, pageSize, requestDate);
        request.execute();
        // page advances when the request is sent, not when it succeeds; after a failure onError
        // puts it back to 1.
        page++;
    }

    @Override
    public void onSuccess(JSONObject response) {
        progressBar.setVisibility(View.GONE);
        isLoading = false;
        // Reads page.last_page as the page count; 0 or a missing value is treated as no data and
        // hides the list.
        JSONObject pageobj = response.optJSONObject("page");
        totalPages = pageobj.optInt("last_page");
        if (totalPages <= 0) {
            recyclerView.setVisibility(View.GONE);
            this.findViewById(R.id.tv_nodata).setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            this.findViewById(R.id.tv_nodata).setVisibility(View.GONE);
            // Each page's list is parsed with Gson and appended, so the cache holds every page
            // loaded so far in order; addRecords ignores a null list.
            List<TradeRecordBean> tradeRecords = new Gson().fromJson(StringUtils.toStringOrEmpty(pageobj.optString("list")),
                    new TypeToken<List<TradeRecordBean>>() {}.getType());
            TradeRecordCache.getInstance().addRecords(tradeRecords);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(ErrorCollector error) {
        progressBar.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);
        // After a failure the next load starts again from the first page, unfiltered, with an
        // empty list.
        page = 1;
        dateFilterEnabled = false;
        TradeRecordCache.getInstance().getRecords().clear();
        adapter.notifyDataSetChanged();
    }
}
