/*
 * A MediaEncoder that captures mono 16-bit PCM from the microphone and encodes it to AAC-LC.
 * prepareCodec configures both the codec and the AudioRecord, and onCodecStarted starts capture
 * only once the codec runs on the worker thread. On each drain round, feedInput copies up to one
 * frame of PCM into a codec input buffer stamped with the current time. On stop, signalEndOfInput
 * queues an empty end-of-stream buffer, and onRelease stops and frees the recorder before the base
 * release.
 */
package com.norvavan.irecordscreen.screenshot.recorder.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The microphone to AAC: mono, 44.1 kHz, 128 kb/s.
 */
public class AudioEncoder extends MediaEncoder {
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int SAMPLE_RATE = 44_100;
    private static final int BIT_RATE = 128_000;
    // one AAC frame: 1024 samples of 16 bits
    private static final int FRAME_BYTES = 2048;

    private AudioRecord audioRecord;
    private final byte[] pcm = new byte[FRAME_BYTES];

    public AudioEncoder(FileMuxer muxer, MediaEncoderListener listener) {
        super(muxer, listener);
    }

    @Override
    protected void prepareCodec() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // The buffer is four times the larger of the platform minimum and one frame. For example,
        // a minimum of 1000 gives 2048 × 4 = 8192 bytes.
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, FRAME_BYTES) * 4);
    }

    @Override
    protected void onCodecStarted() {
        audioRecord.startRecording();
    }

    @Override
    protected void feedInput() {
        int index = mediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
        // No input buffer came free within TIMEOUT_USEC (10 ms), so this round feeds nothing and
        // the base loop asks again.
        if (index < 0) {
            return;
        }
        ByteBuffer buffer = mediaCodec.getInputBuffer(index);
        buffer.clear();
        // The read is capped at the room left in the buffer. A negative error code from read
        // becomes 0, so an empty buffer is queued instead of a negative size.
        int read = Math.max(audioRecord.read(pcm, 0, Math.min(pcm.length, buffer.remaining())), 0);
        buffer.put(pcm, 0, read);
        // The timestamp is in microseconds from nanoTime. FileMuxer later subtracts the paused
        // time from it.
        mediaCodec.queueInputBuffer(index, 0, read, System.nanoTime() / 1000, 0);
    }

    @Override
    protected boolean signalEndOfInput() {
        int index = mediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
        if (index < 0) {
            // Returning false makes the base loop retry on its next round, until an input buffer
            // is free.
            return false;
        }
        mediaCodec.queueInputBuffer(index, 0, 0, System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        return true;
    }

    @Override
    protected void onRelease() {
        if (audioRecord != null) {
            // stop is called only while recording, since AudioRecord.stop throws
            // IllegalStateException on a recorder that never started.
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
            audioRecord.release();
        }
        super.onRelease();
    }
}
