/*
 * Application class that logs onCreate and calls DexBridge.appClassOnCreateBefore on itself before
 * the inherited game application setup runs.
 */
package water.sort.color.puzzle.games;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class GameApp extends com.common.game.unity.GameApp {

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lwater/sort/color/puzzle/games/GameApp;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
    }

}
