/*
 * A leaf of Tree that holds a name and any value. It writes itself as a JSON member, either spaced
 * or minified, and recurses through strings, arrays, collections and nested Trees. It parcels the
 * name, then the value.
 */
package com.quatadex.android.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

final class TreeValue extends TreeItem {
	/**
	 * Package-visible so Tree.setValue can replace it in place.
	 */
	Object value = null;


	public Object getValue() {
		return this.value;
	}

	@Override
	public String toJson() {
		StringBuilder sb = new StringBuilder();
		// The name is written without escaping, unlike string values.
		sb.append("\"" + this.name + "\": ");
		sb.append(formatValue(this.value, false));
		return sb.toString();
	}

	@Override
	public String toMinifiedJson() {
		StringBuilder sb = new StringBuilder();
		sb.append("\"" + this.name + "\":");
		sb.append(formatValue(this.value, true));
		return sb.toString();
	}

	private String formatValue(Object value, boolean minify) {
		if (value == null) {
			return "null";
		} else if (value instanceof String) {
			// Backslashes are escaped first so the escapes added next are not doubled: a"b becomes
			// "a\"b".
			String s = value.toString()
					.replace("\\", "\\\\")
					.replace("\"", "\\\"")
					.replace("\n", "\\n")
					.replace("\r", "\\r");
			return "\"" + s + "\"";
		} else if (value.getClass().isArray() || value instanceof Collection) {
			Collection coll;
			if (value.getClass().isArray()) {
				coll = new ArrayList();
				// Array.get boxes the elements of a primitive array such as an int[].
				for (int i = 0; i < Array.getLength(value); i++) coll.add(Array.get(value, i));
			} else
				coll = (Collection) value;

			StringBuilder sb = new StringBuilder();
			sb.append("[");
			if (!minify) sb.append("\n");
			Iterator iterator = coll.iterator();

			// Size and iterator advance together, one element per pass.
			for (int i = 0; i < coll.size(); i++) {
				sb.append(formatValue(iterator.next(), minify));
				if (i + 1 < coll.size()) sb.append(",");
				if (!minify) sb.append("\n");
			}
			sb.append("]");

			return sb.toString();
		} else if (value instanceof Tree) {
			Tree tree = (Tree)value;
			if (minify)
				return tree.toMinifiedJSON();
			else
				return tree.toJSON();
		} else {
			// Numbers, booleans and anything else, such as a JSONArray from Tree.fromJSONObject,
			// use toString; minify only trims it.
			String s = value.toString();
			return (minify) ? s.trim() : s;
		}
	}

	public TreeValue(String name, Object value) {
		super(name);
		this.value = value;
	}

	public TreeValue(Parcel in) {
		this.readFromParcel(in);
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Name then value; readFromParcel must read in the same order.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.name);
		out.writeValue(this.value);
	}

	public void readFromParcel(Parcel in) {
		this.name = in.readString();
		this.value = in.readValue(null);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public TreeValue newTreeValue(Parcel in) {
			return new TreeValue(in);
		}

		public TreeValue[] newTreeValueArray(int size) {
			return new TreeValue[size];
		}

		public Object[] newArray(int size) {
			return newTreeValueArray(size);
		}

		public Object createFromParcel(Parcel in) {
			return newTreeValue(in);
		}
	};

	@Override
	public boolean equals(Object o) {
		if (!super.equals(o)) return false;
		if (!(o instanceof TreeValue)) return false;
		TreeValue item = (TreeValue) o;
		if (this.value == item.value) return true;
		if (this.value == null) return item.value.equals(this.value);
		return this.value.equals(item.value);
	}
}
