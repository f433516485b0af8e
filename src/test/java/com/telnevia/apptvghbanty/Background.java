/*
 * Test helper that polls a condition. Before each check it drains the main looper's queued tasks,
 * so results posted from worker threads get delivered.
 */
package com.telnevia.apptvghbanty;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Lets the app's background threads finish: runs the main looper until a condition holds. */
public final class Background {
    private Background() {
    }

    public static void waitFor(BooleanSupplier condition) {
        // Ten seconds overall; each round sleeps 10 ms so worker threads can make progress between
        // looper drains.
        long deadline = System.currentTimeMillis() + 10_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("Timed out waiting");
            try {
                Thread.sleep(10L);
            } catch (InterruptedException interrupted) {
                throw new AssertionError(interrupted);
            }
        }
    }
}
