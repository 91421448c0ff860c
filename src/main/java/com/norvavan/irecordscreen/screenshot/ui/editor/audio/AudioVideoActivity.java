/*
 * Edits a soundtrack added to a video. The user picks a clip through AddAudioActivity, sets audio
 * and video volumes with two seek bars, trims a range on a RangeSlider, and saves. Views report
 * input to an AudioEditPresenter built from the "data" VideoInfo extra. The presenter calls back
 * through AudioEditView methods to move markers, set the time range and report a finished save. A
 * VideoPlayerFragment shows the video and is sought to marker positions, while the volumes and
 * song choice kept here are re-sent to the presenter whenever the range or song changes.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.audio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.ui.base.BaseToolbarActivity;
import com.norvavan.irecordscreen.screenshot.model.AudioClip;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.ui.editor.trim.RangeSlider;
import com.norvavan.irecordscreen.screenshot.ui.player.VideoPlayerFragment;
import com.norvavan.irecordscreen.screenshot.ui.player.VideoPlayerActivity;
import com.norvavan.irecordscreen.screenshot.util.AnalyticsLogger;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;

import java.io.File;

public class AudioVideoActivity extends BaseToolbarActivity
        implements
        SeekBar.OnSeekBarChangeListener,
        AudioEditView,
        RangeSlider.RangeChangeListener {

    @BindView(R.id.img_clear_song)
    ImageView mImageClearSong;
    @BindView(R.id.txt_audio_start_time)
    TextView mTxtStartTime;
    @BindView(R.id.txt_audio_duration_time)
    TextView mTxtDuration;
    @BindView(R.id.txt_audio_end_time)
    TextView mTxtEndTime;
    @BindView(R.id.sb_volume_audio)
    SeekBar mSbVolumeAudio;
    @BindView(R.id.sb_volume_video)
    SeekBar mSbVolumeVideo;
    @BindView(R.id.sb_audio_time)
    RangeSlider mSbAudioTime;
    @BindView(R.id.txt_song_selected)
    TextView mTxtSongSelected;
    @BindView(R.id.txt_music_progress)
    TextView mTxtMusicProgress;
    @BindView(R.id.txt_audio_progress)
    TextView mTxtAudioProgress;
    @BindView(R.id.rel_time_setting)
    RelativeLayout mTimeSetting;
    @BindView(R.id.lin_music_setting)
    LinearLayout mMusicSetting;
    @BindView(R.id.lin_time_display)
    LinearLayout mTimeDisplayLayout;
    @BindView(R.id.lin_audio_display)
    LinearLayout mAudioDisplayLayout;

    private VideoPlayerFragment playerFragment;
    private VideoInfo editData;
    private AudioEditListener audioPresenter;

    private AudioClip selectedSong;

    /**
     * Range received from AddAudioActivity, stored from int extras.
     */
    private float leftProgress;
    private float rightProgress;
    private boolean loopEnabled;
    /**
     * Both gains start at 1.0 and are sent to the presenter in onCreate before any seek bar moves.
     */
    private float audioVolume = 1.0f;
    private float videoVolume = 1.0f;
    /**
     * Request code for AddAudioActivity; onActivityResult also requires that activity's result
     * code 21.
     */
    private final int chooseSongRequestCode = 100;

    // Maps progress 1..50 to 0.51..1.0 and 51..100 to 1.02..2.0
    private float getVolumeFromSeekBar(SeekBar seekBar) {

        int level = seekBar.getProgress();

        // Progress 0 takes the else branch: 0 - 50 = -50, then 100 + (-100) = 0, giving 0.0. For
        // example, progress 75 becomes 25, then 150, which gives 1.5.
        if (level > 0 && level <= 50) {
            level = level + 50;
        } else {
            level = level - 50;
            level = 100 + (level * 2);
        }
        return level / 100f;
    }

    @Override
    public void updateLeftMarker(int timeInSeconds, String timeInMinute, String duration) {
        // timeInSeconds goes to updateProgress as is and to seekTo times 1000, so 12 seeks to
        // 12000 ms.
        playerFragment.updateProgress(timeInSeconds);
        playerFragment.seekTo(timeInSeconds * 1000);
        mTxtStartTime.setText(timeInMinute);
        mTxtDuration.setText(duration);
    }

    @Override
    public void updateRightMarker(int timeInSeconds, String timeInMinute, String duration) {
        playerFragment.updateProgress(timeInSeconds);
        playerFragment.seekTo(timeInSeconds * 1000);
        mTxtEndTime.setText(timeInMinute);
        mTxtDuration.setText(duration);
    }

    @Override
    public void setTimeRange(String minTime, String duration, String maxTime, long maxLength) {
        mTxtStartTime.setText(minTime);
        mTxtDuration.setText(duration);
        mTxtEndTime.setText(maxTime);
        // The slider gets maxLength ticks, truncated to int. Its listener is registered only here,
        // so range callbacks start after the presenter first sets the range.
        mSbAudioTime.setTickCount((int) maxLength);
        mSbAudioTime.setRangeChangeListener(this);
    }

    @Override
    public void onRangeChanged(RangeSlider rangeSlider, int leftThumbValue, int rightThumbValue) {

    }

    @Override
    public void onLeftChanged(RangeSlider rangeSlider, int leftThumbValue, boolean fromUser) {
        // Each marker move also re-sends the current audio volume after the range update.
        audioPresenter.onLeftChange(leftThumbValue, fromUser);
        audioPresenter.onChangeAudioVolume(audioVolume);
    }

    @Override
    public void onRightChanged(RangeSlider rangeSlider, int rightThumbValue, boolean fromUser) {
        audioPresenter.onRightChange(rightThumbValue, fromUser);
        audioPresenter.onChangeAudioVolume(audioVolume);
    }

    @Override
    public void onSaveComplete(String complete, String path) {
        // The file at path is deleted before the player opens the saved video named by complete;
        // this activity then finishes.
        if (path != null) {
            new File(path).delete();
        }

        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("video_url", complete);
        startActivity(intent);

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a result from the song chooser with code 21 carries these extras; the int range
        // values are widened to float.
        if (requestCode == chooseSongRequestCode && resultCode == 21) {
            selectedSong = data.getParcelableExtra("song selected");
            leftProgress = data.getIntExtra("left progress", 0);
            rightProgress = data.getIntExtra("right progress", 0);
            loopEnabled = data.getBooleanExtra("is loop", false);

            String songTitle = selectedSong.getTitle();
            mTxtSongSelected.setText(songTitle);
            AppUtils.showToast("Added " + songTitle, 0, 0);

            // The new song and range go to the presenter first, then both volumes are re-sent.
            audioPresenter.onRangeSelected(selectedSong, leftProgress, rightProgress, loopEnabled);
            audioPresenter.onChangeAudioVolume(audioVolume);
            audioPresenter.onChangeVideoVolume(videoVolume);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        editData = getIntent().getParcelableExtra("data");
        // The presenter must exist before the volume calls below and before any view callback
        // reaches it.
        audioPresenter = new AudioEditPresenter(this, editData);

        // A max of 100 matches the 0..100 domain that getVolumeFromSeekBar maps.
        mSbVolumeAudio.setMax(100);
        mSbVolumeVideo.setMax(100);
        mSbVolumeAudio.setOnSeekBarChangeListener(this);
        mSbVolumeVideo.setOnSeekBarChangeListener(this);

        audioPresenter.onChangeAudioVolume(audioVolume);
        audioPresenter.onChangeVideoVolume(videoVolume);

        playerFragment = VideoPlayerFragment.newInstance(editData);
        // Puts the player for this video into the R.id.frm container, replacing anything already
        // there.
        getSupportFragmentManager().beginTransaction().replace(R.id.frm, playerFragment).commit();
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
        audioPresenter.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.btn_save) {
            // Saving only proceeds once a song is chosen; clearSong sets it back to null.
            if (selectedSong == null) {
                AppUtils.showToastResource(R.string.no_audio, 2, 0);
            } else {
                AnalyticsLogger.logEventWithLabel(
                        getString(R.string.category_add_audio_video),
                        getString(R.string.action_click_save_video),
                        getString(R.string.label_save_cut_video)
                );
                audioPresenter.onSave();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_audio_video;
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
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.sb_volume_audio) {
            // Labels update live while dragging, so progress 75 shows "150%"; the gain itself is
            // applied only in onStopTrackingTouch.
            mTxtAudioProgress.setText((int) (getVolumeFromSeekBar(seekBar) * 100) + "%");
        } else if (seekBar.getId() == R.id.sb_volume_video) {
            mTxtMusicProgress.setText((int) (getVolumeFromSeekBar(seekBar) * 100) + "%");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.sb_volume_audio) {
            audioVolume = getVolumeFromSeekBar(seekBar);
            audioPresenter.onChangeAudioVolume(audioVolume);
        } else if (seekBar.getId() == R.id.sb_volume_video) {
            videoVolume = getVolumeFromSeekBar(seekBar);
            audioPresenter.onChangeVideoVolume(videoVolume);
        } else {
            // Any other seek bar is read as a playback position in seconds; progress updates are
            // paused around the seek and resumed after.
            playerFragment.stopProgressUpdates();
            playerFragment.seekTo(seekBar.getProgress() * 1000);
            playerFragment.startProgressUpdates();
        }
    }

    @OnClick(R.id.txt_music_choose)
    void startChooseSong() {

        Intent intent = new Intent(this, AddAudioActivity.class);
        startActivityForResult(intent, chooseSongRequestCode);
    }

    @OnClick(R.id.txt_song_selected)
    void startChooseSongFromTextBox() {

        startChooseSong();
    }

    @OnClick(R.id.img_clear_song)
    void clearSong() {

        // With the song cleared, save shows the no-audio toast until another song is chosen.
        mTxtSongSelected.setText("");
        selectedSong = null;

        audioPresenter.onTrackingStop();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @OnClick(R.id.lin_music_setting)
    void displayMusicSetting() {
        // INVISIBLE keeps the hidden panel's space in the layout; the selected tab gets
        // option_toolbar and the other gets the white background.
        mTimeDisplayLayout.setVisibility(View.INVISIBLE);
        mAudioDisplayLayout.setVisibility(View.VISIBLE);
        mMusicSetting.setBackgroundResource(R.drawable.option_toolbar);
        mTimeSetting.setBackgroundResource(R.drawable.option_toolbarwhite);
    }

    @OnClick(R.id.rel_time_setting)
    void displayTimeSetting() {
        mTimeDisplayLayout.setVisibility(View.VISIBLE);
        mAudioDisplayLayout.setVisibility(View.INVISIBLE);
        mTimeSetting.setBackgroundResource(R.drawable.option_toolbar);
        mMusicSetting.setBackgroundResource(R.drawable.option_toolbarwhite);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The analytics event is logged after the default back handling has run.
        AnalyticsLogger.logEventWithLabel(
                getString(R.string.category_add_audio_video),
                getString(R.string.action_click_back_video),
                getString(R.string.lable_dont_save_video)
        );
    }
}
