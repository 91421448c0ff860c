/*
 * Robolectric tests for the trim, rotate, speed and crop screens. Each test starts a tool with a
 * VideoInfo under the "data" extra, works its widgets, presses Save, and then checks two things:
 * the file handed to the player, read through ffprobe, and the ffmpeg arguments that
 * EditorFixtures logged. setUp must run first, because it points the fixtures at a fresh temporary
 * folder and starts the command log that result() and lastArg() read. Within one test the log
 * keeps growing, so each save adds to the commands of the saves before it.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor;

import static com.norvavan.irecordscreen.screenshot.ui.editor.EditorFixtures.arg;
import static com.norvavan.irecordscreen.screenshot.ui.editor.EditorFixtures.commands;
import static com.norvavan.irecordscreen.screenshot.ui.editor.EditorFixtures.probe;
import static com.norvavan.irecordscreen.screenshot.ui.editor.EditorFixtures.video;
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

    /**
     * Folder where the fixture videos are written and where edited outputs are later listed and
     * deleted.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        EditorFixtures.root(tmp.getRoot());
        // Read only after EditorFixtures.root has been called, so the field holds whatever root
        // that call set.
        root = new File(FileUtils.getRootDir());
        EditorFixtures.logCommands(RuntimeEnvironment.getApplication());
    }

    /** The edited file that the tool opens in the player, with ffprobe's streams and its length. */
    static String result() throws Exception {
        File out = EditorFixtures.played(RuntimeEnvironment.getApplication());
        assertTrue(out.getName().endsWith("_edited.mp4"));
        String length = probe(out, "format=duration").trim().substring("duration=".length());
        return probe(out, "stream=codec_type,width,height") + Math.round(Double.parseDouble(length)) + "s";
    }

    /**
     * Tools that run several ffmpeg commands are judged on their final one, which is the last
     * entry in the log.
     */
    static String lastArg(String option) throws Exception {
        List<List<String>> all = commands();
        return arg(all.get(all.size() - 1), option);
    }

    private <T extends Activity> T start(Class<T> type, VideoInfo info) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("data", info);
        // setup() takes the activity through create, start and resume, so its views and listeners
        // are in place before the test touches them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        TestUtil.idle();
    }

    private void touch(RangeSlider slider, int tick, int ticks) {
        // The track runs between the thumbs' radius (12 px here) from each end.
        float x = 12 + (slider.getWidth() - 24) * tick / (float) ticks;
        // A down and an up at the same x with no move between them, so the slider sees a tap at
        // that tick.
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, slider.getHeight() / 2f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, slider.getHeight() / 2f, 0));
    }

    @Test
    public void trimKeepsThePartBetweenTheThumbs() throws Exception {
        VideoInfo clip = video(root, "clip.mp4", 320, 240, 4);
        TrimVideoActivity activity = start(TrimVideoActivity.class, clip);
        TextView end = activity.findViewById(R.id.txt_end_time);
        assertEquals("00:04", end.getText().toString());
        RangeSlider slider = activity.findViewById(R.id.range_slider);
        // On a 4 s clip split into 4 ticks, each tick is one second: the first tap moves the left
        // thumb to 1 s and the second moves the right thumb to 3 s.
        touch(slider, 1, 4);
        touch(slider, 3, 4);
        assertEquals("00:01", ((TextView) activity.findViewById(R.id.txt_start_time)).getText().toString());
        assertEquals("00:03", end.getText().toString());

        shadowOf(activity).clickMenuItem(R.id.btn_save);

        // The part kept runs from 1 s to 3 s, so it lasts 2 s at the same 320x240 size, with
        // audio.
        assertEquals("codec_type=video width=320 height=240 codec_type=audio 2s", result());
        // Seeks to 1 before the input and then takes 2 s from there.
        assertEquals(Arrays.asList("-ss", "1", "-i", clip.path, "-t", "2"), commands().get(0).subList(0, 6));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotateTurnsTheVideoAQuarterAndOpensThePlayer() throws Exception {
        VideoInfo clip = video(root, "clip.mp4", 320, 240, 3);
        RotateVideoActivity activity = start(RotateVideoActivity.class, clip);

        click(activity, R.id.btn_rotate);
        // One press turns the preview a quarter turn before anything is saved.
        assertEquals(90f, activity.findViewById(R.id.video_view).getRotation(), 0f);
        shadowOf(activity).clickMenuItem(R.id.btn_save);

        // A quarter turn swaps width and height, 320x240 to 240x320; the length stays 3 s.
        assertEquals("codec_type=video width=240 height=320 codec_type=audio 3s", result());
        assertEquals("transpose = 1", lastArg("-vf"));
        assertTrue(activity.isFinishing());
        assertEquals("Saved", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void rotateFilterFollowsTheQuarterTurnsAndAFullTurnRunsNothing() throws Exception {
        VideoInfo clip = video(root, "clip.mp4", 320, 240, 1);
        // Indexed by turns - 2. Two turns give two transposes (a half turn), three give a single
        // opposite transpose, and four give null because no command runs.
        String[] filters = {"transpose = 2,transpose = 2", "transpose = 2", null};
        String[] sizes = {"width=320 height=240", "width=240 height=320"};
        // Starts at two turns because the test above covers one.
        for (int turns = 2; turns <= 4; turns++) {
            // A fresh activity each round, so quarter turns from the round before do not carry
            // over.
            RotateVideoActivity activity = start(RotateVideoActivity.class, clip);
            for (int i = 0; i < turns; i++) {
                click(activity, R.id.btn_rotate);
            }
            shadowOf(activity).clickMenuItem(R.id.btn_save);
            if (turns == 4) {
                TestUtil.idle();
                // The two logged commands come from the two-turn and three-turn saves, so the full
                // turn logged nothing and started no player screen.
                assertEquals(2, commands().size());
                assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            } else {
                String out = result();
                assertTrue(out, out.contains(sizes[turns - 2]));
                assertEquals(filters[turns - 2], lastArg("-vf"));
                // Two saves within one second get one name: the first result makes way.
                for (File edited : root.listFiles((dir, name) -> name.endsWith("_edited.mp4"))) {
                    edited.delete();
                }
            }
        }
    }

    @Test
    public void rotateOfAVideoThatCannotBeOpenedStillTakesAGrabOfTheSeekBar() throws Exception {
        // Holds only a path, and no file is ever written there.
        VideoInfo gone = new VideoInfo();
        gone.path = new File(root, "gone.mp4").getPath();
        RotateVideoActivity activity = start(RotateVideoActivity.class, gone);
        SeekBar bar = activity.findViewById(R.id.video_sb);

        // The grab stops the progress loop, which is there though playback never started.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
    }

    @Test
    public void speedDoublesWithTheSeekBarAtItsEnd() throws Exception {
        VideoInfo clip = video(root, "clip.mp4", 320, 240, 4);
        SpeedVideoActivity activity = start(SpeedVideoActivity.class, clip);
        SeekBar bar = activity.findViewById(R.id.speed_seekbar);
        bar.setProgress(100);
        // setProgress does not fire the tracking callbacks, so the drag's end is delivered by
        // hand.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("2.0x", ((TextView) activity.findViewById(R.id.txt_speed)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.btn_save);

        // At double speed the 4 s clip plays in 2 s.
        assertEquals("codec_type=video width=320 height=240 codec_type=audio 2s", result());
        // The video timestamps scale by 1 / 2.0 = 0.5, and atempo speeds the audio to match.
        assertEquals("[0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a]", lastArg("-filter_complex"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void speedSeekBarMapsHalfToDoubleAndASilentClipGetsNoAudioChain() throws Exception {
        VideoInfo clip = video(root, "silent.mp4", 160, 120, 2);
        // Overwrites the clip with a test pattern that has no audio stream.
        EditorFixtures.ffmpeg(new File(clip.path), "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-t", "2",
                "-pix_fmt", "yuv420p");
        SpeedVideoActivity activity = start(SpeedVideoActivity.class, clip);
        SeekBar bar = activity.findViewById(R.id.speed_seekbar);
        TextView label = activity.findViewById(R.id.txt_speed);
        // Below 50 the speed is 0.5 + progress / 100, so 25 gives 0.75. Above 50 it is 1 +
        // (progress - 50) / 50, so 51 gives 1.02 and 75 gives 1.5.
        int[] progress = {0, 25, 50, 51, 75, 100};
        String[] labels = {"0.5x", "0.75x", "1.0x", "1.02x", "1.5x", "2.0x"};
        // Only setProgress is called here, so the label updates during the drag without waiting
        // for it to end.
        for (int i = 0; i < progress.length; i++) {
            bar.setProgress(progress[i]);
            assertEquals(labels[i], label.getText().toString());
        }

        bar.setProgress(0);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(activity).clickMenuItem(R.id.btn_save);

        // At half speed the 2 s clip lasts 4 s, and the output has only a video stream.
        assertEquals("codec_type=video width=160 height=120 4s", result());
        // Timestamps scale by 1 / 0.5 = 2.0, and with no audio stream there is no [0:a] chain.
        assertEquals("[0:v]setpts=2.0*PTS[v]", lastArg("-filter_complex"));
        assertFalse(commands().get(0).contains("[a]"));
    }

    @Test
    public void cropCutsTheSquareFrameOutOfTheVideo() throws Exception {
        VideoInfo clip = video(root, "clip.mp4", 320, 240, 2);
        CropVideoActivity activity = start(CropVideoActivity.class, clip);
        SurfaceVideoView videoView = activity.findViewById(R.id.video_view);
        // Waits for playback to start before laying out again.
        TestUtil.waitFor(() -> videoView.isPlaying());
        // On the device a VideoView lays itself out again once it knows the video's size.
        videoView.requestLayout();
        TestUtil.idle();

        // On 320x240 the square is 240 wide, centred at x = (320 - 240) / 2 = 40, y = 0.
        click(activity, R.id.btn_crop1);
        shadowOf(activity).clickMenuItem(R.id.btn_save);

        assertEquals("codec_type=video width=240 height=240 codec_type=audio 2s", result());
        assertEquals("crop=240:240:40:0", lastArg("-vf"));
        assertTrue(activity.isFinishing());
    }
}
