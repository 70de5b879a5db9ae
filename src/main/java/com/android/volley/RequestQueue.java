/*
 * Executes Requests on a fixed pool of daemon threads. add submits perform, which routes the URL
 * by bizName, opens an HttpURLConnection with the policy's current timeout, reads the body and
 * ends in a finish call. Socket timeouts loop back through the retry policy. Any other
 * IOException, any AuthFailureError and any non-2xx status end the request at once. finish records
 * the outcome in RequestStatusRecord and posts delivery to the main thread, while a registered
 * intercepter watching the request hears about start and outcome on the worker thread.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.common.common.HostConstants;
import com.common.common.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 请求队列：在工作线程用 HttpURLConnection 发送请求，按重试策略重试超时，在主线程交付结果或错误
 */
public class RequestQueue {
    private static final String TAG = "COM-Volley";
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because setThreadPriority can run on any thread while pool threads read it when a
     * task starts.
     */
    private volatile int threadPriority = Thread.NORM_PRIORITY;

    public RequestQueue(RequestQueueConfig config) {
        // The pool size comes from the config and is at least 1; daemon threads do not keep the
        // process alive.
        executor = Executors.newFixedThreadPool(config.threadPoolSize, r -> {
            Thread t = new Thread(r, "volley-network");
            t.setDaemon(true);
            return t;
        });
    }

    public void setThreadPriority(ThreadPriorityEnum priority) {
        threadPriority = priority.priority;
    }

    public <T> Request<T> add(Request<T> request) {
        executor.execute(() -> {
            // Set per task because pool threads are reused; a priority change applies to requests
            // started after it.
            Thread.currentThread().setPriority(threadPriority);
            perform(request);
        });
        return request;
    }

    private <T> void perform(Request<T> request) {
        String bizName = request.getBizName();
        // Only the connection and error texts use the routed URL; isRequestOnIntercept still gets
        // the unrouted one.
        String url = HostConstants.route(bizName, request.getUrl());
        // Read once into a local so a registration made mid-request cannot switch intercepters
        // between callbacks.
        RequestIntercepter intercepter = VolleySingleton.intercepter;
        boolean watched = intercepter != null && intercepter.isRequestOnIntercept(request.getUrl(), bizName);
        String appId = VolleySingleton.appId;
        if (watched) {
            intercepter.networkOnStart(appId, bizName, "");
        }
        RetryPolicy policy = request.getRetryPolicy();
        // Each pass is one attempt; only the socket-timeout branch falls through to loop again.
        while (true) {
            try {
                // Raised as an IOException, so it ends in networkOnFail without a retry.
                if (intercepter != null && !intercepter.isNetworkReachable()) {
                    throw new IOException("network unreachable");
                }
                HttpURLConnection conn = open(request, url, policy.getCurrentTimeout());
                int code = conn.getResponseCode();
                // Statuses of 400 and above are read from the error stream, which may be null and
                // then reads as empty.
                byte[] data = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
                // Any status outside 200–299, e.g. 404 or 500, fails without a retry; the body
                // text goes to the intercepter as the server message, and the routed URL as the
                // detail.
                if (code < 200 || code > 299) {
                    String body = new String(data, StandardCharsets.UTF_8);
                    if (watched) {
                        intercepter.networkOnCodeFail(appId, bizName, "ServerError", body, code, url);
                    }
                    finish(request, null, new VolleyError("HTTP " + code + " " + url));
                    return;
                }
                // Case-insensitive so parseResponse finds Content-Type in any casing; only the
                // first value of each header is kept, and the status line, whose key is null, is
                // skipped.
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                    if (e.getKey() != null && !e.getValue().isEmpty()) {
                        headers.put(e.getKey(), e.getValue().get(0));
                    }
                }
                T result = request.parseResponse(data, headers);
                if (watched) {
                    // The verify-fail count is passed as the literal "0", and retryCount is the
                    // number of timeout retries this request used.
                    intercepter.networkOnSuccess(appId, bizName, policy.getCurrentRetryCount(), "0");
                }
                finish(request, result, null);
                return;
            } catch (SocketTimeoutException e) {
                VolleyError error = new VolleyError("timeout " + url, e);
                try {
                    policy.retry(error);
                    LogUtil.d(TAG, "retry " + policy.getCurrentRetryCount() + " " + url);
                } catch (VolleyError last) {
                    if (watched) {
                        // Reports the last attempt's timeout in whole seconds, e.g. 5000 ms
                        // becomes 5; the final retry call left it unchanged.
                        intercepter.networkOnTimeoutFail(appId, bizName, e.getClass().getSimpleName(), policy.getCurrentTimeout() / 1000, String.valueOf(e.getMessage()));
                    }
                    // Delivers the error rethrown by the policy.
                    finish(request, null, last);
                    return;
                }
            } catch (IOException | AuthFailureError e) {
                if (watched) {
                    intercepter.networkOnFail(appId, bizName, e.getClass().getSimpleName(), policy.getCurrentRetryCount(), String.valueOf(e.getMessage()));
                }
                // An AuthFailureError is already a VolleyError and is passed as is; other
                // exceptions are wrapped with the URL appended.
                finish(request, null, e instanceof VolleyError ? (VolleyError) e : new VolleyError(e.toString() + " " + url, e));
                return;
            }
        }
    }

    private static HttpURLConnection open(Request<?> request, String url, int timeoutMs) throws IOException, AuthFailureError {
        // The cast expects an http or https URL.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // One value, in milliseconds, limits both connecting and each read.
        conn.setConnectTimeout(timeoutMs);
        conn.setReadTimeout(timeoutMs);
        conn.setUseCaches(false);
        // Headers must be set before the body is written, because the connection is committed once
        // output starts.
        for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
            // 没有名字的头无法发送
            if (h.getKey() != null && !h.getKey().isEmpty() && h.getValue() != null) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        if (request.getMethod() == Request.Method.POST) {
            conn.setRequestMethod("POST");
            byte[] body = request.getBody();
            if (body != null) {
                conn.setDoOutput(true);
                // Set only when there is a body, so a POST without parameters sends no
                // Content-Type.
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Closing the stream here finishes sending the body before getResponseCode reads
                // the answer.
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
        } else {
            conn.setRequestMethod("GET");
        }
        return conn;
    }

    private static byte[] read(InputStream in) throws IOException {
        // A null stream, which getErrorStream can return, reads as an empty body.
        if (in == null) {
            return new byte[0];
        }
        // The stream is closed in every case, including a failed read.
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private <T> void finish(Request<T> request, T result, VolleyError error) {
        // Recorded on the worker thread before delivery, so getRecent can show this outcome before
        // the listener has run.
        RequestStatusRecord.record(request.getBizName(), error == null);
        if (error != null) {
            LogUtil.d(TAG, "request failed: " + error.getMessage());
        }
        // Delivery always runs on the main thread, so a RequestFuture.get called there waits until
        // its timeout.
        mainHandler.post(() -> {
            if (error != null) {
                request.deliverError(error);
            } else {
                request.deliverResponse(result);
            }
        });
    }
}
