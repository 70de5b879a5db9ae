/*
 * Process-wide singleton that reads preferences from three places in order: GameUserPrefsFile,
 * then Cocos2dxPrefsFile, then PrefsStore under a key resolved for the Cocos2dx file. Every put
 * writes the same value to both SharedPreferences files and not to PrefsStore. The first context
 * passed to getInstance decides which files are opened.
 */
package com.common.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.common.common.store.PrefsStore;

public class PrefsCache{

    private SharedPreferences appPrefs;

    private SharedPreferences userPrefs;

    private static volatile PrefsCache instance;

    private PrefsCache(Context context){
        // The application context is used, so the singleton does not keep an Activity alive.
        appPrefs = context.getApplicationContext().getSharedPreferences("Cocos2dxPrefsFile", Activity.MODE_PRIVATE);
        userPrefs = context.getApplicationContext().getSharedPreferences("GameUserPrefsFile", Activity.MODE_PRIVATE);
    }

    public static PrefsCache getInstance(Context context){
        if(instance == null){
            synchronized (PrefsCache.class){
                if(instance == null){
                    instance = new PrefsCache(context);
                }
            }
        }
        return instance;
    }

    public int getInt(String key,int defValue){
        // User prefs are checked first, so a key present there shadows the same key in app prefs.
        if(userPrefs.contains(key)){
            return userPrefs.getInt(key,defValue);
        }
        if(appPrefs.contains(key)){
            return appPrefs.getInt(key,defValue);
        }
        // PrefsStore is consulted only when neither SharedPreferences file contains the key.
        String ret = PrefsStore.resolveKey("Cocos2dxPrefsFile",key);
        if(PrefsStore.exists(ret)){
            return PrefsStore.getInt(ret,defValue);
        }
        return defValue;
    }

    public String getString(String key,String defValue){
        if(userPrefs.contains(key)){
            // contains was already true, so the stored string is returned and defValue is not used
            // for this file.
            return userPrefs.getString(key,null);
        }
        if(appPrefs.contains(key)){
            return appPrefs.getString(key,null);
        }
        String ret = PrefsStore.resolveKey("Cocos2dxPrefsFile",key);
        if(PrefsStore.exists(ret)){
            return PrefsStore.getString(ret,defValue);
        }
        return defValue;
    }


    public void putBoolean(String key,boolean value){
        // apply updates memory at once and writes to disk asynchronously. Both files get the
        // value, so either read path sees it.
        userPrefs.edit().putBoolean(key,value).apply();
        appPrefs.edit().putBoolean(key,value).apply();
    }

    public boolean getBoolean(String key,boolean defValue){
        if(userPrefs.contains(key)){
            return userPrefs.getBoolean(key,false);
        }
        if(appPrefs.contains(key)){
            return appPrefs.getBoolean(key,defValue);
        }
        String ret = PrefsStore.resolveKey("Cocos2dxPrefsFile",key);
        if(PrefsStore.exists(ret)){
            return PrefsStore.getBoolean(ret,defValue);
        }
        return defValue;
    }

    public void putString(String key,String value){
        userPrefs.edit().putString(key,value).apply();
        appPrefs.edit().putString(key,value).apply();
    }
    public void putInt(String key,int value){
        userPrefs.edit().putInt(key,value).apply();
        appPrefs.edit().putInt(key,value).apply();
    }
}
