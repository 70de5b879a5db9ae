package com.common.common.act.v2;

/**
 * 启动阶段是否已结束：启动页交出控制后为 true
 */
public class LaunchState {

    private static final LaunchState instance = new LaunchState();

    private volatile boolean launched;

    public static LaunchState getInstance() {
        return instance;
    }

    public boolean isLaunched() {
        return launched;
    }

    public void setLaunched(boolean launched) {
        this.launched = launched;
    }
}
