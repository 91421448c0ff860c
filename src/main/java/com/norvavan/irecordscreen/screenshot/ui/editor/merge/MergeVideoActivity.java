/*
 * Screen that lists recorded videos in a three-column grid and lets the user pick several to
 * merge. The inherited selection screen loads the videos, and this class fills the list. A
 * MergePresenterImpl, created in onCreate, counts the picks. The options menu shows that count and
 * starts the merge, and a successful merge opens the result in the player and closes this screen.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.merge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.Menu;
import android.view.MenuItem;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.ui.editor.selection.SelectVideoActivity;
import com.norvavan.irecordscreen.screenshot.ui.editor.selection.VideoItemView;
import com.norvavan.irecordscreen.screenshot.ui.player.VideoPlayerActivity;
import com.norvavan.irecordscreen.screenshot.ui.settings.NoDataPlaceholder;

import java.util.List;

public class MergeVideoActivity extends SelectVideoActivity implements MergeView {

    /**
     * Created in onCreate and told to clean up in onDestroy; the menu and loadVideos read the
     * count through it.
     */
    private MergePresenter mergePresenter;

    @Override
    public void showVideos(List<VideoInfo> videos) {
        // The progress row is removed first, so the list holds either the placeholder or the
        // three-column grid of videos.
        mVideoRv.removeView(progressPlaceholder);
        // An empty result shows the no-recordings placeholder in place of the grid.
        if (videos.isEmpty()) {
            mVideoRv.addView(new NoDataPlaceholder(getString(R.string.no_video_record)));
        } else {
            mVideoRv.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
            for (VideoInfo video : videos) {
                mVideoRv.addView(new VideoItemView(mVideoRv, video, true));
            }
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void reloadVideos() {
        //remove all views
        for (final Object item : mVideoRv.getAllViewResolvers()) {
            // Removes every row, the placeholder included, before the progress row goes back in.
            mVideoRv.removeView(item);
        }
        mVideoRv.addView(progressPlaceholder);
        // Reloading also goes through the override below, so the old selection is cleared first.
        loadVideos();
    }

    @Override
    protected void loadVideos() {
        // The rows come back unpicked, so the picks made on the earlier rows go too.
        mergePresenter.clearSelection();
        // Redraws the menu so the merge item goes back to its disabled, count-free state.
        refreshMenu();
        super.loadVideos();
    }

    @Override
    public void refreshMenu() {
        invalidateOptionsMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter registers its pick listener here and takes this activity as its view.
        mergePresenter = new MergePresenterImpl(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_merge_video, menu);
        final MenuItem mergeMenu = menu.findItem(R.id.action_merge);
        // With picks, the item is enabled and shows the count, e.g. two picks gives the merge
        // title followed by "(2)"; with none it is disabled, which keeps merge from running on an
        // empty list.
        if (mergePresenter.getSelectedCount() != 0) {
            mergeMenu.setEnabled(true);
            mergeMenu.setTitle(String.format("%s(%d)", getString(R.string.action_merge), mergePresenter.getSelectedCount()));
        } else {
            mergeMenu.setTitle(getString(R.string.action_merge));
            mergeMenu.setEnabled(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter unregister its listener and release FFmpeg when the screen goes away.
        mergePresenter.onComplete();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_merge) {
            mergePresenter.merge();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void openPlayer(String filePath) {
        final Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("video_url", filePath);
        startActivity(intent);
        // The screen closes once the player starts, so going back does not return to an outdated
        // list.
        finish();
    }
}
