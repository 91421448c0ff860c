package com.norvavan.irecordscreen.screenshot.recorder.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.norvavan.irecordscreen.screenshot.util.FileUtils;

import timber.log.Timber;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * An MP4 file in the recordings root, written by the encoders made with it. Muxing starts when
 * every encoder has its track; stop returns once the file is finalised.
 */
public class FileMuxer {
    private static final long STOP_TIMEOUT_MS = 5000;

    private final String outputPath;
    private final MediaMuxer mediaMuxer;
    private final List<MediaEncoder> encoders = new ArrayList<>();
    private final List<Long> lastTimestamps = new ArrayList<>();
    private boolean muxing;
    private boolean stopped;
    private boolean started;
    private boolean finished;
    private int stoppedCount;
    private boolean paused;
    private long pauseStartUs;
    private long pausedUs;

    public FileMuxer(String ext) throws IOException {
        outputPath = FileUtils.getRootDir() + "/" + FileUtils.createFileName(ext);
        mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    void addEncoder(MediaEncoder encoder) {
        encoders.add(encoder);
    }

    /** Prepares the encoders' codecs. */
    public void start() throws IOException {
        for (MediaEncoder encoder : encoders) {
            encoder.prepare();
        }
    }

    /** Starts the encoders' work. */
    public synchronized void startMuxing() {
        muxing = true;
        for (MediaEncoder encoder : encoders) {
            encoder.startRecording();
        }
    }

    /**
     * Ends the recording and waits until the file is finalised; false when there was no recording
     * to end (never muxing, or already stopped).
     */
    public synchronized boolean stop() {
        if (stopped) {
            return false;
        }
        stopped = true;
        if (!muxing) {
            for (MediaEncoder encoder : encoders) {
                encoder.onRelease();
            }
            return false;
        }
        for (MediaEncoder encoder : encoders) {
            encoder.stopRecording();
        }
        long end = System.currentTimeMillis() + STOP_TIMEOUT_MS;
        while (!finished && System.currentTimeMillis() < end) {
            try {
                wait(Math.max(1, end - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                break;
            }
        }
        return true;
    }

    public synchronized void pause() {
        if (!paused) {
            paused = true;
            pauseStartUs = System.nanoTime() / 1000;
        }
    }

    public synchronized void resume() {
        if (paused) {
            // the paused time is taken out of all later timestamps
            pausedUs += System.nanoTime() / 1000 - pauseStartUs;
            paused = false;
            for (MediaEncoder encoder : encoders) {
                encoder.onResume();
            }
        }
    }

    public String getOutputPath() {
        return outputPath;
    }

    synchronized int addTrack(MediaFormat format) {
        int track = mediaMuxer.addTrack(format);
        lastTimestamps.add(0L);
        if (lastTimestamps.size() == encoders.size()) {
            mediaMuxer.start();
            started = true;
        }
        return track;
    }

    synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        // samples before every track is there, and while paused, are left out
        if (!started || paused) {
            return;
        }
        long timestamp = Math.max(info.presentationTimeUs - pausedUs, lastTimestamps.get(track));
        lastTimestamps.set(track, timestamp);
        info.presentationTimeUs = timestamp;
        mediaMuxer.writeSampleData(track, data, info);
    }

    synchronized void encoderStopped(MediaEncoder encoder) {
        if (++stoppedCount < encoders.size()) {
            return;
        }
        if (started) {
            try {
                mediaMuxer.stop();
            } catch (IllegalStateException e) {
                Timber.e(e, "Muxer stop failure");
            }
        }
        mediaMuxer.release();
        finished = true;
        notifyAll();
    }
}
