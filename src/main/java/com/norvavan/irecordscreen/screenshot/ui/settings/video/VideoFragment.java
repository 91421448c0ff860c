/*
 * Settings tab that lists recorded videos in a PlaceHolderView. Each onStart clears the list,
 * shows a progress placeholder and asks VideoFileLoader for the videos. onVideosLoaded then
 * replaces the progress row with one VideoItemView per video, or with a no-data placeholder when
 * the list is empty. The loader and the progress placeholder are created in onCreate, before any
 * onStart, and the loader is disposed in onDestroy.
 */
package com.norvavan.irecordscreen.screenshot.ui.settings.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mindorks.placeholderview.PlaceHolderView;
import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.ui.settings.NoDataPlaceholder;
import com.norvavan.irecordscreen.screenshot.ui.settings.ProgressPlaceholder;

import java.util.List;

public class VideoFragment extends Fragment implements VideoListCallback {
    @BindView(R.id.video_rv)
    PlaceHolderView mVideoRv;

    private VideoLoader loader;
    private ProgressPlaceholder progressPlaceholder;

    public static VideoFragment newInstance() {
        VideoFragment videoFragment = new VideoFragment();
        Bundle args = new Bundle();
        videoFragment.setArguments(args);
        return videoFragment;
    }


    private void loadVideos() {
        // Removing every resolver first keeps a reload on a later onStart from adding rows beside
        // the old ones.
        for (Object res : mVideoRv.getAllViewResolvers()) {
            mVideoRv.removeView(res);
        }
        // The same ProgressPlaceholder instance is reused, so onVideosLoaded can remove it by
        // reference.
        mVideoRv.addView(progressPlaceholder);
        loader.loadVideos(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loader = new VideoFileLoader(this);
        progressPlaceholder = new ProgressPlaceholder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, group, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load still running must not call back into this fragment.
        loader.onComplete();
    }

    @Override
    public void onVideosLoaded(List<VideoInfo> videos) {
        mVideoRv.removeView(progressPlaceholder);
        // Runs on the main thread, because VideoFileLoader observes on it.
        if (videos.size() == 0) {
            mVideoRv.addView(new NoDataPlaceholder(getString(R.string.no_video_record)));
        } else {
            for (VideoInfo video : videos) {
                // Each row gets the list view, so it can reach a Context and remove itself on
                // delete.
                mVideoRv.addView(new VideoItemView(mVideoRv, video));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        loadVideos();
    }
}
