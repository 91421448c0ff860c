/*
 * Turns a speed choice into an FFmpeg filter graph and runs it to write a re-timed copy of one
 * video. The constructor probes the source duration, fixes the output path and gets the FFmpeg
 * instance. setSpeed stores the filter; saveVideo builds a command from it, shows a progress
 * dialog while FFmpeg runs, and on success tells the view to open the result. setSpeed must run
 * before saveVideo, and after release the instance can no longer save.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.speed;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.ui.base.LoadingDialog;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.util.AnalyticsLogger;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;
import com.norvavan.irecordscreen.screenshot.util.MediaUtils;
import com.norvavan.irecordscreen.screenshot.util.ResourceUtils;

import java.io.IOException;

import timber.log.Timber;

public class SpeedVideoPresenter implements MediaPlayer.OnCompletionListener, SpeedEditor {
    private SpeedVideoView view;
    private VideoInfo video;
    private FFmpeg ffmpeg;
    private Handler handler;
    private String outputPath;
    private long durationSec;
    private String audioFilter;
    private String videoFilter;
    private String filterComplex;
    /**
     * Holds the audio factor, which is the speed multiple; saveVideo divides the source duration
     * by it to estimate the output length.
     */
    private float speed;
    private String sourcePath;

    public SpeedVideoPresenter(SpeedVideoView view, VideoInfo video) {
        this.view = view;
        this.video = video;
        this.sourcePath = this.video.path;
        // Whole seconds from the file's duration metadata; saveVideo uses it to scale progress.
        this.durationSec = probeDuration(this.video.path);
        // Chosen once, so every save from this presenter targets the same file.
        this.outputPath = FileUtils.getRootDir() + "/" + FileUtils.createEditedFileName(".mp4");
        this.view.onTimeUpdated(durationSec);
        ffmpeg = FFmpeg.getInstance(this.view.getContext());


    }

    private long probeDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(view.getContext(), Uri.parse(path));
        String durationString = retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Long.parseLong(durationString) / 1000L;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        this.view.setLoading(mp.isPlaying());
        if (handler != null)
            handler.removeCallbacks(progressRunnable);
    }

    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(progressRunnable, 500);
            view.onTick();
        }
    };

    /**
     * Both filters label their outputs [v] and [a], the names saveVideo maps. With 0.5 and 2 the
     * graph reads setpts=0.5*PTS for video and atempo=2.0 for audio.
     */
    @Override
    public void setSpeed(float videoFactor, float audioFactor) {
        speed = audioFactor;
        videoFilter = "[0:v]" + "setpts=" + videoFactor + "*PTS[v]";
        // Audio is filtered only when the source has an audio track, the same test saveVideo uses
        // to decide whether to map [a]; the two checks must agree so that each mapped label
        // exists.
        if (MediaUtils.hasAudioTrack(video.path)) {
            audioFilter = "[0:a]" + "atempo=" + audioFactor + "[a]";
            filterComplex = videoFilter + ";" + audioFilter;
        } else {
            filterComplex = videoFilter;
        }
    }

    @Override
    public void release() {
        // release resources
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
            handler = null;
        }
        // Stops an unfinished save; ffmpeg is null afterwards, so saveVideo must not be called
        // after this.
        ffmpeg.killRunningProcesses();
        ffmpeg = null;
    }

    @Override
    public void saveVideo() {
        try {
            LoadingDialog dialog = new LoadingDialog(view.getContext());
            // Expected output length in seconds; for example, a 60 s source at 2x gives 30.
            // Progress is measured against it.
            final float durationAfter = durationSec / speed;
            String[] command = null;
            if (MediaUtils.hasAudioTrack(video.path)) {
                // With audio, both filtered streams are mapped; without audio, only [v] is mapped
                // and -vsync 2 is added.
                command = new String[]{"-i", sourcePath, // 첫번째입력
                        "-filter_complex", filterComplex, // 주문
                        "-map", "[v]", // 비디오 매핑
                        "-map", "[a]", // 오디오 매핑
                        "-preset", "ultrafast", // 전처리옵션
                        outputPath
                }; // 출력디렉토리
            } else {
                command = new String[]{"-i", sourcePath, // 첫번째입력
                        "-filter_complex", filterComplex, // 주문
                        "-map", "[v]", // 비디오 매핑
                        "-vsync", "2",
                        "-preset", "ultrafast", // 전처리옵션
                        outputPath
                }; // 출력디렉토리
            }

            // Runs asynchronously, and the handler callbacks drive the dialog and the view. A call
            // made while a job is already running throws FFmpegCommandAlreadyRunningException,
            // which is caught below.
            ffmpeg.execute(command, new FFmpegExecuteResponseHandler() {
                @Override
                public void onStart() {
                    dialog.show();
                    view.pausePlayback();
                }

                @Override
                public void onSuccess(String message) {
                    Timber.i("onSuccess: " + message);
                    AnalyticsLogger.logEvent(ResourceUtils.getString(R.string.category_speed_video),
                            ResourceUtils.getString(R.string.action_process_success));
                    view.openPlayer(outputPath);
                    AppUtils.showToastResource(R.string.save_success, 0, Toast.LENGTH_SHORT);
                }

                @Override
                public void onProgress(String message) {
                    Timber.i(message);
                    if (message.indexOf("time=") != -1) {
                        // Seconds encoded so far over the expected length: if parseTimeToSeconds
                        // reads 15 from a line of a 30 s output, percent is 0.5 and progress is
                        // 50.
                        float percent = AppUtils.parseTimeToSeconds(message) * 1.0f / durationAfter;
                        int progress = (int) (percent * 100);
                        // Capped at 99 so the bar never looks complete before the job actually
                        // ends.
                        if (progress == 100)
                            progress = 99;
                        dialog.setProgress(progress);
                    }
                }

                @Override
                public void onFinish() {
                    dialog.dismiss();
                }

                @Override
                public void onFailure(String error) {
                    Timber.i("onFailure: " + error);
                    AnalyticsLogger.logEventWithLabel(ResourceUtils.getString(R.string.category_speed_video),
                            ResourceUtils.getString(R.string.action_process_failue), error);
                    dialog.dismiss();
                    AppUtils.showToastResource(R.string.video_error, -1, Toast.LENGTH_SHORT);
                }
            });

        } catch (FFmpegCommandAlreadyRunningException exception) {
            // When FFmpeg is busy, no new job starts and the user sees the error toast.
            exception.printStackTrace();
            AnalyticsLogger.logException(exception);
            AppUtils.showToastResource(R.string.video_error, -1, Toast.LENGTH_SHORT);
        }
    }
}
