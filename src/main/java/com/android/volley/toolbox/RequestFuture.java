/*
 * Lets a thread block on a request's result. Registered as both listeners of the request, it
 * stores the delivered result or error under its own monitor and wakes waiters. get blocks until
 * something arrives or the timeout passes. Delivery runs on the main thread, so get must be called
 * from another thread.
 */
package com.android.volley.toolbox;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 同步等待请求结果：作为请求的 Listener 与 ErrorListener，在其他线程 get(timeout, unit)
 */
public class RequestFuture<T> implements Response.Listener<T>, Response.ErrorListener {
    /**
     * Guarded by this object's monitor; done tells a delivered null result apart from no result
     * yet.
     */
    private boolean done;
    private T result;
    private VolleyError error;

    public static <E> RequestFuture<E> newFuture() {
        return new RequestFuture<>();
    }

    private RequestFuture() {
    }

    @Override
    public synchronized void onResponse(T response) {
        done = true;
        result = response;
        notifyAll();
    }

    @Override
    public synchronized void onErrorResponse(VolleyError error) {
        done = true;
        this.error = error;
        notifyAll();
    }

    public synchronized T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // An absolute deadline means an early wake-up waits only for the time left: e.g. with 3000
        // ms in total and a wake-up after 1000 ms, it waits 2000 ms more.
        long deadline = System.currentTimeMillis() + unit.toMillis(timeout);
        while (!done) {
            long left = deadline - System.currentTimeMillis();
            // A zero or negative timeout throws at once if nothing has arrived, which also keeps
            // wait(0) from blocking forever.
            if (left <= 0) {
                throw new TimeoutException();
            }
            wait(left);
        }
        // The VolleyError becomes the cause of the ExecutionException.
        if (error != null) {
            throw new ExecutionException(error);
        }
        return result;
    }
}
