/*
 * Builds its screen in code: a VideoView centred in a FrameLayout, with a MediaController whose
 * next and previous buttons move through the list. The field position is the shared cursor: the
 * two buttons and the completion callback change it, and play() loads whatever it points at.
 * Playback stops at either end of the list and never wraps around.
 */
package com.valrinor.filemanager.viewer.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.base.BaseActivity;

import java.io.File;
import java.util.List;

/**
 * Plays the videos of the extra "data" (a List of FileInfo) from the extra "position" on, each
 * after the other, with the system media controls (play/pause, seek, next and previous in the
 * list).
 */
public class VideoPlayerActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    public List<FileInfo> data;
    public int position;
    public VideoView videoView;
    public MediaController mediaController;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are required, and the list must hold an item at the given position, since
        // play() reads it at once.
        data = (List<FileInfo>) getIntent().getExtras().getSerializable("data");
        // Defaults to the first video; no bounds check is made here, so callers must pass an index
        // inside data.
        position = getIntent().getExtras().getInt("position", 0);
        FrameLayout root = new FrameLayout(this);
        videoView = new VideoView(this);
        // Full width, height taken from the video, centred vertically in the root.
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        // The first listener is next and the second previous; each moves only when a neighbour
        // exists, so the ends are hard stops.
        mediaController.setPrevNextListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position < data.size() - 1) {
                    position++;
                    play();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position > 0) {
                    position--;
                    play();
                }
            }
        });
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        play();
    }

    private void play() {
        FileInfo fileInfo = data.get(position);
        setTitle(fileInfo.getName());
        // Setting a new URI makes the view open that file; start() then plays it once it is
        // prepared, from the beginning.
        videoView.setVideoURI(Uri.fromFile(new File(fileInfo.getPath())));
        videoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Auto-advance: with 3 videos, finishing index 2 leaves position at 2, and playback stops
        // there.
        if (position < data.size() - 1) {
            position++;
            play();
        }
    }

    /**
     * A video that can't be played is reported with a toast; the list stays open on it.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Toast.makeText(this, R.string.message_can_not_play_this_video, Toast.LENGTH_SHORT).show();
        // Returning true marks the error as handled, so the completion callback is not also called
        // and playback does not move on.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing keeps the place in the current video; resuming is left to the media controls.
        videoView.pause();
    }
}
