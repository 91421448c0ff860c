package com.norvavan.irecordscreen.screenshot.ui.transfer;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.support.v4.util.Pair;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.format.HttpServer;
import com.norvavan.irecordscreen.screenshot.format.model.FileEntry;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

public class WifiTransferPresenter implements TransferPresenter {

	private TransferView view;
	private List<Disposable> disposables;
	private HttpServer server;
	private boolean completed;

	public WifiTransferPresenter(TransferView view) {
		this.view = view;
		disposables = new ArrayList<>();
	}

	/**
	 * A root that is missing or cannot be read (listFiles returns null) holds no files.
	 */
	private List<File> listFilesRecursively(File root) {
		File[] entries = root.listFiles();
		List<File> files = new ArrayList<>();
		if (entries == null) return files;
		for (File entry : entries) {
			if (entry.isFile()) files.add(entry);
			else if (entry.isDirectory()) files.addAll(listFilesRecursively(entry));
		}
		return files;
	}

	@Override
	public synchronized void onComplete() {
		// Marks the screen left, disposes every subscription, then stops the server if one was made.
		// A server that is still starting is stopped by the start task when it sees completed.
		completed = true;
		for (Disposable disposable : disposables) {
			disposable.dispose();
		}
		if (server != null) {
			server.stop();
		}
	}

	@Override
	public  void start(Context context) {
		Single<Pair<Boolean, Integer>> single =
				Single.fromCallable((Callable<Pair<Boolean, Integer>>) () -> {
					List<FileEntry> files = loadMediaFiles();
					server = new HttpServer(context, null, files, 20000);
					try {
						server.start();
					} catch (IOException e) {
						// First port unavailable, retry on the fallback port
						server = new HttpServer(context, null, files, 30000);
						try {
							server.start();
						} catch (IOException e2) {
							// Cleared so onComplete does not stop a server that never started.
							server = null;
							return new Pair<>(false, 30000);
						}
					}
					synchronized (this) {
						// The screen was left while the files loaded or the server started.
						if (completed) server.stop();
					}
					return new Pair<>(true, server.getListeningPort());
				});
		Disposable disposable = single.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(information -> {
					boolean success = information.first;
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					if(success) {
						int port = information.second;
						// The port number is appended directly to the string from getServerUrl.
						String ipAddressStr = AppUtils.getServerUrl(context) + port;
						String ssid = wifiManager.getConnectionInfo().getSSID();
						view.showIpAddress(ipAddressStr, ssid);
					} else {
						view.showToast(R.string.start_http_error);
					}
				}, throwable -> view.showToast(R.string.start_http_error));
		// Kept so onComplete can dispose it when the screen closes.
		disposables.add(disposable);
	}

	public List<FileEntry> loadMediaFiles() {
		File mediaDirFile = new File(FileUtils.getBaseDir());
		// Newest files first
		Map<File, FileEntry> files = new TreeMap<>(FileUtils.NEWEST_FIRST);
		List<File> mediaFiles = listFilesRecursively(mediaDirFile);
		for (File file : mediaFiles) {
			FileEntry fileEntry = new FileEntry();
			fileEntry.name = file.getName();
			fileEntry.path = file.getPath();
			// The date holds the modification time as month/day/year
			// hours:minutes:seconds.
			fileEntry.date = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(file.lastModified());
			// Matches the substring anywhere in the path, not just the extension. Files matching
			// neither keep type unset.
			if (file.getPath().contains("mp4")) {
				fileEntry.type = "video";
			} else if (file.getPath().contains("png") || file.getPath().contains("jpg")){
				fileEntry.type = "image";
			}
			fileEntry.size = file.length();
			// For example, 500 bytes gives "500 bytes", 2048 gives "2.00 KB" and 3145728 gives
			// "3.00 MB". Formatting uses the default locale.
			long kb = fileEntry.size / 1024;
			if (kb == 0) {
				fileEntry.sizeText = fileEntry.size + " bytes";
			} else {
				if (kb < 1024) {
					fileEntry.sizeText = String.format("%.02f KB", (float)fileEntry.size / 1024);
				} else {
					fileEntry.sizeText = String.format("%.02f MB", (float)fileEntry.size / 1024 / 1024);
				}
			}
			files.put(file, fileEntry);
		}

		return new ArrayList<>(files.values());
	}
}
