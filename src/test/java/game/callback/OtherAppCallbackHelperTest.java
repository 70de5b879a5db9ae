/*
 * Checks how GameCallbackHelper callbacks reach the game: each ends as a logged UnitySendMessage
 * whose JSON holds a callType and params. lastUnityMessage, which other tests reuse, parses the
 * newest such line. The cases are a -1 code kept unchanged, a map-less callback arriving with JSON
 * null params, and a list arriving as a JSON array.
 */
package game.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OtherAppCallbackHelperTest {

    /** 引擎最后收到的消息（stand-in记在"Unity"标签下） */
    public static JsonObject lastUnityMessage() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        // Only the last item is read, so it reflects the most recent send; an empty log fails here
        // with an IndexOutOfBoundsException.
        String line = logs.get(logs.size() - 1).msg;
        String prefix = "UnitySendMessage " + OtherAppCallbackHelper.GAME_OBJECT + "." + OtherAppCallbackHelper.METHOD + " ";
        // The assertion message is the line itself, so a mismatch shows what was actually sent.
        assertTrue(line, line.startsWith(prefix));
        return JsonParser.parseString(line.substring(prefix.length())).getAsJsonObject();
    }

    @Test
    public void loginCallbackKeepsMinusOneForU3dApp() {
        GameCallbackHelper.getInstance().onLoginCallback(-1, "user");
        JsonObject msg = lastUnityMessage();
        assertEquals("11", msg.get("callType").getAsString());
        assertEquals(-1, msg.getAsJsonObject("params").get("code").getAsInt());
        assertEquals("user", msg.getAsJsonObject("params").get("userInfo").getAsString());
    }

    @Test
    public void nullMapCallbackArrivesWithNullParams() {
        GameCallbackHelper.getInstance().onGameLogUploadSuccess();
        JsonObject msg = lastUnityMessage();
        assertEquals("93", msg.get("callType").getAsString());
        // Together, has() and isJsonNull() require params to be present as an explicit null rather
        // than left out.
        assertTrue(msg.has("params") && msg.get("params").isJsonNull());
    }

    @Test
    public void listCallbackArrivesAsList() {
        List<Map<String, String>> orders = Collections.singletonList(Collections.singletonMap("orderId", "A1"));
        GameCallbackHelper.getInstance().onStartRestoreStatic(orders);
        JsonObject msg = lastUnityMessage();
        assertEquals("26", msg.get("callType").getAsString());
        assertEquals("A1", msg.getAsJsonArray("params").get(0).getAsJsonObject().get("orderId").getAsString());
    }
}
