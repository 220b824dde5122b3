/*
 * Reads two device facts from Android system services. getImei returns the telephony device id
 * when it is usable, otherwise the caller's fallback value. isConnected reports whether there is
 * an active network that is also connected.
 */
package com.cytalia.express.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class JPushUtil {
	/**
	 * 设备号，取不到时返回imei参数
	 */
	public static String getImei(Context context, String imei) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm.getDeviceId();
			// The id is kept only if it is non-empty and made only of visible ASCII characters,
			// with no spaces or control bytes. Any other id, or any exception thrown by the
			// lookup, falls through to the imei argument.
			if (!TextUtils.isEmpty(id) && id.matches("[\\x21-\\x7e]+")) {
				return id;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imei;
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
