/*
 * Runs a SafeRunnable so that no throwable escapes the call: a failure in onRun is passed to
 * onThrows, and anything onThrows itself throws is dropped.
 */
package io.bidmachine.rendering.utils;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

public final class SafeRunnables {

    @CallSuper
    public static void runSafely(SafeRunnable safeRunnable) {
        try {
            safeRunnable.onRun();
        } catch (Throwable throwable) {
            try {
                safeRunnable.onThrows(throwable);
            } catch (Throwable onThrows) {
                // Failures of the error handler are ignored.
            }
        }
    }

    /**
     * The body is empty, so a reported throwable is discarded here.
     */
    public static void reportThrowable(SafeRunnable safeRunnable, @NonNull Throwable throwable) {
        // Intentionally empty.
    }
}
