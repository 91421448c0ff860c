package com.norvavan.irecordscreen.screenshot.recorder.encoder;

import android.media.MediaCodec;

import com.serenegiant.thread.MessageLoopThread;

import timber.log.Timber;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One MediaCodec track of a FileMuxer. The codec is made by FileMuxer.start (prepare); from
 * startMuxing on, the encoder's own MessageLoopThread feeds the codec, hands what it gives out to
 * the muxer, and after stopRecording runs until the codec's end of stream, then releases all.
 */
public abstract class MediaEncoder extends MessageLoopThread {

    public interface MediaEncoderListener {
        void onEncoderPrepared(MediaEncoder encoder);

        void onEncoderStopped(MediaEncoder encoder);
    }

    protected static final int TIMEOUT_USEC = 10000;
    private static final int REQUEST_DRAIN = 1;

    protected final FileMuxer muxer;
    private final MediaEncoderListener listener;
    protected MediaCodec mediaCodec;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private int trackIndex = -1;
    private volatile boolean stopRequested;
    private boolean inputEnded;

    MediaEncoder(FileMuxer muxer, MediaEncoderListener listener) {
        this.muxer = muxer;
        this.listener = listener;
        muxer.addEncoder(this);
    }

    /** Creates and configures the codec (and its source). */
    protected abstract void prepareCodec() throws IOException;

    /** Called on the worker once the codec runs: start the source. */
    protected abstract void onCodecStarted();

    /** Gives the codec the next piece of input; surface input needs nothing. */
    protected void feedInput() {
    }

    /** Tells the codec that no more input comes; false when it has to be tried again. */
    protected abstract boolean signalEndOfInput();

    /** Called when the muxer resumes after a pause. */
    protected void onResume() {
    }

    void prepare() throws IOException {
        prepareCodec();
        listener.onEncoderPrepared(this);
    }

    void startRecording() {
        // the first queued message is the one the loop hands to processMessage: it starts the codec
        enqueueCommand(0, 0, null);
        new Thread(this, getClass().getSimpleName()).start();
    }

    void stopRecording() {
        stopRequested = true;
    }

    @Override
    protected void processMessage(int arg1, int arg2, Object obj) {
        mediaCodec.start();
        onCodecStarted();
    }

    @Override
    protected void onPrepare() {
        sendMessage(REQUEST_DRAIN, null);
    }

    @Override
    protected Object processRequest(int request, int arg1, int arg2, Object obj) {
        if (request == REQUEST_DRAIN) {
            if (stopRequested && !inputEnded) {
                inputEnded = signalEndOfInput();
            } else if (!inputEnded) {
                feedInput();
            }
            if (drain()) {
                quit();
            } else {
                sendMessage(REQUEST_DRAIN, null);
            }
        }
        return null;
    }

    /** Moves the codec's output to the muxer; true once the end of stream came out. */
    private boolean drain() {
        int index = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            trackIndex = muxer.addTrack(mediaCodec.getOutputFormat());
        } else if (index >= 0) {
            ByteBuffer data = mediaCodec.getOutputBuffer(index);
            // codec config data travels in the track's format
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && bufferInfo.size > 0
                    && trackIndex >= 0) {
                muxer.writeSampleData(trackIndex, data, bufferInfo);
            }
            mediaCodec.releaseOutputBuffer(index, false);
            return (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        }
        return false;
    }

    @Override
    protected void onFinish() {
    }

    @Override
    protected boolean onError(Exception e) {
        Timber.e(e, "Encoder failure");
        return true;
    }

    @Override
    protected void onRelease() {
        if (mediaCodec != null) {
            try {
                mediaCodec.stop();
            } catch (IllegalStateException ignore) {
                // never started
            }
            mediaCodec.release();
        }
        listener.onEncoderStopped(this);
        muxer.encoderStopped(this);
    }
}
