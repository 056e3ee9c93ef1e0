package com.util.checksum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * Helpers for producing CRC values.
 */
public final class Checksums {

    /**
     * Compute a checksum of the given range.
     */
    public static long crc32Range(byte[] data, int offset, int length) {
        final CRC32 crc32 = new CRC32();
        crc32.update(data, offset, length);
        return crc32.getValue();
    }

    /**
     * Compute a checksum of the entire buffer.
     */
    public static long crc32(byte[] data) {
        // Covers the whole buffer; an empty array gives the CRC of no bytes, which is 0.
        return crc32Range(data, 0, data.length);
    }

    /**
     * Computes the checksum of the entire file.
     */
    public static long crc32OfFile(File file) throws IOException {

        FileInputStream inputStream = new FileInputStream(file);
        byte[] buffer = new byte[65536];
        int nRead;
        CRC32 crc = new CRC32();

        try {
            // Reads in 64 KiB chunks so a large file is never held whole; only nRead bytes are
            // hashed because the last read may fill the buffer only partly.
            while ((nRead = inputStream.read(buffer)) != -1) {
                crc.update(buffer, 0, nRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            inputStream.close();
        }

        return crc.getValue();
    }
}
