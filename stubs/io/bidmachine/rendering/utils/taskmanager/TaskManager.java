// Stand-in for BidMachine's rendering task manager (outside SDK): runs a task on the main looper after the delay.
package io.bidmachine.rendering.utils.taskmanager;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class TaskManager {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void schedule(Runnable task, long delay, TimeUnit unit) {
        handler.postDelayed(task, unit.toMillis(delay));
    }
}
