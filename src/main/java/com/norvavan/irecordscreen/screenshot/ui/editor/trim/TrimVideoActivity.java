/*
 * Shows the clip in a player fragment above a range slider whose ticks are whole seconds. Each
 * thumb move is mirrored into startSec or endSec, its time label and a player seek. The Save menu
 * item pauses playback and has trimVideo run one ffmpeg command into a new file in the directory
 * FileUtils.getRootDir returns, with a loading dialog showing progress. Success replaces this
 * screen with the player on the new file; a failure or an already running command ends in an error
 * toast.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.trim;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.ui.base.BaseToolbarActivity;
import com.norvavan.irecordscreen.screenshot.ui.base.LoadingDialog;
import com.norvavan.irecordscreen.screenshot.ui.player.VideoPlayerActivity;
import com.norvavan.irecordscreen.screenshot.ui.player.VideoPlayerFragment;
import com.norvavan.irecordscreen.screenshot.util.AnalyticsLogger;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;
import com.norvavan.irecordscreen.screenshot.util.MediaUtils;

import timber.log.Timber;

/**
 * Plays the clip and keeps the part between the two thumbs of the range slider (one tick per
 * second); Save cuts that part with ffmpeg into a new edited file and opens it in the player.
 */
public class TrimVideoActivity extends BaseToolbarActivity implements RangeSlider.RangeChangeListener {
    @BindView(R.id.range_slider)
    RangeSlider mRangeSlider;
    @BindView(R.id.txt_start_time)
    TextView mTxtStartTime;
    @BindView(R.id.txt_end_time)
    TextView mTxtEndTime;
    private VideoPlayerFragment playerFragment;
    private VideoInfo videoInfo;
    /** The kept part, in whole seconds. */
    private int startSec;
    private int endSec;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_trim_video;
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The starting intent must carry a VideoInfo under the key "data"; without it, reading the
        // duration below throws a NullPointerException.
        videoInfo = getIntent().getParcelableExtra("data");
        playerFragment = VideoPlayerFragment.newInstance(videoInfo);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, playerFragment)
                .commit();
        startSec = 0;
        // The duration is used as whole seconds. It becomes both the end and the slider's tick
        // count, so a 30 s clip gives steps 0 through 30.
        endSec = (int) videoInfo.duration;
        mTxtStartTime.setText(MediaUtils.formatDuration(startSec, true));
        mTxtEndTime.setText(MediaUtils.formatDuration(endSec, true));
        mRangeSlider.setTickCount(endSec);
        // The listener is attached after setTickCount, and setTickCount reports nothing anyway, so
        // the labels set above stay until the first drag.
        mRangeSlider.setRangeChangeListener(this);
    }

    @Override
    public void onRangeChanged(RangeSlider rangeSlider, int leftThumbValue, int rightThumbValue) {
    }

    @Override
    public void onLeftChanged(RangeSlider rangeSlider, int leftThumbValue, boolean fromUser) {
        startSec = leftThumbValue;
        mTxtStartTime.setText(MediaUtils.formatDuration(startSec, true));
        // Seeking to the moved thumb's time, converted to milliseconds, shows the frame at the new
        // start; right-thumb moves do the same for the end.
        playerFragment.seekTo(startSec * 1000);
    }

    @Override
    public void onRightChanged(RangeSlider rangeSlider, int rightThumbValue, boolean fromUser) {
        endSec = rightThumbValue;
        mTxtEndTime.setText(MediaUtils.formatDuration(endSec, true));
        playerFragment.seekTo(endSec * 1000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.btn_save) {
            AnalyticsLogger.logEventWithLabel(getString(R.string.category_trim_video),
                    getString(R.string.action_click_save_video),
                    getString(R.string.label_save_cut_video));
            // Playback is paused before the encode starts, so the clip stops behind the progress
            // dialog.
            playerFragment.pause();
            trimVideo();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnalyticsLogger.logEventWithLabel(getString(R.string.category_trim_video),
                getString(R.string.action_click_back_video), getString(R.string.lable_dont_save_video));
    }

    /** Input seeking to the start, then the kept length; the output is re-encoded, so the cut is exact. */
    static String[] trimCommand(String inputPath, int startSec, int endSec, String outputPath) {
        // For a cut from 5 to 12 seconds this gives -ss 5 -i input -t 7 -preset ultrafast output.
        // -t takes a length, not an end time, hence the subtraction.
        return new String[]{
                "-ss", String.valueOf(startSec),
                "-i", inputPath,
                "-t", String.valueOf(endSec - startSec),
                "-preset", "ultrafast",
                outputPath};
    }

    private void trimVideo() {
        final String outputPath = FileUtils.getRootDir() + "/" + FileUtils.createEditedFileName(".mp4");
        // The kept length in seconds is the denominator for progress below; the slider never lets
        // it go negative.
        final int length = endSec - startSec;
        final LoadingDialog dialog = new LoadingDialog(this);
        try {
            FFmpeg.getInstance(this).execute(trimCommand(videoInfo.path, startSec, endSec, outputPath),
                    new ExecuteBinaryResponseHandler() {
                        @Override
                        public void onStart() {
                            dialog.show();
                        }

                        @Override
                        public void onProgress(String s) {
                            if (s.contains("time=")) {
                                // Encoded time over the kept length: 5 s into a 20 s cut gives 25
                                // percent. The value is capped at 99 until onFinish dismisses the
                                // dialog.
                                int percent = (int) (AppUtils.parseTimeToSeconds(s) * 1f / length * 100f);
                                if (percent >= 100) {
                                    percent = 99;
                                }
                                dialog.setProgress(percent);
                            }
                        }

                        @Override
                        public void onSuccess(String s) {
                            AnalyticsLogger.logEvent(getString(R.string.category_trim_video),
                                    getString(R.string.action_process_success));
                            openPlayer(outputPath);
                            AppUtils.showToastResource(R.string.save_success, 0, Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onFailure(String s) {
                            // The ffmpeg output is logged locally and also sent as the analytics
                            // label.
                            Timber.e(s);
                            AnalyticsLogger.logEventWithLabel(getString(R.string.category_trim_video),
                                    getString(R.string.action_process_failue), s);
                            AppUtils.showToastResource(R.string.video_error, -1, Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onFinish() {
                            dialog.dismiss();
                        }
                    });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // The instance FFmpeg.getInstance returns rejects a new command while one is running.
            // onStart never ran, so no dialog is up and only the toast reports it.
            AnalyticsLogger.logException(e);
            AppUtils.showToastResource(R.string.video_error, -1, Toast.LENGTH_SHORT);
        }
    }

    private void openPlayer(String path) {
        // Finishing first means back from the player does not return to this editor.
        finish();
        // The player receives the new file's path under "video_url".
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("video_url", path);
        startActivity(intent);
    }
}
