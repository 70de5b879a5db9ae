/*
 * Static helpers for strings and bytes. decrypt runs Base64 AES decryption and keeps the input if
 * that fails. sign and digest produce an uppercase hex MD5. nativeDecode and nativeEncode send a
 * value through UserAppEnv.jniCall and post-process the reply with AdzTagUtil.decodeNativeResult.
 * The methods share no mutable state.
 */
package com.common.common.utils;

import com.common.common.UserAppEnv;

import java.security.MessageDigest;

public class CryptoUtils {
    private static byte[] nativeKeyBytes = new byte[]{};
    private static byte[] nativeIvBytes = new byte[]{};


    private static String algorithm = "DESede";

    private static String charsetName = "UTF-8";

    /*解密，有异常返回原数据*/
    public static String decrypt(String key, String data)  {
        try {
            // data is replaced only when decryption returns normally; on any exception the
            // original argument is returned unchanged.
            data = AesCryptoUtil.aesDecryptFromBase64(data, key, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static String sign(String str) throws Exception {
        // The string is encoded as UTF-8 before hashing, so the hash does not depend on the
        // platform's default charset.
        byte[] bytes = str.getBytes(charsetName);
        return digest(bytes);
    }

    public static String digest(byte[] bytes){
        try {
            // Checked exceptions from getInstance are rethrown unchecked, so callers of digest
            // need no throws clause.
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.reset();
            instance.update(bytes);
            return toHexString(instance.digest());
        } catch (Exception e){
            throw new  RuntimeException(e);
        }
    }

    public static String nativeDecode(String keyname){
        try{
            UserAppEnv userAppEnv = UserAppEnv.getAppEnv();
            String v = userAppEnv.jniCall("3",keyname);
            // Any failure, including a null environment or a native error, is logged and turns
            // into a null return.
            return AdzTagUtil.decodeNativeResult(v);
        }catch (Exception e){
            e.printStackTrace();
            LogUtil.printLog("" + e.getMessage());
            return null;
        }
    }


    public static String nativeEncode(String value){
        try{
            UserAppEnv userAppEnv = UserAppEnv.getAppEnv();
            String v = userAppEnv.jniCall("5",value);
            return AdzTagUtil.decodeNativeResult(v);
        }catch (Exception e){
            e.printStackTrace();
            LogUtil.printLog("" + e.getMessage());
            return null;
        }
    }

    public static String toHexString(byte[] bytes){
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps the signed byte to 0..255; for example, -1 gives "ff" instead
            // of "ffffffff", and 10 gives "a", which is padded to "0a".
            String data = Integer.toHexString(bytes[i] & 0xFF);
            if(data.length() == 1) {
                hexString.append("0" + data);
            }else {
                hexString.append(data);
            }
        }
        // Every byte yields exactly two characters, so a 16-byte MD5 becomes a 32-character
        // uppercase string.
        return hexString.toString().toUpperCase();
    }

}
