/*
 * Reads and writes whole text files as UTF-8 for the rest of the library. Each method logs an
 * IOException through LibLog and turns it into a null or false result instead of throwing.
 */
package com.quatadex.android.util;

import com.quatadex.android.log.LibLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class Files {

	private static final String TAG = Files.class.getSimpleName();

	/**
	 * The file's text from the byte offset on; null when the file is missing or unreadable.
	 */
	public static String readFile(File file, long offset) {
		if (file == null || !file.isFile()) return null;
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			// The buffer holds the bytes from offset to the end. An offset past the end gives a
			// zero-length buffer and so an empty string: length 10 with offset 12 yields "".
			byte[] data = new byte[(int) Math.max(0, in.length() - offset)];
			in.seek(offset);
			in.readFully(data);
			return new String(data, StandardCharsets.UTF_8);
		} catch (IOException e) {
			LibLog.e(TAG, "Unable to read " + file + ": " + e);
			return null;
		}
	}

	/**
	 * Writes text as UTF-8, creating the parent folders; append adds it at the end.
	 */
	public static boolean writeFile(File file, String text, boolean append) {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file, append)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			LibLog.e(TAG, "Unable to write " + file + ": " + e);
			return false;
		}
	}
}
