/*
 * Settings tab offering three tools, each opened in its own activity: Wi-Fi transfer, picking a
 * video to edit, and merging videos. onCreateView inflates the layout and ButterKnife.bind
 * attaches the click handlers. The view ids each handler answers to are set in
 * ToolsFragment_ViewBinding.
 */
package com.norvavan.irecordscreen.screenshot.ui.settings.tools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.ui.editor.merge.MergeVideoActivity;
import com.norvavan.irecordscreen.screenshot.ui.editor.selection.SelectVideoActivity;
import com.norvavan.irecordscreen.screenshot.ui.transfer.WifiTransferActivity;

public class ToolsFragment extends Fragment {
    /**
     * Returns a fragment with an empty argument Bundle, so getArguments() is non-null in onCreate.
     */
    public static ToolsFragment newInstance() {
        ToolsFragment toolsFragment = new ToolsFragment();
        Bundle args = new Bundle();
        toolsFragment.setArguments(args);
        return toolsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tools, group, false);
        // Binding must happen on the inflated view before it is returned, otherwise the three
        // buttons get no click listeners.
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick
    void clickWifiTransfer() {
        Intent intent = new Intent(getContext(), WifiTransferActivity.class);
        getContext().startActivity(intent);
    }

    @OnClick
    void clickEditVideo() {
        Intent intent = new Intent(getContext(), SelectVideoActivity.class);
        getContext().startActivity(intent);
    }

    @OnClick
    void clickMergeVideo() {
        Intent intent = new Intent(getContext(), MergeVideoActivity.class);
        getContext().startActivity(intent);
    }
}
