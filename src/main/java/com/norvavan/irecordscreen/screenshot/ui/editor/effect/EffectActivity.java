/*
 * Previews a recorded video with one adjustable shader effect and hands the chosen effect off for
 * saving. onCreate reads the VideoInfo, builds the presenter (whose effect list comes back through
 * showEffects), sizes the preview and attaches a MediaPlayer to the VideoSurfaceView. Tapping a
 * list item stores its effect in the shared effect field and swaps the list for a value slider.
 * Each slider move builds a new effect of the same class and re-initialises the preview, and back
 * returns to the list with NoEffect. The action_ok item passes videoInfo and effect to
 * presenter.applyEffect, while a Handler loop moves the position bar during playback.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.effect;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mindorks.placeholderview.PlaceHolderView;
import com.screen.display.util.DisplayUtils;
import com.sherazkhilji.videffects.BrightnessEffect;
import com.sherazkhilji.videffects.ContrastEffect;
import com.sherazkhilji.videffects.GammaEffect;
import com.sherazkhilji.videffects.NoEffect;
import com.sherazkhilji.videffects.SaturationEffect;
import com.sherazkhilji.videffects.SharpnessEffect;
import com.sherazkhilji.videffects.VignetteEffect;
import com.sherazkhilji.videffects.interfaces.ShaderInterface;
import com.sherazkhilji.videffects.view.VideoSurfaceView;
import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.ui.base.BaseToolbarActivity;
import com.norvavan.irecordscreen.screenshot.binding.ViewBinder;
import com.norvavan.irecordscreen.screenshot.model.OverlayItem;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.ui.player.VideoPlayerActivity;
import com.norvavan.irecordscreen.screenshot.util.AnalyticsLogger;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;
import com.norvavan.irecordscreen.screenshot.util.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class EffectActivity extends BaseToolbarActivity implements EffectContract.View {
    @BindView(R.id.effect_rv)
    PlaceHolderView mEffectRv;
    @BindView(R.id.video_surface_view)
    VideoSurfaceView mVideoView;
    @BindView(R.id.play_bt)
    ImageView mToggleVideoIv;
    @BindView(R.id.video_sb)
    SeekBar mVideoSb;
    @BindView(R.id.label_tv)
    TextView mLabelTv;
    @BindView(R.id.max_tv)
    TextView mMaxTv;
    @BindView(R.id.seek_bar)
    SeekBar mSettingSb;
    @BindView(R.id.seek_bar_view)
    View mSeekBarView;
    @BindView(R.id.fullscreen_bt)
    ImageView fullscreenBt;

    /**
     * Created in onCreate on the main thread, so the runnables it posts update views on the UI
     * thread.
     */
    private Handler handler;
    /**
     * Effect shown in the preview and later passed on for saving; null until an item is tapped,
     * and replaced rather than changed in place by the slider and by back.
     */
    private ShaderInterface effect;
    private VideoInfo videoInfo;
    private VideoEffectApplier presenter;
    private MediaPlayer mediaPlayer;
    /**
     * Copies the player position into the video bar and reposts itself every 100 ms. The bar's max
     * is the duration in milliseconds, so the position needs no scaling. Each path that stops
     * playback removes it from the handler.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            mVideoSb.setProgress(mediaPlayer.getCurrentPosition());
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Switches the bottom area from the effect list to the slider panel. The slider counts tenths:
     * max 20 covers 0.0 to 2.0 and max 10 covers 0.0 to 1.0, and a value of 0.55 becomes (int) 5.5
     * = 5, dropping anything finer. Since setProgress can fire the slider listener, the effect may
     * be rebuilt from the slider position right here.
     */
    private void showSettingSlider(String label, int max, float progress) {
        mEffectRv.setVisibility(View.GONE);
        mSeekBarView.setVisibility(View.VISIBLE);
        mSettingSb.setMax(max);
        mLabelTv.setText(label);
        mMaxTv.setText(String.valueOf(progress));
        // The SaturationEffect branch is shifted by one so negative values fit: -1.0 maps to 0, 0.0 to 10 and 1.0
        // to 20. This must stay the inverse of (tenths - 10) / 10f in the slider listener.
        if (effect instanceof SaturationEffect) {
            mSettingSb.setProgress((int) ((progress + 1f) * 10));
        } else {
            mSettingSb.setProgress((int) (progress * 10));
        }
    }

    /**
     * Stops the updater together with the player so the bar stays where playback stopped; the icon
     * then offers play.
     */
    private void pauseVideo() {
        mediaPlayer.pause();
        handler.removeCallbacks(progressUpdater);
        mToggleVideoIv.setImageDrawable(getDrawable(R.drawable.play));
    }

    private void playVideo() {
        mediaPlayer.start();
        handler.post(progressUpdater);
        mToggleVideoIv.setImageDrawable(getDrawable(R.drawable.pause));
    }

    /**
     * Fit video to screen size
     */
    private void fitVideoToScreen() {
        // Wide videos keep the view's width and get a height from the aspect ratio; other videos
        // get a width from the aspect ratio over the height left for the preview.
        Pair<Integer, Integer> videoDimension =
                MediaUtils.getVideoDimensions(EffectActivity.this, videoInfo.path);
        // Unknown dimensions (e.g. the file is gone) leave the layout as it is.
        if (videoDimension == null) return;
        Pair<Integer, Integer> screenDimension = DisplayUtils.getScreenSize(this);
        int navigationBarHeight = DisplayUtils.getNavigationBarHeight(this);

        // Height left for the preview after the navigation bar, the effect list and the toolbar
        // are taken from the screen height.
        int screenHeight = screenDimension.second - navigationBarHeight
                - getResources().getDimensionPixelSize(R.dimen.effect_list_height)
                - getResources().getDimensionPixelSize(R.dimen.toolbar_height);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
        if (videoDimension.first > videoDimension.second) {
            // A 1920x1080 video on a 1080-wide screen gets height 1080 * 1080 / 1920 = 607.
            params.height = (int) (screenDimension.first * 1.0f * videoDimension.second / videoDimension.first);
        } else {
            // A 720x1280 video with 1500 px left gets width 720 / 1280 * 1500 = 843; a square
            // video also takes this branch.
            params.width = (int) (videoDimension.first * 1.0f / videoDimension.second * screenHeight);
        }
        // The layout params were changed in place, so a new layout pass is needed for them to
        // apply.
        mVideoView.requestLayout();
    }

    private void setupListeners() {
        // Multiplying duration by 1000 gives the bar a millisecond range that matches
        // getCurrentPosition, so 12.5 gives 12500.
        mVideoSb.setMax((int) (videoInfo.duration * 1000L));
        mVideoSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the updater while dragging so it does not pull the thumb back to the
                // playing position.
                handler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The thumb position is already in milliseconds, the unit seekTo takes. The
                // updater restarts only if playback is running, so a paused video keeps a still
                // bar.
                mediaPlayer.seekTo(seekBar.getProgress());
                if (mediaPlayer.isPlaying()) handler.post(progressUpdater);
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end the button offers play again and the loop stops.
                mToggleVideoIv.setImageResource(R.drawable.play);
                handler.removeCallbacks(progressUpdater);
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Once the player is prepared, the button shows pause and the bar starts following
                // playback.
                mToggleVideoIv.setImageResource(R.drawable.pause);
                handler.post(progressUpdater);
            }
        });

        mSettingSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int tenths, boolean fromUser) {
                // The slider holds tenths, so 15 gives 1.5.
                float progress = tenths / 10f;
                if (effect instanceof SaturationEffect) {
                    // The tenths = 10 midpoint maps to 0.0, and 0 and 20 map to -1.0 and 1.0.
                    float saturation = (tenths - 10) / 10f;
                    effect = new SaturationEffect(saturation);
                    mMaxTv.setText(String.valueOf(saturation));
                } else {
                    mMaxTv.setText(String.valueOf(progress));
                    // Effect objects take their value in the constructor, so a new instance of the
                    // current class replaces the old one. If effect is NoEffect, null or another
                    // class, no branch matches and it stays as it is.
                    if (effect instanceof ContrastEffect) {
                        effect = new ContrastEffect(progress);
                    } else if (effect instanceof VignetteEffect) {
                        effect = new VignetteEffect(progress);
                    } else if (effect instanceof BrightnessEffect) {
                        effect = new BrightnessEffect(progress);
                    } else if (effect instanceof GammaEffect) {
                        effect = new GammaEffect(progress);
                    } else if (effect instanceof SharpnessEffect) {
                        effect = new SharpnessEffect(progress);
                    }
                }
                // The preview is re-initialised with the new effect on every slider step so the
                // change shows.
                mVideoView.init(mediaPlayer, effect);
                mVideoView.onResume();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void openVideoPlayer(String url) {
        Intent intent = new Intent(EffectActivity.this, VideoPlayerActivity.class);
        intent.putExtra("video_url", url);
        startActivity(intent);
        finish();
    }

    @Override
    public void showEffects(List<OverlayItem> items) {
        // Each OverlayItem becomes one cell in a horizontal row.
        mEffectRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        for (final OverlayItem item : items) {
            mEffectRv.addView(new EffectItemView(mEffectRv, item, new ViewBinder() {
                                               @Override
                                               public void bind(View view, Object object) {
                                                   float progress;
                                                   // The field now points at the item's own effect
                                                   // object. Slider moves replace it with new objects,
                                                   // so item.effect keeps its value and tapping the
                                                   // item again restarts from that value.
                                                   effect = item.effect;
                                                   // Slider ranges in tenths are 20 for contrast,
                                                   // saturation (-1.0 to 1.0 after its shift), gamma
                                                   // and brightness, and 10 for vignette and sharpness.
                                                   // An effect of any other class skips the slider and
                                                   // is only applied, with the list still shown.
                                                   if (effect instanceof ContrastEffect) {
                                                       progress = ((ContrastEffect) effect).getValue();
                                                       showSettingSlider(getString(R.string.contrast), 20, progress);
                                                   } else if (effect instanceof VignetteEffect) {
                                                       progress = ((VignetteEffect) effect).getValue();
                                                       showSettingSlider(getString(R.string.vignette), 10, progress);
                                                   } else if (effect instanceof SaturationEffect) {
                                                       progress = ((SaturationEffect) effect).getValue();
                                                       showSettingSlider(getString(R.string.saturation), 20, progress);
                                                   } else if (effect instanceof GammaEffect) {
                                                       progress = ((GammaEffect) effect).getValue();
                                                       showSettingSlider(getString(R.string.gamma), 20, progress);
                                                   } else if (effect instanceof BrightnessEffect) {
                                                       progress = ((BrightnessEffect) effect).getValue();
                                                       showSettingSlider(getString(R.string.brightness), 20, progress);
                                                   } else if (effect instanceof SharpnessEffect) {
                                                       progress = ((SharpnessEffect) effect).getValue();
                                                       showSettingSlider(getString(R.string.sharpness), 10, progress);
                                                   }
                                                   // A RuntimeException while setting up the shader
                                                   // becomes a toast; effect and the slider stay as set
                                                   // above.
                                                   try {
                                                       mVideoView.init(mediaPlayer, effect);
                                                       mVideoView.onResume();
                                                   } catch (RuntimeException e) {
                                                       AppUtils.showToastResource(R.string.device_not_support, -1, 0);
                                                   }
                                               }
                                           }
            ));
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_effect;
    }

    @Override
    public Toolbar getToolbar() {
        return null;
    }

    @Override
    public boolean isHomeUpEnabled() {
        return true;
    }

    @OnClick(R.id.play_bt)
    void toggleVideo() {
        // The player's own state decides between play and pause.
        if (!mediaPlayer.isPlaying()) {
            playVideo();
        } else {
            pauseVideo();
        }
    }

    @Override
    public void onBackPressed() {
        AnalyticsLogger.logEventWithLabel(getString(R.string.category_effect_video),
                getString(R.string.action_click_back_video), getString(R.string.lable_dont_save_video));
        // Back works in two levels. From the slider it returns to the list and resets the effect
        // to a new NoEffect. Only from the list does it leave. The analytics event is logged in both
        // cases.
        if (mEffectRv.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            mEffectRv.setVisibility(View.VISIBLE);
            mSeekBarView.setVisibility(View.GONE);
            effect = new NoEffect();
            mVideoView.init(mediaPlayer, effect);
            mVideoView.onResume();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved instance wins over the intent so a recreated screen keeps the same VideoInfo;
        // both use the key "data" that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            videoInfo = savedInstanceState.getParcelable("data");
        } else {
            videoInfo = getIntent().getParcelableExtra("data");
        }

        // The handler must exist before setupListeners hands out runnables that post to it.
        handler = new Handler();
        presenter = new VideoEffectApplier(this);

        // Effect cells read mediaPlayer only when tapped, so the player can be created after the
        // list is requested.
        presenter.loadEffects();
        fitVideoToScreen();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(this, Uri.fromFile(new File(videoInfo.path)));
            // The preview starts with a null effect until an item is chosen.
            mVideoView.init(mediaPlayer, null);
        } catch (IOException e) {
            // Without its video the screen can do nothing: it says so and closes.
            e.printStackTrace();
            AppUtils.showToastResource(R.string.video_error, -1, 0);
            finish();
            return;
        }
        // Listeners are set only once the data source is in place; the error path returns before
        // this.
        setupListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_video, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The updater is removed first so it cannot read the player after release.
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            // Nulling the field after release makes the check above skip a second pass.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        presenter.onComplete();
    }

    @OnClick(R.id.fullscreen_bt)
    public void onClickFullScreen() {
        Intent intent = new Intent(EffectActivity.this, VideoPlayerActivity.class);
        // Plays the source file at videoInfo.path, not an effect-applied copy, and this screen
        // stays open underneath.
        intent.putExtra("video_url", videoInfo.path);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.action_ok:
                AnalyticsLogger.logEventWithLabel(getString(R.string.category_effect_video),
                        getString(R.string.action_click_save_video), getString(R.string.label_save_cut_video));
                // Playback is paused before saving. The current effect, null if no item was
                // tapped, goes to the presenter with the video.
                pauseVideo();
                presenter.applyEffect(videoInfo, effect);
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback and the updater when the screen leaves the foreground.
        pauseVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("data", videoInfo);
        super.onSaveInstanceState(outState);
    }
}
