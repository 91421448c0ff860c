/*
 * Wires the subtitle editing screen's widgets to video playback and to the subtitle settings that
 * the export later reads. Each setup method attaches listeners to views held by the activity, and
 * initialize runs them all once. A main-thread Handler reposts progressRunnable every 100 ms to
 * copy the playback position into the seek bar; togglePlayback, pause, stopProgressUpdates and
 * seek-bar dragging start and stop that loop. The chosen time range and text color are written
 * into activity.mSubtitleConfig, while dragging and resizing change only the on-screen text view.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.subtitle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.rtugeek.android.colorseekbar.ColorSeekBar;
import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.ui.editor.RangeSeekBar;
import com.norvavan.irecordscreen.screenshot.util.MediaUtils;
import com.norvavan.irecordscreen.screenshot.util.ResourceUtils;
import timber.log.Timber;

/**
 * Has no views of its own: every widget it touches is a field of the activity. Those fields must
 * be bound before construction, since the constructor already reads mAddTextTv.
 */
public class SubtitleEditorController {
    
    private AddSubActivity activity;
    /**
     * Bound to the main looper, so progressRunnable, which sets views, runs on the UI thread
     * whichever thread posts it.
     */
    private Handler handler;
    /**
     * In pixels, as getTextSize returns it; resetEditSubView restores it with COMPLEX_UNIT_PX.
     */
    private float defaultTextSize;

    public SubtitleEditorController(AddSubActivity activity) {
        this.activity = activity;
        this.handler = new Handler(Looper.getMainLooper());
        this.defaultTextSize = this.activity.mAddTextTv.getTextSize();
    }

    private int savedPosition = 10;
    
    /**
     * Copies the VideoView position in milliseconds into mVideoSb, whose max is the duration in
     * milliseconds, then reposts itself. Once posted, it runs every 100 ms until removeCallbacks
     * drops every pending copy.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            activity.mVideoSb.setProgress(activity.mVideoView.getCurrentPosition());
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Fills the three labels from one range: for lower 5 and upper 12 they show a span of 7, a
     * start of 5 and an end of 12, each formatted by MediaUtils.formatDuration and rendered as
     * HTML from string resources.
     */
    private void showTimeLabels(int lower, int upper) {
        activity.mDurationTv.setText(Html.fromHtml(
                activity.getString(R.string.sub_duration_time, MediaUtils.formatDuration(upper - lower, true))));
        activity.mStartTimeTv.setText(Html.fromHtml(
                activity.getString(R.string.sub_start_time, MediaUtils.formatDuration(lower, true))));
        activity.mEndTimeTv.setText(Html.fromHtml(
                activity.getString(R.string.sub_end_time, MediaUtils.formatDuration(upper, true))));
    }

