/*
 * Joins the videos a user picks into one MP4 with a single FFmpeg concat command. A FileEvents
 * listener adds and removes VideoInfo entries as items are picked or unpicked, and asks the view
 * to redraw its menu each time. merge sorts that list so the widest video comes first and scales
 * every input of another size to match it. It then runs the command and shows progress against the
 * sum of the durations. When the run finishes, the selection is cleared and the view reloads its
 * list; onComplete drops the listener and the runner.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.merge;

import android.widget.Toast;

import timber.log.Timber;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.ui.base.LoadingDialog;
import com.norvavan.irecordscreen.screenshot.core.DisposableManager;
import com.norvavan.irecordscreen.screenshot.event.FileEvents;
import com.norvavan.irecordscreen.screenshot.event.impl.FileEventImpl;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MergePresenterImpl extends DisposableManager implements MergePresenter {

    private MergeView view;
    /**
     * Picked videos in pick order until merge sorts them; duplicates are kept if the same item is
     * reported twice.
     */
    private List<VideoInfo> selectedVideos;
    private FileEvents selectionEvents;
    private FFmpeg ffmpegRunner;

    public MergePresenterImpl(MergeView view) {
        this.view = view;
        selectedVideos = new ArrayList<>();
        // Registered before any pick can arrive, so no event is missed.
        listenForSelection();
        ffmpegRunner = FFmpeg.getInstance(this.view.getContext());
    }

    private void listenForSelection() {
        selectionEvents = new FileEventImpl();
        selectionEvents.register(this, new FileEvents.FileListener() {
            @Override
            public void onFileEnabled(VideoInfo data) {
                selectedVideos.add(data);
                view.refreshMenu();
            }

            @Override
            public void onFileDisabled(VideoInfo data) {
                // Drops the first entry equal to the item by VideoInfo's equals, then the menu is
                // redrawn with the new count.
                selectedVideos.remove(data);
                view.refreshMenu();
            }
        });
    }

    @Override
    public void onComplete() {
        // Disposes held work and unregisters the listener; the runner is dropped, so merge must
        // not be called after this.
        disposeAll();
        selectionEvents.unregister(this);
        ffmpegRunner = null;
    }

    /**
     * Needs at least one selected video: get(0) below throws on an empty list, and the activity
     * only enables the menu item when the count is non-zero.
     */
    @Override
    public void merge() {
        // widest video first; its size is the target for the others
        Collections.sort(selectedVideos, new Comparator<VideoInfo>() {
            @Override
            public int compare(VideoInfo o1, VideoInfo o2) {
                return Integer.compare(o2.width, o1.width);
            }
        });

        int duration = 0;
        // After the sort this is the widest video; Collections.sort is stable, so among equal
        // widths the earliest pick wins.
        final VideoInfo firstVideo = selectedVideos.get(0);
        final List<String> cmdVector = new ArrayList<>();
        final StringBuilder filterVideoBuild = new StringBuilder();
        final StringBuilder concatBuild = new StringBuilder();
        cmdVector.add("-y");
        for (int i = 0; i < selectedVideos.size(); i++) {
            final VideoInfo videoInfo = selectedVideos.get(i);

            cmdVector.add("-i");
            cmdVector.add(videoInfo.path);

            // Inputs of the first video's exact size go to concat as they are. All others are
            // scaled to its size, with setsar=1/1 so their sample aspect ratio matches.
            if (videoInfo.width == firstVideo.width &&
                    videoInfo.height == firstVideo.height) {
                concatBuild.append(String.format(Locale.US, "[%d:v][%d:a] ", i, i));
            } else {
                // E.g. first 1080x1920 and input 1 at 720x1280 gives
                // "[1:v]scale=1080:1920,setsar=1/1[v1];". A same-width input with another height
                // is scaled too. Every input's audio is referenced as [i:a], so each video needs
                // an audio stream.
                filterVideoBuild.append(String.format(
                        Locale.US,
                        "[%d:v]scale=%d:%d,setsar=1/1[v%d];",
                        i,
                        firstVideo.width, firstVideo.height, i));
                concatBuild.append(String.format(Locale.US, "[v%d][%d:a] ", i, i));
            }
            // The summed durations are the full length of the output and the denominator for
            // progress.
            duration += videoInfo.duration;
        }
        final String outputPath = FileUtils.getRootDir() + "/" + FileUtils.createEditedFileName(".mp4");
        // For two inputs, the second scaled, this gives "[0:v][0:a] [v1][1:a] concat=n=2:v=1:a=1
        // [v][a]"; n must equal the number of inputs.
        concatBuild.append(String.format(Locale.US, "concat=n=%d:v=1:a=1 [v][a]", selectedVideos.size()));
        cmdVector.add("-filter_complex");
        // Scale chains come first so each [vN] label exists before concat reads it; an empty scale
        // part leaves just a leading space.
        cmdVector.add(String.format(Locale.US, "%s %s", filterVideoBuild, concatBuild));
        cmdVector.add("-map");
        cmdVector.add("[v]");
        cmdVector.add("-map");
        cmdVector.add("[a]");
        cmdVector.add("-vsync");
        // vsync 0 passes each frame's timestamp through, with no frames dropped or duplicated.
        cmdVector.add("0");
        cmdVector.add("-preset");
        cmdVector.add("ultrafast");
        cmdVector.add(outputPath);

        final LoadingDialog loadingDialog = new LoadingDialog(view.getContext());
        loadingDialog.show();
        try {
            // A final copy, because the anonymous handler cannot read the changing local.
            final int totalDuration = duration;
            ffmpegRunner.execute(cmdVector.toArray(new String[0]), new FFmpegExecuteResponseHandler() {
                @Override
                public void onStart() {
                    loadingDialog.show();
                }

                @Override
                public void onSuccess(String s) {
                    view.openPlayer(outputPath);
                    AppUtils.showToastResource(R.string.save_success, 0, Toast.LENGTH_SHORT);
                }

                @Override
                public void onFinish() {
                    // Runs after both success and failure, so a failed merge also loses its
                    // selection and reloads the list.
                    loadingDialog.dismiss();
                    selectedVideos.clear();
                    view.reloadVideos();
                    view.refreshMenu();
                }

                @Override
                public void onProgress(String s) {
                    Timber.i(s);
                    int pos = s.indexOf("time=");
                    if (pos != -1) {
                        // Elapsed seconds over the total, e.g. 45 of 90 gives 50, held at 99 until
                        // the dialog is closed.
                        int progress = (int) (AppUtils.parseTimeToSeconds(s) * 1.0f / totalDuration * 100.0f);
                        if (progress >= 100) progress = 99;
                        loadingDialog.setProgress(progress);
                    }
                }

                @Override
                public void onFailure(String s) {
                    Timber.e(s);
                    AppUtils.showToastResource(R.string.video_error, -1, Toast.LENGTH_SHORT);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Another command is already running; the dialog is closed here because it was shown
            // before execute, and the selection is kept.
            e.printStackTrace();
            loadingDialog.dismiss();
            AppUtils.showToastResource(R.string.video_error, -1, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public int getSelectedCount() {
        return selectedVideos.size();
    }

    @Override
    public void clearSelection() {
        // Empties the list only; the caller redraws the menu.
        selectedVideos.clear();
    }
}
