/*
 * Unity game activity that drops the title bar, calls super.onCreate and then tells OnlineConfig
 * the game has started.
 */
package water.sort.color.puzzle.games;

import android.os.Bundle;
import android.view.Window;

import app.onlineconfig.OnlineConfig;
import com.common.common.UserApp;
import com.unity3d.player.UnityActivity;
import com.unity3d.player.UnityPlayer;

public class GameAct extends UnityActivity {

    protected UnityPlayer mUnityPlayer;

    @Override

    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, hence before super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        UserApp.curApp().isRestored();
        OnlineConfig.getInstance().markReportInitialized(); // 游戏已起来：把挂起的拉参状态回调给游戏
    }

}
