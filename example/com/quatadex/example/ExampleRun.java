/*
 * Runs the example from start to finish in one Robolectric test. A report server writes what it
 * receives into a temp folder, and the activity gets that server's URL through its intent extra.
 * Host steps then shake the device, pick a dialog item, draw a stroke and click Send. The test
 * waits for the feedback file and prints the uploads and the first message.
 */
package com.quatadex.example;

import android.content.Intent;
import android.widget.EditText;

import com.quatadex.android.Host;
import com.quatadex.android.R;
import com.quatadex.android.ui.ScreenshotEditorActivity;
import com.quatadex.stub.ReportServer;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the Android host's part for the example under Robolectric, and no more: starts the server
 * stand-in, opens ExampleActivity, shakes, reports a problem with a stroke drawn, and prints what
 * the server received. Run: mvn -B test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void reportAProblemFromTheExample() throws Exception {
		Host.reset();
		File folder = Files.createTempDirectory("quatadex-example").toFile();
		ReportServer server = ReportServer.start(0, folder);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
				.putExtra(ExampleActivity.EXTRA_SERVER_URL, server.url());
		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class, intent);
		// The accelerometer goes onto the controller's activity before setup, that is before
		// onCreate runs and starts the SDK.
		Host.addAccelerometer(controller.get());
		ExampleActivity activity = controller.setup().get();
		// The shake is sent only after Host.await sees shake detection on for the activity.
		Host.await(() -> Host.shakeOn(activity));

		Host.shake(activity);
		// Index 0 matches the dialog's first item, which ReportDialogWrapper handles with
		// reportBug.
		ScreenshotEditorActivity editor = Host.pickAndOpenEditor(activity, 0);
		Host.drawStroke(editor);
		((EditText) editor.findViewById(R.id.quatadex_description)).setText("The example's text is cut off");
		editor.findViewById(R.id.quatadex_send).performClick();

		// The test waits for this file before it reads the uploads folder or the message.
		File feedback = new File(folder, "feedback-1.json");
		Host.waitForFile(feedback);
		for (File upload : new File(folder, "uploads").listFiles()) {
			System.out.println("Server received upload " + upload.getName() + " (" + upload.length() + " bytes)");
		}
		// The first entry of the messages array has the IssueMessage.toJson form, so type, message
		// and keys are read under the names written there.
		JSONObject message = new JSONObject(new String(Files.readAllBytes(feedback.toPath()), "UTF-8"))
				.getJSONArray("messages").getJSONObject(0);
		System.out.println("Server received feedback request: " + message.getString("type") + " \""
				+ message.getString("message") + "\", keys " + message.getJSONArray("keys"));
		server.stop();
	}
}
