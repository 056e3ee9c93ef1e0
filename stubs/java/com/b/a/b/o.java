package com.b.a.b;

/**
 * Stand-in for the upload library's response info, which the SDK only passes on: the HTTP status
 * of the upload, -1 when no answer came.
 */
public class o {

	public final int statusCode;

	public o(int statusCode) {
		this.statusCode = statusCode;
	}
}
