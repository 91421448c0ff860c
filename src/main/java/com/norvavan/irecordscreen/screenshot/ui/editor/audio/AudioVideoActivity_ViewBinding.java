/*
 * Binds AudioVideoActivity's views by id from the source layout and attaches click handlers that
 * call its panel, song-choose and clear methods; unbind undoes both. Views with a click handler
 * are found with findRequiredView, cast with castView, and also kept in a field here so unbind can
 * detach the listener. Plain views are found and cast in one step with findRequiredViewAsType. A
 * required view missing from the layout makes binding throw with a message naming the field or
 * method.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.audio;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.ui.editor.trim.RangeSlider;

public class AudioVideoActivity_ViewBinding implements Unbinder {
  private AudioVideoActivity target;

  /**
   * These view fields are kept only so unbind can remove their click listeners.
   */
  private View musicSettingView;

  private View timeSettingView;

  private View songSelectedView;

  private View clearSongView;

  private View musicChooseView;

  public AudioVideoActivity_ViewBinding(final AudioVideoActivity target, View source) {
    this.target = target;

    View view;
    target.mTimeDisplayLayout = Utils.findRequiredViewAsType(source, R.id.lin_time_display, "field 'mTimeDisplayLayout'", LinearLayout.class);
    target.mAudioDisplayLayout = Utils.findRequiredViewAsType(source, R.id.lin_audio_display, "field 'mAudioDisplayLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.lin_music_setting, "field 'mMusicSetting' and method 'displayMusicSetting'");
    target.mMusicSetting = Utils.castView(view, R.id.lin_music_setting, "field 'mMusicSetting'", LinearLayout.class);
    musicSettingView = view;
    // ButterKnife's DebouncingOnClickListener ignores further clicks until a re-enable runnable it
    // posts on the view has run, so a quick double tap calls displayMusicSetting once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.displayMusicSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_time_setting, "field 'mTimeSetting' and method 'displayTimeSetting'");
    target.mTimeSetting = Utils.castView(view, R.id.rel_time_setting, "field 'mTimeSetting'", RelativeLayout.class);
    timeSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.displayTimeSetting();
      }
    });
    // Tapping the song title opens the chooser, the same as the txt_music_choose button.
    view = Utils.findRequiredView(source, R.id.txt_song_selected, "field 'mTxtSongSelected' and method 'startChooseSongFromTextBox'");
    target.mTxtSongSelected = Utils.castView(view, R.id.txt_song_selected, "field 'mTxtSongSelected'", TextView.class);
    songSelectedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startChooseSongFromTextBox();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_clear_song, "field 'mImageClearSong' and method 'clearSong'");
    target.mImageClearSong = Utils.castView(view, R.id.img_clear_song, "field 'mImageClearSong'", ImageView.class);
    clearSongView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearSong();
      }
    });
    target.mSbVolumeAudio = Utils.findRequiredViewAsType(source, R.id.sb_volume_audio, "field 'mSbVolumeAudio'", SeekBar.class);
    target.mSbVolumeVideo = Utils.findRequiredViewAsType(source, R.id.sb_volume_video, "field 'mSbVolumeVideo'", SeekBar.class);
    target.mSbAudioTime = Utils.findRequiredViewAsType(source, R.id.sb_audio_time, "field 'mSbAudioTime'", RangeSlider.class);
    target.mTxtStartTime = Utils.findRequiredViewAsType(source, R.id.txt_audio_start_time, "field 'mTxtStartTime'", TextView.class);
    target.mTxtDuration = Utils.findRequiredViewAsType(source, R.id.txt_audio_duration_time, "field 'mTxtDuration'", TextView.class);
    target.mTxtEndTime = Utils.findRequiredViewAsType(source, R.id.txt_audio_end_time, "field 'mTxtEndTime'", TextView.class);
    target.mTxtMusicProgress = Utils.findRequiredViewAsType(source, R.id.txt_music_progress, "field 'mTxtMusicProgress'", TextView.class);
    target.mTxtAudioProgress = Utils.findRequiredViewAsType(source, R.id.txt_audio_progress, "field 'mTxtAudioProgress'", TextView.class);
    // This view has no field on the activity; only its click handler is bound.
    view = Utils.findRequiredView(source, R.id.txt_music_choose, "method 'startChooseSong'");
    musicChooseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startChooseSong();
      }
    });
  }

  @Override
  public void unbind() {
    AudioVideoActivity target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTimeDisplayLayout = null;
    target.mAudioDisplayLayout = null;
    target.mMusicSetting = null;
    target.mTimeSetting = null;
    target.mTxtSongSelected = null;
    target.mImageClearSong = null;
    target.mSbVolumeAudio = null;
    target.mSbVolumeVideo = null;
    target.mSbAudioTime = null;
    target.mTxtStartTime = null;
    target.mTxtDuration = null;
    target.mTxtEndTime = null;
    target.mTxtMusicProgress = null;
    target.mTxtAudioProgress = null;

    // Listeners are detached so the views no longer call into the activity after unbinding.
    musicSettingView.setOnClickListener(null);
    musicSettingView = null;
    timeSettingView.setOnClickListener(null);
    timeSettingView = null;
    songSelectedView.setOnClickListener(null);
    songSelectedView = null;
    clearSongView.setOnClickListener(null);
    clearSongView = null;
    musicChooseView.setOnClickListener(null);
    musicChooseView = null;
  }
}
