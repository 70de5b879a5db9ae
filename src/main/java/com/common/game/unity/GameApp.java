package com.common.game.unity;

import com.common.common.AppConfig;
import com.common.common.AppType;
import com.common.common.UserApp;

/**
 * Unity 游戏的 Application
 */
public class GameApp extends UserApp {

    @Override
    public void onCreate() {
        AppConfig.appType = AppType.U3D_GAME_APP;
        super.onCreate();
    }
}
