package com.b.a.c;

import org.json.JSONObject;

/**
 * Stand-in for the upload library's completion callback: the uploaded file's key, the response
 * info and the server's JSON answer, null when the upload failed.
 */
public interface o {
	void a(String key, com.b.a.b.o info, JSONObject response);
}
