/*
 * Shows the introductory first step of the join flow; tapping its next button asks the host
 * activity to open the fill-information step.
 */
package com.zenvidor.hongyan.android.function.mine.joinhongyan;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;

public class JoinGuideFragment extends BaseFragment {
    private JoinStepListener stepListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is kept only if the activity implements JoinStepListener. Otherwise it
        // stays null and the next button does nothing.
        if (activity instanceof JoinStepListener) {
            stepListener = (JoinStepListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_join_guide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.next_step_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stepListener != null) {
                    stepListener.onFillInfoRequested();
                }
            }
        });
    }
}
