/*
 * Checks that runSafely passes what onRun throws to onThrows and that an exception thrown by
 * onThrows itself does not escape runSafely.
 */
package io.bidmachine.rendering.utils;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafeRunnablesTest {

    @Test
    public void runSafelyPassesErrorToOnThrowsAndSwallowsItsOwn() {
        RuntimeException error = new RuntimeException("run");
        Throwable[] seen = new Throwable[1];
        SafeRunnables.runSafely(new SafeRunnable() {
            @Override
            public void onRun() {
                throw error;
            }

            @Override
            public void onThrows(Throwable throwable) {
                seen[0] = throwable;
                throw new IllegalStateException("handler");
            }
        });
        // Reaching this line shows the handler's IllegalStateException was swallowed; assertSame
        // requires the very same exception object that onRun threw.
        assertSame(error, seen[0]);
    }
}
