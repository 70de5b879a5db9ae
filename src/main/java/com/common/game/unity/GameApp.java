/*
 * Application for Unity builds that tags the app type before the shared startup runs.
 */
package com.common.game.unity;

import com.common.common.AppType;
import com.common.common.UserApp;
import com.common.common.UserAppHelper;

/**
 * Unity 游戏的 Application
 */
public class GameApp extends UserApp {

    @Override
    public void onCreate() {
        // Set before super.onCreate, so the base startup already sees this type.
        UserAppHelper.setAppType(AppType.U3D_GAME_APP);
        super.onCreate();
    }
}
