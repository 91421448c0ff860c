package com.norvavan.irecordscreen.screenshot.ui.editor;

import static com.norvavan.irecordscreen.screenshot.ui.editor.EditorMedia.awaitPlayer;
import static com.norvavan.irecordscreen.screenshot.ui.editor.EditorMedia.command;
import static com.norvavan.irecordscreen.screenshot.ui.editor.EditorMedia.duration;
import static com.norvavan.irecordscreen.screenshot.ui.editor.EditorMedia.makeVideo;
import static com.norvavan.irecordscreen.screenshot.ui.editor.EditorMedia.probe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.TestUtil;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.ui.editor.crop.CropVideoActivity;
import com.norvavan.irecordscreen.screenshot.ui.editor.rotate.RotateVideoActivity;
import com.norvavan.irecordscreen.screenshot.ui.editor.speed.SpeedVideoActivity;
import com.norvavan.irecordscreen.screenshot.ui.editor.trim.RangeSlider;
import com.norvavan.irecordscreen.screenshot.ui.editor.trim.TrimVideoActivity;
import com.norvavan.irecordscreen.screenshot.ui.player.SurfaceVideoView;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Each tool screen started with its "data" extra: Save runs the host's ffmpeg, ffprobe checks the result. */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File root;
    private File log;

    @Before
    public void setUp() throws Exception {
        root = tmp.newFolder("iRecorder");
        FileUtils.initDirectories(root.getPath());
        log = EditorMedia.spyOnFfmpeg(new File(tmp.getRoot(), "ffmpeg-args.txt"));
    }

    private <T extends Activity> T start(Class<T> type, VideoInfo info) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("data", info);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        TestUtil.idle();
    }

    private String argAfter(String option) throws Exception {
        List<String> args = command(log);
        return args.get(args.indexOf(option) + 1);
    }

    private void touch(RangeSlider slider, int tick, int ticks) {
        // The track runs between the thumbs' radius (12 px here) from each end.
        float x = 12 + (slider.getWidth() - 24) * tick / (float) ticks;
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, slider.getHeight() / 2f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, slider.getHeight() / 2f, 0));
    }

    @Test
    public void trimKeepsThePartBetweenTheThumbs() throws Exception {
        VideoInfo clip = makeVideo(root, "clip.mp4", 320, 240, 4, true);
        TrimVideoActivity activity = start(TrimVideoActivity.class, clip);
        TextView end = activity.findViewById(R.id.txt_end_time);
        assertEquals("00:04", end.getText().toString());
        RangeSlider slider = activity.findViewById(R.id.range_slider);
        touch(slider, 1, 4);
        touch(slider, 3, 4);
        assertEquals("00:01", ((TextView) activity.findViewById(R.id.txt_start_time)).getText().toString());
        assertEquals("00:03", end.getText().toString());

        shadowOf(activity).clickMenuItem(R.id.btn_save);

        String out = awaitPlayer();
        assertEquals(Arrays.asList("-ss", "1", "-i", clip.path, "-t", "2"), command(log).subList(0, 6));
        assertEquals("width=320 height=240 audio=yes", probe(out));
        assertEquals(2.0, duration(out), 0.3);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotateTurnsTheVideoAQuarterAndOpensThePlayer() throws Exception {
        VideoInfo clip = makeVideo(root, "clip.mp4", 320, 240, 3, true);
        RotateVideoActivity activity = start(RotateVideoActivity.class, clip);

        click(activity, R.id.btn_rotate);
        assertEquals(90f, activity.findViewById(R.id.video_view).getRotation(), 0f);
        shadowOf(activity).clickMenuItem(R.id.btn_save);

        String out = awaitPlayer();
        assertEquals("transpose = 1", argAfter("-vf"));
        assertEquals("width=240 height=320 audio=yes", probe(out));
        assertTrue(activity.isFinishing());
        assertEquals("Saved", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void rotateFilterFollowsTheQuarterTurnsAndAFullTurnRunsNothing() throws Exception {
        VideoInfo clip = makeVideo(root, "clip.mp4", 320, 240, 1, true);
        String[] filters = {"transpose = 2,transpose = 2", "transpose = 2", null};
        for (int turns = 2; turns <= 4; turns++) {
            log.delete();
            RotateVideoActivity activity = start(RotateVideoActivity.class, clip);
            for (int i = 0; i < turns; i++) {
                click(activity, R.id.btn_rotate);
            }
            shadowOf(activity).clickMenuItem(R.id.btn_save);
            String expected = filters[turns - 2];
            if (expected == null) {
                TestUtil.idle();
                assertTrue(command(log).isEmpty());
                assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            } else {
                String out = awaitPlayer();
                assertEquals(expected, argAfter("-vf"));
                assertEquals(turns == 2 ? "width=320 height=240 audio=yes" : "width=240 height=320 audio=yes", probe(out));
                // Two saves within one second get one name: the first result makes way.
                new File(out).delete();
            }
        }
    }

    @Test
    public void speedDoublesWithTheSeekBarAtItsEnd() throws Exception {
        VideoInfo clip = makeVideo(root, "clip.mp4", 320, 240, 4, true);
        SpeedVideoActivity activity = start(SpeedVideoActivity.class, clip);
        SeekBar bar = activity.findViewById(R.id.speed_seekbar);
        bar.setProgress(100);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("2.0x", ((TextView) activity.findViewById(R.id.txt_speed)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.btn_save);

        String out = awaitPlayer();
        assertEquals("[0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a]", argAfter("-filter_complex"));
        assertEquals("width=320 height=240 audio=yes", probe(out));
        assertEquals(2.0, duration(out), 0.3);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void speedSeekBarMapsHalfToDoubleAndASilentClipGetsNoAudioChain() throws Exception {
        VideoInfo clip = makeVideo(root, "silent.mp4", 160, 120, 2, false);
        SpeedVideoActivity activity = start(SpeedVideoActivity.class, clip);
        SeekBar bar = activity.findViewById(R.id.speed_seekbar);
        TextView label = activity.findViewById(R.id.txt_speed);
        int[] progress = {0, 25, 50, 51, 75, 100};
        String[] labels = {"0.5x", "0.75x", "1.0x", "1.02x", "1.5x", "2.0x"};
        for (int i = 0; i < progress.length; i++) {
            bar.setProgress(progress[i]);
            assertEquals(labels[i], label.getText().toString());
        }

        bar.setProgress(0);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(activity).clickMenuItem(R.id.btn_save);

        String out = awaitPlayer();
        assertEquals("[0:v]setpts=2.0*PTS[v]", argAfter("-filter_complex"));
        assertFalse(command(log).contains("[a]"));
        assertEquals("width=160 height=120 audio=no", probe(out));
        assertEquals(4.0, duration(out), 0.3);
    }

    @Test
    public void cropCutsTheSquareFrameOutOfTheVideo() throws Exception {
        VideoInfo clip = makeVideo(root, "clip.mp4", 320, 240, 2, true);
        CropVideoActivity activity = start(CropVideoActivity.class, clip);
        SurfaceVideoView videoView = activity.findViewById(R.id.video_view);
        TestUtil.waitFor(() -> videoView.isPlaying());
        // On the device a VideoView lays itself out again once it knows the video's size.
        videoView.requestLayout();
        TestUtil.idle();

        click(activity, R.id.btn_crop1);
        shadowOf(activity).clickMenuItem(R.id.btn_save);

        String out = awaitPlayer();
        assertEquals("crop=240:240:40:0", argAfter("-vf"));
        assertEquals("width=240 height=240 audio=yes", probe(out));
        assertTrue(activity.isFinishing());
    }
}
