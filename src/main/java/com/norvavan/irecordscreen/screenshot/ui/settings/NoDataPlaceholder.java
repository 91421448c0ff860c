package com.norvavan.irecordscreen.screenshot.ui.settings;

import android.widget.TextView;

import com.mindorks.placeholderview.a.e;
import com.mindorks.placeholderview.a.g;
import com.mindorks.placeholderview.a.h;
import com.norvavan.irecordscreen.screenshot.R;

/**
 * Shows the message given at construction in no_data_tv.
 */
@com.mindorks.placeholderview.a.c_2(a = R.layout.layout_no_data)
@e
public class NoDataPlaceholder {

    @h(a = R.id.no_data_tv)
    TextView noDataText;

    private String message;

    public NoDataPlaceholder(String message) {
        this.message = message;
    }

    /**
     * Called after no_data_tv is bound. A null message leaves the text empty.
     */
    @g
    private void bind() {
        noDataText.setText(message);
    }
}
