/*
 * Builds the list of recorded videos off the main thread and hands it to a SelectVideoView.
 * loadVideos scans the app's root directory for .mp4 names on an io thread, reads each file's size
 * and duration, and orders the results newest first. It then calls showVideos on the main thread;
 * if the whole scan fails, it still calls showVideos, with an empty list. The subscription is
 * passed to add, inherited from DisposableManager.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.selection;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.core.DisposableManager;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

public class VideoSelectionPresenter extends DisposableManager implements VideoLoader {
    private SelectVideoView view;
    public VideoSelectionPresenter(SelectVideoView view) {
        this.view = view;
    }
    /**
     * Each call starts a new, independent scan, so two calls made before the first finishes lead
     * to two showVideos calls.
     */
    @Override
    public void loadVideos(final Context context) {
        Log.e("getVideos","getVideos");
        add(Single.fromCallable(new Callable<List<VideoInfo>>() {
            @Override
            public List<VideoInfo> call() throws IOException {
                VideoInfo v;
                File dir = new File(FileUtils.getRootDir());
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                File[] files = dir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        // Matches ".mp4" anywhere in the lower-cased name, so "Clip.MP4" and
                        // "a.mp4.bak" both pass.
                        return pathname.getName().toLowerCase().contains(".mp4");
                    }
                });
                // A missing or unreadable directory, as before the first recording, lists no videos.
                if (files == null) {
                    files = new File[0];
                }
                List<VideoInfo> videos = new ArrayList<>(files.length);
                // newest recordings first
                TreeMap<Long, VideoInfo> videoMap = new TreeMap<>(Collections.<Long>reverseOrder());
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    v = new VideoInfo();
                    v.name = file.getName();
                    try {
                        long createTime = file.lastModified();
                        // One retriever serves all files and is released after the loop.
                        retriever.setDataSource(context, Uri.fromFile(file));
                        String duration = retriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        String width = retriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        String height = retriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        // Missing metadata makes parseInt or parseLong throw; the catch below then
                        // skips only this file, which never reaches videoMap.
                        v.width = Integer.parseInt(width);
                        v.height = Integer.parseInt(height);
                        // Converts milliseconds to whole seconds by truncating: 65432 ms gives 65.
                        v.duration = Long.parseLong(duration) / 1000L;
                        v.path = file.getPath();
                        // Keyed by lastModified; a file sharing another's time goes just after it,
                        // so both are kept.
                        while (videoMap.containsKey(createTime)) {
                            createTime--;
                        }
                        videoMap.put(createTime, v);
                    } catch (RuntimeException e) {
                        Timber.v(e);
                    }
                }
                // If release throws, the whole Single fails and the error consumer shows an empty
                // list.
                retriever.release();
                videos.clear();
                // Values come out in the map's reverse key order, largest lastModified first.
                videos.addAll(videoMap.values());
                return videos;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(
                        AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<List<VideoInfo>>() {
                            @Override
                            public void accept(List<VideoInfo> videos) {
                                view.showVideos(videos);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                Timber.e(e, "Get video recorded failed");
                                // An empty list makes the screen show its no-data row instead of
                                // leaving the spinner up.
                                view.showVideos(new ArrayList<VideoInfo>());
                            }
                        }));
    }
}
