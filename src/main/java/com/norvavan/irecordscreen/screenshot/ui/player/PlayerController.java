/*
 * Drives a VideoPlayerFragment's MediaPlayer, play button and seek bar by reading and writing the
 * fragment's package-visible fields directly. setupPlayer wires the completion and seek-bar
 * listeners, starts playback and begins polling. From then on, a Runnable on a main-thread Handler
 * copies the player position into the seek bar every 100 ms. It reposts itself until a pause,
 * completion, drag or stop call removes it. The seek bar's max and progress are both in
 * milliseconds, so positions pass between bar and player unconverted.
 */
package com.norvavan.irecordscreen.screenshot.ui.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import com.norvavan.irecordscreen.screenshot.R;

public class PlayerController {
    private Handler handler;
    private VideoPlayerFragment fragment;

    public PlayerController(VideoPlayerFragment fragment) {
        this.fragment = fragment;
        // Uses the main looper because the polled Runnable changes views, which may only be
        // touched on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());


    }

    private void scheduleProgressUpdates() {
        handler.postDelayed(progressRunnable, 100);
    }

    private int progressValue = 0;

    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            fragment.mVideoSb.setProgress(fragment.mediaPlayer.getCurrentPosition());
            // Reposts itself, so a single post keeps polling alive until removeCallbacks clears
            // it.
            handler.postDelayed(this, 100);
        }
    };

    public void togglePlayPause() {
        if (!fragment.mediaPlayer.isPlaying()) {
            fragment.mediaPlayer.start();
            fragment.mPlayBt.setImageResource(R.drawable.pause);
            handler.post(progressRunnable);
        } else {
            fragment.mediaPlayer.pause();
            fragment.mPlayBt.setImageResource(R.drawable.play);
            handler.removeCallbacks(progressRunnable);
        }
    }


    /**
     * Resumes polling only while playing, as after a seek-bar drag.
     */
    public void startProgressUpdates() {
        // Clearing every queued copy first leaves at most one polling chain after this call.
        handler.removeCallbacks(progressRunnable);
        if (fragment.mediaPlayer != null && fragment.mediaPlayer.isPlaying())
            scheduleProgressUpdates();
    }

    public void stopProgressUpdates() {
        handler.removeCallbacks(progressRunnable);
    }


    public void setupPlayer() {

        fragment.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                fragment.mPlayBt.setImageResource(R.drawable.play);
                handler.removeCallbacks(progressRunnable);
            }
        });

        // Duration is in seconds: 12 gives a max of 12000, matching the millisecond positions the
        // Runnable writes.
        fragment.mVideoSb.setMax((int) (fragment.videoInfo.duration * 1000));
        fragment.mVideoSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Polling stops during a drag so it can't move the thumb under the user's finger.
                handler.removeCallbacks(progressRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                fragment.mediaPlayer.seekTo(fragment.mVideoSb.getProgress());
                if (fragment.mediaPlayer.isPlaying())
                    scheduleProgressUpdates();
            }
        });

        fragment.mediaPlayer.start();
        fragment.mPlayBt.setImageResource(R.drawable.pause);
        scheduleProgressUpdates();

    }
}
