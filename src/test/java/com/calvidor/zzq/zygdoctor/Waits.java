package com.calvidor.zzq.zygdoctor;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Runs the main looper, its clock keeping pace, until a condition holds, for at most ten seconds. */
public final class Waits {
    private Waits() {
    }

    public static void until(BooleanSupplier condition) {
        // A wall-clock limit, independent of the looper's clock.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Advancing 10 ms and then sleeping 10 ms keeps the looper clock near real time. This
            // gives threads answering from the servers time to post back.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
