/*
 * A PlaceholderView item that inflates layout_no_data and shows the message given to its
 * constructor. The library fills noDataText from the layout, then calls the @Resolve method bind
 * to copy the message in.
 */
package com.norvavan.irecordscreen.screenshot.ui.settings;

import android.widget.TextView;

import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.NonReusable;
import com.mindorks.placeholderview.annotations.Resolve;
import com.mindorks.placeholderview.annotations.View;
import com.norvavan.irecordscreen.screenshot.R;

@Layout(R.layout.layout_no_data)
@NonReusable
public class NoDataPlaceholder {

    @View(R.id.no_data_tv)
    TextView noDataText;

    private String message;

    public NoDataPlaceholder(String message) {
        this.message = message;
    }

    @Resolve
    private void bind() {
        noDataText.setText(message);
    }
}
