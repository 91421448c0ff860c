/*
 * Lets the user type a subtitle, pick a font and place it over a video preview, then passes the
 * text and a layout config to an export presenter. onCreate reads the VideoInfo from the intent or
 * from saved state and creates two presenters: SubtitleExportPresenter, which loads the font list
 * and later burns the subtitle, and SubtitleEditorController, which drives playback. Once the
 * media player is prepared, playback is toggled and the preview frame is resized to the video's
 * aspect ratio on each layout pass. On the OK menu action, the on-screen text size and position
 * are converted from view pixels to video pixels and stored in mSubtitleConfig before
 * burnSubtitles runs. Three option buttons (time, font, colour) each show their own panel and hide
 * the other two.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.subtitle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.mindorks.placeholderview.PlaceHolderView;
import com.rtugeek.android.colorseekbar.ColorSeekBar;
import com.screen.display.util.DisplayUtils;
import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.ui.base.BaseToolbarActivity;
import com.norvavan.irecordscreen.screenshot.binding.ViewBinder;
import com.norvavan.irecordscreen.screenshot.model.OverlayLayout;
import com.norvavan.irecordscreen.screenshot.model.TextStyle;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.ui.editor.RangeSeekBar;
import com.norvavan.irecordscreen.screenshot.ui.player.SurfaceVideoView;
import com.norvavan.irecordscreen.screenshot.ui.player.VideoPlayerActivity;
import com.norvavan.irecordscreen.screenshot.util.AnalyticsLogger;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;
import com.norvavan.irecordscreen.screenshot.util.MediaUtils;

import timber.log.Timber;

import java.util.List;

/**
 * Implements AddSubContract.View, so presenters given this activity can call loadFonts,
 * closeScreen and resumeIfPlaying and obtain a Context.
 */
public class AddSubActivity extends BaseToolbarActivity implements AddSubContract.View {
    @BindView(R.id.play_bt)
    ImageView mPlayPauseBt;
    @BindView(R.id.video_view)
    SurfaceVideoView mVideoView;
    @BindView(R.id.start_time_tv)
    TextView mStartTimeTv;
    @BindView(R.id.end_time_tv)
    TextView mEndTimeTv;
    @BindView(R.id.duration_tv)
    TextView mDurationTv;
    @BindView(R.id.video_sb)
    SeekBar mVideoSb;
    @BindView(R.id.select_time_sb)
    RangeSeekBar mSelectTimeSb;
    @BindView(R.id.subtitle_tv)
    TextView mSubtitleTv;
    @BindView(R.id.edit_time_iv)
    ImageView mEditTimeIv;
    @BindView(R.id.add_text_tv)
    TextView mAddTextTv;
    @BindView(R.id.add_text_et)
    EditText mAddTextEt;
    @BindView(R.id.overlay_view)
    View mOverlayView;
    @BindView(R.id.edit_sub_view)
    View mEditSubView;
    @BindView(R.id.resize_iv)
    ImageView mResizeIv;
    @BindView(R.id.font_color_bt)
    View mFontColorBt;
    @BindView(R.id.font_bt)
    View mFontBt;
    @BindView(R.id.color_slider)
    ColorSeekBar mColorSlider;
    @BindView(R.id.edit_time_view)
    View mSelectTimeView;
    @BindView(R.id.fonts_rv)
    PlaceHolderView mFontsRv;
    /**
     * Holds the subtitle layout that is exported: font picks write its font fields, and the OK
     * action fills in the text size, offsets and maxWidth.
     */
    OverlayLayout mSubtitleConfig;
    @BindView(R.id.font_color_indicator)
    View mFontIndicatorView;
    @BindView(R.id.close_iv)
    ImageView mCloseIv;
    @BindView(R.id.video_preview)
    FrameLayout mFrame;
    @BindView(R.id.rlt_parent)
    RelativeLayout mRlParent;
    @BindView(R.id.fullscreen_bt)
     ImageView mBtnFullScreen;
    /**
     * Read from the "data" extra, or restored from saved state under the same key; its path feeds
     * the fullscreen player and the video-dimension lookup.
     */
    VideoInfo mVideoInfo;
    private SubtitleEditorController mPlayerPresenter;
    private SubtitleExportPresenter mSubtitleSaver;

    /**
     * Opens the fullscreen player with this video's path under the "video_url" extra.
     */
    @OnClick({R.id.fullscreen_bt})
    public void onClickFullScreen() {
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("video_url", mVideoInfo.path);
        startActivity(intent);
    }

