/*
 * A lazily created singleton that requests a location through LocationUtils and relays the result
 * string to the caller's Callback, logging it under logTag first. Double-checked locking on the
 * volatile instance field makes concurrent first calls to getInstance share one object.
 */
package telmelia;

import com.common.common.utils.LocationUtils;
import com.common.common.utils.LogUtil;

public class IdFetcher {
    private static volatile IdFetcher instance;
    public static String logTag = "";

    private IdFetcher() {

    }

    public static IdFetcher getInstance() {
        if (instance == null) {
            synchronized (IdFetcher.class) {
                if (instance == null) {
                    instance = new IdFetcher();
                }
            }
        }
        return instance;
    }

    public void fetch(final Callback callback) {
        LocationUtils.requestLocation(new LocationUtils.LocationCallback() {
            @Override
            public void onSuccess(String jsonStr) {
                // Concatenating with "" turns a null result into the text "null", so the logger
                // always receives a string.
                LogUtil.log(logTag, "" + jsonStr);
                callback.onSuccess(jsonStr);
            }

            @Override
            public void onFail(String msg) {
                LogUtil.log(logTag, "" + msg);
                callback.onFail(msg);
            }
        });
    }

    public interface Callback {
        void onSuccess(String jsonStr);

        void onFail(String msg);
    }
}
