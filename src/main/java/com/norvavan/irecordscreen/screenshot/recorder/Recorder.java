package com.norvavan.irecordscreen.screenshot.recorder;

import android.content.Intent;

/**
 * 屏幕录制接口
 */
public interface Recorder {

  /**
   * 启动
   */
  boolean start(Intent data);

  /**
   * 停止
   */
  boolean stop();

  /**
   * 暂停
   */
  boolean pause();

  /**
   * 恢复
   */
  boolean resume();

  /**
   * 获取录制的文件存放路径
   */
  String getOutputPath();
}
