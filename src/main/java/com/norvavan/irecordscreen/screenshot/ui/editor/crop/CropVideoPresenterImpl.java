/*
 * Reads the clip's length once, at construction, to label and size the trim bar. After that the
 * screen drives two separate jobs. startProgressUpdates and stopProgressUpdates run a
 * self-rescheduling Runnable that asks the view to refresh its trim progress. cropVideo starts one
 * ffmpeg run, and its callbacks show, advance and dismiss a loading dialog. Both
 * onPlaybackCompleted and destroy cancel the loop; destroy also drops the ffmpeg reference, so
 * cropVideo has to come before it.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.crop;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.ui.base.LoadingDialog;
import com.norvavan.irecordscreen.screenshot.util.AnalyticsLogger;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;
import com.norvavan.irecordscreen.screenshot.util.MediaUtils;
import com.norvavan.irecordscreen.screenshot.util.ResourceUtils;

/**
 * Hands the video to the screen's player, runs a 100 ms progress loop on a Handler, and saves the
 * chosen rectangle with ffmpeg's crop filter.
 */
public class CropVideoPresenterImpl implements CropVideoPresenter {
    private CropVideoView view;
    private Context context;
    private VideoInfo videoInfo;
    private FFmpeg ffmpeg;
    private String outputPath;
    private Handler handler;

    public CropVideoPresenterImpl(CropVideoView view, VideoInfo videoInfo) {
        this.view = view;
        // The view must be a CropVideoActivity, or this cast throws ClassCastException.
        this.context = (CropVideoActivity) view;
        this.videoInfo = videoInfo;
        outputPath = FileUtils.getRootDir() + "/" + FileUtils.createEditedFileName(".mp4");
        ffmpeg = FFmpeg.getInstance(context);
        // The Handler binds to the Looper of the thread running the constructor, so the progress
        // loop and its view calls run on that thread.
        handler = new Handler();

        long duration = readDuration(videoInfo.path);
        view.setVideoUri(Uri.parse(videoInfo.path));
        // The labels take seconds, hence the divisions: a 90000 ms clip gives 0, 45 and 90 seconds
        // formatted, with 90000 as the bar's maximum.
        view.setupTrimBar(MediaUtils.formatDuration(0, true),
                MediaUtils.formatDuration(duration / 2000, true),
                MediaUtils.formatDuration(duration / 1000, true), duration);
    }

    /**
     * Long.parseLong throws NumberFormatException when the retriever returns no duration, and that
     * failure propagates out of the constructor.
     */
    private long readDuration(String filepath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(context, Uri.parse(filepath));
        // The value is in milliseconds.
        return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
    }

    /**
     * The crop filter for a rectangle; libx264 needs even sizes, so an odd width or height loses
     * its last pixel.
     */
    static String cropFilter(int x, int y, int w, int h) {
        // For x 10, y 20, w 641 and h 361 this gives "crop=640:360:10:20"; ffmpeg reads width,
        // height, then the top-left offset.
        return "crop=" + (w - w % 2) + ":" + (h - h % 2) + ":" + x + ":" + y;
    }

    @Override
    public void cropVideo(int x, int y, int w, int h) {
        final LoadingDialog dialog = new LoadingDialog(context);
        // The video is re-encoded through the crop filter at the fastest preset while the audio
        // stream is copied unchanged. The output path is fixed at construction, so every crop from
        // one presenter writes the same file.
        String[] cmd = {
                "-i", videoInfo.path,
                "-vf", cropFilter(x, y, w, h),
                "-preset", "ultrafast",
                "-c:a", "copy",
                outputPath};
        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    dialog.show();
                }

                @Override
                public void onSuccess(String s) {
                    AnalyticsLogger.logEvent(ResourceUtils.getString(R.string.category_crop_video),
                            ResourceUtils.getString(R.string.action_process_success));
                    view.openVideoPlayer(outputPath);
                    AppUtils.showToastResource(R.string.save_success, 0, Toast.LENGTH_SHORT);
                }

                @Override
                public void onProgress(String s) {
                    Log.e("onProgress", s);
                    // Only ffmpeg lines with a time= stamp carry progress; the percent is encoded
                    // seconds over the clip's duration, so 15 of 60 seconds gives 25.
                    if (s.contains("time=")) {
                        int percent = (int) (AppUtils.parseTimeToSeconds(s) * 1f / videoInfo.duration * 100f);
                        // Capped at 99 so the dialog does not show completion before ffmpeg
                        // reports its finish; onFinish then dismisses it.
                        if (percent >= 100) {
                            percent = 99;
                        }
                        dialog.setProgress(percent);
                    }
                }

                @Override
                public void onFailure(String s) {
                    AnalyticsLogger.logEventWithLabel(ResourceUtils.getString(R.string.category_crop_video),
                            ResourceUtils.getString(R.string.action_process_failue), s);
                    AppUtils.showToastResource(R.string.video_error, -1, Toast.LENGTH_SHORT);
                }

                @Override
                public void onFinish() {
                    dialog.dismiss();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // execute refuses a second command while one is still running; the user gets the same
            // error toast as for a failed encode.
            AnalyticsLogger.logException(e);
            AppUtils.showToastResource(R.string.video_error, -1, Toast.LENGTH_SHORT);
        }
    }

    Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Re-posting before the view update keeps the loop firing every 100 ms until
            // removeCallbacks cancels the pending post.
            handler.postDelayed(progressTask, 100);
            view.updateTrimProgress();
        }
    };

    @Override
    public void startProgressUpdates() {
        // Removing first keeps two loops from running at once.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    @Override
    public void stopProgressUpdates() {
        handler.removeCallbacks(progressTask);
    }

    @Override
    public void onPlaybackCompleted() {
        stopProgressUpdates();
    }

    @Override
    public void destroy() {
        // Cancelling the loop stops further updateTrimProgress calls from reaching a view that is
        // going away.
        stopProgressUpdates();
        ffmpeg = null;
    }
}
