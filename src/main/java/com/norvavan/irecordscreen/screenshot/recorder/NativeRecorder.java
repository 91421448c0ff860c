/*
 * Records the screen with the platform MediaRecorder, fed by a VirtualDisplay that mirrors the
 * screen onto the recorder's input surface. start gets a MediaProjection from the permission
 * result Intent, configures and prepares the recorder from the stored config, then creates the
 * display and starts recording. stop releases the display and the projection, then stops and
 * resets the recorder. A non-null virtualDisplay marks a recording in progress, and the one
 * MediaRecorder is reused across recordings, reset after each. Display density is captured once,
 * at construction.
 */
package com.norvavan.irecordscreen.screenshot.recorder;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.core.config.ConfigStore;
import com.norvavan.irecordscreen.screenshot.core.config.PaperConfigStore;
import com.norvavan.irecordscreen.screenshot.core.config.RecordConfig;
import com.norvavan.irecordscreen.screenshot.event.IntEvents;
import com.norvavan.irecordscreen.screenshot.event.impl.IntEventImpl;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;
import com.norvavan.irecordscreen.screenshot.util.MediaUtils;

import timber.log.Timber;

import java.io.IOException;

/**
 * 基于 MediaRecorder 的录屏实现
 */
public class NativeRecorder implements Recorder {
  private MediaRecorder mediaRecorder;
  private MediaProjectionManager projectionManager;
  private MediaProjection mediaProjection;
  private VirtualDisplay virtualDisplay;
  private int densityDpi;
  private String outputPath;
  private Context context;
  private ConfigStore configStore;
  private IntEvents stateEvents;
  private WindowManager windowManager;

  /**
   * Maps display rotation constants to orientation-hint degrees: rotation 0 gives 90, 90 gives 0,
   * 180 gives 270 and 270 gives 180.
   */
  private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
  static {
    ORIENTATIONS.append(Surface.ROTATION_0, 90);
    ORIENTATIONS.append(Surface.ROTATION_90, 0);
    ORIENTATIONS.append(Surface.ROTATION_180, 270);
    ORIENTATIONS.append(Surface.ROTATION_270, 180);
  }

  public NativeRecorder(Context context) {
    this.context = context;
    this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getRealMetrics(metrics);
    // Density comes from the real display metrics and is read only here, so createVirtualDisplay
    // does not see a later density change.
    densityDpi = metrics.densityDpi;

    mediaRecorder = new MediaRecorder();
    projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    configStore = new PaperConfigStore();
    stateEvents = new IntEventImpl();
  }

  /**
   * 根据当前帧率与视频尺寸，计算适当的视频比特率。如果用户没有指定，则采用此方法的计算值
   *
   * @param width  视频宽度
   * @param height 视频高度
   */
  private int calculateBitrate(int width, int height) {
    return MediaUtils.computeBitrate(configStore.getConfig().getFrameRate(), width, height);
  }

  /**
   * 创建虚拟显示器
   */
  private VirtualDisplay createVirtualDisplay() {
    RecordConfig config = configStore.getConfig();
    // Must run after mediaRecorder.prepare(), because with a SURFACE video source the recorder's
    // input surface only exists once it is prepared. The display has the configured video size,
    // not the screen size, and mirrors the default display.
    return mediaProjection.createVirtualDisplay(
      "virtual_display",
      config.getResolution().width,
      config.getResolution().height,
      densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
      mediaRecorder.getSurface(),
      null, null
    );
  }

  /**
   * 配置录屏器
   * <pre>
   * setVideoSource    设置视频源
   * setAudioSource    设置音频源
   * setOutputFormat   设置输出文件格式
   * setAudioEncoder   设置音频编码器
   * setOutputFile     设置输出文件路径
   * setVideoSize      设置视频文件尺寸
   * setVideoEncoder   设置视频编码器
   * setVideoEncodingBitRate 设置视频比特率
   * setVideoFrameRate 设置视频帧率
   * setOrientationHint 设置视频方向
   * </pre>
   */
  private void configureRecorder() {
    // Each call rereads the stored config and picks a new output file, so settings changed between
    // recordings take effect at the next start.
    RecordConfig config = configStore.getConfig();
    // A configured bitrate of 0 means compute one from the frame rate and size.
    int bitrate = config.getBitrate();
    if (bitrate == 0) {
      bitrate = calculateBitrate(config.getResolution().width, config.getResolution().height);
    }

    // 设置输出文件路径
    outputPath = FileUtils.getRootDir() +
      "/" +
      FileUtils.createFileName(".mp4");

    // 配置视频源
    mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);

