/*
 * Process-wide helpers. chattingId records whose chat is open and inChatting compares an id
 * against it. The class also gives the voice directory on external storage and the app's version
 * code.
 */
package com.cytalia.express.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

public class Utils {
	/**
	 * 正在聊天的对方id，聊天界面显示时设置，离开时设为-1
	 */
	public static long chattingId = -1;

	/**
	 * 语音文件目录，以"/"结尾
	 */
	public static String getLocalVoiceDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/wode/voice/";
	}

	public static boolean inChatting(long userId) {
		return chattingId == userId;
	}

	public static boolean isTestVersion() {
		return false;
	}

	public static int getSvnVersion(Context context) throws PackageManager.NameNotFoundException {
		// Reads versionCode of this app's own package. The lookup exception propagates to the
		// caller.
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	public static boolean isLocalTest() {
		return false;
	}
}
