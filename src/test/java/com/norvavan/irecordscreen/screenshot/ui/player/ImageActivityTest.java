/*
 * Robolectric test of the screenshot viewer. ffmpeg renders one 180x320 test-pattern frame into a
 * temporary JPEG, and the file's path is handed to ImageActivity in the "data" extra. The test
 * then waits for the image view to receive a drawable, checks the drawable's proportions and the
 * toolbar title, and taps the toolbar's up button to see the activity finish. It needs an ffmpeg
 * executable on the PATH of the machine running the tests.
 */
package com.norvavan.irecordscreen.screenshot.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.TestUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void showsTheScreenshotAndUpCloses() throws Exception {
        File shot = new File(tmp.getRoot(), "Screenshot_1.jpg");
        // -v error keeps ffmpeg quiet unless it fails, -y overwrites, lavfi's testsrc synthesizes
        // the picture, and -frames:v 1 stops after a single frame; the .jpg suffix picks the
        // output format.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=180x320",
                "-frames:v", "1", shot.getAbsolutePath()).inheritIO().start();
        // A non-zero exit code means no image was written, so the test stops here rather than
        // waiting in vain for a drawable.
        assertEquals(0, p.waitFor());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
                .putExtra("data", shot.getAbsolutePath());
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();

        final ImageView image = activity.findViewById(R.id.image_view);
        // The image is loaded asynchronously, so the drawable is polled for rather than read at
        // once.
        TestUtil.waitFor(() -> image.getDrawable() != null);
        Drawable drawable = image.getDrawable();
        // Glide fits the portrait shot into the view: its aspect ratio survives.
        assertEquals(180f / 320f, (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight(), 0.02f);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The title is the file's name alone, without its folder.
        assertEquals("Screenshot_1.jpg", toolbar.getTitle().toString());
        ArrayList<View> up = new ArrayList<>();
        // The navigation button has no id of its own, so it is found through the content
        // description the toolbar gives it.
        toolbar.findViewsWithText(up, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        up.get(0).performClick();
        assertTrue(activity.isFinishing());
    }
}
