/*
 * Describes one cell of the effect row for PlaceHolderView. The library inflates
 * layout_effect_item into the annotated fields, does not reuse the cell for other items because it
 * is marked NonReusable, and then calls the Resolve method, which shows the item's icon and label.
 * A tap on the icon, not on the label, passes the item to the ViewBinder given at construction.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.effect;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mindorks.placeholderview.PlaceHolderView;
import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.NonReusable;
import com.mindorks.placeholderview.annotations.Resolve;
import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.binding.ViewBinder;
import com.norvavan.irecordscreen.screenshot.model.OverlayItem;

@NonReusable
@Layout(R.layout.layout_effect_item)
public class EffectItemView {

    @com.mindorks.placeholderview.annotations.View(R.id.effect_iv)
    ImageView icon;

    @com.mindorks.placeholderview.annotations.View(R.id.effect_name_tv)
    TextView name;

    private OverlayItem item;
    private PlaceHolderView placeHolderView;
    private ViewBinder clickListener;

    public EffectItemView(PlaceHolderView placeHolderView, OverlayItem item, ViewBinder clickListener) {
        this.item = item;
        this.placeHolderView = placeHolderView;
        this.clickListener = clickListener;
    }

    @Resolve
    private void bind() {
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null binder leaves taps ignored.
                if (clickListener != null) clickListener.bind(view, item);
            }
        });
        // item.iconResId is used as a drawable resource id.
        icon.setImageResource(item.iconResId);
        name.setText(item.label);
    }
}
