// Stand-in for SafeDK's bridge (SafeDK is an outside SDK): nothing to prepare here.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {

    public static void appClassOnCreateBefore(Application app) {
    }
}
