/*
 * Lets the user pick a job from a grid filled with a job list fetched from the server, and save
 * the choice. onCreate reads the current job from the intent, builds the action bar and grid in
 * initViews, then requests the list in loadJobs. Tapping a cell stores its position in
 * selectedIndex and enables the save item. Saving sends selectedIndex + 1 to an endpoint chosen by
 * account role, and on success returns the chosen job name as the activity result under "job".
 */
package com.zenvidor.hongyan.android.function.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.cache.CacheManager;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.mine.adapter.JobListAdapter;
import com.zenvidor.hongyan.android.function.mine.request.ConfigRequest;
import com.zenvidor.hongyan.android.function.mine.request.UpdateUserRequest;
import com.zenvidor.hongyan.android.utils.TextViewUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import java.util.List;

import org.json.JSONObject;

public class JobSelectActivity extends SystemBarTintActivity {

    private SimpleActionBar actionBar;
    private TextView saveMenuItem;
    private List<String> jobs;
    private GridView gridView;
    private JobListAdapter adapter;
    /**
     * Job passed in under "user_job"; when present it is handed to the adapter as the already
     * selected job.
     */
    private String currentJob = null;
    /**
     * Stays -1 until a cell is tapped. The save item is disabled until then, so saveJob only runs
     * with an index of 0 or more.
     */
    private int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobselect);

        currentJob = getIntent().getStringExtra("user_job");
        // initViews must run before loadJobs, because the success callback uses the adapter and
        // grid created there.
        initViews();
        loadJobs();
    }

    private void loadJobs() {
        ConfigRequest request = new ConfigRequest(ApiUrls.apiUrl("cfg/jobs"), "user",
                new SecureRequest.ResponseListener<List<String>>() {
                    @Override
                    public void onSuccess(List<String> object) {
                        jobs = object;
                        // The first entry of the received list is dropped, so grid position p is
                        // entry p + 1 of the list as received. saveJob sends selectedIndex + 1:
                        // tapping position 2 sends "3".
                        jobs.remove(0);
                        adapter.setJobs(jobs);
                        // The adapter is attached only here, so the grid stays empty until the
                        // list arrives and stays empty on error.
                        gridView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(ErrorCollector error) {
                        ToastUtils.showToast(error.getMessage());
                    }
                });
        request.execute();
    }

    private void initViews() {
        actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle(R.string.title_jobselect);
        // The save item starts with the disabled colour and is not clickable until a job is
        // tapped.
        actionBar.addMenuItem(getString(R.string.finish), R.id.menu_save, R.color.menu_item_black_unable_color);
        saveMenuItem = (TextView) findViewById(R.id.menu_save);
        saveMenuItem.setEnabled(false);
        actionBar.addMenuItem(getString(R.string.cancel), R.id.menu_cancel);
        actionBar.setOnMenuItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.menu_cancel:
                        finish();
                        break;
                    case R.id.menu_save:
                        saveJob();
                        break;
                }
            }
        });

        adapter = new JobListAdapter(this);
        if (currentJob != null) {
            adapter.setSelectedJob(currentJob);
        }

        gridView = (GridView) findViewById(R.id.job_gridview);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position,
                                    long id) {
                // The first tap enables the save item and switches it to the normal text colour.
                TextViewUtils.setTextColorAndEnabled(JobSelectActivity.this.getBaseContext(), saveMenuItem,
                        R.color.primary_text_color_new,
                        true);
                // The tapped position is written to the shared cache as the draft type; onDestroy
                // resets it to -1.
                CacheManager.getInstance(view.getContext()).setDraftType(position);
                selectedIndex = position;
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void saveJob() {
        String url;
        // The account role decides the endpoint: the API "updateuser" path for user-role accounts,
        // otherwise the user "updateinfo" path.
        if (AccountManager.getInstance().isUserRole()) {
            url = ApiUrls.apiUrl("updateuser");
        } else {
            url = ApiUrls.userUrl("updateinfo");
        }
        UpdateUserRequest request = new UpdateUserRequest(url, "job",
                String.valueOf(selectedIndex + 1),
                new SecureRequest.ResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        Intent intent = new Intent();
                        // Reads from the trimmed list that the grid shows, so the returned name
                        // matches the tapped cell.
                        intent.putExtra("job", jobs.get(selectedIndex));
                        setResult(Activity.RESULT_OK, intent);
                        ToastUtils.showToast(R.string.str_setting_success);
                        finish();

                    }

                    @Override
                    public void onError(ErrorCollector error) {
                        ToastUtils.showToast(error.getMessage());
                    }
                });
        request.submit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the draft type set on tap, so the value does not outlive this screen.
        CacheManager.getInstance(this).setDraftType(-1);
    }
}
