// Stand-in for the KSYun live stream player view (a video renderer, not rebuilt): it keeps the
// settings and the source it is given and shows nothing.
package com.ksyun.media.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import java.io.IOException;

public class KSYTextureView extends TextureView {

    private String dataSource;
    private boolean looping;

    public KSYTextureView(Context context) {
        super(context);
    }

    public KSYTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KSYTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBufferTimeMax(float seconds) {
    }

    public void setTimeout(int prepareTimeout, int readTimeout) {
    }

    public void setDataSource(String path) throws IOException {
        dataSource = path;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setVideoScalingMode(int mode) {
    }

    public void prepareAsync() {
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void release() {
        dataSource = null;
    }
}
