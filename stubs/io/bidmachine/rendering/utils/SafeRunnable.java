// Stand-in for BidMachine's guarded task type (outside SDK): the work and its error handler, as SafeRunnables calls them.
package io.bidmachine.rendering.utils;

public interface SafeRunnable {

    void onRun();

    void onThrows(Throwable throwable);
}
