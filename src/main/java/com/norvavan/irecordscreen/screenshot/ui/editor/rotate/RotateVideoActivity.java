/*
 * Shows one video on a TextureView and lets the user preview rotation by turning the view in 90
 * degree steps. On save it asks the presenter to write a rotated copy. The presenter starts
 * playback in onCreate. The Surface is attached once the texture exists, and onResume attaches a
 * new one after the screen returns. Seek bar range and progress are player milliseconds: the
 * presenter's progress loop refreshes them, and a drag seeks only when it ends. onStop saves the
 * position that onResume restores while paused.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.rotate;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.OnClick;

import timber.log.Timber;
import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.ui.base.BaseToolbarActivity;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.util.AnalyticsLogger;
import com.norvavan.irecordscreen.screenshot.ui.player.VideoPlayerActivity;

public class RotateVideoActivity extends BaseToolbarActivity
    implements TextureView.SurfaceTextureListener, SeekBar.OnSeekBarChangeListener, RotateView {
  @BindView(R.id.video_view)
  TextureView mVideoView;
  @BindView(R.id.play_bt)
  ImageView mBtnPlayPause;
  @BindView(R.id.video_sb)
  SeekBar mSbTrim;
  @BindView(R.id.fullscreen_bt)
  ImageView mBtnFullscreen;
  @BindView(R.id.btn_rotate)
  Button mBtnRotate;
  private RotatePresenter presenter;
  /**
   * -1 means onStop has not saved a position yet.
   */
  private int savedPosition = -1;
  private Surface surface;
  /**
   * Quarter turns tapped so far. The count only grows, and the presenter reduces it modulo 4.
   */
  private int rotation = 0;
  private VideoInfo videoInfo;

  @Override public int getLayoutResId() {
    return R.layout.activity_rotate_video;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mVideoView.setSurfaceTextureListener(this);
    mSbTrim.setOnSeekBarChangeListener(this);
    videoInfo = getIntent().getParcelableExtra("data");
    presenter = new RotatePresenterImpl(this, videoInfo);
    // Playback begins here. The video Surface is attached later, in onSurfaceTextureAvailable or
    // onResume.
    presenter.startPlayback();
  }

  @Override public Toolbar getToolbar() {
    return null;
  }

  @Override public boolean isHomeUpEnabled() {
    return true;
  }

  @OnClick void clickPlayPause() {
    // The icon follows the state that togglePlayback reports after switching.
    setPlayPauseIcon(presenter.togglePlayback());
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu, menu);
    return true;
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    presenter.release();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.btn_save) {
      AnalyticsLogger.logEventWithLabel(getString(R.string.category_rotate_video),
          getString(R.string.action_click_save_video),
          getString(R.string.label_save_cut_video));
      // rotateVideo pauses the player, so the icon is set to play. With a multiple of 4 turns
      // nothing is encoded and the player stays paused.
      presenter.rotateVideo(rotation);
      mBtnPlayPause.setImageDrawable(getDrawable(R.drawable.play));
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override public void onPlaybackStarted(MediaPlayer player, long duration) {
    // Duration is in milliseconds, the same unit that getCurrentPosition and seekTo use, so
    // progress values pass between them unchanged.
    mSbTrim.setMax((int) duration);
    mBtnPlayPause.setImageDrawable(getDrawable(R.drawable.pause));
  }

  @Override public void onPlayStateChanged(boolean playing) {
    setPlayPauseIcon(playing);
  }

  @Override public void openPlayer(String path) {
    finish();
    Intent intent = new Intent(this, VideoPlayerActivity.class);
    intent.putExtra("video_url", path);
    startActivity(intent);
  }

  @Override public void updateProgress() {
    // Called by the presenter's progress loop about every 100 ms.
    mSbTrim.setProgress(presenter.getPlayer().getCurrentPosition());
  }

  /**
   * Left empty because a drag is applied once, in onStopTrackingTouch.
   */
  @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

  }

  @Override protected void onResume() {
    super.onResume();
    // If the texture already exists, attach a fresh Surface in place of the released earlier one
    // and restore the position saved in onStop.
    if (mVideoView != null && mVideoView.isAvailable() && presenter.getPlayer() != null) {
      if (surface != null) {
        surface.release();
      }
      surface = new Surface(mVideoView.getSurfaceTexture());
      presenter.getPlayer().setSurface(surface);
      // The saved position is restored only while paused, so a playing video does not jump.
      if (!presenter.getPlayer().isPlaying() && savedPosition != -1) {
        presenter.getPlayer().seekTo(savedPosition);
      }
    }
  }

  @Override public void onStartTrackingTouch(SeekBar seekBar) {
    // Stops the loop so it does not move the thumb while the user drags it.
    presenter.stopProgressUpdates();
  }

  @Override protected void onStop() {
    super.onStop();
    try {
      // With a null player this throws, and the exception is only logged.
      savedPosition = presenter.getPlayer().getCurrentPosition();
      presenter.getPlayer().pause();
      mBtnPlayPause.setImageDrawable(getDrawable(R.drawable.play));
    } catch (Exception e) {
      Timber.e(e.getMessage());
    }
  }

  @Override public void onStopTrackingTouch(SeekBar seekBar) {
    presenter.seekTo(seekBar.getProgress());
    presenter.startProgressUpdates();
  }

  /**
   * Sizes the view to the video's aspect ratio, then wraps the texture in a Surface for the
   * player. The surface parameter shadows the surface field.
   */
  @Override public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    MediaPlayer player = presenter.getPlayer();
    if (player != null) {
      updateVideoLayout();
    }
    this.surface = new Surface(surface);
    player.setSurface(this.surface);
    Log.e("play", player.getVideoWidth() + "===" + player.getVideoHeight());
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

  }

  @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    // Returning false tells TextureView not to release the SurfaceTexture itself.
    return false;
  }

  @Override public void onSurfaceTextureUpdated(SurfaceTexture surface) {

  }

  private void setPlayPauseIcon(boolean playing) {
    if (playing) {
      mBtnPlayPause.setImageDrawable(getDrawable(R.drawable.pause));
    } else {
      mBtnPlayPause.setImageDrawable(getDrawable(R.drawable.play));
    }
  }

  /**
   * Fits the video inside the view while keeping its aspect. A portrait video, taller than wide,
   * fills the view height: 1080x1920 in a 1000 px tall view gives a width of 1000/1.78 = 562.
   * Otherwise it fills the width: 1920x1080 in an 800 px wide view gives a height of 450. Square
   * video takes this second branch.
   */
  private void updateVideoLayout() {
    MediaPlayer player = presenter.getPlayer();
    int videoHeight = player.getVideoHeight();
    int videoWidth = player.getVideoWidth();
    int heightView = mVideoView.getHeight();
    int widthView = mVideoView.getWidth();
    float aspect = (float) videoHeight / videoWidth;
    boolean isPortrait = aspect > 1;
    int newWidth;
    int newHeight;
    if (isPortrait) {
      newWidth = (int) (heightView / aspect);
      newHeight = heightView;
    } else {
      newHeight = (int) (widthView * aspect);
      newWidth = widthView;
    }
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(newWidth, newHeight);
    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    mVideoView.setLayoutParams(params);
  }

  @OnClick public void onClickFullScreen() {
    Intent intent = new Intent(this, VideoPlayerActivity.class);
    // Opens the source file, not a rotated copy.
    intent.putExtra("video_url", videoInfo.path);
    startActivity(intent);
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
    // Logged after super, as the screen closes without saving.
    AnalyticsLogger.logEventWithLabel(getString(R.string.category_rotate_video),
        getString(R.string.action_click_back_video), getString(R.string.lable_dont_save_video));
  }

  @OnClick void onClickRotate() {
    // Only the preview turns here. The file is rewritten on save from the rotation count.
    mVideoView.setRotation(mVideoView.getRotation() + 90f);
    rotation++;
  }


}
