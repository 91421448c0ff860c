/*
 * Builds a FileMuxer with one AudioEncoder fed by a shadowed AudioRecord and runs it through
 * start, startMuxing, pause, resume and stop. The tests check the listener's event sequence and
 * the exact bytes in the output file. A separate test drives a MessageLoopThread directly, to
 * check what a loop that is quit before it runs does.
 */
package com.norvavan.irecordscreen.screenshot.recorder.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvavan.irecordscreen.screenshot.TestUtil;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;
import com.serenegiant.thread.MessageLoopThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The microphone through the host's (pass-through) codec into the muxer's file; the encoders' loop. */
@RunWith(RobolectricTestRunner.class)
public class FileMuxerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Listener callbacks in order of arrival; each test compares the whole sequence.
     */
    private final List<String> events = new ArrayList<>();
    private final MediaEncoder.MediaEncoderListener listener = new MediaEncoder.MediaEncoderListener() {
        @Override
        public void onEncoderPrepared(MediaEncoder encoder) {
            events.add("prepared");
        }

        @Override
        public void onEncoderStopped(MediaEncoder encoder) {
            events.add("stopped");
        }
    };

    @Before
    public void setUp() {
        // Sends output into the temporary folder, which the path pattern assertion below depends
        // on.
        FileUtils.initDirectories(folder.getRoot().getPath());
        // the microphone hears a ramp 0, 1, 2, ... of bytes
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean block) {
                // Every read starts the ramp again at 0. A 512-byte read gives, as signed bytes,
                // 0..127, -128..-1, 0..127, -128..-1.
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (byte) i;
                }
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        // The source is static, so it is cleared to keep the ramp out of later tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void microphoneSoundReachesTheFileAndStopWaitsForIt() throws Exception {
        FileMuxer muxer = new FileMuxer(".mp4");
        new AudioEncoder(muxer, listener);
        String path = muxer.getOutputPath();
        // The file sits directly in the folder root, named by six underscore-joined numeric fields
        // of 4, 2, 2, 2, 2 and 2 digits.
        assertTrue(path, path.matches(folder.getRoot().getPath() + "/\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.mp4"));

        muxer.start();
        // start alone prepares the encoder and produces no stop event.
        assertEquals(Arrays.asList("prepared"), events);
        muxer.startMuxing();
        // Waits, while draining the main looper, until codec output has reached the file.
        TestUtil.waitFor(() -> new File(path).length() > 0);
        // nothing is written while paused
        muxer.pause();
        // The short sleep lets output already in flight land before the paused length is taken.
        Thread.sleep(30);
        long pausedLength = new File(path).length();
        Thread.sleep(100);
        assertEquals(pausedLength, new File(path).length());
        muxer.resume();
        Thread.sleep(100);
        assertTrue(muxer.stop());

        // stop returns once the encoder has given out its end and the file is closed
        assertEquals(Arrays.asList("prepared", "stopped"), events);
        // every piece the codec took (the host codec's buffers hold 512 bytes) is in the file, in order
        byte[] written = Files.readAllBytes(new File(path).toPath());
        assertTrue(written.length >= 512);
        for (int i = 0; i < written.length; i++) {
            // Byte i must equal i mod 512 because each 512-byte codec buffer holds one fresh ramp
            // read, so byte 513 must be 1. A lost, repeated or reordered buffer breaks the
            // pattern.
            assertEquals((byte) (i % 512), written[i]);
        }

        // a second stop (the shake path stops twice) changes nothing
        assertFalse(muxer.stop());
        assertEquals(Arrays.asList("prepared", "stopped"), events);
    }

    @Test
    public void aLoopQuitBeforeItsThreadRunsEndsAtOnce() throws Exception {
        MessageLoopThread loop = new MessageLoopThread() {
            {
                // A command is queued in the initializer, before quit, so the loop has pending
                // work when its thread starts.
                enqueueCommand(0, 0, null);
            }

            @Override
            protected void onPrepare() {
                events.add("prepared");
            }

            @Override
            protected void onRelease() {
                events.add("released");
            }

            @Override
            protected void onFinish() {
            }

            @Override
            protected Object processRequest(int request, int arg1, int arg2, Object obj) {
                return null;
            }

            @Override
            protected void processMessage(int arg1, int arg2, Object obj) {
            }
        };
        // Quit before the thread runs: the loop is expected to skip onPrepare and go straight to
        // onRelease.
        loop.quit();
        Thread worker = new Thread(loop);
        worker.setDaemon(true);
        // A daemon thread cannot keep the JVM alive if the loop hangs.
        worker.start();
        // The join waits at most 5 seconds; a loop that missed the quit would still be alive and
        // fail the next assertion.
        worker.join(5000);
        assertFalse(worker.isAlive());
        assertEquals(Arrays.asList("released"), events);
    }

    @Test
    public void stopBeforeMuxingReleasesThePreparedEncoders() throws Exception {
        FileMuxer muxer = new FileMuxer(".mp4");
        new AudioEncoder(muxer, listener);
        muxer.start();
        // stop without startMuxing returns false but still releases the prepared encoder, which
        // reports stopped.
        assertFalse(muxer.stop());
        assertEquals(Arrays.asList("prepared", "stopped"), events);
    }
}
