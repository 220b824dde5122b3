/*
 * Packs text for transport: the UTF-8 bytes are gzip-compressed into memory and the result is
 * Base64 encoded on one line.
 */
package com.cytalia.express.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class ZipUtil {
	/**
	 * 文本(UTF-8)经gzip压缩后转为Base64(无换行)
	 */
	public static String compress(String str) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bos);
		gzip.write(str.getBytes("UTF-8"));
		// close must run before the buffer is read, because it writes the gzip trailer; without it
		// the data would be incomplete.
		gzip.close();
		return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
	}
}
