/*
 * Shows recorded videos as a three-column grid of tappable items. onCreate builds the presenter.
 * Each onResume clears the list, adds a spinner row and asks the presenter to load. The presenter
 * answers on the main thread through showVideos, which swaps the spinner for either the video
 * items or a no-data row. Tapping an item opens the editor, since items here are built
 * non-selectable.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.selection;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;

import com.mindorks.placeholderview.PlaceHolderView;
import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.ui.base.BaseToolbarActivity;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.ui.settings.NoDataPlaceholder;
import com.norvavan.irecordscreen.screenshot.ui.settings.ProgressPlaceholder;

import java.util.List;

public class SelectVideoActivity extends BaseToolbarActivity implements SelectVideoView{
    @BindView(R.id.video_rv)
    protected PlaceHolderView mVideoRv;
    /**
     * Created in onCreate, which runs before the first onResume that uses it.
     */
    protected VideoLoader presenter;
    /**
     * One spinner instance, reused by every load and removed again by showVideos.
     */
    protected ProgressPlaceholder progressPlaceholder;
    @Override
    public int getLayoutResId() {
        return R.layout.activity_all_video;
    }

    @Override
    public Toolbar getToolbar() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.all_video);
        this.progressPlaceholder = new ProgressPlaceholder();
        this.presenter = new VideoSelectionPresenter(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadVideos();
    }

    protected void loadVideos() {
        // Rows of an earlier load go first, so a return to this screen does not list them twice.
        for (Object item : mVideoRv.getAllViewResolvers()) {
            mVideoRv.removeView(item);
        }
        mVideoRv.addView(progressPlaceholder);
        presenter.loadVideos(this);
    }
    /**
     * The presenter calls this with an empty list both when no file qualifies and when loading
     * fails, so both cases show the no-data row.
     */
    @Override
    public void showVideos(List<VideoInfo> videos) {
        mVideoRv.removeView(progressPlaceholder);
        if (videos.isEmpty()) {
            mVideoRv.addView(new NoDataPlaceholder(getString(R.string.no_video_record)));
        } else {
            // Three columns with vertical scrolling, set only when there are items to show.
            mVideoRv.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
            for (VideoInfo v : videos) {
                mVideoRv.addView(new VideoItemView(mVideoRv, v, false));
            }
        }
    }
    @Override
    public boolean isHomeUpEnabled() {
        return true;
    }
}
