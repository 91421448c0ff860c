/*
 * An empty PlaceholderView item that only inflates layout_progress and holds no state or binding
 * logic.
 */
package com.norvavan.irecordscreen.screenshot.ui.settings;

import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.NonReusable;
import com.norvavan.irecordscreen.screenshot.R;

@Layout(R.layout.layout_progress)
@NonReusable
public class ProgressPlaceholder {
}
