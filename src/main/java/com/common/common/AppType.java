package com.common.common;

/**
 * 应用类型
 */
public enum AppType {
    C_GAME_APP("C_GAME_APP"),
    U3D_GAME_APP("U3D_GAME_APP"),
    SDK("SDK");

    public final String name;

    AppType(String name) {
        this.name = name;
    }
}
