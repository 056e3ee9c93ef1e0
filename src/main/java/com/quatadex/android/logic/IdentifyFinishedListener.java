/*
 * Enables the shared ShakeDetector when identification finishes; the response itself is not read.
 */
package com.quatadex.android.logic;

import android.content.Context;

import com.quatadex.android.protocol.identify.IdentifyResponse;
import com.quatadex.android.util.ShakeDetector;

public class IdentifyFinishedListener implements QaIdentifyHandler.OnIdentifyFinishedListener {

	@Override
	public void onIdentifyFinished(Context context, IdentifyResponse identifyResponse) {
		ShakeDetector.getInstance(context).enable();
	}
}
