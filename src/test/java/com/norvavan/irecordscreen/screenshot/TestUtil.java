/*
 * Lets a test's own thread drain the Robolectric main looper while real background threads finish
 * their work. waitFor polls a condition for up to 60 seconds; idle drains a fixed number of times.
 */
package com.norvavan.irecordscreen.screenshot;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Waits for work that runs on real background threads and then posts to the main looper. */
public final class TestUtil {

    private TestUtil() {
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
    }

    public static void idle() throws Exception {
        // Five rounds with a 15 ms sleep after each let work that a background thread posts in the
        // meantime also run.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
    }
}
