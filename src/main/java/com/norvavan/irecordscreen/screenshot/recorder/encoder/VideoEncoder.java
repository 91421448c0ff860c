/*
 * A MediaEncoder that encodes the screen to H.264 through a codec input surface. prepareCodec
 * creates the codec and that surface. onCodecStarted, which runs on the worker after the codec
 * starts, creates a virtual display that mirrors into the surface, so no feedInput is needed. End
 * of input is signalled on the surface, and after a resume a sync frame is requested. captureFrame
 * briefly points the display at an ImageReader to save one frame as a JPEG, then points it back at
 * the codec. onRelease frees the display and surface, stops the projection, and then runs the base
 * release.
 */
package com.norvavan.irecordscreen.screenshot.recorder.encoder;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.norvavan.irecordscreen.screenshot.util.MediaUtils;

import timber.log.Timber;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * H.264 from the screen: the projection's virtual display draws into the codec's input surface.
 */
public class VideoEncoder extends MediaEncoder {
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * How long captureFrame waits for a frame before giving up and restoring the codec surface.
     */
    private static final long FRAME_TIMEOUT_MS = 2000;

    public interface FrameListener {
        /** The saved JPEG, or null when no frame could be saved. */
        void onFrameSaved(String path);
    }

    private final MediaProjection projection;
    private final int width;
    private final int height;
    private final int dpi;
    private final int bitrate;
    private final int fps;
    private Surface inputSurface;
    /**
     * This field is written on the encoder thread in onCodecStarted and cleared in onRelease,
     * while captureFrame reads it from the caller's thread.
     */
    private volatile VirtualDisplay virtualDisplay;

    public VideoEncoder(FileMuxer muxer, MediaEncoderListener listener, MediaProjection projection,
                        int width, int height, int dpi, int bitrate, int fps) {
        super(muxer, listener);
        this.projection = projection;
        this.width = width;
        this.height = height;
        this.dpi = dpi;
        // 0 means "compute one", as NativeRecorder does
        this.bitrate = bitrate != 0 ? bitrate : MediaUtils.computeBitrate(fps, width, height);
        this.fps = fps;
    }

    @Override
    protected void prepareCodec() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        // Requests a key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The surface is created after configure and before the codec is started in
        // processMessage, as MediaCodec requires.
        inputSurface = mediaCodec.createInputSurface();
    }

    @Override
    protected void onCodecStarted() {
        virtualDisplay = projection.createVirtualDisplay("screen_recorder", width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, inputSurface, null, null);
    }

    @Override
    protected boolean signalEndOfInput() {
        mediaCodec.signalEndOfInputStream();
        // The surface end-of-stream is signalled at once, so this always returns true and the base
        // loop never retries it.
        return true;
    }

    @Override
    protected void onResume() {
        // the first frame after a pause must be one that decodes alone
        Bundle params = new Bundle();
        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        mediaCodec.setParameters(params);
    }

    /**
     * Saves the next frame the display shows as a JPEG at path; the listener is called on the main
     * thread. For that one frame the display draws into an ImageReader instead of the codec.
     */
    public void captureFrame(final String path, final FrameListener listener) {
        // A local copy makes the null check and the later setSurface calls use the same display,
        // even if onRelease clears the field meanwhile.
        final VirtualDisplay display = virtualDisplay;
        if (display == null) {
            // Before the codec has started, or after release, the listener gets null at once on
            // the caller's thread rather than on the main thread.
            listener.onFrameSaved(null);
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        // RGBA_8888 matches the ARGB_8888 bitmap that saveJpeg copies into.
        final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        // One-element arrays let the timeout and image lambdas reach finish and the saved path
        // before those values are assigned.
        final Runnable[] finish = new Runnable[1];
        final Runnable timeout = () -> finish[0].run();
        final String[] saved = new String[1];
        // finish runs on the main thread, either from the image callback or from the timeout. It
        // cancels the timeout and detaches the listener, so whichever path comes first is the only
        // one that reports. It then gives the display back to the codec and passes on saved[0],
        // which is null if no frame was saved.
        finish[0] = () -> {
            handler.removeCallbacks(timeout);
            reader.setOnImageAvailableListener(null, null);
            display.setSurface(inputSurface);
            reader.close();
            listener.onFrameSaved(saved[0]);
        };
        reader.setOnImageAvailableListener(r -> {
            // acquireLatestImage can return null, and then saved[0] stays null.
            Image image = r.acquireLatestImage();
            if (image != null) {
                try {
                    saved[0] = saveJpeg(image, path);
                } finally {
                    image.close();
                }
            }
            finish[0].run();
        }, handler);
        // From here until finish runs, screen frames go to the reader, so the codec gets no new
        // frames for that time.
        display.setSurface(reader.getSurface());
        handler.postDelayed(timeout, FRAME_TIMEOUT_MS);
    }

    private String saveJpeg(Image image, String path) {
        Image.Plane plane = image.getPlanes()[0];
        int pixelStride = plane.getPixelStride();
        // Rows can be wider than width × pixelStride. For example, width 720, pixelStride 4 and
        // rowStride 3072 give 192 bytes of padding, or 48 pixels. The padded bitmap is therefore
        // 768 wide and is cropped back to 720.
        int rowPadding = plane.getRowStride() - pixelStride * width;
        Bitmap padded = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
        padded.copyPixelsFromBuffer(plane.getBuffer());
        Bitmap bitmap = Bitmap.createBitmap(padded, 0, 0, width, height);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return path;
        } catch (IOException e) {
            Timber.e(e, "Frame save failure");
            return null;
        }
    }

    @Override
    protected void onRelease() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
        }
        // The projection is stopped only after the display that uses it is released.
        projection.stop();
        super.onRelease();
    }
}
