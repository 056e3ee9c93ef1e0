/*
 * The base of the tree nodes. It holds the name that both JSON forms print and defines equality by
 * exact class and name; TreeBranch adds its children to that check.
 */
package com.quatadex.android.common;

import android.os.Parcelable;

/**
 * A named node of a Tree: a TreeBranch or a TreeValue.
 */
public abstract class TreeItem implements Parcelable {
	/**
	 * Package-private so that TreeBranch's parcel constructor can set it after the no-argument
	 * constructor.
	 */
	String name;

	public TreeItem() {
	}

	public TreeItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public abstract String toJson();

	public abstract String toMinifiedJson();

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		TreeItem item = (TreeItem) o;
		return name == null ? item.name == null : name.equals(item.name);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}
}
