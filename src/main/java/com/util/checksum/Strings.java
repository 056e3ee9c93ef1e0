package com.util.checksum;

import java.io.UnsupportedEncodingException;

/**
 * Static helpers related to Strings in general.
 */
public final class Strings {

    /**
     * Joins any number of Strings together into a single String, using the supplied
     * separator.
     *
     * @param stringArray The Strings to join
     * @param separator The separator to put between Strings.
     * @return The joined String.
     */
    public static String join(String[] stringArray, String separator) {
            // A null array gives null; an empty array gives an empty string.
            if (stringArray == null)return null;
            int arraySize = stringArray.length;
            int sepSize = 0;

            // A null or empty separator counts as zero length in the size estimate.
            if (separator != null && !separator.equals(""))sepSize = separator.length();

            // Capacity estimate only, based on the first element (16 if it is null). E.g. 3
            // elements, first "abc", separator ", " gives (2 + 3) * 3 = 15.
            int bufSize = (arraySize == 0 ? 0 : (sepSize + ((stringArray[0] == null) ? 16 : stringArray[0].length())) * arraySize);
            StringBuilder buf = new StringBuilder(bufSize);

            for (int i = 0; i < arraySize; i++) {
                // Separators go only between elements, so n elements get n - 1 separators.
                if (i > 0) buf.append(separator);
                // A null element adds nothing but keeps its separators.
                if (stringArray[i] != null) buf.append(stringArray[i]);
            }
            return buf.toString();
    }

    /**
     * Join and quote the given Strings.
     *
     * @param stringArray The Strings to join and quote
     * @return The quoted and joined String.
     */
    public static String quoteAndJoin(String[] stringArray) {
            int arraySize = stringArray.length;

            // E.g. 4 elements with first "ab" gives 4 * (2 + 3) = 20.
            int bufSize = arraySize == 0 ? 0 : arraySize * (stringArray[0].length() + 3);  // 3 = 1 quote on either side + 1 separator
            StringBuilder buf = new StringBuilder(bufSize);

            for (int i = 0; i < arraySize; i++) {
                if (i > 0) buf.append(',');
                buf.append('\"');
                buf.append(stringArray[i]);
                buf.append('\"');
            }
            return buf.toString();
    }

    /**
     * Encodes the specified string as UTF-8 bytes.
     */
    public static byte[] toUtf8Bytes(String s) {
        try {
            return s.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 should always be available
            throw new AssertionError(e);
        }
    }
}
