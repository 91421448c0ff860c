/*
 * Binds one font entry of a PlaceHolderView list. It shows the part of the font's file name before
 * the first '-', drawn in that font's own typeface loaded from the app assets under font/. When
 * the entry is tapped, it passes the tapped view and its TextStyle to the given ViewBinder.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.subtitle;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.mindorks.placeholderview.PlaceHolderView;
import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.Resolve;
import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.binding.ViewBinder;
import com.norvavan.irecordscreen.screenshot.model.TextStyle;

@Layout(R.layout.layout_font_item)
public class FontItemView {

    @com.mindorks.placeholderview.annotations.View(R.id.font_name_tv)
    TextView fontNameTv;

    private TextStyle fontItem;
    private PlaceHolderView placeHolderView;
    private ViewBinder clickListener;

    public FontItemView(PlaceHolderView placeHolderView, TextStyle item, ViewBinder clickListener) {
        this.fontItem = item;
        this.placeHolderView = placeHolderView;
        this.clickListener = clickListener;
    }
    
    @Resolve
    private void bind() {
        // The file name must contain '-': for Serif-Bold.ttf, indexOf gives 5 and the label reads
        // Serif.
        String name = fontItem.fontFileName.substring(0, fontItem.fontFileName.indexOf("-"));
        fontNameTv.setText(name);
        Typeface tf = Typeface.createFromAsset(placeHolderView.getContext().getAssets(),
                String.format("font/%s", fontItem.fontFileName));
        fontNameTv.setTypeface(tf);
        fontNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, a tap does nothing.
                if(clickListener != null) {
                    clickListener.bind(v, fontItem);
                }
            }
        });
    }
}
