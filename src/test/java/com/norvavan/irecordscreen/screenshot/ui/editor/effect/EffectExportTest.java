/*
 * Exports a one-second 96x64 clip through the effect screen under Robolectric and checks which
 * filter each effect writes into the logged command. Every test opens EffectActivity with the
 * "data" extra built in setUp, taps a list position through tapEffect and confirms with the OK
 * menu item. It then reads the logged arguments through commands() and the exported file through
 * EditorFixtures.played and probe. Commands build up across the exports of one test, so a test's
 * n-th export is commands().get(n - 1).
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.effect;

import static com.norvavan.irecordscreen.screenshot.ui.editor.EditorFixtures.commands;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.TestUtil;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.ui.editor.EditorFixtures;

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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EffectExportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private Intent start;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets a fresh temporary root, command logging and its own clip, so the command
        // log starts empty; the Normal row of the first test relies on that when it expects zero
        // commands.
        EditorFixtures.root(tmp.getRoot());
        EditorFixtures.logCommands(app);
        start = new Intent(app, EffectActivity.class)
                .putExtra("data", EditorFixtures.video(tmp.getRoot(), "clip.mp4", 96, 64, 1));
    }

    /** Opens the screen and taps the effect in the given place of the list. */
    private EffectActivity tapEffect(int position) throws Exception {
        // setup() takes the activity to resumed. The list then needs a scroll and an idle pass
        // before findViewByPosition, or the item at a later position has no view yet and comes
        // back null.
        EffectActivity screen = Robolectric.buildActivity(EffectActivity.class, start).setup().get();
        RecyclerView list = screen.findViewById(R.id.effect_rv);
        list.scrollToPosition(position);
        TestUtil.idle();
        View item = list.getLayoutManager().findViewByPosition(position);
        item.findViewById(R.id.effect_iv).performClick();
        return screen;
    }

    /**
     * Single-input filters follow "-vf". Grey scale and Sepia label their input and output ([0:v]
     * … [v0]), so their filter is the argument after "-filter_complex" instead.
     */
    private String filterOf(List<String> command) {
        int at = command.indexOf("-vf");
        return at >= 0 ? command.get(at + 1) : command.get(command.indexOf("-filter_complex") + 1);
    }

    @Test
    public void eachEffectIsWrittenWithItsFilter() throws Exception {
        // Each row pairs a list label with its expected filter, and row i is checked against list
        // position i, so the rows must follow the adapter's order. A null filter means the export
        // writes no command.
        String[][] table = {
                {"Normal", null},
                {"Black & white", "hue=s=0"},
                {"Brightness", "eq=brightness=0.0"},
                {"Blur", "boxblur=5:1"},
                {"Contrast", "eq=contrast=1.0"},
                {"Gamma", "lutyuv=y=gammaval(5.0)"},
                {"Grain", "noise=alls=50:allf=t"},
                {"Grey scale", "[0:v]colorchannelmixer=.3:.4:.3:0:.3:.4:.3:0:.3:.4:.3[v0]"},
                {"Vignette", "vignette=0.0"},
                {"Saturation", "eq=saturation=1.0"},
                {"Sepia", "[0:v]colorchannelmixer=.393:.769:.189:0:.349:.686:.168:0:.272:.534:.131[v0]"},
                {"Sharpness", "unsharp=luma_amount=0.0"},
        };
        for (int i = 0; i < table.length; i++) {
            // Every iteration builds a new screen, because confirming an effect finishes the one
            // before.
            EffectActivity screen = tapEffect(i);
            RecyclerView list = screen.findViewById(R.id.effect_rv);
            assertEquals(table[i][0], ((TextView) list.getLayoutManager().findViewByPosition(i)
                    .findViewById(R.id.effect_name_tv)).getText().toString());
            shadowOf(screen).clickMenuItem(R.id.action_ok);
            // Normal: OK writes no command and starts no activity.
            if (table[i][1] == null) {
                TestUtil.idle();
                assertEquals(0, commands().size());
                assertNull(shadowOf(app).getNextStartedActivity());
                continue;
            }
            File out = EditorFixtures.played(app);
            assertTrue(screen.isFinishing());
            assertEquals(table[i][0], table[i][1], filterOf(commands().get(commands().size() - 1)));
            String streams = EditorFixtures.probe(out, "stream=codec_type,width,height");
            // The export keeps the source width and keeps its audio stream.
            assertTrue(table[i][0] + streams, streams.contains("width=96") && streams.contains("codec_type=audio"));
            // Names are to the second: the next export must not find this one.
            assertTrue(out.delete());
        }
        // Eleven commands: one for each of the twelve rows except Normal.
        assertEquals(11, commands().size());
    }

    @Test
    public void adjustableEffectsTakeTheSliderValue() throws Exception {
        // Contrast: 0.0 to 2.0 in tenths.
        EffectActivity screen = tapEffect(4);
        // Tapping an adjustable effect swaps the list for the slider panel.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.seek_bar_view).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.effect_rv).getVisibility());
        SeekBar slider = screen.findViewById(R.id.seek_bar);
        // A max of 20 and a start of 10 give 0.0 to 2.0 in tenths, starting at 1.0. Progress 15 is
        // shown as 1.5 and written as contrast=1.5.
        assertEquals(20, slider.getMax());
        assertEquals(10, slider.getProgress());
        slider.setProgress(15);
        assertEquals("1.5", ((TextView) screen.findViewById(R.id.max_tv)).getText().toString());
        shadowOf(screen).clickMenuItem(R.id.action_ok);
        assertTrue(EditorFixtures.played(app).delete());
        assertEquals("eq=contrast=1.5", filterOf(commands().get(0)));

        // Saturation: -1.0 to 1.0, the middle of the slider is 0.0.
        screen = tapEffect(9);
        slider = screen.findViewById(R.id.seek_bar);
        // At progress 0 the label reads -1.0, while the written filter gets saturation=0.0. This
        // is the second export of the test, so it is read from commands().get(1).
        assertEquals(10, slider.getProgress());
        slider.setProgress(0);
        assertEquals("-1.0", ((TextView) screen.findViewById(R.id.max_tv)).getText().toString());
        shadowOf(screen).clickMenuItem(R.id.action_ok);
        EditorFixtures.played(app);
        assertEquals("eq=saturation=0.0", filterOf(commands().get(1)));
    }

    @Test
    public void aVideoThatIsGoneClosesTheScreen() throws Exception {
        // The source file is deleted before create, so the screen finishes during create and shows
        // the failure toast.
        assertTrue(new File(((VideoInfo) start.getParcelableExtra("data")).path).delete());
        EffectActivity screen = Robolectric.buildActivity(EffectActivity.class, start).create().get();
        assertTrue(screen.isFinishing());
        assertEquals("The video could not be processed", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
