/*
 * Checks that reporting a queried gift records an in_app_purchase event with action
 * send_given_gift_query, read back from the last event and params that the EventStatistics
 * singleton holds.
 */
package gift;

import static org.junit.Assert.assertEquals;

import app.analytics.EventStatistics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GivenGiftStatisticUtilsTest {

    @Test
    public void giftQueryReachesEventTrackerAsLastEvent() {
        RuntimeEnvironment.getApplication();
        Map<String, String> gift = new HashMap<>();
        gift.put("orderNo", "o-1");
        gift.put("prodId", "p-9");
        gift.put("quantity", "3");
        GivenGiftStatisticUtils.queryGiftStatistic(Collections.singletonList(gift));
        assertEquals("in_app_purchase", EventStatistics.getInstance().getLastEvent());
        assertEquals("send_given_gift_query", EventStatistics.getInstance().getLastParams().get("action"));
        // The quantity goes in as the string "3" and must come back as the integer 3, so the
        // statistic converts it.
        assertEquals(3, EventStatistics.getInstance().getLastParams().get("quantity"));
    }
}
