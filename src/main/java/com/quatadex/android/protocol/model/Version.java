/*
 * An immutable pair of a version name and an integer version number.
 */
package com.quatadex.android.protocol.model;

public class Version {

	private final String name;
	private final int number;

	public Version(String name, int number) {
		this.name = name;
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public int getNumber() {
		return number;
	}
}
