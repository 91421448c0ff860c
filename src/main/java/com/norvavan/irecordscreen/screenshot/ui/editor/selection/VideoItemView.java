/*
 * One grid cell for a recorded video, holding its duration, name, thumbnail and an optional check
 * mark. PlaceHolderView fills the annotated view fields and then calls bind, which paints the cell
 * from the VideoInfo and the checked flag. In selection mode a tap toggles the check and posts a
 * FileMessage through a FileEvents instance. Otherwise a tap opens VideoEditorActivity with the
 * VideoInfo under the key "data".
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.selection;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mindorks.placeholderview.PlaceHolderView;
import com.bumptech.glide.Glide;
import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.NonReusable;
import com.mindorks.placeholderview.annotations.Resolve;
import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.event.FileEvents;
import com.norvavan.irecordscreen.screenshot.event.impl.FileEventImpl;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.ui.editor.VideoEditorActivity;
import com.norvavan.irecordscreen.screenshot.util.MediaUtils;

import java.io.File;

@Layout(R.layout.layout_all_video_item)
@NonReusable
public class VideoItemView {
    @com.mindorks.placeholderview.annotations.View(R.id.duration_tv)
    TextView durationView;

    @com.mindorks.placeholderview.annotations.View(R.id.video_name_tv)
    TextView nameView;

    @com.mindorks.placeholderview.annotations.View(R.id.thumb_iv)
    ImageView thumbView;

    @com.mindorks.placeholderview.annotations.View(R.id.choose_iv)
    ImageView chooseView;

    @com.mindorks.placeholderview.annotations.View(R.id.container)
    View containerView;
    private PlaceHolderView placeHolderView;
    private VideoInfo video;
    private boolean selectable = false;
    /**
     * Kept outside the views so that a rebound cell can restore its check; only taps change it.
     */
    private boolean checked = false;
    private FileEvents selectionEvents;
    /**
     * selectable is fixed for the life of the item; the one call shown, in SelectVideoActivity,
     * passes false.
     */
    public VideoItemView(PlaceHolderView placeHolderView, VideoInfo video, boolean selectable) {
        this.placeHolderView = placeHolderView;
        this.video = video;
        this.selectable = selectable;
        this.selectionEvents = new FileEventImpl();
    }

    @Resolve
    private void bind() {

        durationView.setText(MediaUtils.formatDuration(video.duration, true));
        // Drops everything from the last dot on. Names from VideoSelectionPresenter contain
        // ".mp4", so a dot exists; for example, "rec_01.mp4" shows as "rec_01".
        String fileName = video.name.substring(0, video.name.lastIndexOf('.'));
        nameView.setText(fileName);
        Glide.with(placeHolderView.getContext())
                .asBitmap()
                .load(new File(video.path))
                .into(thumbView);
        // The check mark shows only in selection mode; a rebound item keeps its check and tint.
        chooseView.setVisibility(selectable ? View.VISIBLE : View.GONE);
        chooseView.setSelected(checked);
        thumbView.setColorFilter(checked ? Color.parseColor("#80000000") : 0);
        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectable) {
                    // The view's selected state decides here. checked copies it so that bind can
                    // restore it later, and the posted message carries the new state: true on
                    // check, false on uncheck.
                    chooseView.setSelected(!chooseView.isSelected());
                    checked = chooseView.isSelected();
                    if (chooseView.isSelected()) {
                        thumbView.setColorFilter(Color.parseColor("#80000000"));
                    } else {
                        thumbView.setColorFilter(0);
                    }
                    FileEvents.FileMessage fileMessage = new FileEvents.FileMessage();
                    fileMessage.file = video;
                    fileMessage.enabled = chooseView.isSelected();
                    selectionEvents.post(fileMessage);
                } else {
                    // The key "data" matches what SpeedVideoActivity reads back with
                    // getParcelableExtra.
                    Intent intent = new Intent(v.getContext(), VideoEditorActivity.class);
                    intent.putExtra("data", video);
                    v.getContext().startActivity(intent);
                }
            }
        });
    }
}
