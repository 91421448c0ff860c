/*
 * Presenter contract: start(Context) begins the work, and the onComplete inherited from Callback
 * ends it.
 */
package com.norvavan.irecordscreen.screenshot.ui.transfer;

import android.content.Context;

import com.norvavan.irecordscreen.screenshot.base.callback.Callback;

public interface TransferPresenter extends Callback {
	void start(Context context);
}
