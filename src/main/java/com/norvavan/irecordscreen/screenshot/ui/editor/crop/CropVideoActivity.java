/*
 * Plays a video and lets the user pick a crop rectangle over it, then asks the presenter to crop
 * using that rectangle in video pixels. The presenter is built in onCreate from the VideoInfo in
 * the launching intent and talks back through the CropVideoView methods (setVideoUri,
 * setupTrimBar, updateTrimProgress, openVideoPlayer). The flag isPrepared and the video size set
 * in onPrepared are shared state: until the player is prepared, the ratio buttons do nothing and
 * save crops nothing. While the user drags the seek bar, presenter progress updates are stopped,
 * so the bar does not move under the finger.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.crop;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.OnClick;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.ui.base.BaseToolbarActivity;
import com.norvavan.irecordscreen.screenshot.util.AnalyticsLogger;
import com.norvavan.irecordscreen.screenshot.ui.player.SurfaceVideoView;
import com.norvavan.irecordscreen.screenshot.ui.player.VideoPlayerActivity;

public class CropVideoActivity extends BaseToolbarActivity
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener,
        CropVideoView {
    /**
     * Created in onCreate and released in onDestroy, so every callback in between may use it.
     */
    private CropVideoPresenter presenter;
    @BindView(R.id.play_bt)
    ImageView mBtnPlayPause;
    @BindView(R.id.video_sb)
    SeekBar mSbTrim;
    @BindView(R.id.video_view)
    SurfaceVideoView mVideoView;
    @BindView(R.id.btn_crop1)
    ImageButton mBtnCrop11;
    @BindView(R.id.btn_crop2)
    ImageButton mBtnCrop43;
    @BindView(R.id.btn_crop3)
    ImageButton mBtnCrop169;
    @BindView(R.id.btn_crop_auto)
    ImageButton mBtnCropAuto;
    @BindView(R.id.fullscreen_bt)
    ImageView mBtnFullScreen;
    @BindView(R.id.frl)
    FrameLayout mFrl;
    @BindView(R.id.crv)
    CropView mCropView;
    private VideoInfo videoInfo;

    /**
     * -1 means the player has not reported a size yet; save checks both values against it.
     */
    private int videoHeight = -1;
    private int videoWidth = -1;
    /**
     * Set only in onPrepared and never cleared, so the ratio buttons stay active once the first
     * prepare has happened.
     */
    private boolean isPrepared = false;

    @Override
    public Toolbar getToolbar() {
        return null;
    }

    @Override
    public boolean isHomeUpEnabled() {
        return true;
    }


    @OnClick(R.id.btn_crop1)
    void onClickCrop11() {
        // Ignores taps before the video is prepared.
        if (!isPrepared) {
            return;
        }
        // The tapped ratio button shows its _p drawable and the other three their _n drawable, so
        // one button at a time looks chosen.
        mBtnCropAuto.setImageDrawable(getDrawable(R.drawable.cropauto_n));
        mBtnCrop11.setImageDrawable(getDrawable(R.drawable.crop11_p));
        mBtnCrop43.setImageDrawable(getDrawable(R.drawable.crop46_n));
        mBtnCrop169.setImageDrawable(getDrawable(R.drawable.crop169_n));

        applyCropRatio(1, 1);
    }

    @OnClick(R.id.btn_crop3)
    void onClickCrop169() {
        if (!isPrepared) {
            return;
        }
        mBtnCropAuto.setImageDrawable(getDrawable(R.drawable.cropauto_n));
        mBtnCrop11.setImageDrawable(getDrawable(R.drawable.crop11_n));
        mBtnCrop43.setImageDrawable(getDrawable(R.drawable.crop46_n));
        mBtnCrop169.setImageDrawable(getDrawable(R.drawable.crop169_p));
        applyCropRatio(16, 9);

    }

    @OnClick(R.id.btn_crop2)
    void onClickCrop43() {
        if (!isPrepared) {
            return;
        }
        mBtnCropAuto.setImageDrawable(getDrawable(R.drawable.cropauto_n));
        mBtnCrop11.setImageDrawable(getDrawable(R.drawable.crop11_n));
        mBtnCrop43.setImageDrawable(getDrawable(R.drawable.crop46_p));
        mBtnCrop169.setImageDrawable(getDrawable(R.drawable.crop169_n));
        applyCropRatio(4, 3);

    }

    @OnClick(R.id.btn_crop_auto)
    void onClickCropAuto() {
        if (!isPrepared) {
            return;
        }
        mBtnCropAuto.setImageDrawable(getDrawable(R.drawable.cropauto_p));
        mBtnCrop11.setImageDrawable(getDrawable(R.drawable.crop11_n));
        mBtnCrop43.setImageDrawable(getDrawable(R.drawable.crop46_n));
        mBtnCrop169.setImageDrawable(getDrawable(R.drawable.crop169_n));
        // The auto button sends 0 for both ratio values to the crop view.
        applyCropRatio(0, 0);

    }

    @Override
    public void setVideoUri(Uri videoUri) {
        mVideoView.setVideoURI(videoUri);
        // Registering this activity means onPrepared and onCompletion below are called for this
        // video.
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The VideoInfo comes from the intent extra "data" and its path is later used by the
        // full-screen button.
        videoInfo = getIntent().getParcelableExtra("data");
        presenter = new CropVideoPresenterImpl(this, videoInfo);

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

        // The presenter is shut down before the player is released.
        presenter.destroy();
        mVideoView.release();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the presenter's progress updates as well as playback, then suspends the view;
        // onResume calls resume on it.
        pausePlayback();
        mVideoView.suspend();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.e("Crop", "onPrepared");
        // Set before startPlayback so the guards are open as soon as the video starts.
        isPrepared = true;
        startPlayback();
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        // The size is applied on layout changes and not at once, because the container may not be
        // measured yet; the listener skips passes where the view has zero width or height.
        mVideoView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (view.getHeight() > 0 && view.getWidth() > 0) {
                    layoutVideoFrame(videoWidth, videoHeight);
                }
            }
        });
        Log.e("Crop Video", "h=" + videoHeight + "w=" + videoWidth);

    }

    // Fits the video and crop views into the container, keeping the video's aspect ratio.
    private void layoutVideoFrame(int videoWidth, int videoHeight) {
        int width, height;
        width = mFrl.getWidth();
        height = mFrl.getHeight();

        float aspect = (float) videoHeight / videoWidth;

        if (aspect > 1) {
            width = (int) (height / aspect);
        } else {
            height = (int) (width * aspect);
        }

        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(width, height);
        mVideoView.setLayoutParams(videoParams);
        mCropView.setLayoutParams(videoParams);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        // Centres the fitted frame in its parent.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The container itself shrinks to the fitted size.
        mFrl.setLayoutParams(lp);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        // The button goes back to the play drawable because the video has stopped.
        presenter.onPlaybackCompleted();
        mBtnPlayPause.setImageDrawable(getDrawable(R.drawable.play));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        // Stops the presenter from pushing the play position into the bar while the user drags it.
        presenter.stopProgressUpdates();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // The bar's max is set to the duration and its progress comes from the view's current
        // position, so the progress value can be passed to seekTo unchanged.
        mVideoView.seekTo(seekBar.getProgress());
        presenter.startProgressUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.resume();

    }


    void startPlayback() {
        mVideoView.start();
        presenter.startProgressUpdates();
        mBtnPlayPause.setImageDrawable(getDrawable(R.drawable.pause));
    }

    void pausePlayback() {
        mVideoView.pause();
        presenter.stopProgressUpdates();
        mBtnPlayPause.setImageDrawable(getDrawable(R.drawable.play));
    }

    @OnClick(R.id.play_bt)
    void onClickPlayPause() {
        // Toggles on the view's own playing state, so the button icon follows what the player is
        // really doing.
        if (mVideoView.isPlaying()) {
            pausePlayback();
        } else {

            startPlayback();
        }
    }

    @OnClick(R.id.fullscreen_bt)
    public void onClickFullScreen() {
        final Intent intent = new Intent(this, VideoPlayerActivity.class);

        // Opens the source video path, not a cropped result.
        intent.putExtra("video_url", videoInfo.path);
        startActivity(intent);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void setupTrimBar(String startLabel, String middleLabel, String endLabel, long durationVideo) {

        mSbTrim.setOnSeekBarChangeListener(this);
        // The duration is cast to int for the bar's max; the label arguments are not used here.
        mSbTrim.setMax((int) durationVideo);

    }

    @Override
    public void updateTrimProgress() {
        // Called from the presenter while updates are running.
        mSbTrim.setProgress(mVideoView.getCurrentPosition());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.btn_save:
                // Only crops once the video size is known.
                if (videoHeight != -1 && videoWidth != -1) {

                    // Crop rectangle in video pixels, scaled from the crop view's relative selection
                    int w = (int) (videoWidth * mCropView.getWidthRate());
                    int h = (int) (videoHeight * mCropView.getHeightRate());
                    int x = (int) (videoWidth * mCropView.getXRate());
                    int y = (int) (videoHeight * mCropView.getYRate());
                    // Playback is paused before cropping and the icon is set to match; the
                    // presenter's progress updates are not stopped here.
                    if (mVideoView != null && mVideoView.isPlaying()) {
                        mVideoView.pause();
                        mBtnPlayPause.setImageDrawable(getDrawable(R.drawable.play));
                    }

                    AnalyticsLogger.logEventWithLabel(getString(R.string.category_crop_video),
                            getString(R.string.action_click_save_video),
                            getString(R.string.label_save_cut_video));
                    presenter.cropVideo(x, y, w, h);

                }
                // Consumes the item even when nothing was cropped.
                return true;
            default:

                return super.onOptionsItemSelected(item);
        }

    }

    private void applyCropRatio(int wRatio, int hRatio) {
        mCropView.setAspectRatio(wRatio, hRatio);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The event is logged after super.onBackPressed has already begun closing the activity.
        AnalyticsLogger.logEventWithLabel(getString(R.string.category_crop_video),
                getString(R.string.action_click_back_video),
                getString(R.string.lable_dont_save_video));
    }


    @Override
    public int getLayoutResId() {
        return R.layout.activity_crop_video;
    }

    @Override
    public void openVideoPlayer(String videoPath) {
        // Finishes this editor before opening the player, so going back from the player does not
        // return to the crop screen.
        finish();
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("video_url", videoPath);
        startActivity(intent);
    }
}
