/*
 * Shows the family score ranking for one room. onViewCreated reads the room id from the host
 * activity's "roomId" intent extra and sets up a vertical list with spacing below each row. It
 * then sends a FamilyScoreRequest with this fragment as listener. A successful result goes to the
 * adapter and an error is shown as a toast. The request is cancelled and released when the view is
 * destroyed.
 */
package com.zenvidor.hongyan.android.function.contributionrank.family;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.List;

public class FamilyScoreFragment extends Fragment implements SecureRequest.ResponseListener<List<FamilyScore>> {

    private String roomId;
    private RecyclerView recyclerView;
    private FamilyScoreAdapter adapter;

    /**
     * Kept so onDestroyView can cancel it; it stays null until onViewCreated runs, hence the null
     * check there.
     */
    private FamilyScoreRequest request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_family_score, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (request != null) {
            // The request holds this fragment as its listener, so it is cancelled along with the
            // views its callbacks update.
            request.cancelAndRelease();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If the extra is missing, roomId stays null and the request then sends no parameters at
        // all.
        roomId = getActivity().getIntent().getStringExtra("roomId");

        recyclerView = view.findViewById(R.id.recycler_score);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter must exist before the request is sent, because onSuccess calls straight into
        // it.
        adapter = new FamilyScoreAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(getContext()));

        request = new FamilyScoreRequest(this);
        request.setRoomId(roomId);
        request.put();
    }

    @Override
    public void onError(ErrorCollector error) {
        ToastUtils.showToast(error.getMessage());
    }

    @Override
    public void onSuccess(List<FamilyScore> response) {
        adapter.updateScores(response);
    }

    /**
     * Adds the family_score_item_padding dimension below every row; the other sides keep the zero
     * offsets the base class sets.
     */
    private class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public ItemSpacingDecoration(Context context) {
            spacing = context.getResources().getDimensionPixelOffset(R.dimen.family_score_item_padding);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = spacing;
        }
    }
}
