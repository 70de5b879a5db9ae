/*
 * Eager singleton that forwards framework events to the game; its one method passes the online
 * param load state code unchanged to GameCallbackHelper.
 */
package com.common.route;

import game.callback.GameCallbackHelper;

/**
 * 框架到游戏的路由：把框架事件转成游戏回调
 */
public class UserGameHelperRoute {

    private static final UserGameHelperRoute instance = new UserGameHelperRoute();

    public static UserGameHelperRoute getInstance() {
        return instance;
    }

    /**
     * 在线参数加载状态，以回调83通知游戏
     */
    public void onlineParamLoadStateCallBack(int code) {
        GameCallbackHelper.getInstance().onOnlineParamLoadState(code);
    }
}
