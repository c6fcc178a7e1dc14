/*
 * Centered, non-cancellable tip dialog fragment. Confirm notifies the optional listener and then
 * dismisses. The guide button opens YouthGuideActivity and leaves the tip open. setListener must
 * be called before confirm is pressed for the callback to run.
 */
package com.zenvidor.hongyan.android.function.youth;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zenvidor.hongyan.android.binding.YouthTipDialogBinding;
import com.zenvidor.hongyan.android.view.FixedDialogFragment;

public class YouthTipDialog extends FixedDialogFragment implements View.OnClickListener {
    private YouthTipDialogBinding binding;
    private OnTipConfirmListener listener;

    @Override
    public void onClick(View view) {
        // The listener runs before dismiss, so it sees the dialog still attached.
        if (view == binding.confirmButton) { //confirm
            if (listener != null) {
                listener.onConfirm();
            }
            dismiss();
        } else if (view == binding.guideButton) { //guide, jump to guide page.
            YouthGuideActivity.startGuide(getContext());
        }
    }

    /**
     * The window gets no animation, half dim, a transparent background and full width with
     * wrap-content height, centered on screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Dialog dialog = getDialog();
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        final Window window = dialog.getWindow();
        window.setWindowAnimations(0);
        window.setDimAmount(0.5f);

        binding = YouthTipDialogBinding.inflate(inflater, (ViewGroup) window
                .findViewById(android.R.id.content), false);

        binding.confirmButton.setOnClickListener(this);
        binding.guideButton.setOnClickListener(this);

        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        return binding.getRoot();
    }

    public void setListener(OnTipConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for the confirm button only; the guide button does not trigger it.
     */
    public interface OnTipConfirmListener {
        void onConfirm();
    }
}
