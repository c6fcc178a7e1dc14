/*
 * Lets the applicant record the join video: the record button launches a camera app with the fixed
 * output file and a time limit, and onActivityResult, once recording succeeded and the file
 * exists, swaps the button for a VideoView that plays that file. The host can later call
 * hasRecordedVideo to check for the file, stopPlayback to halt the player and resetRecording to
 * show the button again. The views are found in onViewCreated, so the last two do nothing before
 * then.
 */
package com.zenvidor.hongyan.android.function.mine.joinhongyan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.utils.ToastUtils;

import java.io.File;

/**
 * Step three of joining: a short video of the applicant, recorded with the camera app into
 * VideoAuthConfig.recordFilePath and played back here.
 */
public class VideoAuthenticationFragment extends BaseFragment {
    /**
     * Request code that lets onActivityResult tell the camera's result apart from other results
     * reaching this fragment.
     */
    private static final int REQUEST_RECORD = 3001;

    private VideoView videoView;
    private View recordButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_auth, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        videoView = (VideoView) view.findViewById(R.id.video_view);
        recordButton = view.findViewById(R.id.record_btn);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecording();
            }
        });
    }

    private void startRecording() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(VideoAuthConfig.recordFilePath)));
        // EXTRA_DURATION_LIMIT is in seconds, so the camera app is asked to stop at 15 seconds.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);
        // Without a matching camera app, startActivityForResult would throw
        // ActivityNotFoundException; a toast is shown instead.
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            ToastUtils.showToast(R.string.str_no_camera_app);
            return;
        }
        startActivityForResult(intent, REQUEST_RECORD);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // hasRecordedVideo only checks that the file exists, so a file left by an earlier
        // recording also passes.
        if (requestCode == REQUEST_RECORD && resultCode == Activity.RESULT_OK && hasRecordedVideo()) {
            recordButton.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(VideoAuthConfig.recordFilePath);
            videoView.start();
        }
    }

    public boolean hasRecordedVideo() {
        return new File(VideoAuthConfig.recordFilePath).exists();
    }

    public void stopPlayback() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * Back to the state before recording: the player hidden and the record button shown.
     */
    public void resetRecording() {
        if (videoView != null) {
            videoView.setVisibility(View.GONE);
            recordButton.setVisibility(View.VISIBLE);
        }
    }
}
