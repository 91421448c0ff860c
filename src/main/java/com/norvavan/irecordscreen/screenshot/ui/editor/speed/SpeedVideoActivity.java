/*
 * Lets the user pick a playback speed for one video and save a re-timed copy. onCreate reads the
 * VideoInfo from the "data" extra and creates SpeedVideoPresenter, which probes the file's
 * duration at once, then shows the video in a VideoPlayerFragment. The seek bar only relabels
 * while it moves and hands the chosen factors to the presenter when the touch ends. The save menu
 * item runs the conversion, which on success calls openPlayer and closes this screen; onDestroy
 * releases the presenter.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.speed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.ui.base.BaseToolbarActivity;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.ui.player.VideoPlayerFragment;
import com.norvavan.irecordscreen.screenshot.ui.player.VideoPlayerActivity;
import com.norvavan.irecordscreen.screenshot.util.AnalyticsLogger;

public class SpeedVideoActivity extends BaseToolbarActivity implements SpeedVideoView {
    @BindView(R.id.speed_seekbar)
    SeekBar mSbSpeed;

    @BindView(R.id.txt_speed)
    TextView mTxtSpeed;

    private VideoInfo video;
    private SpeedEditor presenter;
    private VideoPlayerFragment playFragment;
    /**
     * Slider maximum and the value that 1.0x maps to, in hundredths.
     */
    private int baseSpeed = 100;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_speed_video;
    }

    @Override
    public Toolbar getToolbar() {
        return null;
    }

    @Override
    public boolean isHomeUpEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnalyticsLogger.logEventWithLabel(getString(R.string.category_speed_video),
                getString(R.string.action_click_back_video),
                getString(R.string.lable_dont_save_video));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the VideoInfo parcel under "data", the key VideoItemView uses.
        video = getIntent().getParcelableExtra("data");
        this.presenter = new SpeedVideoPresenter(this, video);
        playFragment = VideoPlayerFragment.newInstance(video);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, playFragment)
                .commit();
        mSbSpeed.setMax(baseSpeed);
        // Gives the presenter a 1x filter before any touch, so saving without moving the slider
        // still has a filter to run.
        presenter.setSpeed(1, 1);
        mSbSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0..50 maps linearly to 0.50x..1.00x, and 51..100 maps to 1.02x..2.00x
                // in steps of 0.02; for example, 25 gives 75 and 0.75x, and 75 gives 150 and 1.5x.
                int speed;
                if (progress >= 0 && progress <= 50) {
                    speed = progress + 50;
                } else {
                    speed = baseSpeed + 2 * (progress - 50);
                }
                float currentSpeed = (float) speed / 100;
                mTxtSpeed.setText(currentSpeed + "x");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Only the end of a touch reaches the presenter, so progress set from code updates the
            // label but not the filter. This mapping must match the one above.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                int speed;
                if (progress >= 0 && progress <= 50) {
                    speed = progress + 50;
                } else {
                    speed = baseSpeed + 2 * (progress - 50);
                }
                float currentSpeed = (float) speed / 100;
                // Video timestamps are scaled by the inverse of the speed and the audio tempo by
                // the speed itself; for example, 1.5x sends about 0.667 and 1.5.
                presenter.setSpeed(1 / currentSpeed, currentSpeed);
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Kills any running FFmpeg job; the presenter cannot save after this.
        presenter.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.btn_save) {
            AnalyticsLogger.logEventWithLabel(getString(R.string.category_speed_video),
                    getString(R.string.action_click_save_video),
                    getString(R.string.label_save_cut_video));
            // Uses whatever factors the last setSpeed call stored.
            presenter.saveVideo();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTimeUpdated(long durationSec) {
    }

    @Override
    public void setLoading(boolean isVisible) {
        showLoading(isVisible);
    }

    @Override
    public void pausePlayback() {
        playFragment.pause();
    }

    /**
     * Called by the presenter after a successful save. Finishing here means Back from the player
     * does not return to this editor.
     */
    @Override
    public void openPlayer(String videoPath) {
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("video_url", videoPath);
        startActivity(intent);
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onTick() {
    }

    private void showLoading(boolean isVisible) {
    }
}
