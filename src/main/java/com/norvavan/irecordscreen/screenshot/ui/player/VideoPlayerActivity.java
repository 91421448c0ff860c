/*
 * Plays one video file and keeps its controls in step with playback. Preparation sets the seek
 * bar's range to the duration in milliseconds and starts playing. While the video plays, a
 * self-reposting task on the main thread moves the bar and the elapsed label; play, pause,
 * completion, dragging and leaving the screen start or cancel that task.
 */
package com.norvavan.irecordscreen.screenshot.ui.player;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.util.MediaUtils;

import java.io.File;

/**
 * Plays the file at the "video_url" extra full screen, under its own toolbar (back button and the
 * file name) and above the play/pause button, elapsed time, seek bar and total time.
 */
public class VideoPlayerActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Nothing in this class assigns these view fields; only the ButterKnife.bind call in onCreate
     * can fill them, so they are unusable before it.
     */
    SurfaceVideoView mVideoView;
    TextView mTxtTitle;
    LinearLayout mCustomToolbar;
    TextView mTxtCountTime;
    TextView mTxtDuration;
    SeekBar mSbTime;
    ImageButton mBtnPlayPause;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Moves the seek bar and the elapsed time with playback, every 200 ms while playing. */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            showPosition(mVideoView.getCurrentPosition());
            // Reposts itself, so the loop runs until a removeCallbacks call cancels it.
            handler.postDelayed(this, 200);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        ButterKnife.bind(this);

        String path = getIntent().getStringExtra("video_url");
        mTxtTitle.setText(new File(path).getName());
        mSbTime.setOnSeekBarChangeListener(this);
        // The listeners go on before setVideoPath starts preparing the file.
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setVideoPath(path);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The bar counts milliseconds, like the player's positions.
        mSbTime.setMax(mp.getDuration());
        // Positions are milliseconds and formatDuration takes seconds: 125,400 ms becomes 125 s,
        // shown as "02:05".
        mTxtDuration.setText(MediaUtils.formatDuration(mp.getDuration() / 1000, true));
        play();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressRunnable);
        // Snaps the bar and label to the full duration, since the last 200 ms tick may have fallen
        // short of the end.
        showPosition(mSbTime.getMax());
        mBtnPlayPause.setImageResource(R.drawable.play);
    }

    private void play() {
        mVideoView.start();
        mBtnPlayPause.setImageResource(R.drawable.pause);
        // Cancels any queued tick first, so repeated play calls never run two loops side by side.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
    }

    private void pause() {
        mVideoView.pause();
        mBtnPlayPause.setImageResource(R.drawable.play);
        handler.removeCallbacks(progressRunnable);
    }

    private void showPosition(int positionMs) {
        mSbTime.setProgress(positionMs);
        mTxtCountTime.setText(MediaUtils.formatDuration(positionMs / 1000, true));
    }

    void onClickPlayPause() {
        if (mVideoView.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    void clickBack() {
        finish();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags seek the player; the bar's own updates from showPosition arrive with fromUser
        // false.
        if (fromUser) {
            mVideoView.seekTo(progress);
            mTxtCountTime.setText(MediaUtils.formatDuration(progress / 1000, true));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The bar is left to the finger while it drags.
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Ticks resume only when playing, so a paused video keeps the dragged position on the bar.
        if (mVideoView.isPlaying())
            handler.post(progressRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops while the screen is hidden and is not resumed on return; the button then
        // shows play.
        if (mVideoView.isPlaying())
            pause();
    }

    @Override
    protected void onDestroy() {
        // Cancels the tick before release so no pending run reads the released view.
        handler.removeCallbacks(progressRunnable);
        mVideoView.release();
        super.onDestroy();
    }
}
