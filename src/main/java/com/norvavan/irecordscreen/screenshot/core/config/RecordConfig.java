/*
 * Mutable set of screen-recording settings that PaperConfigStore stores and reads back. defaults()
 * fills in the starting values. NativeRecorder and ProjectionRecorder read the resolution, frame
 * rate, bitrate and audio flag when they start, and CountdownOverlay reads the countdown length.
 */
package com.norvavan.irecordscreen.screenshot.core.config;

import com.norvavan.irecordscreen.screenshot.recorder.RecordMode;
import com.norvavan.irecordscreen.screenshot.recorder.Resolution;

/**
 * 屏幕录制参数
 */
public class RecordConfig {
  public static final Resolution DEFAULT_RESOLUTION = Resolution._720P;
  public static final RecordMode DEFAULT_MODE = RecordMode.ADVANCE;

  // 分辨率
  private Resolution resolution;
  // 是否包含音频
  private boolean audioEnabled;
  // 录制模式
  private RecordMode mode;
  // 视频比特率
  private int bitrate;
  // 帧率
  private int frameRate;
  private boolean autoStart;
  private String outputName;
  private boolean showTimer;
  // 倒计时时间
  private int countdownSeconds;
  private boolean shakeEnabled;

  /**
   * defaults
   */
  public static RecordConfig defaults() {
    // Returns a new instance on every call, so a caller may change it without affecting other
    // callers' defaults.
    RecordConfig config = new RecordConfig();
    config.setFrameRate(30);
    // A bitrate of 0 makes NativeRecorder compute one from the frame rate and resolution instead
    // of using a fixed value.
    config.setBitrate(0);
    config.setResolution(DEFAULT_RESOLUTION);
    config.setMode(DEFAULT_MODE);
    config.setAudioEnabled(true);
    config.setAutoStart(false);
    config.setShowTimer(false);
    // CountdownOverlay reads this as the number of one-second ticks it shows before its listener
    // fires.
    config.setCountdownSeconds(3);
    // Shake detection and the output name are not set here, so they keep false and null.
    return config;
  }

  public Resolution getResolution() {
    return resolution;
  }

  public void setResolution(Resolution resolution) {
    this.resolution = resolution;
  }

  public void setFrameRate(int frameRate) {
    this.frameRate = frameRate;
  }

  public void setMode(RecordMode mode) {
    this.mode = mode;
  }

  public void setOutputName(String outputName) {
    this.outputName = outputName;
  }

  public void setAudioEnabled(boolean audioEnabled) {
    this.audioEnabled = audioEnabled;
  }

  public int getFrameRate() {
    return frameRate;
  }

  public void setBitrate(int bitrate) {
    this.bitrate = bitrate;
  }

  public int getBitrate() {
    return bitrate;
  }

  public void setShowTimer(boolean showTimer) {
    this.showTimer = showTimer;
  }

  public void setCountdownSeconds(int countdownSeconds) {
    this.countdownSeconds = countdownSeconds;
  }

  public RecordMode getMode() {
    return mode;
  }

  public boolean isAudioEnabled() {
    return audioEnabled;
  }

  public void setAutoStart(boolean autoStart) {
    this.autoStart = autoStart;
  }

  public boolean isAutoStart() {
    return autoStart;
  }

  public String getOutputName() {
    return outputName;
  }

  public boolean isShowTimer() {
    return showTimer;
  }

  public int getCountdownSeconds() {
    return countdownSeconds;
  }

  public boolean isShakeEnabled() {
    return shakeEnabled;
  }

  public void setShakeEnabled(boolean shakeEnabled) {
    this.shakeEnabled = shakeEnabled;
  }
}
