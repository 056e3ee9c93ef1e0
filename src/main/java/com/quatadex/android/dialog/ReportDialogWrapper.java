/*
 * Shows a list dialog built from the SDK's resources and starts a report for the chosen item. A
 * new ReportImpl is made on each click, with the dialog's context.
 */
package com.quatadex.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quatadex.android.R;
import com.quatadex.android.report.ReportImpl;

/**
 * The dialog that a shake or the report notification opens: report a problem or send feedback.
 */
public class ReportDialogWrapper {

	private final Context mContext;

	public ReportDialogWrapper(Context context) {
		mContext = context;
	}

	public void show() {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.quatadex_dialog_title)
				.setItems(R.array.quatadex_report_items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ReportImpl report = new ReportImpl(mContext);
						// Item 0 is the problem report and every other index is feedback, so the
						// items array must keep the problem entry first.
						if (which == 0) {
							report.reportBug();
						} else {
							report.reportFeedback();
						}
					}
				})
				.show();
	}
}
