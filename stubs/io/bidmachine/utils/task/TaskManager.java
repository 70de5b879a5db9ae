// Stand-in for BidMachine's task manager (outside SDK): runs a cancelable task on the main looper after the delay.
package io.bidmachine.utils.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class TaskManager {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void schedule(CancelableTask task, long delay, TimeUnit unit) {
        handler.postDelayed(task, unit.toMillis(delay));
    }
}
