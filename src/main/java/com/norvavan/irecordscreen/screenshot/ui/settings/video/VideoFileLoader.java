/*
 * Builds the list of recorded videos on an io thread and hands it to a VideoListCallback on the
 * main thread. loadVideos scans the root video directory for files whose names contain ".mp4" and
 * reads each file's size and duration with one MediaMetadataRetriever. It keeps only files with a
 * non-zero duration, ordered by FileUtils.NEWEST_FIRST. Every subscription is saved in
 * disposables, so onComplete can dispose them all at once.
 */
package com.norvavan.irecordscreen.screenshot.ui.settings.video;

import timber.log.Timber;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;

public class VideoFileLoader implements VideoLoader {
    private VideoListCallback listener;

    /**
     * Grows by one entry per loadVideos call.
     */
    private List<Disposable> disposables;

    public VideoFileLoader(VideoListCallback callback) {
        listener = callback;
        disposables = new ArrayList<>();
    }

    @Override
    public void onComplete() {
        AppUtils.disposeAll(disposables);
    }

    @Override
    public void loadVideos(final Context context) {
        Disposable disposable = Single.fromCallable(new Callable<List<VideoInfo>>() {
            @Override
            public List<VideoInfo> call() throws IOException {
                File dir = new File(FileUtils.getRootDir());
                // A single retriever is reused for every file and released once after the loop.
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                File[] videoFiles = dir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        // Matches ".mp4" anywhere in the name, not only as the extension.
                        return pathname.getName().contains(".mp4");
                    }
                });
                List<VideoInfo> videos = new ArrayList<>(videoFiles.length);
                // newest first by last modification time; files of the same time are both kept, in path order
                TreeMap<File, VideoInfo> videoInfoTreeMap = new TreeMap<>(FileUtils.NEWEST_FIRST);
                for (int i = 0; i < videoFiles.length; i++) {
                    File videoFile = videoFiles[i];
                    VideoInfo info = new VideoInfo();
                    info.name = videoFile.getName();
                    // A file whose data source or metadata fails with a runtime exception, such as
                    // a non-numeric width, is logged and skipped, and the scan goes on with the
                    // next file.
                    try {
                        metaRetriever.setDataSource(context, Uri.fromFile(videoFile));
                        String widthStr = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        String heightStr = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        String durationStr = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        // Missing values fall back to zero rather than failing the parse.
                        durationStr = TextUtils.isEmpty(durationStr) ? "0" : durationStr;
                        int width = TextUtils.isEmpty(widthStr) ? 0 : Integer.parseInt(widthStr);
                        int height = TextUtils.isEmpty(heightStr) ? 0 : Integer.parseInt(heightStr);
                        info.width = width;
                        info.height = height;
                        long duration = Long.parseLong(durationStr);
                        // A zero duration, including a missing one, drops the file from the list.
                        if (duration != 0) {
                            // Duration metadata is in milliseconds and is stored as whole seconds:
                            // "125400" gives 125.
                            info.duration =  duration / 1000;
                            info.path = videoFile.getPath();
                            videoInfoTreeMap.put(videoFile, info);
                        }
                    } catch (RuntimeException e) {
                        Timber.v(e);
                    }
                }
                metaRetriever.release();
                // TreeMap values come out in comparator order, so the returned list is already
                // sorted.
                videos.addAll(videoInfoTreeMap.values());
                return videos;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<VideoInfo>>() {
                    @Override
                    public void accept(List<VideoInfo> videos) {
                        listener.onVideosLoaded(videos);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A failure of the whole scan still calls back, with an empty list, so the
                        // caller can leave its loading state.
                        Timber.e(throwable, "Get video recorded failed");
                        listener.onVideosLoaded(new ArrayList<VideoInfo>());
                    }
                });
        disposables.add(disposable);
    }
}
