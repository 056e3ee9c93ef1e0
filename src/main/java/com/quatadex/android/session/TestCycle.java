/*
 * A value type for a test cycle id. Equality and hash use only the id, and id 0 is the shared
 * default that new sessions start with.
 */
package com.quatadex.android.session;

public class TestCycle {

	private static final TestCycle DEFAULT = new TestCycle(0);

	private final long id;

	public TestCycle(long id) {
		this.id = id;
	}

	public static TestCycle getDefault() {
		return DEFAULT;
	}

	public long getId() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TestCycle && ((TestCycle) o).id == id;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(id);
	}
}
