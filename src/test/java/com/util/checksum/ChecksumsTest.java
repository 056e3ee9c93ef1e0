/*
 * Tests of the Checksums CRC32 helpers on whole arrays, array ranges and files, including a file
 * that cannot be read.
 */
package com.util.checksum;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

public class ChecksumsTest {

	@Test
	public void crcOfBuffersRangesAndFiles() throws Exception {
		byte[] hello = Strings.toUtf8Bytes("hello");
		assertEquals(907060870L, Checksums.crc32(hello));
		assertEquals(0L, Checksums.crc32(new byte[0]));
		// Range 1, 5 must select exactly the five bytes between the brackets, so it gives the same
		// checksum as the bare word.
		assertEquals(907060870L, Checksums.crc32Range(Strings.toUtf8Bytes("[hello]"), 1, 5));

		byte[] large = new byte[70000];
		// The cast to byte repeats 0 to 255 through the array, so the content varies and a lost or
		// repeated chunk while reading the file would change the result.
		for (int i = 0; i < large.length; i++) large[i] = (byte) i;
		File file = File.createTempFile("crc", ".bin");
		Files.write(file.toPath(), large);
		assertEquals(Checksums.crc32(large), Checksums.crc32OfFile(file));
		file.delete();
		try {
			// On Linux, reading /proc/self/mem from its start fails, and crc32OfFile is expected
			// to pass the IOException on rather than return a value.
			Checksums.crc32OfFile(new File("/proc/self/mem"));
			throw new AssertionError("a failed read gave a checksum");
		} catch (IOException expected) {
		}
	}
}
