/*
 * Sorts record strings newest first by the time that DateUtils.ParseDate reads after their last
 * "-time-". When neither time can be parsed, the raw texts are compared in reverse order, so such
 * records still sort consistently.
 */
package com.cytalia.express.util;

import java.text.ParseException;
import java.util.Comparator;
import java.util.Date;

/**
 * 按记录末尾"-time-"后的时间排序，新的在前；解析不了的时间排在后面
 */
public class ComparatorTime implements Comparator<String> {
	@Override
	public int compare(String s1, String s2) {
		String t1 = s1.substring(s1.lastIndexOf("-time-") + 6);
		String t2 = s2.substring(s2.lastIndexOf("-time-") + 6);
		Date d1 = parse(t1);
		Date d2 = parse(t2);
		if (d1 != null && d2 != null) {
			return d2.compareTo(d1);
		}
		if (d1 != null || d2 != null) {
			return d1 != null ? -1 : 1;
		}
		return t2.compareTo(t1);
	}

	private Date parse(String time) {
		try {
			return DateUtils.ParseDate(time);
		} catch (ParseException e) {
			return null;
		}
	}
}
