/*
 * Tests AddBackgroundActivity, which puts a portrait video on a 16:9 background. The first test
 * puts a red picture into the MediaStore, picks it through PickPictureActivity using the
 * request/result round trip, and then checks the output's size and a red pixel beside the video.
 * The second test checks the width and height for two video sizes. Native graphics mode gives real
 * bitmap drawing, so the output frames hold real colours.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.TestUtil;
import com.norvavan.irecordscreen.screenshot.ui.editor.EditorFixtures;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import io.paperdb.Paper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        EditorFixtures.root(tmp.getRoot());
    }

    private AddBackgroundActivity open(int w, int h) throws Exception {
        Intent start = new Intent(app, AddBackgroundActivity.class)
                .putExtra("data", EditorFixtures.video(tmp.getRoot(), "portrait" + h + ".mp4", w, h, 1));
        return Robolectric.buildActivity(AddBackgroundActivity.class, start).setup().get();
    }

    private static View row(RecyclerView list, int position) throws Exception {
        // Idles first so the RecyclerView has laid out its rows before one is looked up.
        TestUtil.idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void portraitVideoIsPutOnAPictureFromTheDevice() throws Exception {
        // A single 320x240 all-red frame, used as the device picture.
        File picture = EditorFixtures.ffmpeg(tmp.newFile("red.png"), "-f", "lavfi", "-i", "color=c=red:s=320x240",
                "-frames:v", "1");
        String listed = EditorFixtures.addToMediaStore(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture,
                "Red.png", "image/png");
        AddBackgroundActivity screen = open(180, 320);
        RecyclerView list = screen.findViewById(R.id.rcv_image);
        // The first tab lists five tiles, and the tile at position 2 is chosen there.
        assertEquals(5, list.getAdapter().getItemCount());
        row(list, 2).performClick();

        // The other tab's list drops the pick made on this one.
        screen.findViewById(R.id.btn_on_device).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        shadowOf(screen).clickMenuItem(R.id.btn_save);
        // The pick from the first tab was dropped, so saving is refused with this toast and no
        // background shows.
        assertEquals("Choose a background first", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.img_bg).getVisibility());
        row(list, 0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // Tapping the pick tile starts the picture chooser for a result with code 1111.
        assertEquals(1111, pick.requestCode);

        ActivityController<PickPictureActivity> pickerRun = Robolectric.buildActivity(PickPictureActivity.class, pick.intent).setup();
        final PickPictureActivity picker = pickerRun.get();
        final RecyclerView pictures = picker.findViewById(R.id.rcv);
        final View progress = picker.findViewById(R.id.progress);
        // The first load is finished once the progress view is gone.
        TestUtil.waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(1, pictures.getAdapter().getItemCount());
        // Resumed while the grid shows: its list changes only together with its refresh on the main thread.
        EditorFixtures.addToMediaStore(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture, "Red2.png", "image/png");
        pickerRun.pause().resume();
        Thread.sleep(1000);
        // One second after resuming, the count must match the progress view: 2 if the reload has
        // finished, or still 1 while it is running.
        assertEquals(progress.getVisibility() == View.GONE ? 2 : 1, pictures.getAdapter().getItemCount());
        TestUtil.waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(2, pictures.getAdapter().getItemCount());
        row(pictures, 0).performClick();
        assertTrue(picker.isFinishing());
        // The chooser returns 1111 as its result code.
        assertEquals(1111, shadowOf(picker).getResultCode());
        shadowOf(screen).receiveResult(pick.intent, 1111, shadowOf(picker).getResultIntent());

        // The pick tile, then the picture; the picture is kept for the next time.
        assertEquals(2, list.getAdapter().getItemCount());
        // The picked picture's MediaStore entry is saved in the "backgroung" Paper book, so the
        // list can show it the next time.
        assertEquals(Arrays.asList(listed), Paper.book().read("backgroung"));
        row(list, 1).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_bg).getVisibility());

        shadowOf(screen).clickMenuItem(R.id.btn_save);
        File out = EditorFixtures.played(app);
        // 16:9 at the video's height (320 * 16 / 9 = 568, rounded up to 576), video in the middle.
        assertEquals("width=576 height=320 ", EditorFixtures.probe(out, "stream=width,height"));
        // One 2x2 patch at x 20, y 160 from the frame at time 0. The 180-wide video starts at (576
        // - 180) / 2 = 198, so this patch is background and must be mostly red.
        byte[] left = EditorFixtures.frame(out, "0", "crop=2:2:20:160");
        assertTrue(Arrays.toString(left), (left[0] & 0xff) > 200 && (left[1] & 0xff) < 60 && (left[2] & 0xff) < 60);
    }

    @Test
    public void backgroundIsSixteenByNineAtTheVideoHeightAndCappedAt1152() throws Exception {
        // Each row is video width, video height, expected width, expected height. 480 * 16 / 9 =
        // 853.3 gives 864. For 1080 the width would be 1920, over the cap, so it is 1152 and the
        // height is 640.
        int[][] cases = {{270, 480, 864, 480}, {608, 1080, 1152, 640}};
        for (int[] c : cases) {
            AddBackgroundActivity screen = open(c[0], c[1]);
            // Uses the same tile at position 2 as the first test, so no device picture is needed.
            row((RecyclerView) screen.findViewById(R.id.rcv_image), 2).performClick();
            shadowOf(screen).clickMenuItem(R.id.btn_save);
            File out = EditorFixtures.played(app);
            assertEquals("width=" + c[2] + " height=" + c[3] + " ", EditorFixtures.probe(out, "stream=width,height"));
            // Deleted so the played file from the next case is the only output left.
            assertTrue(out.delete());
        }
    }
}
