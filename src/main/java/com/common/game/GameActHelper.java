/*
 * Holds only a public, non-final log tag, which any caller can reassign.
 */
package com.common.game;

/**
 * 游戏页的辅助：日志标签
 */
public class GameActHelper {

    public static String TAG = "COM-GameActHelper";
}
