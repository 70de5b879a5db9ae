package game.callback;

import android.os.Build;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GameApp框架的回调实现：代码中没有Java侧的接收方，回调只记日志
 */
public class GameAppCallbackHelper extends GameCallbackHelper {

    private int loginState;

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

    @Override
    public void reset() {
        loginState = 0;
    }

    @Override
    public void setLoginState(int state) {
        loginState = state;
    }

    @Override
    public int getStatus() {
        return loginState;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void handleEvent(String type, int code, String data) {
        log("handleEvent type:" + type + " code:" + code + " data:" + data);
    }

    @Override
    public void handleFilePath(String path) {
        log("handleFilePath path:" + path);
    }

    @Override
    public int handleCommand(int param1, String param2) {
        log("handleCommand " + param1 + " " + param2);
        return 0;
    }

    @Override
    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public int resolveCode(int paramInt) {
        return paramInt;
    }

    @Override
    public void showDialog(String title, String msg) {
        log("showDialog title:" + title + " msg:" + msg);
    }
}
