/*
 * Checks that the online-parameter load state reaches the game as a message with callType 83,
 * carrying the state value as params.code.
 */
package com.common.route;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import game.callback.OtherAppCallbackHelperTest;

@RunWith(RobolectricTestRunner.class)
public class UserGameHelperRouteTest {

    @Test
    public void onlineParamLoadStateReachesGameAsCallback83() {
        UserGameHelperRoute.getInstance().onlineParamLoadStateCallBack(2);
        // Reads the newest message sent to the game, so it must follow the callback directly.
        JsonObject msg = OtherAppCallbackHelperTest.lastUnityMessage();
        assertEquals("83", msg.get("callType").getAsString());
        assertEquals(2, msg.getAsJsonObject("params").get("code").getAsInt());
    }
}
