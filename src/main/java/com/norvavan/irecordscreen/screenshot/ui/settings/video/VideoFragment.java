package com.norvavan.irecordscreen.screenshot.ui.settings.video;

import android.os.Bundle;
import android.support.v4.a.i;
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

/**
 * Lists recorded videos in a PlaceHolderView. Results arrive from VideoFileLoader through
 * VideoListCallback.
 */
public class VideoFragment extends i implements VideoListCallback {
    @BindView(R.id.video_rv)
    PlaceHolderView mVideoRv;

    private VideoLoader loader;
    private ProgressPlaceholder headerView;

    public static VideoFragment newInstance() {
        VideoFragment videoFragment = new VideoFragment();
        Bundle args = new Bundle();
        videoFragment.g(args);
        return videoFragment;
    }


    /**
     * Removes every current entry first so repeated loads do not stack duplicate rows. The
     * progress header then shows until results arrive.
     */
    private void loadVideos() {
        for (Object res : mVideoRv.getAllViewResolvers()) {
            mVideoRv.b(res);
        }
        mVideoRv.a(headerView);
        loader.loadVideos(l());
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        loader = new VideoFileLoader(this);
        headerView = new ProgressPlaceholder();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, group, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
    }

    @Override
    public void x() {
        super.x();
    }

    /**
     * The progress header is always removed first. An empty list shows the no-video placeholder
     * instead of rows.
     */
    @Override
    public void onVideosLoaded(List<VideoInfo> videos) {
        mVideoRv.b(headerView);
        if (videos.size() == 0) {
            String placeholderText = a(R.string.no_video_record);
            mVideoRv.a(new NoDataPlaceholder(placeholderText));
        } else {
            for (VideoInfo video : videos) {
                mVideoRv.a(new VideoItemView(mVideoRv, video));
            }
        }
    }

    @Override
    public void f() {
        super.f();
        // Reloads from disk each time this runs, so the list matches the files currently present.
        loadVideos();
    }
}
