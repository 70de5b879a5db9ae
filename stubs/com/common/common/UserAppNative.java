// Stand-in for the native library behind UserAppEnv.jniCall (not shipped): returns the value unchanged, decoding nothing.
package com.common.common;

public class UserAppNative {

    public static String call(String op, String data) {
        return data;
    }
}
