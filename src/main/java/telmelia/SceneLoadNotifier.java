/*
 * Runs the registered listeners when the first scene finishes rendering, then drops them.
 */
package telmelia;

import com.common.common.utils.LogUtil;
import com.common.game.GameActHelper;

import java.util.ArrayList;
import java.util.List;

public class SceneLoadNotifier {
    public interface Listener {
        void onSceneLoaded();
    }

    private static List<Listener> listeners;

    /**
     * 场景加载完成（第一次渲染）
     */
    public static void notifySceneLoadEnd() {
        if(listeners == null)
            return;

        LogUtil.log(GameActHelper.TAG, "notifyFirstSceneLoadEnd - 通知首帧加载完成");

        // Copying and clearing before any callback runs means each listener fires at most once. A
        // listener that throws has its exception printed, and the remaining listeners still run.
        List<Listener> listeners2call = new ArrayList<>(listeners); //复制一份
        listeners.clear();

        for (Listener listener : listeners2call) {
            try {
                listener.onSceneLoaded();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
