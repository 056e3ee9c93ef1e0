/*
 * Checks that MainThread.runOnMainThread, called from another thread, posts the task to the main
 * looper instead of running it on the calling thread.
 */
package com.util.checksum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainThreadTest {

	@Test
	public void taskPostedFromAnotherThreadRunsOnTheMainLooper() throws Exception {
		AtomicReference<Thread> ranOn = new AtomicReference<>();
		Thread worker = new Thread(() -> MainThread.runOnMainThread(() -> ranOn.set(Thread.currentThread())));
		worker.start();
		worker.join();
		// The worker has ended but the task has not run, because Robolectric holds posted work
		// until the looper is idled.
		assertNull(ranOn.get());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Looper.getMainLooper().getThread(), ranOn.get());
	}
}
