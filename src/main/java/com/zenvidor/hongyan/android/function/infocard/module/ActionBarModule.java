/*
 * Adds follow and report buttons to an info card. On bind, each button gets a click handler that
 * reads the card's user id from the popup extras. The follow button posts an AttentionRequest and
 * the report button opens ReportActivity, and each closes the popup.
 */
package com.zenvidor.hongyan.android.function.infocard.module;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.detail.request.AttentionRequest;
import com.zenvidor.hongyan.android.function.detail.view.ReportActivity;
import com.zenvidor.hongyan.android.function.infocard.BaseCardPopup;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

/**
 * 卡片上的操作：关注、举报
 */
public class ActionBarModule extends CardModule {

    public ActionBarModule(BaseCardPopup popup) {
        super(popup);
    }

    @Override
    public int getViewType() {
        // Must differ from the other modules' types (avatar 1 through quick action 8), since the
        // card adapter creates views by this number.
        return 6;
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.module_card_action_bar, null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final Context context, int position) {
        // getIntExtra yields 0 when user_id is missing or not an Integer, so both actions would
        // then use the user id "0".
        final String userId = String.valueOf(getIntExtra("user_id"));
        holder.itemView.findViewById(R.id.tv_card_follow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AttentionRequest(new SecureRequest.ResponseListener<String>() {
                    @Override
                    public void onSuccess(String data) {
                        ToastUtils.showToast(R.string.attention_success);
                    }

                    @Override
                    public void onError(ErrorCollector error) {
                        ToastUtils.showResultMessage(error);
                    }
                }, userId).post();
                // The popup is dismissed right after posting, without waiting for the result; the
                // toast from the callback still appears after the card is gone.
                popup.dismiss();
            }
        });
        holder.itemView.findViewById(R.id.tv_card_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card is closed before ReportActivity opens, so it is not left showing behind
                // the report screen.
                popup.dismiss();
                ReportActivity.start(context, userId);
            }
        });
    }
}
