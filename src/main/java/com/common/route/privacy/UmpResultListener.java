/*
 * Has no parameters, so listeners must read the consent answer elsewhere.
 */
package com.common.route.privacy;

/**
 * 启动时的授权弹窗得到用户答复后回调
 */
public interface UmpResultListener {
    void onResult();
}
