/*
 * Operations the rotate screen calls to play, seek and pause one video, rotate it and release it.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.rotate;

import android.media.MediaPlayer;

public interface RotatePresenter {
  void startPlayback();

  void rotateVideo(int rotation);

  void seekTo(int progress);

  boolean togglePlayback();

  MediaPlayer getPlayer();

  void release();

  void stopProgressUpdates();

  void startProgressUpdates();
}
