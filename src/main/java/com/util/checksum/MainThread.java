package com.util.checksum;

import android.os.Handler;
import android.os.Looper;

/**
 * Helpers for dealing with threads.
 */
public final class MainThread {

    /**
     * Posts a {@link Runnable} to the main thread.
     *
     * @param task task to run.
     */
    public static void runOnMainThread(Runnable task) {
        // Works from any thread; the task is queued on the main looper and never runs inline.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(task);
    }
}
