/*
 * Lists quick-chat records in a RecyclerView, showing each record's nickname, close time and
 * avatar. Each bound row gets two click handlers: tapping the row opens the user's detail screen
 * by uid, and the live-chat button starts a video call to that uid through VoipCallHelper. The
 * adapter holds the list passed in rather than a copy, so getItemCount and binding read the
 * caller's list as it is at that moment.
 */
package com.zenvidor.hongyan.android.function.quickchat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.call.VoipCallHelper;
import com.zenvidor.hongyan.android.common.DebouncedClickListener;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.quickchat.bean.QuickChatRecordItem;
import com.zenvidor.hongyan.android.function.voip.ChatScene;
import com.zenvidor.hongyan.android.function.voip.bean.VoipBean;
import com.zenvidor.hongyan.android.utils.TextFormatUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;

import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RecordViewHolder> {

    private Context context;
    private final List<QuickChatRecordItem> records;

    public RecordAdapter(Context context, List<QuickChatRecordItem> list){
        this.context = context;
        records = list;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public void onBindViewHolder(RecordViewHolder holder, int position) {
        final QuickChatRecordItem record = records.get(position);
        // Points the holder at the record last bound to it, replacing the record from an earlier
        // position when the view is recycled.
        holder.record = record;
        holder.nicknameView.setText(record.getNickname());
        holder.closeTimeView.setText(record.getCloseTime());
        ImageLoader.getInstance().displayImage(record.getHeader(),holder.avatarView);

        // Both listeners are replaced on every bind, so a recycled row always acts on the record
        // captured here and not on one it showed before.
        holder.rootView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                GirlDetailActivity.start(context,record.getUid());
            }
        });
        holder.liveChatButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                String uid = record.getUid();
                // A null or empty uid leaves the button inert, and no call is started.
                if (!TextFormatUtils.isNullOrEmpty(uid)) {
                    VoipBean voipBean = new VoipBean();
                    voipBean.setTarget_uid(uid);
                    // The call request is marked as chat type 1, with the video-chat scene code as
                    // its source, before VoipCallHelper receives it.
                    voipBean.setChat_type(1);
                    voipBean.setSource(ChatScene.VIDEO_CHAT.getCode());
                    VoipCallHelper.startBeautyCall(context, voipBean, 36);
                }
            }
        });
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context; the stored context is used only by the two click
        // handlers.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_quick_chat_record, parent, false);
        return new RecordViewHolder(view);
    }

    public class RecordViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;


        public final ImageView avatarView;
        public QuickChatRecordItem record;
        public final TextView nicknameView;
        public final TextView closeTimeView;
        public final Button liveChatButton;

        public RecordViewHolder(View view) {
            super(view);
            rootView = view;
            avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            nicknameView = (TextView) view.findViewById(R.id.tv_name);
            closeTimeView = (TextView) view.findViewById(R.id.tv_time);
            liveChatButton = (Button) view.findViewById(R.id.btn_live_chat);

        }

        @Override
        public String toString() {
            // Appends the currently displayed nickname, in single quotes, to the default holder
            // string.
            return super.toString() + " '" + nicknameView.getText() + "'";
        }
    }
}
