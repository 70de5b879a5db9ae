package com.common.common.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import reporting.ErrorReporter;

public class AesCryptoUtil {

    private static SecretKeySpec buildKey(String key) {
        String value = key == null ? "" : key;
        StringBuffer buffer = new StringBuffer(16);
        buffer.append(value);
        while (buffer.length() < 16) {
            buffer.append("0");
        }
        if (buffer.length() > 16) {
            buffer.setLength(16);
        }
        byte[] bytes = null;
        try {
            bytes = buffer.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            ErrorReporter.report(e);
        }
        return new SecretKeySpec(bytes, "AES");
    }

    private static IvParameterSpec buildIv(String iv) {
        String value = iv == null ? "" : iv;
        StringBuffer stringBuffer = new StringBuffer(16);
        stringBuffer.append(value);
        while (stringBuffer.length() < 16) {
            stringBuffer.append("0");
        }
        if (stringBuffer.length() > 16) {
            stringBuffer.setLength(16);
        }
        byte[] bytes = null;
        try {
            bytes = stringBuffer.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            ErrorReporter.report(e);
        }
        return new IvParameterSpec(bytes);
    }

    public static byte[] aesEncrypt(byte[] data, String key, String iv) {
        try {
            SecretKeySpec seckeyspec = buildKey(key);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, seckeyspec, buildIv(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return null;
        }
    }

    public static String aesEncryptToBase64(String text, String key, String iv) {
        byte[] plainBytes = null;
        try {
            plainBytes = text.getBytes("UTF-8");
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        return base64Encode(aesEncrypt(plainBytes, key, iv));
    }

    public static String aesEncryptToBase64Default(String text, String key) {
        return aesEncryptToBase64(text, key, null);
    }

    public static byte[] aesDecrypt(byte[] data, String key, String iv) {
        try {
            SecretKeySpec seckeyspec = buildKey(key);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, seckeyspec, buildIv(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return null;
        }
    }

    public static String aesDecryptFromBase64(String base64, String key, String iv) {
        byte[] data = null;
        try {
            data = base64Decode(base64);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        byte[] plainBytes = aesDecrypt(data, key, iv);
        if (plainBytes == null) {
            return null;
        }
        try {
            return new String(plainBytes, "UTF-8");
        } catch (UnsupportedEncodingException e2) {
            ErrorReporter.report(e2);
            return null;
        }
    }

    public static String base64Encode(byte[] data) {
        return new String(Base64.encode(data, Base64.DEFAULT));
    }

    public static byte[] base64Decode(String base64) throws Exception {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        return Base64.decode(base64, Base64.DEFAULT);
    }
}
