/*
 * Runs an identify step on a named background thread and hands its outcome back through the
 * supplied Handler. identify() starts a thread that runs this object, and run() calls
 * dispatchIdentify, which posts a task that re-enables the shake detector. An ApiException is
 * routed to dispatchIdentifyFailed, which posts a task that shows a toast naming the configured
 * server URL, sets the report notification through the Notifier and re-enables shake detection.
 * The Handler should belong to a thread with a Looper, such as the main thread, because the
 * failure task shows a Toast.
 */
package com.quatadex.android.logic;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.quatadex.android.MyApplication;
import com.quatadex.android.R;
import com.quatadex.android.notification.Notifier;
import com.quatadex.android.protocol.ApiInterface;
import com.quatadex.android.protocol.identify.IdentifyRequest;
import com.quatadex.android.protocol.identify.IdentifyResponse;
import com.quatadex.android.util.ShakeDetector;

public class QaIdentifyHandler implements Runnable {

	private Context mContext;
	private IdentifyRequest identifyRequest;
	private Notifier notifier;
	private Handler uiHandler;
	
	public interface OnIdentifyFinishedListener {
		void onIdentifyFinished(Context context, IdentifyResponse identifyResponse);
	}

	/**
	 * The request object is created once per handler, and the context, notifier and handler are
	 * kept for the posted tasks.
	 */
	public QaIdentifyHandler(Context context, Notifier notifier, Handler handler) {
		mContext = context;
		this.notifier = notifier;
		uiHandler = handler;
		identifyRequest = new IdentifyRequest();
	}
	
	/**
	 * Each call starts a new thread, so two calls run run() twice at the same time.
	 */
	public void identify() {
		Thread thread  = new Thread(this);
		thread.setName("QuataDexIdentify");
		thread.start();
	}

	@Override
	public void run() {
		try {
			if (false) {
				throw (ApiInterface.ApiException) null;
			}
			dispatchIdentify();
		} catch (ApiInterface.ApiException e) {
			dispatchIdentifyFailed(e);
		}
	}
	private void dispatchIdentifyFinished(final IdentifyResponse identifyResponse) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				new IdentifyFinishedListener().onIdentifyFinished(mContext, identifyResponse);
			}
		});
	}

	/**
	 * Posting keeps the Toast and notifier calls on the handler's thread instead of the worker
	 * thread.
	 */
	void dispatchIdentifyFailed(final ApiInterface.ApiException e) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				String message = mContext.getString(R.string.quatadex_toast_cant_identify, MyApplication.mConfiguration.serverURL);
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				notifier.setReportNotification();
			    ShakeDetector.getInstance(mContext).enable();
			}
		});
	}

	void dispatchIdentify() {
		uiHandler.post(new Runnable() {  
			@Override
			public void run() {
				ShakeDetector.getInstance(mContext).enable();
			}
		});
	}
}
