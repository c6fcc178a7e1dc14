package com.zenvidor.hongyan.android.function.mine.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.mine.joinhongyan.VideoAuthConfig;

/**
 * Asked once an authentication video is recorded: submit it, record it again, or go on looking.
 */
public class ImageSelectDialog extends BaseDialog implements View.OnClickListener {

    public interface ImageSelectListener {
        /**
         * The file to upload was chosen.
         */
        void onPhotoSelected(String photo);

        /**
         * The recording is to be thrown away and made again.
         */
        void onRetakeVideo();
    }

    private ImageSelectListener listener;

    public ImageSelectDialog(Context context) {
        super(context);
    }

    public void setImageSelectListener(ImageSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_image_select);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        findViewById(R.id.tv_retake).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.tv_submit) {
            listener.onPhotoSelected(VideoAuthConfig.recordFilePath);
        } else if (v.getId() == R.id.tv_retake) {
            listener.onRetakeVideo();
        }
    }
}
