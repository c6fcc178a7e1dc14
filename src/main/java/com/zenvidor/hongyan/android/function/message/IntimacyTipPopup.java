/*
 * Popup window that shows a fixed intimacy tip above a target view and closes when its close
 * button is tapped or after ten seconds. show measures the anchor, shifts the popup upward by
 * twice the anchor's height, and starts an AutoDismissTimer that holds the popup only weakly. The
 * shown flag is only ever set to true, so each instance shows at most once.
 */
package com.zenvidor.hongyan.android.function.message;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;

import java.lang.ref.WeakReference;

/**
 * 亲密度小弹窗
 */
public class IntimacyTipPopup extends PopupWindow {

    private Context context;
    private ImageButton closeButton;
    private TextView tipText;
    private boolean shown = false;
    private static AutoDismissTimer countdownTimer;


    public IntimacyTipPopup(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_qin_mi_du, null);
        tipText = popupView.findViewById(R.id.tv_qin_mi_du_tips);
        closeButton = popupView.findViewById(R.id.ib_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Gives the popup a fully transparent background, so only the inflated layout is visible.
        this.setBackgroundDrawable(new ColorDrawable(0));
        setContentView(popupView);
    }

    /**
     * show当前popupWindow
     *
     * @param targetView 哪个控件需要popup
     */
    public void show(View targetView) {
        if (!shown) {
            targetView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int xoff = 0;
            // Example: an anchor measured at 40 px gives yoff -80. The popup's top edge then lands
            // 80 px above the anchor's bottom edge, that is 40 px above its top.
            int yoff = -(targetView.getMeasuredHeight() * 2);
            tipText.setText(context.getString(R.string.qin_mi_du_meet_friend));
            showAsDropDown(targetView, xoff, yoff);
            shown = true;
            countdownTimer = new AutoDismissTimer(this);
            countdownTimer.start();
        }
    }

    public void hide(View targetView) {

    }

    private static class AutoDismissTimer extends CountDownTimer {
        private WeakReference<IntimacyTipPopup> popupRef;

        public AutoDismissTimer(IntimacyTipPopup popup) {
            // Runs for 10 000 ms in total, with a tick every 1 000 ms.
            super(10 * 1000, 1000);
            // A weak reference, so a pending timer does not keep the popup alive.
            popupRef = new WeakReference(popup);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            IntimacyTipPopup tipPopup = popupRef.get();
            // Stops ticking early once the popup has been collected or closed, for example by the
            // close button.
            if (tipPopup == null || !tipPopup.isShowing()) {
                cancel();
            }
        }

        @Override
        public void onFinish() {
            IntimacyTipPopup tipPopup = popupRef.get();
            if (tipPopup != null && tipPopup.isShowing()) {
                try {
                    tipPopup.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
