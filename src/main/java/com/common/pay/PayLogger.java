/*
 * Routes pay-module logging to LogUtil through static pass-throughs; logWithTag, which the network
 * and verify classes use, writes at debug level.
 */
package com.common.pay;

import com.common.common.utils.LogUtil;

public class PayLogger {

    public static void logInfo(String msg) {
        LogUtil.info(msg);
    }

    public static void logError(String tag,String msg) {
        LogUtil.error(tag,msg);
    }

    public static void logTrace(String msg) {
        LogUtil.trace(msg);
    }

    public static void logWithTag(String tag,String msg){
        LogUtil.debug(tag,msg);
    }
}