    /**
     * Lets the subtitle box be dragged and still be tapped: a gesture that ends within 10 px of
     * where it began counts as a click.
     */
    private void setupEditTouch() {
        activity.mEditSubView.setOnTouchListener(new View.OnTouchListener() {
            boolean moving = false;
            float dx, dy;
            float downX, downY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Offset from the finger to the view's position in raw screen coordinates,
                        // so the view keeps the point it was grabbed by as it follows the finger.
                        dx = v.getX() - event.getRawX();
                        dy = v.getY() - event.getRawY();
                        moving = false;
                        downX = event.getRawX();
                        downY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float newX = event.getRawX() + dx;
                        float newY = event.getRawY() + dy;
                        v.animate().x(newX).y(newY).setDuration(0).start();

                        float mx = event.getRawX() - downX;
                        float my = event.getRawY() - downY;
                        // Only the latest MOVE counts: a finger that wanders 30 px away and comes
                        // back within 10 px before lifting still yields a click.
                        if(Math.abs(mx) > 10 || Math.abs(my) > 10) {
                            moving = true;
                        } else {
                            moving = false;
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        Timber.v("Action up, moving = " + moving);
                        // The click is dispatched by hand with callOnClick, because this listener
                        // consumed the DOWN and MOVE events.
                        if(moving == false) {
                            // Click
                            v.callOnClick();
                        }
                        return false;

                }
                return false;
            }
        });
    }

    /**
     * Infers the soft keyboard from layout changes. When the visible frame's bottom differs from
     * the display height read once here, the keyboard counts as shown, and the edit field replaces
     * the text view under an overlay. When they match again, the text view returns.
     */
    private void setupKeyboardListener() {
        final Display display  = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        final View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {

                // Remembers the last state, so the views change only on a transition and not on
                // every layout pass.
                boolean show = false;

                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    content.getWindowVisibleDisplayFrame(r);
                    boolean hidden = (r.bottom == size.y);
                    if (!hidden) {
                        if (!show) {
                            show = true;
                            Timber.d("OnKeyboard show: ");

                            activity.mAddTextTv.setVisibility(View.INVISIBLE);
                            activity.mOverlayView.setVisibility(View.VISIBLE);
                            activity.mAddTextEt.setVisibility(View.VISIBLE);
                            activity.mAddTextEt.requestFocus();
                        }

                    } else {
                        if (show) {
                            show = false;
                            Timber.d("OnKeyboard hiddenL ");
                            activity.mOverlayView.setVisibility(View.GONE);
                            activity.mAddTextEt.setVisibility(View.GONE);
                            activity.mAddTextTv.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

    }

    /**
     * Resizes the subtitle text by horizontal drags on the resize icon. Coordinates are relative
     * to the icon and measured from the DOWN point, so a drag held past 10 px keeps resizing on
     * every further MOVE.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupResizeTouch() {
        activity.mResizeIv.setOnTouchListener(new View.OnTouchListener() {
            float downX, downY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = x - downX;
                        float dy = y - downY;
                        activity.mAddTextTv.getLayoutParams();
                        float textSize = activity.mAddTextTv.getTextSize();
                        Timber.v("Text size: " + textSize);
                        // Each qualifying MOVE event changes the size by 2 px: five events past
                        // the threshold to the right grow 40 px text to 50 px. It never shrinks to
                        // 0 px or below.
                        if(dx > 10) {
                            activity.mAddTextTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize + 2);
                        } else if(dx < -10 && textSize > 2) {
                            activity.mAddTextTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 2);
                        }

                        int[] editLocations = new int[2];
                        int[] videoLocations = new int[2];
                        activity.mAddTextTv.getLocationOnScreen(editLocations);
                        activity.mVideoView.getLocationOnScreen(videoLocations);
                        Timber.i("Editsub: " + editLocations[0] + ", videoView: " + videoLocations[0]);
                        break;
                }
                // Consumes every event, including ones it ignores, so the icon receives the rest
                // of the gesture.
                return true;
            }
        });
    }

    /**
     * Loads the video, resets the play icon when playback ends, and makes the seek bar span the
     * duration in milliseconds.
     */
    private void setupVideoPlayer() {
        activity.mEditTimeIv.setBackgroundResource(R.drawable.option_toolbar);
        activity.mVideoView.setVideoPath(activity.mVideoInfo.path);

        activity.mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                activity.mPlayPauseBt.setImageResource(R.drawable.play);
            }
        });

        // The info duration is in seconds, so a 90 s video gives a max of 90000, matching
        // VideoView positions in milliseconds.
        activity.mVideoSb.setMax((int) (activity.mVideoInfo.duration * 1000L));

        activity.mVideoSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the update loop while the user drags, so it does not pull the thumb back
                // to the playing position.
                handler.removeCallbacks(progressRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(progressRunnable);
                // Seeks to the released thumb position, in milliseconds, and restarts the loop
                // after 100 ms.
                activity.mVideoView.seekTo(activity.mVideoSb.getProgress());
                scheduleProgressUpdate();
            }
        });
    }

    /**
     * Sets up the time range in whole seconds, from 0 to the duration cast to int, and stores its
     * ends in mSubtitleConfig. maxHeight holds the start and gravity the end, which the export
     * uses as the window in which the subtitle shows.
     */
    private void setupRangeSelector() {
        activity.mSelectTimeSb.setMaxValue((int) activity.mVideoInfo.duration);
        showTimeLabels(0, (int) activity.mVideoInfo.duration);
        activity.mSubtitleConfig.maxHeight = 0;
        activity.mSubtitleConfig.gravity = (int) activity.mVideoInfo.duration;
        activity.mSelectTimeSb.setSeekBarChangeListener(new RangeSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(int index, int lowerValue, int upperValue) {
                showTimeLabels(lowerValue, upperValue);
                activity.mSubtitleConfig.maxHeight = lowerValue;
                activity.mSubtitleConfig.gravity = upperValue;
            }
        });
    }

    /**
     * Configures the color slider. Each chosen color tints the preview text and the font indicator
     * with full ARGB, but the text style stores it as #RRGGBB only.
     */
    private void setupColorSlider() {
        activity.mColorSlider.setMaxPosition(100);
        activity.mColorSlider.setColorSeeds(R.array.material_colors);
        activity.mColorSlider.setShowAlphaBar(true);
        activity.mColorSlider.setBarHeight(5);
        activity.mColorSlider.setThumbHeight(30);
        activity.mColorSlider.setBarMargin(10);
        activity.mColorSlider.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int position, int alphaBarPosition, int newColor) {
                // Masking drops alpha: 0x80FF0000 becomes #FF0000, so the stored string carries no
                // transparency.
                final String hexColor = String.format("#%06X", (0xFFFFFF & newColor));
                Timber.v(hexColor);
                activity.mFontIndicatorView.setBackgroundColor(newColor);
                activity.mAddTextTv.setTextColor(newColor);
                activity.mSubtitleConfig.textStyle.color = hexColor;
            }
        });
    }

    private void scheduleProgressUpdate() {
        handler.postDelayed(progressRunnable, 100);
    }
    
    /**
     * Runs each setup once; a second call would add another keyboard layout listener alongside the
     * first.
     */
    public void initialize() {
        this.setupEditTouch();
        this.setupKeyboardListener();
        this.setupResizeTouch();
        this.setupVideoPlayer();
        this.setupRangeSelector();
        this.setupColorSlider();
    }
    
    /**
     * Records the position in milliseconds and stops the update loop; it does not pause the video
     * itself.
     */
    public void pause() {
        savedPosition = activity.mVideoView.getCurrentPosition();
        handler.removeCallbacks(progressRunnable);
    }

    /**
     * Starts or pauses according to the player's state. Starting posts the loop at once, so the
     * bar catches up without the 100 ms delay.
     */
    public void togglePlayback() {
        if(!activity.mVideoView.isPlaying()) {
            activity.mVideoView.start();
            activity.mPlayPauseBt.setImageResource(R.drawable.pause);
            handler.post(progressRunnable);
        } else {
            activity.mVideoView.pause();
            activity.mPlayPauseBt.setImageResource(R.drawable.play);
            handler.removeCallbacks(progressRunnable);
        }
    }

    public void stopProgressUpdates() {
        handler.removeCallbacks(progressRunnable);
    }
    
    /**
     * Restores the subtitle box to its starting state: hidden, placeholder text, the size read at
     * construction, white color, empty input, and centred in mFrame.
     */
    public void resetEditSubView() {
        activity.mEditSubView.setVisibility(View.GONE);
        activity.mAddTextTv.setText(ResourceUtils.getString(R.string.add_text_here));
        activity.mAddTextTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        activity.mAddTextTv.setTextColor(activity.getResources().getColor(R.color.white));
        activity.mSubtitleTv.setText(ResourceUtils.getString(R.string.add_text_here));
        activity.mAddTextEt.setText("");
        // Uses integer halves: a 1080 px frame and a 301 px box give 540 - 150 = 390. Before
        // layout both widths are 0, which places the box at 0.
        float x = activity.mFrame.getWidth() / 2 - activity.mEditSubView.getWidth() / 2;
        float y = activity.mFrame.getHeight() / 2 - activity.mEditSubView.getHeight() / 2;
        activity.mEditSubView.setX(x);
        activity.mEditSubView.setY(y);
    }
}
