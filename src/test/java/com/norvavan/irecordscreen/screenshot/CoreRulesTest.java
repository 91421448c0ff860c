/*
 * Exercises the recording settings store, the event channels, the file helpers and the formatters
 * under Robolectric. Each test registers listeners that append to the seen list, posts messages,
 * then drains the main looper with TestUtil.idle before comparing the list as a string. The
 * expected strings therefore encode both which callbacks fired and in what order.
 */
package com.norvavan.irecordscreen.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.media.AudioRecord;
import android.os.Looper;
import android.os.Parcel;

import com.norvavan.irecordscreen.screenshot.core.config.PaperConfigStore;
import com.norvavan.irecordscreen.screenshot.core.config.RecordConfig;
import com.norvavan.irecordscreen.screenshot.event.FileEvents;
import com.norvavan.irecordscreen.screenshot.event.IntEvents;
import com.norvavan.irecordscreen.screenshot.event.ModeEvents;
import com.norvavan.irecordscreen.screenshot.event.ProgressEvents;
import com.norvavan.irecordscreen.screenshot.event.RecordingEvents;
import com.norvavan.irecordscreen.screenshot.event.ResultEvents;
import com.norvavan.irecordscreen.screenshot.event.impl.FileEventImpl;
import com.norvavan.irecordscreen.screenshot.event.impl.IntEventImpl;
import com.norvavan.irecordscreen.screenshot.event.impl.ModeEventImpl;
import com.norvavan.irecordscreen.screenshot.event.impl.ProgressEventImpl;
import com.norvavan.irecordscreen.screenshot.event.impl.ResultEventImpl;
import com.norvavan.irecordscreen.screenshot.event.impl.StateEventImpl;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.recorder.RecordMode;
import com.norvavan.irecordscreen.screenshot.recorder.Resolution;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;
import com.norvavan.irecordscreen.screenshot.util.MediaUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The rules that the rest of the app rests on: settings, event channels, file names and folders, formats. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /**
     * A fresh folder for each test, so the created directory tree never carries over between
     * tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit builds a new instance for each test method, so each test starts with an empty list.
     */
    private final List<String> seen = new ArrayList<>();

    @Test
    public void configHasDefaultsAndSavingNotifiesResultListeners() throws Exception {
        PaperConfigStore store = new PaperConfigStore();
        RecordConfig config = store.getConfig();
        assertEquals(Resolution._720P, config.getResolution());
        assertEquals(RecordMode.ADVANCE, config.getMode());
        assertEquals(30, config.getFrameRate());
        assertEquals(0, config.getBitrate());
        assertEquals(3, config.getCountdownSeconds());
        assertTrue(config.isAudioEnabled());
        assertFalse(config.isShakeEnabled());
        assertNull(config.getOutputName());

        new ResultEventImpl().register(this, new ResultEvents.ResultListener() {
            @Override
            public void onResult() {
                seen.add("result");
            }
        });
        config.setResolution(Resolution._1080P);
        config.setShakeEnabled(true);
        // The result listener's call is checked only after the main looper has been idled.
        store.setConfig(config);
        TestUtil.idle();

        assertEquals("[result]", seen.toString());
        // A second store reads the saved values back, so setConfig persists them rather than
        // keeping them only in the first store.
        RecordConfig read = new PaperConfigStore().getConfig();
        assertEquals(Resolution._1080P, read.getResolution());
        assertTrue(read.isShakeEnabled());
    }

    @Test
    public void channelsDecodeTheirMessagesOnTheMainThread() throws Exception {
        new ModeEventImpl().register(this, new ModeEvents.ModeListener() {
            @Override
            public void onCaptureStarted() {
                seen.add("one");
            }

            @Override
            public void onScreenshotFinished(ModeEvents.ModeMessage message) {
                seen.add("two:" + message.text + ":" + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onScreenshotRequested() {
                seen.add("three");
            }
        });
        new FileEventImpl().register(this, new FileEvents.FileListener() {
            @Override
            public void onFileEnabled(VideoInfo videoInfo) {
                seen.add("enabled:" + videoInfo.name);
            }

            @Override
            public void onFileDisabled(VideoInfo videoInfo) {
                seen.add("disabled:" + videoInfo.name);
            }
        });
        new IntEventImpl().register(this, message -> seen.add("int:" + message.value + ":" + message.text));
        new StateEventImpl().register(this, () -> seen.add("state"));

        // The background thread's message leads the expected list, because join returns before the
        // rest are posted, and its listener records true for running on the main looper.
        Thread poster = new Thread(() -> new ModeEventImpl().post(new ModeEvents.ModeMessage(2, "/shot.jpg")));
        poster.start();
        poster.join();
        // As the expected list shows, 1 reaches onCaptureStarted, 2 onScreenshotFinished with its
        // text, and 3 onScreenshotRequested; 7 reaches none and adds nothing.
        new ModeEventImpl().post(new ModeEvents.ModeMessage(1));
        new ModeEventImpl().post(new ModeEvents.ModeMessage(3));
        new ModeEventImpl().post(new ModeEvents.ModeMessage(7));
        FileEvents.FileMessage on = new FileEvents.FileMessage();
        on.file = new VideoInfo();
        on.file.name = "a.mp4";
        on.enabled = true;
        new FileEventImpl().post(on);
        // The off message leaves enabled unset and arrives at onFileDisabled with the same file.
        FileEvents.FileMessage off = new FileEvents.FileMessage();
        off.file = on.file;
        new FileEventImpl().post(off);
        new IntEventImpl().post(new IntEvents.IntMessage(4, "/v.mp4"));
        // Of these two state events, only one produces a "state" entry in the expected list.
        new StateEventImpl().post(new RecordingEvents.StateEvent(8));
        new StateEventImpl().post(new RecordingEvents.StateEvent(-1));
        TestUtil.idle();
        assertEquals("[two:/shot.jpg:true, one, three, enabled:a.mp4, disabled:a.mp4, int:4:/v.mp4, state]",
                seen.toString());

        // After unregistering, the int message posted next adds nothing, leaving seven entries.
        new IntEventImpl().unregister(this);
        new IntEventImpl().post(new IntEvents.IntMessage(8));
        TestUtil.idle();
        assertEquals(7, seen.size());
    }

    @Test
    public void progressChannelTurnsFfmpegLinesIntoPercentages() throws Exception {
        new ProgressEventImpl().register(this, new ProgressEvents.ProgressListener() {
            @Override
            public void onStart() {
                seen.add("start");
            }

            @Override
            public void onProgress(int progress) {
                seen.add(String.valueOf(progress));
            }

            @Override
            public void onPath(String path) {
                seen.add(path);
            }

            @Override
            public void onStop() {
                seen.add("stop");
            }

            @Override
            public void onError(String error) {
                seen.add("error:" + error);
            }
        });
        // The codes, as the expected list shows: 1 start, 2 a progress line, 5 the output path, 3
        // an error with its text, 4 stop.
        post(1, null, null);
        // The line's time 00:00:30 is 30 s of the 120 s duration set in post, giving 25 percent.
        post(2, "frame=  10 fps=0.0 size= 1kB time=00:00:30.00 bitrate=1kbits/s", null);
        // A line with no time= part produces no progress entry.
        post(2, "Stream mapping:", null);
        // Here time is 150 s, past the 120 s duration; the expected 99 shows the value is capped
        // below 100 rather than reported as 125.
        post(2, "size= 2kB time=00:02:30.00", null);
        post(5, null, "/out.mp4");
        post(3, "broken", null);
        post(4, null, null);
        TestUtil.idle();
        assertEquals("[start, 25, 99, /out.mp4, error:broken, stop]", seen.toString());
    }

    private void post(int what, String text, String path) {
        ProgressEvents.ProgressMessage message = new ProgressEvents.ProgressMessage();
        message.what = what;
        message.text = text;
        message.path = path;
        // Every message carries 120 s as the total duration the percentages are taken of.
        message.duration = 120;
        new ProgressEventImpl().post(message);
    }

    @Test
    public void filesAreNamedPlacedRenamedAndDeleted() throws Exception {
        String root = tmp.getRoot() + "/iRecorder";
        // initDirectories sets the root that getRootDir returns and creates the Screenshot folder
        // under it.
        assertTrue(FileUtils.initDirectories(root));
        assertEquals(root, FileUtils.getRootDir());
        assertEquals(root + "/Screenshot", FileUtils.getScreenshotDir());
        assertTrue(new File(FileUtils.getScreenshotDir()).isDirectory());
        File font = new File(FileUtils.getFontDir(), "Arimo-Regular.ttf");
        // The font file may appear only after initDirectories returns, so the test polls until it
        // is non-empty.
        TestUtil.waitFor(() -> font.length() > 0);

        // Names are four digits and five two-digit groups joined by underscores, then the
        // extension; edited names put _edited before the extension.
        assertTrue(FileUtils.createFileName(".mp4").matches("\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.mp4"));
        assertTrue(FileUtils.createEditedFileName(".mp4").matches("\\d{4}(_\\d\\d){5}_edited\\.mp4"));

        File video = new File(root, "a.mp4");
        assertTrue(video.createNewFile());
        // moveFile renames within the given directory; a second move of the now missing source
        // returns false.
        assertTrue(FileUtils.moveFile(root, video.getPath(), "b.mp4"));
        assertFalse(video.exists());
        assertFalse(FileUtils.moveFile(root, video.getPath(), "c.mp4"));
        // deleteFile reports false when the file is already gone.
        assertTrue(FileUtils.deleteFile(root + "/b.mp4"));
        assertFalse(FileUtils.deleteFile(root + "/b.mp4"));
    }

    @Test
    @Config(shadows = RefusedMicrophone.class)
    public void theMicrophoneProbeSaysNoWhenTheMicrophoneIsRefused() {
        // With the shadow refusing setup, the probe must report that audio cannot be recorded.
        assertFalse(MediaUtils.canRecordAudio());
    }

    /** The device's AudioRecord when the microphone is refused (e.g. its permission is revoked): uninitialized. */
    @Implements(AudioRecord.class)
    public static class RefusedMicrophone {
        /**
         * Robolectric picks this method only if its name and parameter list match the platform's
         * native_setup exactly.
         */
        @Implementation
        protected int native_setup(Object recorder, Object attributes, int[] sampleRate, int channelMask,
                                   int channelIndexMask, int audioFormat, int bufferSize, int[] session,
                                   Parcel attributionSource, long nativeRecord, int sharedHistoryMs, int inputFlags) {
            return AudioRecord.ERROR;
        }
    }

    @Test
    public void labelsAndTimesAreParsedAndFormatted() {
        for (Resolution resolution : Resolution.values()) {
            assertEquals(resolution, Resolution.fromLabel(resolution.toString()));
        }
        assertEquals(1080, Resolution.fromLabel("1080p").width);
        // Parsing is exact and case-sensitive: empty, null, upper-case "1080P" and unknown labels
        // all throw IllegalArgumentException.
        for (String bad : new String[]{"", null, "1080P", "4k"}) {
            try {
                Resolution.fromLabel(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
        // 01:02:03.45 gives 3600 + 120 + 3 = 3723 seconds with the fraction dropped; a line with
        // no time gives 0.
        assertEquals(3723, AppUtils.parseTimeToSeconds("size= 1kB time=01:02:03.45 bitrate"));
        assertEquals(0, AppUtils.parseTimeToSeconds("no time here"));
        // With hours enabled, 3725 s is 1 h 2 min 5 s, so "01:02:05", while 125 s stays "02:05"
        // with no hour part.
        assertEquals("02:05", MediaUtils.formatDuration(125, true));
        assertEquals("01:02:05", MediaUtils.formatDuration(3725, true));
        assertEquals("01:02", MediaUtils.formatDuration(3725, false));
        // 2.5 Mbps is rounded to a whole 3.
        assertEquals("3 Mbps", MediaUtils.formatBitrate(2_500_000));
        assertEquals("30 fps", MediaUtils.formatFrameRate(30));
    }
}