    /**
     * On prepare, the controller toggles playback and a layout listener is added, so the frame is
     * resized again on every later layout of the video view.
     */
    MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(final MediaPlayer mediaPlayer) {
            mPlayerPresenter.togglePlayback();
            mVideoView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Layout passes where the video view has no size yet are skipped.
                    if (v.getHeight() <= 0 || v.getWidth() <= 0) {
                        return;
                    }
                    // The sizes come from the prepared MediaPlayer, so this runs only after
                    // preparation has finished.
                    adjustVideoLayout(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());

                }
            });
        }
    };


    @Override
    public int getLayoutResId() {
        return R.layout.activity_add_sub2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same "data" key that onSaveInstanceState writes, so the video survives
        // recreation.
        if (savedInstanceState == null)
            mVideoInfo = getIntent().getParcelableExtra("data");
        else
            mVideoInfo = savedInstanceState.getParcelable("data");
        setTitle(R.string.title_add_subtitles);
        mSubtitleSaver = new SubtitleExportPresenter(this);

        // Created before the fonts are loaded, because each font item's binder writes into
        // mSubtitleConfig.textStyle.
        mSubtitleConfig = new OverlayLayout();
        // The subtitle label starts with the same text as the draggable overlay text.
        mSubtitleTv.setText(mAddTextTv.getText());
        mSubtitleSaver.loadFontList();
        mPlayerPresenter = new SubtitleEditorController(this);
        mPlayerPresenter.initialize();
        // The listener is set only after mPlayerPresenter exists, because onPrepared calls it.
        mVideoView.setOnPreparedListener(mPreparedListener);

    }

    @Override
    public boolean isHomeUpEnabled() {
        return true;
    }


    @Override
    public Toolbar getToolbar() {
        return null;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Resizes the preview frame to the video's aspect ratio and centres it.
     *
     * @param videoWidth
     * @param videoHeight
     */
    private void adjustVideoLayout(int videoWidth, int videoHeight) {
        int frameHeight = mFrame.getHeight();
        int frameWidth = mFrame.getWidth();
        // Worked example: a 1920x1080 video gives ratio 0.5625, so in a 1080x1500 frame the height
        // becomes 1080*0.5625 = 607. A 720x1280 video gives ratio 1.78, so the width becomes
        // 1500/1.78 ≈ 843.
        float videoRatio = (float) videoHeight / videoWidth;
        if (videoRatio > 1) { // video height > video width
            frameWidth = (int) (frameHeight / videoRatio);
        } else {
            frameHeight = (int) (frameWidth * videoRatio);
        }
        // The new frame size is centred in the parent RelativeLayout.
        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(frameWidth, frameHeight);
        frameParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mFrame.setLayoutParams(frameParams);
        // The existing params are reused, and only their gravity is changed.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mEditSubView.getLayoutParams();
        lp.gravity = Gravity.CENTER; // subtitle edit view centred in the frame
        mEditSubView.requestLayout();
        // The video view is given exactly the frame's size, which keeps it matched to the aspect
        // ratio worked out above.
        FrameLayout.LayoutParams videoLp = new FrameLayout.LayoutParams(frameWidth, frameHeight, Gravity.CENTER_VERTICAL);
        mVideoView.setLayoutParams(videoLp);
    }

    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    public void resumeIfPlaying() {
        // Calls togglePlayback only while the video view reports that it is playing; when it is
        // not playing, nothing happens.
        if (mVideoView.isPlaying())
            mPlayerPresenter.togglePlayback();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The event is logged after the default back handling has started finishing the screen.
        AnalyticsLogger.logEventWithLabel(getString(R.string.category_add_subtitle_video), getString(R.string.action_click_back_video), getString(R.string.lable_dont_save_video));
    }

    @Override
    public void loadFonts(List<TextStyle> styles) {
        // Shows the fonts in a grid of four columns. Tapping a font copies its file name and path
        // into the config and loads "font/<fileName>" from assets onto the overlay text only.
        mFontsRv.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        for (TextStyle style : styles) {
            mFontsRv.addView(new FontItemView(mFontsRv, style, new ViewBinder() {
                @Override
                public void bind(View v, Object data) {
                    TextStyle item = (TextStyle) data;
                    mSubtitleConfig.textStyle.fontFileName = item.fontFileName;
                    mSubtitleConfig.textStyle.fontPath = item.fontPath;
                    Typeface typeface = Typeface.createFromAsset(mFontsRv.getContext().getAssets(), String.format("font/%s", item.fontFileName));
                    mAddTextTv.setTypeface(typeface);
                }
            }));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_video, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the VideoInfo under "data" so onCreate can restore it.
        outState.putParcelable("data", mVideoInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Progress updates are stopped before the video view is released, and then the export
        // presenter is told to complete.
        mPlayerPresenter.stopProgressUpdates();
        mVideoView.release();
        mSubtitleSaver.onComplete();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_ok:
                // Worked example: a text size of 48 px with a 1920-wide video and a 960-wide view
                // scales to 48*1920/960 = 96.
                Pair<Integer, Integer> videoSize = MediaUtils
                        .getVideoDimensions(this, mVideoInfo.path);
                float textSize = mAddTextTv.getTextSize();
                // Unknown video dimensions leave the size unscaled, as they leave the offsets below.
                if (videoSize != null)
                    textSize *= 1f * videoSize.first / mVideoView.getWidth();
                mSubtitleConfig.textStyle.textSize = textSize;
                int[] textPoint = new int[2];
                int[] videoPoint = new int[2];
                mAddTextTv.getLocationOnScreen(textPoint);
                mVideoView.getLocationOnScreen(videoPoint);
                // Gives the text position relative to the video view, plus the text padding. The y
                // value also adds the top inset from DisplayUtils.
                float x = (textPoint[0] - videoPoint[0]) + getResources().getDimensionPixelSize(R.dimen.text_padding);
                float y = (textPoint[1] - videoPoint[1]) + getResources().getDimensionPixelSize(R.dimen.text_padding) + DisplayUtils.getTopInset(this);
                // Only small negative x values (down to -100) are clamped to 0; anything further
                // left is kept as is. Any negative y is clamped to 0.
                if (x < 0 && x >= -100)
                    x = 0;
                if (y < 0)
                    y = 0;
                Timber.d("Original: " + x + ", " + y);

                if (videoSize != null) {
                    // Maps view pixels to video pixels on each axis. For example, x = 240 in a
                    // 960-wide view of a 1920-wide video gives an offsetX of 480.
                    mSubtitleConfig.offsetX = videoSize.first * x / mVideoView.getWidth();
                    mSubtitleConfig.offsetY = videoSize.second * y / mVideoView.getHeight();
                    Timber.d("Config: " + mSubtitleConfig.offsetX + ", " + mSubtitleConfig.offsetY);

                    // text view width scaled to video pixels
                    mSubtitleConfig.maxWidth = (int) (videoSize.first * mAddTextTv.getWidth() * 1.0f / mVideoView.getWidth());
                }
                AnalyticsLogger.logEventWithLabel(getString(R.string.category_add_subtitle_video), getString(R.string.action_click_save_video), getString(R.string.label_save_cut_video));
                // Sends the overlay text view's text, not the EditText's, together with the
                // filled-in config.
                mSubtitleSaver.burnSubtitles(mVideoInfo, mAddTextTv.getText().toString(), mSubtitleConfig);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.font_color_bt)
    void clickChangeFontColor() {
        // Each of the three toolbar handlers highlights its own button, resets the other two to
        // white and shows only its own panel.
        mEditTimeIv.setBackgroundColor(Color.WHITE);
        mFontBt.setBackgroundColor(Color.WHITE);
        mFontColorBt.setBackgroundResource(R.drawable.option_toolbar);
        mSelectTimeView.setVisibility(View.GONE);
        mFontsRv.setVisibility(View.GONE);
        mColorSlider.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.font_bt)
    void clickFontBt() {
        mEditTimeIv.setBackgroundColor(Color.WHITE);
        mFontColorBt.setBackgroundColor(Color.WHITE);
        mFontBt.setBackgroundResource(R.drawable.option_toolbar);
        mFontsRv.setVisibility(View.VISIBLE);
        mSelectTimeView.setVisibility(View.GONE);
        mColorSlider.setVisibility(View.GONE);
    }

    @OnClick(R.id.edit_time_iv)
    void clickSelectTime() {
        mEditTimeIv.setBackgroundResource(R.drawable.option_toolbar);
        mFontBt.setBackgroundColor(Color.WHITE);
        mFontColorBt.setBackgroundColor(Color.WHITE);
        mSelectTimeView.setVisibility(View.VISIBLE);
        mFontsRv.setVisibility(View.GONE);
        mColorSlider.setVisibility(View.GONE);
    }

    @OnClick(R.id.subtitle_tv)
    void clickAddSubtitle() {
        // Shows the edit view and then reuses clickEditSub to start text input.
        mEditSubView.setVisibility(View.VISIBLE);
        clickEditSub();
        Log.e("Video:w-h", mVideoView.getWidth() + "==" + mVideoView.getHeight()); // width, height

    }

    @OnClick(R.id.edit_sub_view)
    void clickEditSub() {
        // While typing, the static text is hidden and the overlay and EditText are shown. The
        // EditText gets focus before the soft keyboard is requested.
        mAddTextTv.setVisibility(View.INVISIBLE);
        mOverlayView.setVisibility(View.VISIBLE);
        mAddTextEt.setVisibility(View.VISIBLE);
        mAddTextEt.requestFocus();
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mAddTextEt, InputMethodManager.SHOW_IMPLICIT);
    }

    @OnClick(R.id.close_iv)
    void clickClose() {
        // The controller resets the edit view, and the keyboard is hidden afterwards.
        mPlayerPresenter.resetEditSubView();
        AppUtils.hideKeyboard(this);
    }

    @OnTextChanged(R.id.add_text_et)
    void subTextChanged() {
        // Empty input puts the placeholder string back on both text views, so neither is ever
        // blank.
        if (!TextUtils.isEmpty(mAddTextEt.getText())) {
            mAddTextTv.setText(mAddTextEt.getText().toString());
            mSubtitleTv.setText(mAddTextEt.getText().toString());
        } else {
            mAddTextTv.setText(getString(R.string.add_text_here));
            mSubtitleTv.setText(getString(R.string.add_text_here));
        }
    }

    @OnClick(R.id.play_bt)
    void toggleVideo() {
        mPlayerPresenter.togglePlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On pause the video is paused, the play icon is shown again and the controller is told to
        // pause.
        mVideoView.pause();
        mPlayPauseBt.setImageDrawable(getDrawable(R.drawable.play));
        mPlayerPresenter.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
