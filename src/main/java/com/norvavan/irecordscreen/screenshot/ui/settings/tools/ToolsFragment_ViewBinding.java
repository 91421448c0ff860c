/*
 * Connects the three tool buttons of the tools layout to ToolsFragment. Each button is looked up
 * by id, kept in a field, and given a debouncing listener that calls the matching fragment method.
 * unbind() reverses this by detaching every listener and dropping the references.
 */
package com.norvavan.irecordscreen.screenshot.ui.settings.tools;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvavan.irecordscreen.screenshot.R;

public class ToolsFragment_ViewBinding implements Unbinder {
    private ToolsFragment target;

    private View wifiTransferView;

    private View editVideoView;

    private View mergeView;

    public ToolsFragment_ViewBinding(final ToolsFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails if the id is absent from the layout; the description string names
        // the handler in that error.
        view = Utils.findRequiredView(source, R.id.wifi_transfer_iv, "method 'clickWifiTransfer'");
        wifiTransferView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickWifiTransfer();
            }
        });
        view = Utils.findRequiredView(source, R.id.edit_video_iv, "method 'clickEditVideo'");
        editVideoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickEditVideo();
            }
        });
        view = Utils.findRequiredView(source, R.id.merge_iv, "method 'clickMergeVideo'");
        mergeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickMergeVideo();
            }
        });
    }

    @Override
    public void unbind() {
        ToolsFragment target = this.target;
        // target doubles as the bound flag: clearing it first makes a second unbind() throw
        // instead of touching views that were already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        wifiTransferView.setOnClickListener(null);
        wifiTransferView = null;
        editVideoView.setOnClickListener(null);
        editVideoView = null;
        mergeView.setOnClickListener(null);
        mergeView = null;
    }
}
