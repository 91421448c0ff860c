/*
 * Wires the activity's RecyclerView field to its view in the source layout and clears it again on
 * unbind.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.audio;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvavan.irecordscreen.screenshot.R;

public class AddAudioActivity_ViewBinding implements Unbinder {
  private AddAudioActivity target;

  public AddAudioActivity_ViewBinding(AddAudioActivity target, View source) {
    this.target = target;

    target.mRcvSongList = Utils.findRequiredViewAsType(source, R.id.rcv_list_audio, "field 'mRcvSongList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AddAudioActivity target = this.target;
    // A second unbind throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRcvSongList = null;
  }
}
