/*
 * Burns text into a generated blue clip through the subtitle screen under Robolectric, then checks
 * the drawtext filter that was written and the frames that came out. The first test lists the
 * fonts, types the text, drags both thumbs of the RangeSeekBar with synthetic touches to set start
 * and end seconds, and saves. It then decodes frames inside and outside that span and counts
 * near-white pixels. The second test takes away the font folder and the source video and expects
 * one command and a failure toast, with no RxJava error. Both rely on EditorFixtures for the root
 * folder, the command log, the clips and frame extraction.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.subtitle;

import static com.norvavan.irecordscreen.screenshot.ui.editor.EditorFixtures.arg;
import static com.norvavan.irecordscreen.screenshot.ui.editor.EditorFixtures.commands;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.TestUtil;
import com.norvavan.irecordscreen.screenshot.ui.editor.EditorFixtures;
import com.norvavan.irecordscreen.screenshot.ui.editor.RangeSeekBar;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

@RunWith(RobolectricTestRunner.class)
public class SubtitleBurnTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Drags the thumb at step "from" to step "to" on a bar of "steps" steps. */
    private static void drag(RangeSeekBar bar, int steps, int from, int to) {
        // r is 12 dp converted to pixels, and it is kept clear at each end. Step k of n therefore
        // sits at paddingLeft + r + track * k / n. Example: with a 400 px track and 4 steps, step
        // 1 is 100 px past the start of the track.
        float r = 12 * bar.getResources().getDisplayMetrics().density;
        float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight() - 2 * r;
        float y = bar.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Down at the "from" step picks up the thumb there; the move and the up both land on the
        // "to" step.
        int[] at = {from, to, to};
        for (int i = 0; i < 3; i++) {
            float x = bar.getPaddingLeft() + r + track * at[i] / steps;
            MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), actions[i], x, y, 0);
            bar.dispatchTouchEvent(event);
            // Each event goes back to the pool once it has been dispatched.
            event.recycle();
        }
    }

    /** How many pixels of the output's frame at the given second are near white (the text). */
    private static int whitePixels(File video, String second) throws Exception {
        byte[] data = EditorFixtures.frame(video, second, "null");
        int count = 0;
        // The frame is read three bytes per pixel. A pixel counts when its first two bytes are
        // both above 180, and the i + 2 bound drops a trailing partial pixel.
        for (int i = 0; i + 2 < data.length; i += 3) {
            if ((data[i] & 0xff) > 180 && (data[i + 1] & 0xff) > 180) count++;
        }
        return count;
    }

    @Test
    public void textIsBurnedInBetweenTheChosenSeconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditorFixtures.root(tmp.getRoot());
        EditorFixtures.logCommands(app);
        // The clip is 320x240, four seconds of a blue colour source, so the bar below has four
        // one-second steps.
        VideoInfo video = EditorFixtures.video(tmp.getRoot(), "blue.mp4", "color=c=blue", 320, 240, 4);
        Intent start = new Intent(app, AddSubActivity.class).putExtra("data", video);
        final AddSubActivity screen = Robolectric.buildActivity(AddSubActivity.class, start).setup().get();

        // The fonts of <root>/.font are listed by the name before the "-".
        final RecyclerView fonts = screen.findViewById(R.id.fonts_rv);
        // Fonts are listed off the main thread, so the test waits until the single font is in the
        // adapter.
        TestUtil.waitFor(() -> fonts.getAdapter() != null && fonts.getAdapter().getItemCount() == 1);

        screen.findViewById(R.id.subtitle_tv).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.edit_sub_view).getVisibility());
        ((EditText) screen.findViewById(R.id.add_text_et)).setText("It's 50%: ok");
        assertEquals("It's 50%: ok", ((TextView) screen.findViewById(R.id.add_text_tv)).getText().toString());

        RangeSeekBar seconds = screen.findViewById(R.id.select_time_sb);
        // The start thumb moves from 0 to 1. The second drag starts at step 4, so it grabs the end
        // thumb and moves it to 2, which gives start 1 and duration 1 (1 to 2 seconds).
        drag(seconds, 4, 0, 1);
        drag(seconds, 4, 4, 2);
        assertEquals("Start: 00:01",
                ((TextView) screen.findViewById(R.id.start_time_tv)).getText().toString());
        assertEquals("Duration: 00:01", ((TextView) screen.findViewById(R.id.duration_tv)).getText().toString());

        shadowOf(screen).clickMenuItem(R.id.action_ok);
        File out = EditorFixtures.played(app);
        // The save finishes the screen asynchronously, so the test waits for it before checking
        // which activities were started.
        TestUtil.waitFor(screen::isFinishing);
        // The player opens once: the handler opens it, the progress channel only drives the dialog.
        assertNull(shadowOf(app).getNextStartedActivity());
        String filter = arg(commands().get(0), "-vf");
        // Quote, percent and colon are escaped for drawtext, its option and the filter graph.
        assertTrue(filter, filter.startsWith("drawtext=enable='between(t,1,2)':text='It\\'\\''s 50\\\\%\\: ok':x="));
        // The font file is taken from iRecorder/.font under the temporary root.
        assertTrue(filter, filter.contains("fontfile=" + tmp.getRoot() + "/iRecorder/.font/Arimo-Regular.ttf:"));
        // 0.5 s and 3.0 s fall outside the 1–2 s window and must carry no text; 1.5 s falls inside
        // it.
        assertEquals(0, whitePixels(out, "0.5"));
        assertTrue(whitePixels(out, "1.5") > 20);
        assertEquals(0, whitePixels(out, "3.0"));
    }

    @Test
    public void withoutFontsOrVideoSizeTheSaveStillRuns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditorFixtures.root(tmp.getRoot());
        EditorFixtures.logCommands(app);
        VideoInfo video = EditorFixtures.video(tmp.getRoot(), "blue.mp4", 320, 240, 1);
        // No font folder: an empty font list, and nothing fails.
        assertTrue(new File(FileUtils.getFontDir()).renameTo(new File(tmp.getRoot(), "fonts")));
        List<Throwable> errors = new ArrayList<>();
        // Errors RxJava can't deliver are collected here rather than thrown. reset() afterwards
        // keeps the handler from reaching other tests.
        RxJavaPlugins.setErrorHandler(errors::add);
        Intent start = new Intent(app, AddSubActivity.class).putExtra("data", video);
        AddSubActivity screen = Robolectric.buildActivity(AddSubActivity.class, start).setup().get();
        RecyclerView fonts = screen.findViewById(R.id.fonts_rv);
        // The wait ends either on the first error or once the list has been given its grid
        // manager, whichever comes first.
        TestUtil.waitFor(() -> !errors.isEmpty() || fonts.getLayoutManager() instanceof GridLayoutManager);
        RxJavaPlugins.reset();
        assertEquals(new ArrayList<>(), errors);
        assertEquals(0, fonts.getAdapter().getItemCount());

        // The video is gone too, so its size can't be read: the save still runs and reports that it failed.
        assertTrue(new File(video.path).delete());
        shadowOf(screen).clickMenuItem(R.id.action_ok);
        TestUtil.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The video could not be processed", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // Even with the size unreadable, exactly one command is written before the failure is
        // reported.
        assertEquals(1, commands().size());
    }
}
