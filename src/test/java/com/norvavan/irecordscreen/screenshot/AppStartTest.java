/*
 * Checks that starting the application leaves its services ready: the Robolectric application is
 * the app's own singleton, Paper storage reads back a written value, the app tracker exists, and
 * the bundled ffmpeg binary runs.
 */
package com.norvavan.irecordscreen.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.paperdb.Paper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsPaperAnalyticsAndFfmpeg() throws Exception {
        MyApplication app = MyApplication.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);

        Paper.book().write("probe", 7);
        assertEquals(Integer.valueOf(7), Paper.book().read("probe"));
        assertNotNull(AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.TrackerName.APP));

        final StringBuilder events = new StringBuilder();
        // FFmpeg runs asynchronously, so the handler records its callbacks into a string and the
        // test waits for onFinish; the final string proves success came before finish and that the
        // output named an ffmpeg version.
        FFmpeg.getInstance(app).execute(new String[]{"-hide_banner", "-version"}, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                events.append("success:").append(message.contains("ffmpeg version"));
            }

            @Override
            public void onFinish() {
                events.append(";finish");
            }
        });
        TestUtil.waitFor(() -> events.toString().endsWith(";finish"));
        assertEquals("success:true;finish", events.toString());
    }
}