    // 检查是否可以录音
    boolean canRecordAudio = MediaUtils.canRecordAudio();
    // Lacking audio capability only shows a toast; recording still goes ahead, without sound.
    if (!canRecordAudio) {
      AppUtils.showToastResource(R.string.cannot_record_audio, -1, Toast.LENGTH_SHORT);
    }

    // 配置音频源
    if (canRecordAudio && config.isAudioEnabled()) {
      // MediaRecorder needs its sources set before the output format and its encoders after it,
      // which fixes the order of the calls below. The audio source and audio encoder share one
      // condition, so neither is ever set without the other.
      mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    }

    // 配置输出格式
    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

    // 配置音频输出
    if (canRecordAudio && config.isAudioEnabled()) {
      // Audio is encoded as mono AAC at 128 kbps and 44.1 kHz.
      mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
      mediaRecorder.setAudioChannels(1);
      mediaRecorder.setAudioEncodingBitRate(128_000);
      mediaRecorder.setAudioSamplingRate(44_100);
    }

    // 配置输出文件路径
    mediaRecorder.setOutputFile(outputPath);

    // 配置视频尺寸
    mediaRecorder.setVideoSize(config.getResolution().width, config.getResolution().height);

    // 配置视频输出
    mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
    mediaRecorder.setVideoEncodingBitRate(bitrate);
    mediaRecorder.setVideoFrameRate(config.getFrameRate());
    // 配置方向
    int rotation = windowManager.getDefaultDisplay().getRotation();
    int orientation = ORIENTATIONS.get(rotation + 90);
    mediaRecorder.setOrientationHint(orientation);
  }

  /**
   * 释放媒体投影
   */
  private void releaseProjection() {
    // Guarded on null, so a second call, or a call before any start, does nothing.
    if(mediaProjection != null) {
      mediaProjection.stop();
      mediaProjection = null;
    }
  }

  private void resetRecorder() {
    // If stop throws, reset still runs, so the next start finds the recorder idle; the caller sees
    // false.
    try {
      mediaRecorder.stop();
    } finally {
      mediaRecorder.reset();
    }
  }

  @Override
  public boolean stop() {
    // Without a virtual display no recording was started, so stop returns false and leaves the
    // recorder untouched.
    if (virtualDisplay != null) {
      virtualDisplay.release();
      virtualDisplay = null;
      // 释放媒体投影
      releaseProjection();
      try {
        resetRecorder();
      } catch (RuntimeException exception) {
        exception.printStackTrace();
        return false;
      }
      return true;
    }
    return false;
  }

  @Override
  public boolean start(Intent data) {
    // The projection is built from the Intent's result_code extra and the Intent itself; a missing
    // extra reads as 0.
    int resultCode = data.getIntExtra("result_code", 0);
    // 获取媒体投影
    mediaProjection = projectionManager.getMediaProjection(resultCode, data);
    try {
      // Order matters: configure, prepare, create the display on the prepared surface, then start.
      // An IOException from prepare or a RuntimeException from any step lands in the catch.
      configureRecorder();
      mediaRecorder.prepare();
      virtualDisplay = createVirtualDisplay();
      mediaRecorder.start();
      return true;
    } catch (IOException | RuntimeException exception) {
      Timber.e("Start recording failed: " + exception.getMessage());
      // What this start set up is undone, so the projection ends and the next start finds the
      // recorder idle.
      if (virtualDisplay != null) {
        virtualDisplay.release();
        virtualDisplay = null;
      }
      releaseProjection();
      mediaRecorder.reset();
    }
    return false;
  }

  @Override
  @TargetApi(Build.VERSION_CODES.N)
  public boolean pause() {
    // MediaRecorder has pause and resume only from API 24 (N); older devices, or a recorder in the
    // wrong state, get false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      try {
        mediaRecorder.pause();
        return true;
      } catch (IllegalStateException ignore) {
      }
    }
    return false;
  }

  @Override
  @TargetApi(Build.VERSION_CODES.N)
  public boolean resume() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      try {
        mediaRecorder.resume();
        return true;
      } catch (IllegalStateException ignore) {
      }
    }
    return false;
  }

  @Override
  public String getOutputPath() {
    // Returns the file chosen by the most recent configureRecorder, or null before the first
    // start.
    return outputPath;
  }
}
