/*
 * A tree node with a name and an ordered list of child nodes. It renders as a JSON member whose
 * value is an object built from the children's members, in a pretty or a minified form. It passes
 * between components as a Parcelable. Equality compares the children regardless of their order.
 */
package com.quatadex.android.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A named level of a Tree holding further branches and values.
 */
public class TreeBranch extends TreeItem {
	/**
	 * A raw list, so that Parcel.readList and writeList can carry any TreeItem; each child is cast
	 * to TreeItem only when it is rendered.
	 */
	private final List children = new ArrayList();

	public TreeBranch(String name) {
		super(name);
	}

	/**
	 * Reads the name first and then the list, the same order writeToParcel writes them in.
	 */
	public TreeBranch(Parcel in) {
		this.name = in.readString();
		in.readList(this.children, (ClassLoader) null);
	}

	public List getChildren() {
		return children;
	}

	@Override
	public String toJson() {
		StringBuilder sb = new StringBuilder();
		// E.g. a branch "a" with children rendering x and y gives "a": {x,\ny\n}: a comma after
		// every child but the last, and a newline after each.
		sb.append("\"" + this.name + "\": {");
		for (int i = 0; i < children.size(); i++) {
			sb.append(((TreeItem) children.get(i)).toJson());
			if (i + 1 < children.size()) sb.append(",");
			sb.append("\n");
		}
		sb.append("}");
		return sb.toString();
	}

	@Override
	public String toMinifiedJson() {
		StringBuilder sb = new StringBuilder();
		sb.append("\"" + this.name + "\":{");
		for (int i = 0; i < children.size(); i++) {
			sb.append(((TreeItem) children.get(i)).toMinifiedJson());
			if (i + 1 < children.size()) sb.append(",");
		}
		sb.append("}");
		return sb.toString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.name);
		out.writeList(this.children);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Object createFromParcel(Parcel in) {
			return new TreeBranch(in);
		}

		public Object[] newArray(int size) {
			return new TreeBranch[size];
		}
	};

	/**
	 * Like Tree.equals: same name, same number of children, each with an equal one in the other.
	 */
	@Override
	public boolean equals(Object o) {
		if (!super.equals(o)) return false;
		TreeBranch branch = (TreeBranch) o;
		if (children.size() != branch.children.size()) return false;
		for (Object child : children)
			if (!branch.children.contains(child)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Hashing only the name stays consistent with equals, because equal branches always have
		// equal names.
		return super.hashCode();
	}
}
