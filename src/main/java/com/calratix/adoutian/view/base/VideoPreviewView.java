package com.calratix.adoutian.view.base;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.VideoView;

import com.calratix.adoutian.R;

/**
 * Full-screen popup that plays one video. A tap or back closes it and stops the playback.
 */
public class VideoPreviewView {

    private Activity activity;
    private PopupWindow popupWindow;
    private VideoView videoView;

    public VideoPreviewView(Activity activity) {
        this.activity = activity;
    }

    /**
     * path is a remote URL or a local file path; VideoView reads a path without a scheme as a
     * file. Playback starts once the video is prepared.
     */
    public void showPreviewVideo(String path) {
        View popView = LayoutInflater.from(activity).inflate(R.layout.video_pop, null);
        videoView = popView.findViewById(R.id.videoView);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
            }
        });
        videoView.setVideoPath(path);

        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        };
        popView.setOnClickListener(closeListener);
        videoView.setOnClickListener(closeListener);

        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A non-null background lets back close the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                videoView.stopPlayback();
            }
        });
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
