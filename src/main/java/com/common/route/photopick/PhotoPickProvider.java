/*
 * Interface a photo pick module implements; results come back through PhotoPickCallBack, and a
 * launcher is registered and unregistered per activity.
 */
package com.common.route.photopick;

import android.app.Activity;

/**
 * 选图模块的接口（相机、相册）
 */
public interface PhotoPickProvider {

    void pickPicFromCamera(Activity activity, boolean option, PhotoPickCallBack callBack);

    void pickPicFromAlbum(Activity activity, boolean option, PhotoPickCallBack callBack);

    void registerPickLauncher(Activity activity);

    void unregisterPickLauncher(Activity activity);
}
