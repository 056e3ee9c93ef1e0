/*
 * Sends HTTP POSTs, each built by post and read back by answer, which accepts only a 2xx status
 * and parses the body as one JSON object. sendRequest hands that object to its caller.
 * doUploadFile reports the outcome to an UpCompletionHandler instead of throwing. uploadFiles
 * pushes screenshots to URLs taken from a JSON array and stops at the first failure. All requests
 * share the fifteen-second connect and read timeouts, and all but uploadFiles use the serverURL of
 * MyApplication.mConfiguration.
 */
package com.quatadex.android.util;

import android.util.Base64;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.quatadex.android.MyApplication;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.session.Attachment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the report server at the configured serverURL: JSON requests and file uploads, each a
 * POST answered with JSON.
 */
public class Network {

	private static final String TAG = Network.class.getSimpleName();
	private static final int TIMEOUT_MS = 15000;

	/**
	 * Posts the JSON body to serverURL + path, with basic auth when a username is given, and
	 * returns the parsed answer.
	 */
	public JSONObject sendRequest(String path, String body, String username, String password) throws IOException, JSONException {
		return answer(post(MyApplication.mConfiguration.serverURL + path, "application/json",
				body.getBytes(StandardCharsets.UTF_8), username, password));
	}

	/**
	 * Uploads the file to serverURL/upload/name, then calls the handler with the name as key, the
	 * HTTP status, bytes sent and error, and the server's answer, null when the upload failed.
	 */
	public void doUploadFile(String name, String path, UpCompletionHandler handler) {
		long start = System.currentTimeMillis();
		// These defaults are what the handler sees when the file can't be read or no answer
		// arrives. status and sent change only once the server has answered, so an HTTP 500
		// reports status 500, sent as the body size, an error text and a null answer.
		int status = ResponseInfo.NetworkError;
		long sent = 0;
		String error = null;
		JSONObject json = null;
		try {
			byte[] body = java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
			HttpURLConnection connection = post(MyApplication.mConfiguration.serverURL + "/upload/" + name,
					"application/octet-stream", body, null, null);
			status = connection.getResponseCode();
			sent = body.length;
			json = answer(connection);
		} catch (IOException | JSONException e) {
			error = e.toString();
			LibLog.w(TAG, "Upload of " + name + " failed: " + e);
		}
		// The duration is in seconds: 1500 ms passes 1.5.
		handler.complete(name, new ResponseInfo(status, null, null, null, null, "/upload/" + name, null, -1,
				(System.currentTimeMillis() - start) / 1000.0, sent, error), json);
	}

	/**
	 * Uploads each attachment's screenshot to the URL of the entry at its index; an entry reads
	 * "NAME:URL". False when one upload fails.
	 */
	public boolean uploadFiles(JSONArray urls, List<Attachment> attachments) throws JSONException {
		for (int i = 0; i < attachments.size(); i++) {
			String entry = urls.getString(i);
			String url = entry.substring(entry.indexOf(':') + 1);
			try {
				answer(post(url, "image/png", java.nio.file.Files.readAllBytes(attachments.get(i).getScreenshot().toPath()), null, null));
			} catch (IOException | JSONException e) {
				LibLog.w(TAG, "Upload to " + url + " failed: " + e);
				return false;
			}
		}
		return true;
	}

	private HttpURLConnection post(String url, String contentType, byte[] body, String username, String password) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", contentType);
		if (username != null) {
			String credentials = username + ":" + password;
			// NO_WRAP keeps the encoded credentials free of line breaks, which a header value must
			// not contain.
			connection.setRequestProperty("Authorization", "Basic "
					+ Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
		}
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body);
		}
		return connection;
	}

	private static JSONObject answer(HttpURLConnection connection) throws IOException, JSONException {
		int status = connection.getResponseCode();
		// Integer division covers the whole 200 to 299 range: 204 gives 2 and passes, while 302
		// gives 3 and throws.
		if (status / 100 != 2) {
			throw new IOException(connection.getURL() + " answered HTTP " + status);
		}
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				text.write(buffer, 0, n);
			}
		}
		return new JSONObject(text.toString("UTF-8"));
	}
}
