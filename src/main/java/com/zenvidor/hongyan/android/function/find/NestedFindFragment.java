/*
 * Hosts the ranking list as a child fragment. onCreateView inflates a layout that holds
 * fl_find_container, and onViewCreated fills that container with a StarBeautyFragment through the
 * child fragment manager.
 */
package com.zenvidor.hongyan.android.function.find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.function.recommend.StarBeautyFragment;

/**
 * 推荐页的"排行"页签：内嵌星妹妹榜单
 */
public class NestedFindFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nested_find, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a configuration change, the child fragment manager restores the fragment it
        // already held. A new one is added only when the container is empty, so a fresh instance
        // is not placed over the restored one.
        if (getChildFragmentManager().findFragmentById(R.id.fl_find_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fl_find_container, new StarBeautyFragment())
                    .commit();
        }
    }
}
