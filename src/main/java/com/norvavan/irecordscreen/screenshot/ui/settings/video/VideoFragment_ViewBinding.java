/*
 * Attaches VideoFragment's PlaceHolderView field from the inflated view when the fragment calls
 * ButterKnife.bind.
 */
package com.norvavan.irecordscreen.screenshot.ui.settings.video;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mindorks.placeholderview.PlaceHolderView;
import com.norvavan.irecordscreen.screenshot.R;

/**
 * Binds only the list view. unbind() clears it and throws if called a second time.
 */
public class VideoFragment_ViewBinding implements Unbinder {
    private VideoFragment target;

    public VideoFragment_ViewBinding(VideoFragment target, View source) {
        this.target = target;

        // Fails if video_rv is missing or is not a PlaceHolderView; the string names the field in
        // that error.
        target.mVideoRv = Utils.findRequiredViewAsType(source, R.id.video_rv, "field 'mVideoRv'", PlaceHolderView.class);
    }

    @Override
    public void unbind() {
        VideoFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVideoRv = null;
    }
}
