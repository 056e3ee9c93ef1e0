/*
 * Builds a Configuration with a fixed API key, lets an intent extra replace the manifest's server
 * URL, and starts the session before its first log line so that a session exists when the line is
 * written.
 */
package com.quatadex.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.quatadex.android.QuataDex;
import com.quatadex.android.QuataDexLog;
import com.quatadex.android.config.Configuration;

/**
 * What an app writes: it starts the SDK from its first Activity, logs a line and shows a text.
 */
public class ExampleActivity extends Activity {

	/** The launcher hands the server stand-in's URL; an app names its server in its manifest. */
	public static final String EXTRA_SERVER_URL = "com.quatadex.example.SERVER_URL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Configuration configuration = new Configuration.Builder(this).withAPIKey("example-api-key").build();
		// The extra is present only when a launcher supplies it; otherwise serverURL keeps the
		// manifest value, or null when the manifest names none.
		if (getIntent().hasExtra(EXTRA_SERVER_URL)) {
			configuration.serverURL = getIntent().getStringExtra(EXTRA_SERVER_URL);
		}
		QuataDex.startNewSession(this, configuration);
		QuataDexLog.i("Example", "ExampleActivity started");

		TextView text = new TextView(this);
		text.setText("Shake the device to report a problem or send feedback.");
		setContentView(text);
	}
}
