/*
 * Presenter-facing callbacks that show the server address or a message resource.
 */
package com.norvavan.irecordscreen.screenshot.ui.transfer;

public interface TransferView {
	void showIpAddress(String url, String ssid);

	void showToast(int messageResId);
}
