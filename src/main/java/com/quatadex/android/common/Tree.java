/*
 * Holds a tree of named branches and values, addressed by slash-separated paths. It can be built
 * from a JSON object, where nested objects become branches. It can be flattened into a map from
 * path to value, written back out as JSON text, or parcelled as its top-level item list. setValue,
 * attachTree and replaceTree create any missing branches through ensurePath, while getValue only
 * reads and returns null for any path it cannot follow.
 */
package com.quatadex.android.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tree implements Parcelable {
	private static final String PATH_SEPARATOR = "/";
	/**
	 * Top-level TreeItems, a mix of TreeBranch and TreeValue entries; branches hold their own
	 * child lists.
	 */
	private final List items = new ArrayList();


	public List getItems() {
		return this.items;
	}

	public Tree() {
	}

	public Tree(Parcel in) {
		this.readFromParcel(in);
	}

	/**
	 * Returns null for null input or on any JSONException. Nested objects are attached as branches
	 * named by their key, and any other value, such as a JSONArray, is stored as is. A key such as
	 * "a/b" is split by setValue into a branch a holding a value b.
	 */
	public static Tree fromJSONObject(JSONObject obj) {
		if (obj == null) return null;
		
		Tree tree = new Tree();
		try {
			JSONArray keys = obj.names();
			if (keys != null) {
				for (int i=0; i < keys.length(); i++) {
					String key = keys.getString(i);
					Object value = obj.get(key);
					
					if (value instanceof JSONObject) {
						JSONObject object = (JSONObject) value;
						Tree subTree = Tree.fromJSONObject(object);
						tree.attachTree(key, subTree);
					} else {
						tree.setValue(key, value);
					}
				}
			}
		}
		catch (JSONException e) {
			return null;
		}
		
		return tree;
	}
	
	public static Tree fromJSON(String jsonString) {
		try {
			JSONObject obj = new JSONObject(jsonString);
			return fromJSONObject(obj);
		}
		catch (JSONException e) {
			return null;
		}
	}
	
	/**
	 * Returns the first item with a matching name, so if names repeat, later items are never found
	 * here.
	 */
	private TreeItem findItem(List list, String name) {
		if (list == null) throw new IllegalArgumentException();

		for (TreeItem item : (List<TreeItem>) list) {
			if (item.getName().equals(name)) return item;
		}
		return null;
	}

	private TreeBranch ensurePath(String path) {
		return ensurePath(path.split(PATH_SEPARATOR));
	}

	/**
	 * Reuses an existing branch for each segment and otherwise appends a new one, even beside a
	 * TreeValue of the same name. It returns the deepest branch, or null when the array is empty.
	 * For "a/b" on an empty tree it creates a, then b inside a, and returns b.
	 */
	private TreeBranch ensurePath(String[] path) {
		TreeBranch branch = null;
		List currentList = getItems();

		for (int i = 0; i < path.length && currentList != null; i++) {
			TreeItem item = findItem(currentList, path[i]);
			if (item instanceof TreeBranch) {
				branch = (TreeBranch) item;
				currentList = branch.getChildren();
			} else {
				branch = new TreeBranch(path[i]);
				currentList.add(branch);
				currentList = branch.getChildren();
			}
		}

		return branch;
	}

	public Object getValue(String path) {
		// An empty path, or "/", which splits into zero parts, yields null.
		if (path.length() == 0) return null;
		String[] parts = path.split(PATH_SEPARATOR);
		if (parts.length == 0) return null;
		List items = getItems();

		int i = 0;
		// Descends through every segment but the last; a missing segment or a value in the middle
		// turns items into null, so the result is null.
		while (i+1 < parts.length && items != null && !items.isEmpty()) {
			TreeItem item = findItem(items, parts[i]);
			items = (item != null && item instanceof TreeBranch) ?
					((TreeBranch) item).getChildren() : null;
			i++;
		}
		if (items != null) {
			TreeItem item = findItem(items, parts[parts.length - 1]);
			if (item instanceof TreeValue)
				return ((TreeValue) item).getValue();
		}

		return null;
	}

	public void setValue(String path, Object value) {
		// Same path rules as getValue, but invalid paths throw instead of returning null.
		if (path.length() == 0) throw new IllegalArgumentException("Empty path.");
		String[] parts = path.split(PATH_SEPARATOR);
		if (parts.length == 0) throw new IllegalArgumentException("Invalid path.");

		List items;
		if (parts.length > 1) {
			String[] pathParts = new String[parts.length - 1];
			System.arraycopy(parts, 0, pathParts, 0, pathParts.length);
			items = ensurePath(pathParts).getChildren();
		} else
			items = getItems();

		if (items != null) {
			String name = parts[parts.length - 1];
			TreeItem item;
			try {
				item = findItem(items, name);
			} catch (Exception e) {
				item = null;
			}
			// An existing value is overwritten in place; a branch at that name is refused.
			if (item != null) {
				if (!(item instanceof TreeValue))
					throw new IllegalArgumentException("Path leads to branch instead of value.");
				((TreeValue)item).value = value;
			}
			else
				items.add(new TreeValue(name, value));
		}
	}

	public void attachTree(String path, Tree tree) {
		TreeBranch branch = ensurePath(path);
		// A path of "/" splits into no segments, so ensurePath returns null and the root list is
		// used.
		List items = (branch == null) ? getItems() : branch.getChildren();
		// The same TreeItem objects are added, without copying or merging, so names can repeat and
		// both trees share those items; replaceTree clears the target list first.
		items.addAll(tree.getItems());
	}

	public void replaceTree(String path, Tree tree) {
		TreeBranch branch = ensurePath(path);
		List items = (branch == null) ? getItems() : branch.getChildren();
		items.clear();
		items.addAll(tree.getItems());
	}
	
	/**
	 * Walks the tree depth-first with a stack and builds keys like "a/b"; empty branches add
	 * nothing. With two items both named x, x1 then x2, x2 is popped first, so x1's value is
	 * written last and wins.
	 */
	public Map toFlat() {
		Map dict = new HashMap();
		Stack<Pair<String, TreeItem>> stack = new Stack();
		
		for(TreeItem i : (List<TreeItem>) items)
			stack.push(Pair.create(i.getName(), i));

		while (!stack.empty()) {
			Pair<String, TreeItem> pair = stack.pop();
			if (pair.second instanceof TreeValue)
				dict.put(pair.first, ((TreeValue)pair.second).getValue());
			else
				for(TreeItem i : (List<TreeItem>) ((TreeBranch)pair.second).getChildren())
					stack.push(Pair.create(pair.first + "/" + i.getName(), i));
		}

		return dict;
	}

	/**
	 * One member per line with commas between; toMinifiedJSON below is the same without newlines.
	 */
	public String toJSON() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		for (int i = 0; i < items.size(); i++) {
			sb.append(((TreeItem)items.get(i)).toJson());
			if (i + 1 < items.size()) sb.append(",");
			sb.append("\n");
		}
		sb.append("}");
		return sb.toString();
	}

	public String toMinifiedJSON() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		for (int i = 0; i < items.size(); i++) {
			sb.append(((TreeItem)items.get(i)).toMinifiedJson());
			if (i + 1 < items.size()) sb.append(",");
		}
		sb.append("}");
		return sb.toString();
	}

	@Override
	public String toString() {
		return toJSON();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		// Only the top-level list is written; readFromParcel appends what it reads to items.
		out.writeList(this.items);
	}

	public void readFromParcel(Parcel in) {
		in.readList(this.items, null);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Tree newTree(Parcel in) {
			return new Tree(in);
		}

		public Tree[] newTreeArray(int size) {
			return new Tree[size];
		}

		public Object[] newArray(int size) {
			return newTreeArray(size);
		}

		public Object createFromParcel(Parcel in) {
			return newTree(in);
		}
	};

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Tree)) return false;
		Tree obj = (Tree)o;
		if (items.size() != obj.items.size()) return false;
		for (TreeItem item : (List<TreeItem>)items)
			if (!obj.items.contains(item)) return false;
		return true;
	}
}
