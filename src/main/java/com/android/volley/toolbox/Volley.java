/*
 * Static helpers that build a RequestQueue from a config and return the latest outcome kept by
 * RequestStatusRecord, which is null until a request finishes.
 */
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.RequestQueueConfig;
import com.android.volley.RequestStatusRecord;

/**
 * 创建请求队列；查询最近一次请求的结果
 */
public class Volley {

    public static RequestQueue newRequestQueue(Context context, RequestQueueConfig config) {
        return new RequestQueue(config);
    }

    public static RequestStatusRecord.RecentStatus getRecentRequestInfo() {
        return RequestStatusRecord.getRecent();
    }
}
