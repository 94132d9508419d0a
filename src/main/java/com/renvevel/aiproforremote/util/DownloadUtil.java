/*
 * A single lazily made instance holds one OkHttpClient. download enqueues a GET and remembers the
 * call in mCall, which cancel aborts. The response body is streamed in 4096-byte chunks into
 * saveDir/fileName, and the folder is created when it is missing. The listener receives progress
 * and then either success or failure.
 */
package com.renvevel.aiproforremote.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one file by HTTP GET into a folder, reporting progress in percent. The listener is
 * called on OkHttp's worker thread.
 */
public class DownloadUtil {

	private static DownloadUtil downloadUtil;
	private final OkHttpClient okHttpClient = new OkHttpClient();
	private Call mCall;

	/**
	 * Synchronized, so two threads that call it first at the same moment still share one instance.
	 */
	public static synchronized DownloadUtil get() {
		if (downloadUtil == null) {
			downloadUtil = new DownloadUtil();
		}
		return downloadUtil;
	}

	/** Stops the running download; its listener then gets onDownloadFailed. */
	public void cancel() {
		if (mCall != null) {
			mCall.cancel();
		}
	}

	public void download(String url, final String saveDir, final String fileName, final OnDownloadListener listener) {
		// Only the latest call is remembered, so cancel reaches the most recent download.
		mCall = okHttpClient.newCall(new Request.Builder().url(url).build());
		mCall.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				listener.onDownloadFailed(e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				ResponseBody body = response.body();
				File file;
				try {
					if (!response.isSuccessful()) {
						// A non-2xx status jumps to the catch below, so the listener sees a
						// failure whose message carries the code.
						throw new IOException("HTTP " + response.code());
					}
					File dir = new File(saveDir);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					file = new File(dir, fileName);
					long total = body.contentLength();
					long sum = 0;
					byte[] buf = new byte[4096];
					int len;
					InputStream is = body.byteStream();
					FileOutputStream fos = new FileOutputStream(file);
					try {
						while ((len = is.read(buf)) != -1) {
							fos.write(buf, 0, len);
							sum += len;
							// Progress is reported only when the server sends a length. With
							// 1,000,000 bytes total and 250,000 read, it reports 25. sum*100 is
							// computed in long, so it does not overflow on large files.
							if (total > 0) {
								listener.onDownloading((int) (sum * 100 / total));
							}
						}
						fos.flush();
					} finally {
						// The file is closed even when a read or write fails midway.
						fos.close();
					}
				} catch (Exception e) {
					listener.onDownloadFailed(e);
					return;
				} finally {
					// Releases the response on both the success and the failure path, before
					// success is reported.
					response.close();
				}
				// Reached only when the whole body was written without an exception.
				listener.onDownloadSuccess(file);
			}
		});
	}

	public interface OnDownloadListener {
		void onDownloadSuccess(File file);

		void onDownloading(int progress);

		void onDownloadFailed(Exception e);
	}
}
