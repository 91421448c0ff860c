/*
 * Records the screen by passing a MediaProjection to a VideoEncoder and, when audio is both
 * possible and enabled, to an AudioEncoder; both write into a FileMuxer that produces an .mp4.
 * stop, pause and resume each check for a non-null muxer before acting. The muxer field is static,
 * so every instance of this class shares it. While recording, the class listens on ModeEvents for
 * screenshot requests and answers each one with a frame captured by the video encoder.
 */
package com.norvavan.irecordscreen.screenshot.recorder;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.core.config.ConfigStore;
import com.norvavan.irecordscreen.screenshot.core.config.PaperConfigStore;
import com.norvavan.irecordscreen.screenshot.core.config.RecordConfig;
import com.norvavan.irecordscreen.screenshot.event.ModeEvents;
import com.norvavan.irecordscreen.screenshot.event.impl.ModeEventImpl;
import com.norvavan.irecordscreen.screenshot.recorder.encoder.AudioEncoder;
import com.norvavan.irecordscreen.screenshot.recorder.encoder.FileMuxer;
import com.norvavan.irecordscreen.screenshot.recorder.encoder.MediaEncoder;
import com.norvavan.irecordscreen.screenshot.recorder.encoder.VideoEncoder;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;
import com.norvavan.irecordscreen.screenshot.util.MediaUtils;

import timber.log.Timber;

import java.io.IOException;

/**
 * 基于 MediaProjection、编码器与混合器的录屏实现
 */
public class ProjectionRecorder implements MediaEncoder.MediaEncoderListener, Recorder {
    private Context context;
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private static FileMuxer muxer;
    private ConfigStore configStore;
    private VideoEncoder videoEncoder;
    /**
     * Screenshot event channel: registered by a successful start and unregistered in stop.
     */
    private ModeEvents screenshotEvents = new ModeEventImpl();

    public ProjectionRecorder(Context context) {
        this.context = context;
        projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        configStore = new PaperConfigStore();
    }

    @Override
    public void onEncoderPrepared(MediaEncoder encoder) {
        // Both encoder lifecycle callbacks only log.
        Timber.i("MediaEncoder prepared");
    }

    @Override
    public boolean stop() {
        // Without a muxer there is nothing to stop; otherwise the result is whatever the muxer's
        // stop reports.
        if (muxer == null) {
            return false;
        }
        screenshotEvents.unregister(this);
        return muxer.stop();
    }

    @Override
    public boolean start(Intent data) {
        int resultCode = data.getIntExtra("result_code", 0);
        mediaProjection = projectionManager.getMediaProjection(resultCode, data);

        // getMediaProjection returns null when the permission result was not granted, which ends
        // start with false before any encoder exists.
        if (mediaProjection == null) {
            return false;
        }
        RecordConfig config = configStore.getConfig();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);

        // The video size comes from the chosen resolution; only the density is taken from the real
        // display metrics.
        int videoWidth = config.getResolution().width;
        int videoHeight = config.getResolution().height;
        try {
            // The encoders are built on the new muxer before it is started. The stored bitrate, 0
            // included, and the frame rate go to the VideoEncoder unchanged.
            muxer = new FileMuxer(".mp4");
            // 初始化视图流
            videoEncoder = new VideoEncoder(muxer, this,
                    mediaProjection, videoWidth, videoHeight,
                    metrics.densityDpi, config.getBitrate(),
                    config.getFrameRate());
            // 初始化音频流
            boolean canRecordAudio = MediaUtils.canRecordAudio();
            if (!canRecordAudio) {
                AppUtils.showToastResource(R.string.cannot_record_audio, -1, Toast.LENGTH_SHORT);
            }
            if (canRecordAudio && config.isAudioEnabled()) {
                // No reference to the audio encoder is kept here; it receives only the muxer and
                // this listener.
                new AudioEncoder(muxer, this);
            }
            // 启动
            muxer.start();
            muxer.startMuxing();
            // A screenshot asked for while recording (ModeMessage(3)) is the next frame of this
            // projection.
            screenshotEvents.register(this, new ModeEvents.ModeListener() {
                @Override
                public void onCaptureStarted() {
                }

                @Override
                public void onScreenshotFinished(ModeEvents.ModeMessage message) {
                }

                @Override
                public void onScreenshotRequested() {
                    // A non-null path from the capture becomes a ModeMessage(2) carrying that
                    // path; a null path posts a ModeMessage(2) without one.
                    videoEncoder.captureFrame(FileUtils.getScreenshotDir() + "/" + FileUtils.createFileName(".jpg"),
                            path -> screenshotEvents.post(path != null
                                    ? new ModeEvents.ModeMessage(2, path) : new ModeEvents.ModeMessage(2)));
                }
            });
            return true;
        } catch (IOException | IllegalArgumentException | IllegalStateException exception) {
            Timber.e(exception, "Start recorder failure");
            Toast.makeText(context, R.string.record_error, Toast.LENGTH_SHORT).show();
            // The half-built muxer releases what its encoders hold and the projection ends, so a
            // later stop or pause finds no recording.
            stop();
            mediaProjection.stop();
            muxer = null;
        }
        return false;
    }

    @Override
    public void onEncoderStopped(MediaEncoder encoder) {
        Timber.i("MediaEncoder stopped");
    }

    @Override
    public boolean pause() {
        if (muxer == null) {
            return false;
        }
        // Returns true whenever a muxer exists, whatever the muxer itself does with the call.
        muxer.pause();
        return true;
    }

    @Override
    public boolean resume() {
        if (muxer == null) {
            return false;
        }
        muxer.resume();
        return true;
    }

    @Override
    public String getOutputPath() {
        // Reads the path from the muxer built by the latest start.
        return muxer.getOutputPath();
    }
}
