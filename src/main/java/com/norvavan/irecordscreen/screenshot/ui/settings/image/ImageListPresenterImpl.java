/*
 * Lists the files of the screenshot directory on the io scheduler and delivers the result to the
 * ImageListView on the main thread. Each load wraps every file as a ParcelableText, with the full
 * path in title and the name in path. It orders the entries through a TreeMap using
 * FileUtils.NEWEST_FIRST. The subscription is kept so onComplete can dispose it.
 */
package com.norvavan.irecordscreen.screenshot.ui.settings.image;

import android.content.Context;

import com.norvavan.irecordscreen.screenshot.model.ParcelableText;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/**
 * Reads the screenshot directory and passes the entries to the view. onComplete disposes every
 * load made.
 */
public class ImageListPresenterImpl implements ImageListPresenter {
    private ImageListView view;
    /**
     * Gets one entry per load call; onComplete hands all of them to AppUtils.disposeAll.
     */
    private List<Disposable> disposables;

    public ImageListPresenterImpl(ImageListView view) {
        this.view = view;
        disposables = new ArrayList<>();
    }

    @Override
    public void onComplete() {
        AppUtils.disposeAll(disposables);
    }

    @Override
    public void load(Context context) {
        Disposable disposable = Single.fromCallable(new Callable<List<ParcelableText>>(){

            @Override
            public List<ParcelableText> call() throws Exception {
                List<ParcelableText> images = new ArrayList<>();
                // newest first; files of the same time are both kept, in path order
                TreeMap<File, ParcelableText> treeMap = new TreeMap<>(FileUtils.NEWEST_FIRST);
                //get screenshot images dir
                File rootDir = new File(FileUtils.getScreenshotDir());
                // listFiles returns null when the directory is missing or unreadable; the loop
                // then throws and the error consumer runs.
                File[] files = rootDir.listFiles();
                for (File file : files) {
                    ParcelableText image = new ParcelableText();
                    image.title = file.getPath();
                    image.path = file.getName();
                    // The keys are the File objects, so the order of the result comes from the
                    // comparator, not from listFiles.
                    treeMap.put(file, image);
                }
                images.addAll(treeMap.values());
                return images;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ParcelableText>>() {
                    @Override
                    public void accept(List<ParcelableText> images) {
                        view.showImages(images);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Any failure shows an empty list, so the view still drops its progress
                        // placeholder and shows its no-data state.
                        view.showImages(new ArrayList<ParcelableText>());
                    }
                });
        disposables.add(disposable);
    }
}
