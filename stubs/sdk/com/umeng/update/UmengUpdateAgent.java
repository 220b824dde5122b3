// Stand-in for the Umeng update service: the latest version is read from the system property
// "stub.update" (unset: none newer) and compared with the installed versionName.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	// Status values as the app's listeners read them: 0 has update, 1 no update, 3 timeout.
	private static final int STATUS_UPDATE = 0;
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;

	// The answer comes back later on the main thread, so a listener set right after update() gets it.
	public static void update(Context context) {
		// No timeout status (3) is ever reported in this stub, since nothing waits on a network.
		final String latest = System.getProperty("stub.update", "");
		String installed;
		try {
			installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			installed = "";
		}
		final boolean newer = newer(latest, installed);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				UmengUpdateListener listener = updateListener;
				if (listener != null) {
					listener.onUpdateReturned(newer ? STATUS_UPDATE : STATUS_NO_UPDATE, newer ? new UpdateResponse(latest) : null);
				}
			}
		});
	}

	// Compares dotted version names part by part, as numbers.
	private static boolean newer(String latest, String installed) {
		String[] a = latest.split("\\."), b = installed.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long x = part(a, i), y = part(b, i);
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private static long part(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/**
	 * This is ignored in this stub, so no dialog opens by itself. Umeng with auto popup on shows
	 * its own dialog when it finds an update.
	 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setDownloadListener(Object listener) {
	}

	public static void setDialogListener(Object listener) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	// A plain dialog naming the newer version; there is no package to download here.
	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle("发现新版本").setMessage("最新版本：" + response.version)
				.setPositiveButton("确定", null).show();
	}
}
