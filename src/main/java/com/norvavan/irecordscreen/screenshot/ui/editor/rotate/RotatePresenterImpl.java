/*
 * Plays one video in a MediaPlayer for the rotate screen and re-encodes it with an ffmpeg
 * transpose filter when saving. startPlayback must run first: it creates the Handler that seekTo,
 * togglePlayback and the progress methods use, and it starts the self-reposting progressTask that
 * pushes the player position to the view every 100 ms. Rotation runs asynchronously. Its response
 * handler drives a loading dialog and, on success, hands the output file to the view. release
 * frees the player and stops the progress loop.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.rotate;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.ui.base.LoadingDialog;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.util.AnalyticsLogger;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;
import com.norvavan.irecordscreen.screenshot.util.ResourceUtils;

import java.io.IOException;

public class RotatePresenterImpl
    implements MediaPlayer.OnCompletionListener, RotatePresenter {
  private RotateView view;
  private Context context;
  private MediaPlayer player;
  private VideoInfo videoInfo;
  private String inputPath;
  private FFmpeg ffmpeg;
  private String outputPath;
  private Handler handler;
  private long duration;

  public RotatePresenterImpl(RotateView view, VideoInfo videoInfo) {
    this.view = view;
    // The view must be a RotateVideoActivity, because any other RotateView fails this cast with
    // ClassCastException.
    this.context = (RotateVideoActivity) view;
    this.videoInfo = videoInfo;
    inputPath = this.videoInfo.path;
    // The output name is fixed once here, so every rotation run by this presenter writes to the
    // same path.
    outputPath = FileUtils.getRootDir() + "/" + FileUtils.createEditedFileName(".mp4");
    ffmpeg = FFmpeg.getInstance(context);
  }

  /**
   * Returns the container's duration in milliseconds, read from the metadata as a string and
   * parsed as a long after the retriever is released.
   */
  private long readDuration(String filepath) throws IOException {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    retriever.setDataSource(context, Uri.parse(filepath));
    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
    retriever.release();
    return Long.parseLong(duration);
  }

  @Override public void startPlayback() {
    // The Handler binds to the calling thread's looper, the activity's thread from onCreate.
    // progressTask and the view updates run there. It is made before the video is opened, so
    // play and seek still find it when the video can't be opened.
    handler = new Handler();
    try {
      player = new MediaPlayer();
      player.setDataSource(context, Uri.parse(videoInfo.path));
      duration = readDuration(videoInfo.path);
      // prepare is synchronous, so start can follow it at once. The duration passed to the view
      // sets the seek bar's range in milliseconds.
      player.prepare();
      player.start();
      view.onPlaybackStarted(player, duration);
      player.setOnCompletionListener(this);
      // Starts the 100 ms progress loop. If any step above throws IOException, the trace is
      // printed and no loop is posted.
      handler.post(progressTask);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override public void rotateVideo(int rotation) {
    // Pausing first keeps the preview from playing while the encode runs.
    if (player != null && player.isPlaying()) {
      player.pause();
    }
    // Number of quarter turns mapped to an ffmpeg transpose filter
    String option = "";
    // Taps are counted as clockwise quarter turns. transpose 1 turns 90 degrees clockwise,
    // transpose 2 turns 90 degrees counterclockwise, and two transpose 2 filters give 180.
    // Example: rotation 7 gives 7%4 = 3, which is 270 clockwise, the same as one counterclockwise
    // turn. A multiple of 4 returns without encoding.
    switch (rotation%4){
      case 0: return;
      case 1:option = "transpose = 1"; break;
      case 2:option = "transpose = 2,transpose = 2";break;
      case 3:option = "transpose = 2";break;
    }
    // A negative rotation gives a negative remainder, matches no case and leaves option empty, so
    // no command runs.
    if (!TextUtils.isEmpty(option)){
      final LoadingDialog dialog = new LoadingDialog(context);
      try {
        // The audio stream is copied unchanged. Only the video passes through the filter and is
        // re-encoded, using the fastest preset.
        String cmd[] = {
            "-i", inputPath,
            "-vf", option,
            "-preset", "ultrafast",
            "-c:a", "copy",
            "-vsync", "2",
            outputPath};

        ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
          @Override public void onStart() {
            Log.w("onStart", "Ffmpeg start");
            dialog.show();
          }

          @Override public void onSuccess(String s) {
            Log.w("onSuccess", "FFmpeg success: " + s);
            AnalyticsLogger.logEvent(ResourceUtils.getString(R.string.category_rotate_video),
                ResourceUtils.getString(R.string.action_process_success));
            // The view finishes this screen and opens the rotated file.
            view.openPlayer(outputPath);
            AppUtils.showToastResource(R.string.save_success, 0, Toast.LENGTH_SHORT);
          }

          @Override public void onFinish() {
            dialog.dismiss();
            Log.w("onFinish", "FFmpeg finish");
          }

          //In progress of the video
          @Override public void onProgress(String s) {
            Log.e("onProgress", s);
            // Only ffmpeg status lines with a time= field carry a position.
            if (s.contains("time=")) {
              int second = AppUtils.parseTimeToSeconds(s);
              // Example: 45 s into a file whose videoInfo.duration is 90 gives 50. A zero duration
              // makes the float division infinite, which casts to Integer.MAX_VALUE and is clamped
              // below. At 0 s it gives NaN instead, which casts to 0.
              int percent = (int) (second*1f/videoInfo.duration* 100f);
              // Held at 99 so the dialog never shows completion before ffmpeg reports success or
              // failure.
              if (percent >= 100) {
                percent = 99;
              }
              dialog.setProgress(percent);
            }
          }

          @Override public void onFailure(String s) {
            Log.w("onFailure", "FFmpeg failure: " + s);
            AnalyticsLogger.logEventWithLabel(
                ResourceUtils.getString(R.string.category_rotate_video),
                ResourceUtils.getString(R.string.action_process_failue), s);
            AppUtils.showToastResource(R.string.video_error, -1, Toast.LENGTH_SHORT);
          }
        });
      } catch (FFmpegCommandAlreadyRunningException e1) {
        e1.printStackTrace();
        AnalyticsLogger.logException(e1);
        AppUtils.showToastResource(R.string.video_error, -1, Toast.LENGTH_SHORT);
      }
    }

  }

  /**
   * Re-posts itself before updating the view, so it keeps running every 100 ms on the handler's
   * thread until removeCallbacks drops the pending post.
   */
  Runnable progressTask = new Runnable() {
    @Override public void run() {
      handler.postDelayed(progressTask, 100);
      view.updateProgress();
    }
  };

  /**
   * Drops the pending tick before seeking and posts a fresh one, so the seek bar redraws from the
   * new position at once. progress is in milliseconds, like the seek bar's range.
   */
  @Override public void seekTo(int progress) {
    handler.removeCallbacks(progressTask);
    player.seekTo(progress);
    handler.post(progressTask);
  }

  /**
   * Returns the player's state after the switch, or false when there is no player. The progress
   * loop is stopped on pause and restarted on play.
   */
  @Override public boolean togglePlayback() {
    boolean playing = false;
    if (player != null) {
      if (player.isPlaying()) {
        player.pause();
        handler.removeCallbacks(progressTask);
      }
      else {
        player.start();
        handler.post(progressTask);
      }
      playing = player.isPlaying();
    }
    return playing;
  }

  @Override public void stopProgressUpdates() {
    handler.removeCallbacks(progressTask);
  }

  @Override public void startProgressUpdates() {
    handler.post(progressTask);
  }

  @Override public MediaPlayer getPlayer() {
    return player;
  }

  /**
   * Clears the player, handler and ffmpeg fields, so seekTo and the progress methods must not be
   * called afterwards.
   */
  @Override public void release() {
    if (player != null) {
      player.release();
      player = null;
    }
    if (handler != null) {
      handler.removeCallbacks(progressTask);
      handler = null;
    }
    ffmpeg = null;
  }

  /**
   * At completion isPlaying is false, so the view shows the play icon. The null check covers a
   * presenter that has already been released.
   */
  @Override public void onCompletion(MediaPlayer mp) {
    view.onPlayStateChanged(mp.isPlaying());
    if (handler != null) {
      handler.removeCallbacks(progressTask);
    }
  }
}
