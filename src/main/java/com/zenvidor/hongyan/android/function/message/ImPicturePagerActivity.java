/*
 * Full-screen viewer for the picture carried by an image message passed as the "message"
 * parcelable extra. It closes on a tap, or at once when the extra is missing or is not an image
 * message.
 */
package com.zenvidor.hongyan.android.function.message;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.ImageUtils;

import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

/**
 * Shows the picture of an image message (extra "message") full screen; a tap closes it. The
 * thumbnail is shown when the message has no remote picture.
 */
public class ImPicturePagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_picture);
        ImageView pictureView = (ImageView) findViewById(R.id.iv_picture);
        // The tap listener is set before validation, so the viewer closes on a tap even when no
        // picture is shown.
        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Message message = getIntent().getParcelableExtra("message");
        if (message == null || !(message.getContent() instanceof ImageMessage)) {
            finish();
            return;
        }
        ImageMessage image = (ImageMessage) message.getContent();
        // The remote picture is preferred and the thumbnail is the fallback. A message with
        // neither stays open with an empty view until tapped.
        Uri uri = image.getRemoteUri() != null ? image.getRemoteUri() : image.getThumUri();
        if (uri != null) {
            ImageUtils.displayImage(uri.toString(), pictureView);
        }
    }
}
