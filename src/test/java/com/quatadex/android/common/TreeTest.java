/*
 * Tests Tree, which stores values under slash-separated paths. The tests cover reading and writing
 * paths, JSON and flat-map output, Parcel round trips, and an equality that ignores insertion
 * order. sample gives two nested leaves and one top-level leaf.
 */
package com.quatadex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TreeTest {

	private static Tree sample() {
		Tree tree = new Tree();
		tree.setValue("a/b", 1);
		tree.setValue("a/c/d", "x\"y");
		tree.setValue("e", true);
		return tree;
	}

	@Test
	public void pathsSetAndReadValues() {
		Tree tree = sample();
		tree.setValue("a/b", 2);
		assertEquals(2, tree.getValue("a/b"));
		assertEquals("x\"y", tree.getValue("a/c/d"));
		// A path that names a branch or nothing reads as null, and writing a leaf value onto a
		// branch throws.
		assertNull(tree.getValue("a/c"));
		assertNull(tree.getValue("a/z"));
		try {
			tree.setValue("a/c", 3);
			throw new AssertionError("a branch was overwritten");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void jsonRoundTripsAndFlattens() {
		Tree tree = sample();
		assertEquals(tree, Tree.fromJSON(tree.toJSON()));
		assertEquals(tree, Tree.fromJSON(tree.toMinifiedJSON()));
		// Keys come out in insertion order, and the inner quote is escaped.
		assertEquals("{\"a\":{\"b\":1,\"c\":{\"d\":\"x\\\"y\"}},\"e\":true}", tree.toMinifiedJSON());
		// toFlat keys each leaf by its full path, giving the three leaves of sample.
		Map flat = tree.toFlat();
		assertEquals(3, flat.size());
		assertEquals("x\"y", flat.get("a/c/d"));
		assertNull(Tree.fromJSON("{broken"));
		tree.setValue("e", new int[] {1, 2});
		assertTrue(tree.toMinifiedJSON().endsWith("\"e\":[1,2]}"));
	}

	@Test
	public void parcelRoundTripAndOrderFreeEquality() {
		Tree tree = sample();
		Parcel parcel = Parcel.obtain();
		tree.writeToParcel(parcel, 0);
		// The parcel must be rewound to 0 before reading back what was just written.
		parcel.setDataPosition(0);
		assertEquals(tree, Tree.CREATOR.createFromParcel(parcel));

		Tree reordered = new Tree();
		reordered.setValue("e", true);
		reordered.setValue("a/c/d", "x\"y");
		reordered.setValue("a/b", 1);
		assertEquals(tree, reordered);
		reordered.setValue("a/c/d", "other");
		assertNotEquals(tree, reordered);
	}
}
