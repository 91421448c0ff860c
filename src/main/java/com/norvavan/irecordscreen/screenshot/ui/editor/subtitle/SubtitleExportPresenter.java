/*
 * Exports the subtitled video. burnSubtitles runs one ffmpeg command that draws the escaped text
 * over the chosen time window and writes a new MP4; it shows a progress dialog and opens the
 * player on success. loadFontList lists the font files from the font folder on an IO thread and
 * passes them to the view. ffmpeg events are relayed as numbered messages through a ProgressEvents
 * channel whose listener drives a second dialog. onComplete tears everything down (the Rx
 * subscriptions, the channel registration and any running ffmpeg process) and must come last.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.subtitle;

import android.content.Intent;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import timber.log.Timber;
import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.ui.base.LoadingDialog;
import com.norvavan.irecordscreen.screenshot.model.OverlayLayout;
import com.norvavan.irecordscreen.screenshot.model.TextStyle;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.event.ProgressEvents;
import com.norvavan.irecordscreen.screenshot.event.impl.ProgressEventImpl;
import com.norvavan.irecordscreen.screenshot.core.DisposableManager;
import com.norvavan.irecordscreen.screenshot.ui.player.VideoPlayerActivity;
import com.norvavan.irecordscreen.screenshot.util.AnalyticsLogger;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;
import com.norvavan.irecordscreen.screenshot.util.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SubtitleExportPresenter implements AddSubContract.Presenter {

    private FFmpeg ffmpeg;
    private DisposableManager disposables;
    private ProgressEvents progressEvents;
    private AddSubContract.View view;

    public SubtitleExportPresenter(AddSubContract.View view) {
        this.view = view;
        // onComplete() sets ffmpeg to null, so no method that uses it may be called afterwards.
        this.ffmpeg = FFmpeg.getInstance(this.view.getContext());
        this.disposables = new DisposableManager();
        this.initProgressEvents();
    }
    
    /**
     * Creates the channel and its listener; the dialog here is created once and reused for every
     * message.
     */
    private void initProgressEvents() {
        this.progressEvents = new ProgressEventImpl();
        final LoadingDialog dialog = new LoadingDialog(view.getContext());
        // Registered with this presenter as key; onComplete() unregisters with the same key.
        progressEvents.register(this, new ProgressEvents.ProgressListener() {
            @Override
            public void onStart() {
                dialog.show();
            }

            @Override
            public void onProgress(int percent) {
                dialog.setProgress(percent);
            }

            @Override
            public void onPath(String mediaPath) {
                Intent intent = new Intent(view.getContext(), VideoPlayerActivity.class);
                intent.putExtra("video_url", mediaPath);
                view.getContext().startActivity(intent);
                AppUtils.showToastResource(R.string.save_success, 0, 0);
                Timber.i("onSuccess");
            }

            @Override
            public void onStop() {
                dialog.dismiss();
            }

            @Override
            public void onError(String msg) {
                Timber.d("onFailure: " + msg);
                AppUtils.showToastResource(R.string.video_error, -1, 0);
            }
        });
    }

    /**
     * Disposes subscriptions first, so a pending font listing no longer delivers to the view. It
     * then unregisters the listener and kills ffmpeg before dropping it.
     */
    @Override
    public void onComplete() {
        this.disposables.disposeAll();
        this.progressEvents.unregister(this);
        this.ffmpeg.killRunningProcesses();
        this.ffmpeg = null;
    }

    /**
     * Builds the ffmpeg arguments as separate list entries, so paths and text with spaces need no
     * shell quoting. The arguments are: overwrite output (-y), the input, a drawtext filter, five
     * threads, the ultrafast x264 preset, copied audio and -vsync 2, then a new .mp4 under the
     * root directory.
     */
    public void burnSubtitles(VideoInfo video, String subtitle, OverlayLayout config) {
        final String outputPath = FileUtils.getRootDir() + "/" + FileUtils.createEditedFileName(".mp4");
        String fontFilePath = config.textStyle.fontPath;
        List<String> command = new ArrayList<>();
        command.add("-y");
        command.add("-i");
        command.add(video.path);
        command.add("-vf");
        // The enable window takes config.maxHeight as start and config.gravity as end, in whole
        // seconds; with 5 and 12 the text shows while t is from 5 to 12 inclusive. Locale.US keeps
        // a decimal point in fontsize, e.g. 48.000000, where some locales would write a comma.
        command.add(String.format(Locale.US,
                "drawtext=enable='between(t,%d,%d)':text='%s':x=%s:y=%s:fontfile=%s:fontsize=%f:fontcolor=%s",
                config.maxHeight,
                config.gravity,
                escapeDrawText(subtitle),
                config.offsetX, config.offsetY,
                fontFilePath, config.textStyle.textSize, config.textStyle.color));
        command.add("-threads");
        command.add("5");
        command.add("-preset");
        command.add("ultrafast");
        command.add("-c:a");
        command.add("copy");
        command.add("-c:v");
        command.add("libx264");
        command.add("-vsync");
        command.add("2");
        command.add(outputPath);
        // A dialog of its own, separate from the one in initProgressEvents.
        final LoadingDialog dialog = new LoadingDialog(view.getContext());
        dialog.show();
        try {
            this.ffmpeg.execute(command.toArray(new String[0]), new FFmpegExecuteResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    AnalyticsLogger.logEvent(ResourceUtils.getString(R.string.category_add_subtitle_video),
                            ResourceUtils.getString(R.string.action_process_success));
                    Intent intent = new Intent(view.getContext(), VideoPlayerActivity.class);
                    intent.putExtra("video_url", outputPath);
                    view.getContext().startActivity(intent);
                    view.closeScreen();
                    AppUtils.showToastResource(R.string.save_success, 0, 0);
                }

                @Override
                public void onProgress(String s) {
                    // Each ffmpeg output line is forwarded as event 2; only lines containing time=
                    // move this dialog.
                    Timber.v(s);
                    postProgress(2, s, video.duration);
                    if(s.indexOf("time=") != -1) {
                        // Divides elapsed encode time by the duration: 45 s reported of a 60 s
                        // video gives 75. The result is capped at 99, so 100 never shows before
                        // onFinish dismisses the dialog. A zero duration gives float infinity for
                        // any positive time, which also ends at 99.
                        int percentage = (int) (AppUtils.parseTimeToSeconds(s) * 1.0f / video.duration * 100f);
                        if(percentage >= 100) {
                            percentage = 99;
                        }

                        dialog.setProgress(percentage);
                    }
                }

                @Override
                public void onStart() {
                    // Event 1 marks the start, event 2 carries each output line and event 4 the
                    // finish, each sent with the video duration.
                    postProgress(1, null, video.duration);
                    view.resumeIfPlaying();
                }

                @Override
                public void onFinish() {
                    postProgress(4, null, video.duration);
                    dialog.dismiss();
                }

                @Override
                public void onFailure(String s) {
                    Timber.d("onFailure: " + s);
                    AnalyticsLogger.logEventWithLabel(ResourceUtils.getString(R.string.category_add_subtitle_video),
                            ResourceUtils.getString(R.string.action_process_failue), s);
                    AppUtils.showToastResource(R.string.video_error, -1, 0);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Reached when execute refuses because a command is already running; the dialog shown
            // above is dismissed so it does not stay up.
            e.printStackTrace();
            AnalyticsLogger.logException(e);
            dialog.dismiss();
            AppUtils.showToastResource(R.string.video_error, -1, 0);
        }
    }

    /**
     * Posts one ffmpeg event on the progress channel, where the listener of initProgressEvents takes it.
     */
    private void postProgress(int what, String text, long duration) {
        ProgressEvents.ProgressMessage message = new ProgressEvents.ProgressMessage();
        message.what = what;
        message.text = text;
        message.duration = duration;
        progressEvents.post(message);
    }

    /**
     * Escapes text for the three levels that ffmpeg parses in turn. Each level doubles backslashes
     * before adding its own escapes, so those escapes are not doubled again. For the text 50% off:
     * it's, the result is 50\\% off\: it\'\''s. Null gives empty text.
     */
    private static String escapeDrawText(String text) {
        if (text == null) {
            return "";
        }
        // drawtext text expansion level
        String s = text.replace("\\", "\\\\").replace("%", "\\%");
        // filter option level
        s = s.replace("\\", "\\\\").replace("'", "\\'").replace(":", "\\:");
        // filtergraph level, inside single quotes
        return s.replace("'", "'\\''");
    }

    /**
     * Lists every entry of the font folder as a TextStyle carrying only its name and path, on an
     * IO thread, and hands the list to view.loadFonts on the main thread. The order is whatever
     * listFiles returns, which it does not guarantee.
     */
    public void loadFontList() {
        Disposable disposable = Single.fromCallable(new Callable<List<TextStyle>>() {
            @Override
            public List<TextStyle> call() {
                File folder = new File(FileUtils.getFontDir());
                File[] files = folder.listFiles();
                List<TextStyle> textStyles = new ArrayList<>();
                // A missing or unreadable folder lists nothing: no fonts.
                if (files == null) return textStyles;
                // Entries are not filtered by name or type.
                for(File fontFile: files) {
                    TextStyle item = new TextStyle();
                    item.fontFileName = fontFile.getName();
                    item.fontPath = fontFile.getPath();
                    textStyles.add(item);
                }
                return textStyles;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<TextStyle>>() {
                    @Override
                    public void accept(List<TextStyle> textStyles) {
                        view.loadFonts(textStyles);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failure is rethrown wrapped in an Exception instead of reaching the
                        // view.
                        throw new Exception(throwable);
                    }
                });
        // Tracked so onComplete() disposes it.
        disposables.add(disposable);
    }
}
