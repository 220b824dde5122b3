// Stand-in for the Umeng update service: every check answers "no update".
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	// Status values as the app's listeners read them: 0 has update, 1 no update, 3 timeout.
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;

	// The answer comes back later on the main thread, so a listener set right after update() gets it.
	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				UmengUpdateListener listener = updateListener;
				if (listener != null) {
					listener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setDownloadListener(Object listener) {
	}

	public static void setDialogListener(Object listener) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	// Never reached: there is no update to offer.
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
