/*
 * Checks AllInterface.getExpressNoForRule against fixed tracking numbers. Each number is paired
 * with the exact array of company codes it must return, in the order expected.
 */
package com.cytalia.express.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class AllInterfaceTest {
	/**
	 * The number is also the failure message, so a failing case names its input. The arrays must
	 * match in length, order and every element.
	 */
	private static void guess(String no, String... coms) {
		assertArrayEquals(no, coms, AllInterface.getExpressNoForRule(no));
	}

	@Test
	public void guessesCompaniesFromTheNumber() {
		guess("1Z12345678", "ups");
		guess("12345678", "dp");
		guess("100123456", "hh");
		guess("5712345678", "ht", "jd", "yt");
		guess("A123456789", "yt");
		guess("12345678901", "jd");
		guess("268123456789", "sto");
		guess("010123456789", "zt");
		guess("020123456789", "sf");
		guess("768123456789", "sto", "zt");
		guess("000123456789", "jd");
		guess("ABC123456789", "yt");
		guess("1201234567890", "yd");
		guess("1021234567890", "ems");
		guess("12A4567890123", "yd", "ems", "post");
		guess("EA123456789CN", "ems");
		guess("50012345678901", "ht");
		guess("12312345678901", "rfd");
		// The next two numbers have the same length but expect the same codes in opposite orders,
		// so the expected order depends on the digits and not on the length alone.
		guess("2401234", "gt", "yt", "zjs");
		guess("3791234", "zjs", "yt", "gt");
		guess("YT400612345789", "rfd");
	}
}
