/*
 * isValidFCMBundle lets callers test a Bundle before handing it to receiveMessageFromBundle.
 */
package com.common.route.statistic.firebase;

import android.os.Bundle;

/**
 * FCM 推送模块的接口
 */
public interface FCMProvider {

    void fcmInit();

    boolean isValidFCMBundle(Bundle data);

    void receiveMessageFromBundle(Bundle data);
}
