/*
 * Opens on a screenshot path taken from its intent and lays a DrawingLayer of the screenshot's
 * pixel size over it. On Send it saves the drawing as an overlay file, fills the shared Report and
 * builds an IssueMessage. It then stores the message through Storage, queues the packet with the
 * uploader and closes. MyApplication must be initialised, since send reads its storage and
 * uploader.
 */
package com.quatadex.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.quatadex.android.MyApplication;
import com.quatadex.android.R;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.messages.IssueMessage;
import com.quatadex.android.messages.Report;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows a screenshot to draw on, with a description and, for a problem, a contact or, for
 * feedback, a rating and whether to attach the screenshot; Send stores and uploads the report.
 */
public class ScreenshotEditorActivity extends Activity {

	private static final String TAG = ScreenshotEditorActivity.class.getSimpleName();
	static final String EXTRA_SCREENSHOT = "com.quatadex.android.SCREENSHOT";
	static final String EXTRA_OVERLAY = "com.quatadex.android.OVERLAY";
	static final String EXTRA_PROBLEM = "com.quatadex.android.PROBLEM";

	private String screenshotPath;
	private String overlayPath;
	private boolean problem;
	private DrawingLayer drawingLayer;

	/**
	 * Without an overlay path the drawn layer is saved beside the screenshot.
	 */
	public static void startActivity(Context context, String screenshotPath, String overlayPath, boolean problem) {
		Intent intent = new Intent(context, ScreenshotEditorActivity.class)
				.putExtra(EXTRA_SCREENSHOT, screenshotPath)
				.putExtra(EXTRA_OVERLAY, overlayPath)
				.putExtra(EXTRA_PROBLEM, problem);
		// Android requires FLAG_ACTIVITY_NEW_TASK to start an Activity from a context that is not
		// an Activity.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quatadex_screenshot_editor);
		screenshotPath = getIntent().getStringExtra(EXTRA_SCREENSHOT);
		overlayPath = getIntent().getStringExtra(EXTRA_OVERLAY);
		if (overlayPath == null) {
			// E.g. /cache/screenshot123.png gives /cache/screenshot123.png.overlay.png.
			overlayPath = screenshotPath + ".overlay.png";
		}
		// A missing extra counts as a problem; FeedbackScreenShotCallback passes false.
		problem = getIntent().getBooleanExtra(EXTRA_PROBLEM, true);

		Bitmap screenshot = BitmapFactory.decodeFile(screenshotPath);
		((ImageView) findViewById(R.id.quatadex_screenshot)).setImageBitmap(screenshot);
		// The layer matches the screenshot's pixels, not the view, so the overlay file has the
		// screenshot's size however large the screen shows it.
		drawingLayer = new DrawingLayer(this, screenshot.getWidth(), screenshot.getHeight());
		((FrameLayout) findViewById(R.id.quatadex_canvas)).addView(drawingLayer,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		findViewById(R.id.quatadex_contact).setVisibility(problem ? View.VISIBLE : View.GONE);
		findViewById(R.id.quatadex_rating).setVisibility(problem ? View.GONE : View.VISIBLE);
		findViewById(R.id.quatadex_attach_screenshot).setVisibility(problem ? View.GONE : View.VISIBLE);
		findViewById(R.id.quatadex_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	void send() {
		Report.ReportItem item = new Report.ReportItem();
		item.screenshotPath = screenshotPath;
		// The overlay path is passed on only when a file was written, that is when something was
		// drawn and the PNG saved.
		item.overlayPath = drawingLayer.save(new File(overlayPath)) ? overlayPath : null;

		Report report = Report.getInstance();
		report.add(item);
		report.description = ((EditText) findViewById(R.id.quatadex_description)).getText().toString();
		report.contact = ((EditText) findViewById(R.id.quatadex_contact)).getText().toString();
		// The rating is cut to an int, e.g. 3.5 stars becomes 3.
		report.rating = (int) ((RatingBar) findViewById(R.id.quatadex_rating)).getRating();
		report.broadcast(screenshotPath);

		IssueMessage message = problem ? report.getIssueMessageForProblem()
				: report.getIssueMessageForFeedback(((CheckBox) findViewById(R.id.quatadex_attach_screenshot)).isChecked());
		// Saving comes before put, so the packet file and the moved attachments exist when the
		// uploader receives them; clear runs only after the message is built.
		File packet = MyApplication.mStorage.saveIssue(message);
		MyApplication.mPacketUploader.put(packet, message);
		report.clear();
		finish();
	}

	/**
	 * A transparent layer the finger draws on, kept at the screenshot's size.
	 */
	static class DrawingLayer extends View {
		private final Bitmap layer;
		private final Canvas layerCanvas;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * The previous point in layer pixels; each MOVE or UP draws a segment from it.
		 */
		private float lastX, lastY;
		/**
		 * A tap alone also sets this, because UP draws a zero-length segment, which the round cap
		 * shows as a dot.
		 */
		private boolean drawn;

		DrawingLayer(Context context, int width, int height) {
			super(context);
			layer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			layerCanvas = new Canvas(layer);
			paint.setColor(Color.RED);
			// E.g. a 1080-pixel-wide screenshot gives 13.5, and a 240-pixel one gives 4 because
			// 240/80 is only 3.
			paint.setStrokeWidth(Math.max(4, width / 80f));
			paint.setStrokeCap(Paint.Cap.ROUND);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Touch points are scaled from view pixels to layer pixels, e.g. a touch at 100 on a
			// 540-wide view over a 1080-wide layer lands at 200.
			float x = event.getX() * layer.getWidth() / getWidth();
			float y = event.getY() * layer.getHeight() / getHeight();
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
					layerCanvas.drawLine(lastX, lastY, x, y, paint);
					drawn = true;
					// fall through: the next segment starts here
				case MotionEvent.ACTION_DOWN:
					lastX = x;
					lastY = y;
					break;
			}
			// Every event redraws, so the stroke appears while it is drawn; returning true keeps
			// the gesture's later events coming to this view.
			invalidate();
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(layer, null, new android.graphics.Rect(0, 0, getWidth(), getHeight()), null);
		}

		/**
		 * Saves the layer as a PNG; false, and no file, when nothing was drawn.
		 */
		boolean save(File file) {
			if (!drawn) return false;
			try (FileOutputStream out = new FileOutputStream(file)) {
				// The result is compress's own success flag; an IOException when opening or
				// closing the file gives false.
				return layer.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (IOException e) {
				LibLog.e(TAG, "Unable to save the overlay: " + e);
				return false;
			}
		}
	}
}
