/*
 * Sends each game callback to the Unity engine as one JSON string, and answers the rest of the
 * GameCallbackHelper contract locally. Both send hooks funnel into send, which wraps the call type
 * and params in one object and calls UnitySendMessage on a fixed GameObject and method. Login
 * state lives in one int that reset sets to zero. Most other hooks only log, and resolveCode
 * returns its input.
 */
package game.callback;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 其他框架（u3d等）的回调实现：回调类型和参数合成一条JSON消息发给引擎
 */
public class OtherAppCallbackHelper extends GameCallbackHelper {

    /** 接收回调的GameObject与方法名（代码中未给出，取此常量） */
    public static final String GAME_OBJECT = "GameCallback";
    public static final String METHOD = "OnCallback";

    /** 保留null值，null参数也原样发出 */
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private int loginState;

    /**
     * Package-private, so instances are created only inside game.callback.
     */
    OtherAppCallbackHelper() {
    }

    @Override
    protected void sendCallback(String callType, HashMap<String, Object> paramMap) {
        send(callType, paramMap);
    }

    @Override
    protected void sendListCallback(String callType, List<Map<String, String>> pList) {
        send(callType, pList);
    }

    /** 消息格式：{"callType":"11","params":{...}}，列表回调的params为数组 */
    private void send(String callType, Object params) {
        JsonObject message = new JsonObject();
        message.addProperty("callType", callType);
        // A map becomes a JSON object and a list of maps becomes an array, with null values kept
        // because of serializeNulls.
        message.add("params", GSON.toJsonTree(params));
        // UnitySendMessage takes a string, so the finished tree is written out as text here.
        UnityPlayer.UnitySendMessage(GAME_OBJECT, METHOD, GSON.toJson(message));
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
        // Every command gets 0 back, whatever its arguments.
        return 0;
    }

    @Override
    public int getSdkVersion() {
        // Reports the device's Android API level.
        return Build.VERSION.SDK_INT;
    }

    @Override
    public int resolveCode(int code) {
        return code;
    }

    @Override
    public void showDialog(String title, String msg) {
        log("showDialog title:" + title + " msg:" + msg);
    }
}
