/*
 * Builds the bottom "more" menu of a voice room as a full-width popup that dims the owning
 * activity while open. configure reveals extra rows depending on which codes appear in the
 * permission list and stores the room id used for reporting. Report and quit act through
 * clickListener; the other wired buttons and the clear row also go to it, which only closes the
 * menu for them. dismiss always restores the activity's window alpha, so every way of closing
 * undoes the dimming set by showAtBottom.
 */
package com.zenvidor.hongyan.android.function.voicechat.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.detail.view.ReportActivity;

import java.util.List;

public class RoomMorePopupWindow extends PopupWindow {
    public TextView reportButton;//举报
    public TextView closePublicScreenButton;//关闭公屏
    public TextView settingAdminButton;//设置管理员
    public TextView quitRoomButton;//退出房间
    public TextView editRoomNameButton;
    public TextView cancelButton;
    public TextView clearButton;
    /**
     * Stored by configure and passed by reportRoom to ReportActivity.
     */
    private String reportTargetId;//举报的房间id
    private Activity activity;
    private LinearLayout clearLayout,publicScreenLayout;
    private QuitListener quitListener;
    private View contentView;

    public interface QuitListener {
        void onQuit();

    }
    /**
     * Without a listener, the quit button only closes the menu.
     */
    public void setQuitListener(QuitListener quitListener) {
        this.quitListener = quitListener;
    }

    public RoomMorePopupWindow(final Activity context) {
        super(context);
        activity = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater
                .inflate(R.layout.room_more_popupwindow_layout, null);
        reportButton = (TextView) contentView.findViewById(R.id.btn_report);
        editRoomNameButton = (TextView) contentView.findViewById(R.id.btn_edit_roomname);
        closePublicScreenButton = (TextView) contentView.findViewById(R.id.btn_close_public_screen);
        settingAdminButton = (TextView) contentView.findViewById(R.id.btn_setting_admin);
        quitRoomButton = (TextView) contentView.findViewById(R.id.btn_quit_room);
        clearButton = (TextView) contentView.findViewById(R.id.tv_clear);
        clearLayout= contentView.findViewById(R.id.ll_clear);
        publicScreenLayout = contentView.findViewById(R.id.ll_switch_public_screen);
        cancelButton = (TextView) contentView.findViewById(R.id.tv_mine_info_cancel_logo);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // clickListener is a field initializer, which runs before this constructor body, so it is
        // already set here.
        reportButton.setOnClickListener(clickListener);
        quitRoomButton.setOnClickListener(clickListener);
        settingAdminButton.setOnClickListener(clickListener);
        closePublicScreenButton.setOnClickListener(clickListener);
        editRoomNameButton.setOnClickListener(clickListener);
        clearLayout.setOnClickListener(clickListener);


        // 设置按钮监听
        // 设置弹出窗体的View
        this.setContentView(contentView);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.PopupAnimation);
        // 实例化一个ColorDrawable
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent_no_color));
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // Closes the menu on a tap above the panel: on ACTION_UP, a y above the top of pop_layout
        // counts as outside. For example, with the top at 300, a release at y 120 dismisses.
        // Returning true consumes every touch on the content view.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int h = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if(event.getAction() == MotionEvent.ACTION_UP){
                    if(y<h){
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

    @Override
    public void dismiss() {
        // Restores full opacity before closing, undoing the 0.4 alpha from showAtBottom.
        setWindowAlpha(1f);
        super.dismiss();
    }

    public void showAtBottom(View view) {
        showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Dims after showing; the alpha is set on the activity window, so everything behind the
        // popup fades.
        setWindowAlpha(0.4f);
    }

    /**
     * Each code in the list reveals one section; rows are only made visible here, so a second call
     * with fewer codes leaves earlier rows showing.
     */
    public void configure(List<Integer> managerList,int openMicro,String reportTargetId,int updateNameConsume) {
        this.reportTargetId = reportTargetId;
        //管理员权限
        if (managerList.contains(11)) {
            publicScreenLayout.setVisibility(View.VISIBLE);
            closePublicScreenButton.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.ll_report).setVisibility(View.GONE);
            // An openMicro of 0 shows the close label; any other value shows the open label.
            if(openMicro==0){
                closePublicScreenButton.setText(R.string.title_close_public_screen);
            }else {
                closePublicScreenButton.setText(R.string.title_open_public_screen);
            }
        }

        if (managerList.contains(1)) {
            contentView.findViewById(R.id.ll_setting_admin).setVisibility(View.VISIBLE);
        }

        if (managerList.contains(2)) {
            contentView.findViewById(R.id.ll_edit_roomname).setVisibility(View.VISIBLE);
        }

        if (managerList.contains(18)) {
            clearLayout.setVisibility(View.VISIBLE);

        }

    }

    public void setWindowAlpha(float alpha) {
        // Writes the activity window's own attributes; the value stays until setWindowAlpha is
        // called again.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    private void reportRoom(){
        ReportActivity.launch(activity, String.valueOf(reportTargetId));
    }

    /**
     * Only report and quit have actions here; every click it receives ends in dismiss.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_report:
                    reportRoom();
                    break;
                case R.id.btn_quit_room:
                    if(quitListener!=null) quitListener.onQuit();
                    break;
                default:
                    break;
            }

            // Runs after the action, so the quit listener is called while the menu is still
            // showing.
            dismiss();
        }
    };

}
