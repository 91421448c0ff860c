/*
 * Screen that creates a WifiTransferPresenter in onCreate and starts it. It shows the reported URL
 * in a text view, or an error as a long toast. onDestroy calls the presenter's onComplete so its
 * work stops when the screen goes away.
 */
package com.norvavan.irecordscreen.screenshot.ui.transfer;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.ui.base.BaseToolbarActivity;

public class WifiTransferActivity extends BaseToolbarActivity implements TransferView {

	@BindView(R.id.ip_address_tv)
	TextView mIpAddressTv;

	TransferPresenter presenter;

	@Override
	public void showIpAddress(String url, String ssid) {
		// Only the URL is displayed; the ssid argument is not used here.
		mIpAddressTv.setText(url);
	}

	@Override
	public void showToast(int messageResId) {
		Toast.makeText(this, messageResId, Toast.LENGTH_LONG).show();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.activity_wifi_transfer;
	}

	@Override
	public Toolbar getToolbar() {
		return null;
	}

	@Override
	public boolean isHomeUpEnabled() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.wifi_transfer);
		presenter = new WifiTransferPresenter(this);
		presenter.start(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// presenter is never null here because onCreate always assigns it before the screen can be
		// destroyed.
		presenter.onComplete();
	}
}
