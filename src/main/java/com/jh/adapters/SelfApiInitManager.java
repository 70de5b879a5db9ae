/*
 * Singleton initializer that runs base setup, then the icon cache, and reports success only after
 * the cache finishes.
 */
package com.jh.adapters;

import android.content.Context;

import com.ixnovio.api.icon.IconCache;

public class SelfApiInitManager extends BaseInitManager {

    private static volatile SelfApiInitManager instance;

    public static SelfApiInitManager getInstance(){
        if (instance == null){
            synchronized (SelfApiInitManager.class){
                if (instance == null){
                    instance = new SelfApiInitManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context context) {
        super.initPlatforSDK(context);
        // OnInitSuccess is called from the cache's onFinish callback, so success waits for the
        // cache to finish initializing.
        IconCache.getInstance().initCache(context, new IconCache.InitCallback() {
            @Override
            public void onFinish() {
                log("init finish");
                OnInitSuccess("");
            }
        });
    }
}
