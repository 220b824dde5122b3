/*
 * Stateless helpers: a short toast, a network check, a mobile number check, a date formatter, and
 * extraction of the middle part of a dash-separated district string.
 */
package com.cytalia.express.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utility {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// isAvailable reports whether connectivity is possible, which is a looser test than the
		// isConnected check in JPushUtil.
		return info != null && info.isAvailable();
	}

	/**
	 * 手机号码：1开头的11位数字
	 */
	public static boolean isMobileNO(String mobile) {
		// The second digit must be 3 to 9. For example, 13812345678 passes, while 12812345678 or
		// any string of 10 or 12 digits fails.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/**
	 * 下单时间显示 yyyy-MM-dd HH:mm，没有时间时返回""
	 */
	public static String getDTime(Long time) {
		if (time == null) {
			return "";
		}
		// The time is formatted in the device's default time zone. A new formatter is made on each
		// call, so no SimpleDateFormat, which is not thread-safe, is shared.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/**
	 * 城市：取"省-市-区"中的市
	 */
	public static String getCity(String district) {
		if (district == null) {
			return "";
		}
		String[] parts = district.split("-");
		// "A-B-C" gives "B". A string with no dash is returned whole.
		return parts.length > 1 ? parts[1] : district;
	}
}
