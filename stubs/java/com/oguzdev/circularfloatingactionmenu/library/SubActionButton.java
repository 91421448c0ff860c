// Stand-in for the Circular Floating Action Menu library (com.oguzdev.circularfloatingactionmenu,
// the app used a changed copy with overlay support): one button of the menu.
package com.oguzdev.circularfloatingactionmenu.library;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame holding one content view; FloatingActionMenu places it on its arc.
 */
public class SubActionButton extends FrameLayout {

    public SubActionButton(Context context, View contentView) {
        super(context);
        if (contentView != null) {
            addView(contentView, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        setClickable(true);
    }

    /**
     * Makes buttons; it can be reused, each build() makes a new button with the content view set
     * last.
     */
    public static class Builder {
        private final Context context;
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public SubActionButton build() {
            return new SubActionButton(context, contentView);
        }
    }
}
