/*
 * Formats and parses times with a new SimpleDateFormat on every call, in the device's default time
 * zone, so no formatter is shared between threads. ParseDate and ComparatorDateStr accept only
 * text that begins in the form yyyy-MM-dd HH:mm:ss, and throw ParseException for anything else.
 */
package com.cytalia.express.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String GetAndroidNow() {
		return new SimpleDateFormat(DATE_TIME).format(new Date());
	}

	/**
	 * 当前时间毫秒数
	 */
	public static long GetAndroidNowTime() {
		return System.currentTimeMillis();
	}

	/**
	 * 当前日期 yyyy-MM-dd
	 */
	public static String GetAndroidNowDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public static Date ParseDate(String date) throws ParseException {
		return new SimpleDateFormat(DATE_TIME).parse(date);
	}

	/**
	 * 比较两个时间，a比b新时返回正数
	 */
	public static int ComparatorDateStr(String a, String b) throws ParseException {
		return ParseDate(a).compareTo(ParseDate(b));
	}

	/**
	 * 聊天时间显示
	 */
	public static String FormatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}
}
