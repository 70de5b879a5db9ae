/*
 * Sends in_app_purchase analytics events for given gifts through AppExitHelper.
 * sendGiftResultStatistic sends one result event per order, and queryGiftStatistic sends one query
 * event per gift entry in a list. Query events carry the order number, product id and parsed
 * quantity, and are sent with mode 1.
 */
package gift;

import android.text.TextUtils;

import com.common.common.utils.AppExitHelper;
import com.common.common.utils.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GivenGiftStatisticUtils {
    private static String tag = "GivenGiftStatisticUtils";

    // 赠送礼物结果统计
    public static void sendGiftResultStatistic(String orderNo) {
        LogUtil.log(tag, "sendGivenGiftResultStatistic---orderNo:" + orderNo);
        HashMap<String, Object> eventMetrics = new HashMap<String, Object>();
        eventMetrics.put("action", "send_given_gift_result");
        eventMetrics.put(decoder.ByteStringDecoder.decode(new byte[]{}, new byte[]{}),orderNo);
        AppExitHelper.onEvent("in_app_purchase", eventMetrics);
    }

    // 赠送礼物查询统计
    private static void queryGiftEvent(Map<String, String> giftInfoMap) {
        LogUtil.log(tag, "queryGivenGiftEvent");
        // Missing keys give null values in the event.
        String orderNo = giftInfoMap.get("orderNo");
        String prodId = giftInfoMap.get("prodId");
        String num = giftInfoMap.get("quantity");
        // Defaults to 1 when the quantity is missing, empty or not a number. A value such as "abc"
        // prints a stack trace and keeps 1.
        int quantity = 1;
        if (num != null && !TextUtils.isEmpty(num)) {
            try {
                quantity = Integer.parseInt(num);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        HashMap<String, Object> eventMetrics = new HashMap<String, Object>();
        eventMetrics.put("action", "send_given_gift_query");
        eventMetrics.put(decoder.ByteStringDecoder.decode(new byte[]{}, new byte[]{}),orderNo);
        eventMetrics.put("", prodId);
        eventMetrics.put("quantity", quantity);
        AppExitHelper.onEventWithMode("in_app_purchase", eventMetrics, 1);
    }

    public static void queryGiftStatistic(List<Map<String,String>> list){
        LogUtil.log(tag, "queryGivenGiftStatistic");
        // A null or empty list sends nothing, and each map in the list produces its own event.
        if(list != null && list.size() > 0){
            for(int i = 0; i < list.size(); i++){
                queryGiftEvent(list.get(i));
            }
        }
    }
}
