package jp.co.torrevia.android.appxcroozeditor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for background work (AsyncTasks and threads run for real) and the main looper. */
public class Wait {

	public static void until(BooleanSupplier done) throws InterruptedException {
		// Gives up with an AssertionError after 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// The looper runs before each check, so results that background threads posted to the
			// main thread are handled first.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The pause gives background threads time to run.
			Thread.sleep(20);
		}
	}
}
