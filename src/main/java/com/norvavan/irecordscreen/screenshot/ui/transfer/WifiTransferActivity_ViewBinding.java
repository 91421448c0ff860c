/*
 * Looks up the activity's required TextView by id in the source view and assigns it to the
 * activity's field. unbind clears that field again and may run only once.
 */
package com.norvavan.irecordscreen.screenshot.ui.transfer;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvavan.irecordscreen.screenshot.R;

public class WifiTransferActivity_ViewBinding implements Unbinder {
	private WifiTransferActivity target;

	public WifiTransferActivity_ViewBinding(WifiTransferActivity target, View source) {
		this.target = target;

		target.mIpAddressTv = Utils.findRequiredViewAsType(source, R.id.ip_address_tv, "field 'mIpAddressTv'", TextView.class);
	}

	@Override
	public void unbind() {
		WifiTransferActivity target = this.target;
		// target was set to null by the first unbind, so a second call fails here.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mIpAddressTv = null;
	}
}
