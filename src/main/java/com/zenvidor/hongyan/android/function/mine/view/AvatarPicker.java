package com.zenvidor.hongyan.android.function.mine.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.view.PhotoSourcePopup;

import java.io.File;

/**
 * The photo source panel (camera, result 10000, or gallery, result 10001) of the profile and
 * verification pages, with a title and, when a FinishListener is given, a delete entry that
 * removes the current picture through it.
 */
public class AvatarPicker extends PhotoSourcePopup {

    public interface FinishListener {
        void onFinish();
    }

    private final View titleView;
    private final View deleteView;
    private FinishListener finishListener;

    public AvatarPicker(Activity activity) {
        super(activity);
        titleView = getContentView().findViewById(R.id.tv_handlepic_tag);
        deleteView = getContentView().findViewById(R.id.tv_mine_info_delete_photo);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        });
    }

    /**
     * Shows the panel at the bottom of parent's window. A null title hides the title row. The
     * editing flag the pages pass for a picture already set does not change the panel.
     */
    public void show(View parent, String title, boolean editing, FinishListener listener) {
        finishListener = listener;
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        setTagText(title);
        deleteView.setVisibility(listener != null ? View.VISIBLE : View.GONE);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    // The other names pages use for show and for the camera's output file.
    public void showMenu(View parent, String title, boolean editing, FinishListener listener) {
        show(parent, title, editing, listener);
    }

    public void showPicker(View parent, String title, boolean editing, FinishListener listener) {
        show(parent, title, editing, listener);
    }

    public File getCameraFile() {
        return getPhotoFile();
    }

    public File getCaptureFile() {
        return getPhotoFile();
    }
}
