/*
 * Tests of the Strings helpers for joining, quoting and UTF-8 encoding.
 */
package com.util.checksum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringsTest {

	@Test
	public void stringsJoinQuoteAndEncode() {
		// A null element becomes an empty string between the separators; an empty array joins to
		// an empty string, while a null array gives null.
		assertEquals("a, , c", Strings.join(new String[] {"a", null, "c"}, ", "));
		assertEquals("", Strings.join(new String[0], ","));
		assertNull(Strings.join(null, ","));
		assertEquals("\"a\",\"b\"", Strings.quoteAndJoin(new String[] {"a", "b"}));
		// The accented letter takes two bytes in UTF-8, so the array has three bytes for two
		// characters.
		assertArrayEquals(new byte[] {'h', (byte) 0xC3, (byte) 0xA9}, Strings.toUtf8Bytes("hé"));
	}
}
