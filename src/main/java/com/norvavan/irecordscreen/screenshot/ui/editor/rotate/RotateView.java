/*
 * Callbacks through which the presenter updates the rotate screen's seek bar, play icon and
 * navigation.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.rotate;

import android.media.MediaPlayer;

interface RotateView {
  void onPlaybackStarted(MediaPlayer player, long duration);

  void openPlayer(String outputPath);

  void onPlayStateChanged(boolean playing);

  void updateProgress();
}
