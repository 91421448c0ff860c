/*
 * Robolectric test of the video player screen. ffmpeg makes a 65-second clip with a 160x120 test
 * pattern at 5 fps and a sine audio track, and its path is passed to VideoPlayerActivity as
 * "video_url". The test checks the title, total time and seek bar range, then advances the paused
 * main looper by hand to drive playback. It seeks by touching the middle of the bar, toggles play
 * and pause, and leaves through the back button. The play button's state is read from the drawable
 * resource it was inflated from.
 */
package com.norvavan.irecordscreen.screenshot.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.TestUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a clip of the given length in seconds and returns its file. -t with -shortest cuts
     * both endless lavfi sources, the test pattern and the sine tone, to that length. A non-zero
     * ffmpeg exit fails the calling test.
     */
    static File makeVideo(File dir, String name, int seconds) throws Exception {
        File out = new File(dir, name);
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=size=160x120:rate=5", "-f", "lavfi", "-i", "sine", "-t", String.valueOf(seconds),
                "-shortest", out.getAbsolutePath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        return out;
    }

    /**
     * Asks Robolectric's shadow which drawable resource the button's current image was created
     * from, so the play and pause icons can be told apart.
     */
    private static int drawableOf(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsTheVideoWithTitleTimesSeekAndPlayPause() throws Exception {
        File video = makeVideo(tmp.getRoot(), "clip.mp4", 65);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("video_url", video.getAbsolutePath());
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        VideoPlayerActivity activity = controller.get();
        // Lets the player's pending main-thread work run before any view is read.
        TestUtil.idle();

        TextView title = activity.findViewById(R.id.txt_title);
        TextView elapsed = activity.findViewById(R.id.txt_count_time);
        TextView total = activity.findViewById(R.id.txt_duration);
        SeekBar bar = activity.findViewById(R.id.sb);
        ImageButton playPause = activity.findViewById(R.id.btn_play);
        SurfaceVideoView videoView = activity.findViewById(R.id.video_view);
        assertEquals("clip.mp4", title.getText().toString());
        // 65 s is shown as minutes and seconds, 01:05, and the bar's maximum is the duration in
        // milliseconds, within 100 ms of 65000.
        assertEquals("01:05", total.getText().toString());
        assertEquals(65000, bar.getMax(), 100);
        assertTrue(videoView.isPlaying());
        assertEquals(R.drawable.pause, drawableOf(playPause));

        // Playback moves the bar and the elapsed time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // Main looper time has moved 3.1 s, so the bar must sit near 3000 ms, with 250 ms of
        // slack. The elapsed text drops the fraction, so 3.1 s reads 00:03.
        assertEquals(3000, bar.getProgress(), 250);
        assertEquals("00:03", elapsed.getText().toString());

        // A drag to the middle of the bar seeks there.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point, halfway across the track between the paddings. On a
        // 65000 ms bar that is 32500 ms, which reads 00:32.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        TestUtil.idle();
        assertEquals(32500, videoView.getCurrentPosition(), 1000);
        assertEquals("00:32", elapsed.getText().toString());

        playPause.performClick();
        assertFalse(videoView.isPlaying());
        assertEquals(R.drawable.play, drawableOf(playPause));
        // While paused, two more seconds of looper time must leave the position exactly where it
        // was.
        int pausedAt = videoView.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(pausedAt, videoView.getCurrentPosition());
        playPause.performClick();
        assertTrue(videoView.isPlaying());
        assertEquals(R.drawable.pause, drawableOf(playPause));

        TestUtil.idle();
        activity.findViewById(R.id.back_bt).performClick();
        assertTrue(activity.isFinishing());
        // Finishing alone does not destroy the activity, so the rest of the lifecycle is driven to
        // check that playback stops with it.
        controller.pause().stop().destroy();
        assertFalse(videoView.isPlaying());
    }
}
