package com.common.route.photopick;

/**
 * 选图结果的回调
 */
public interface PhotoPickCallBack {
}
