/*
 * Variant for the GameApp framework whose two send hooks only log, so no callback reaches
 * UnitySendMessage. Login state and every other hook are inherited from OtherAppCallbackHelper,
 * and the constructor is package-private.
 */
package game.callback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GameApp框架的回调实现：代码中没有Java侧的接收方，回调只记日志；其余成员与其他框架相同
 */
public class GameAppCallbackHelper extends OtherAppCallbackHelper {

    GameAppCallbackHelper() {
    }

    @Override
    protected void sendCallback(String callType, HashMap<String, Object> paramMap) {
        log("sendCallback(" + callType + ") " + paramMap);
    }

    @Override
    protected void sendListCallback(String callType, List<Map<String, String>> pList) {
        log("sendListCallback(" + callType + ") " + pList);
    }
}
