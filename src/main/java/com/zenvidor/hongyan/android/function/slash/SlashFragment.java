/*
 * Shows one full-screen splash image whose drawable id is handed in through setBackgroundRes
 * before the view is built. The id is written to the saved-instance state and read back in
 * onCreate, so a fragment recreated by the system keeps its image.
 */
package com.zenvidor.hongyan.android.function.slash;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvidor.hongyan.android.R;

public class SlashFragment extends Fragment {

    private ImageView backgroundView;
    private static final String KEY_BACKGROUND_RES = "background_res";

    private int backgroundRes;

    /**
     * Must be called before the view is created; onViewCreated reads the value to load the image.
     */
    public void setBackgroundRes(int res){
        backgroundRes = res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to the current field value when the key is missing from the saved state.
            backgroundRes = savedInstanceState.getInt(KEY_BACKGROUND_RES, backgroundRes);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_BACKGROUND_RES, backgroundRes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slash, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backgroundView = (ImageView) view.findViewById(R.id.iv_bg);
        // backgroundRes has to be a valid drawable id at this point, either set by the caller or
        // restored in onCreate.
        backgroundView.setImageDrawable(getContext().getResources().getDrawable(backgroundRes));
    }
}
