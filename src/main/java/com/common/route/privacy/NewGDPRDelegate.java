package com.common.route.privacy;

/**
 * 授权流程结束的回调：requestId 为请求方传入的编号，code 为 0 表示正常结束，其他为错误码
 */
public interface NewGDPRDelegate {
    void onComplete(int requestId, int code, String msg);
}
