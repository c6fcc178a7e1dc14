/*
 * Full-screen, non-cancellable dialog fragment with two buttons: one opens YouthInputPwdActivity,
 * the other shows a nested AlertDialog. The nested dialog's content view is inflated once and
 * reused on later opens. That dialog closes from its own close button or when the fragment's view
 * is destroyed.
 */
package com.zenvidor.hongyan.android.function.youth;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import com.zenvidor.hongyan.android.binding.BaseDataBinding;
import com.zenvidor.hongyan.android.binding.YouthModelDialogBinding;
import com.zenvidor.hongyan.android.utils.WindowUtils;
import com.zenvidor.hongyan.android.view.FixedDialogFragment;

public class YouthModelDialog extends FixedDialogFragment implements View.OnClickListener {
    private YouthModelDialogBinding binding;
    private BaseDataBinding contentBinding;
    /**
     * The nested info dialog; onClick returns early while it is showing, so only one is open at a
     * time.
     */
    private AlertDialog dialog;
    @Override
    public void onClick(View view) {
        // One listener serves all buttons, and they are told apart by view identity.
        if (view == binding.pwdButton) {
            YouthInputPwdActivity.startInputPwd(getContext(),false);
        } else if (view == binding.infoButton) {
            if (dialog != null && dialog.isShowing()) { return; }
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setCancelable(false)
                    .setView(getContentView());
            dialog = builder.create();
            dialog.show();
        } else if (view == contentBinding.closeButton) {
            dismissDialog(dialog);
        }
    }

    /**
     * The nested dialog is dismissed before super so it does not outlive the fragment's view.
     */
    @Override
    public void onDestroyView() {
        dismissDialog(dialog);
        dialog = null;
        super.onDestroyView();
    }

    private void dismissDialog(AlertDialog dialog) {
        if (dialog != null ) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
    /**
     * The content binding is inflated once and gets the close listener then. The same root view is
     * returned on every call, so it must be detached from its earlier parent because a view can
     * have only one parent.
     */
    private View getContentView() {
        if (contentBinding == null) {
            contentBinding = BaseDataBinding.inflate(LayoutInflater.from(getContext()), null, false);
            contentBinding.closeButton.setOnClickListener(this);
        }
        // detach the cached view from its previous dialog before reusing it
        ViewParent parent = contentBinding.getRoot().getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(contentBinding.getRoot());
        }
        return contentBinding.getRoot();
    }

    /**
     * The window is configured before inflation: no animation, no dim, transparent background and
     * match-parent in both directions, so the dialog covers the screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        final Window window = dialog.getWindow();
        WindowUtils.setupWindow(window);
        window.setWindowAnimations(0);
        window.setDimAmount(0);

        // Inflated against the window content for layout params only, without attaching; the
        // framework attaches the returned root.
        binding = YouthModelDialogBinding.inflate(inflater, (ViewGroup) window
                .findViewById(android.R.id.content), false);

        binding.pwdButton.setOnClickListener(this);
        binding.infoButton.setOnClickListener(this);

        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return binding.getRoot();
    }
}
