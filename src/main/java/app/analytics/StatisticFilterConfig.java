/*
 * Holds a list of event names read from a JSON config element and answers whether a given event
 * name is in it. The list lives in a volatile array that is swapped as a whole, so readers see
 * either the old list or the new one.
 */
package app.analytics;

import android.text.TextUtils;

import com.common.common.utils.LogUtil;
import com.google.gson.JsonElement;

public class StatisticFilterConfig {
    private static StatisticFilterConfig INSTANCE = new StatisticFilterConfig();
    private volatile String[] eventFilters;

    private StatisticFilterConfig() {
    }

    public static StatisticFilterConfig getInstance() {
        return INSTANCE;
    }

    /**
     * A null element or an empty string clears the filters.
     */
    public void updateFilters(JsonElement eventFilter) {
        LogUtil.log("StatisticFilterFromConfig", "eventFilter:"+eventFilter);
        if (eventFilter == null) {
            eventFilters = null;
            return;
        }
        String eventFilterString = eventFilter.getAsString();
        if(!TextUtils.isEmpty(eventFilterString)){
            eventFilters = eventFilterString.replace("", ",").split(",");
        }else {
            eventFilters = null;
        }
    }


    /**
     * The array is copied into a local first, so a concurrent update cannot change it partway
     * through the loop. Matching is exact and case-sensitive, and eventName must not be null.
     */
    public boolean containsFilter(String eventName) {
        final String[] filters = eventFilters;
        if (filters == null || filters.length == 0) {
            return false;
        }
        for (int i = 0; i < filters.length; i++) {
            if (eventName.equals(filters[i])) {
                return true;
            }
        }
        return false;
    }


}
