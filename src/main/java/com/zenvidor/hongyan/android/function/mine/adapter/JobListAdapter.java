/*
 * Supplies job names to a grid as TextView cells and marks one of them as selected. The mark
 * follows the draft type cached in CacheManager whenever it is zero or more, taken as the position
 * of the tapped cell. Otherwise it falls back to the job passed to setSelectedJob. Neither setJobs
 * nor setSelectedJob calls notifyDataSetChanged.
 */
package com.zenvidor.hongyan.android.function.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvidor.hongyan.android.cache.CacheManager;
import com.zenvidor.hongyan.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of job names. The cell marked is the one tapped on the page (the cached draft type), or,
 * before any tap, the user's current job.
 */
public class JobListAdapter extends BaseAdapter {
    private final Context context;
    private List<String> jobs = new ArrayList<>();
    private String selectedJob;

    public JobListAdapter(Context context) {
        this.context = context;
    }

    public void setJobs(List<String> jobs) {
        // Null becomes an empty list, so getCount returns 0 instead of failing.
        this.jobs = jobs != null ? jobs : new ArrayList<String>();
    }

    public void setSelectedJob(String job) {
        this.selectedJob = job;
    }

    @Override
    public int getCount() {
        return jobs.size();
    }

    @Override
    public Object getItem(int position) {
        return jobs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the root of layout_job_item to be a TextView. A cell handed back by
        // the grid is reused rather than inflated again.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_job_item, parent, false);
        }
        String job = jobs.get(position);
        view.setText(job);
        // The cache is read on every getView, so the mark always reflects the latest stored tap.
        int tapped = CacheManager.getInstance(context).getDraftType();
        // With draft type 2 only position 2 is marked. With a negative draft type and selectedJob
        // "Teacher", the cell reading Teacher is marked. A null selectedJob then marks nothing.
        view.setSelected(tapped >= 0 ? tapped == position : job.equals(selectedJob));
        return view;
    }
}
