// Stand-in for SafeDK's logger (SafeDK is an outside SDK): writes the line to the log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {

    public static void d(String msg) {
        Log.d("SafeDK", msg);
    }
}
