package com.norvavan.irecordscreen.screenshot.ui.settings;

import com.mindorks.placeholderview.a.e;
import com.norvavan.irecordscreen.screenshot.R;

/**
 * Carries no data. Its annotations alone attach layout_progress.
 */
@com.mindorks.placeholderview.a.c_2(a = R.layout.layout_progress)
@e
public class ProgressPlaceholder {
}
