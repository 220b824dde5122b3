// Stand-in for afinal's FinalHttp: downloads a file over plain HTTP (the JVM's proxy settings apply)
// on a background thread and reports back on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

	private static final int TIMEOUT = 15000;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing here, while afinal's download returns a handler that can stop the transfer.
	 */
	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		new Thread(new Runnable() {
			public void run() {
				final File file = new File(target);
				HttpURLConnection conn = null;
				boolean writing = false;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					final int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						final String msg = conn.getResponseMessage();
						handler.post(new Runnable() {
							public void run() {
								callBack.onFailure(new IOException("HTTP " + code), code, msg);
							}
						});
						return;
					}
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					long current = 0;
					InputStream in = conn.getInputStream();
					writing = true;
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							current += n;
						}
					} finally {
						out.close();
						in.close();
					}
					final long done = current;
					final long count = conn.getContentLength() < 0 ? done : conn.getContentLength();
					handler.post(new Runnable() {
						public void run() {
							// Progress comes once, at the end, and onStart is never called; afinal
							// calls onStart first and can report progress during the transfer.
							callBack.onLoading(count, done);
							callBack.onSuccess(file);
						}
					});
				} catch (final IOException e) {
					if (writing) {
						file.delete();
					}
					handler.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, 0, e.getMessage());
						}
					});
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}
}
