/*
 * Sends a subscription status query for a list of purchase tokens and product ids to the pay
 * server. A global config flag chooses between two request formats. querySubs is the entry point.
 * The V3 path builds a nested map holding a subscribeList, while the legacy path fills a
 * QuerySubsRequest bean with app and device details. Both enqueue an asynchronous request through
 * PayNetClientAlt and hand the parsed response to the caller's ResultCallback.
 */
package com.common.ad.googlepay;

import android.os.Build;

import com.common.ad.googlepay.bean.QuerySubsResponseV3;
import com.common.common.UserAppHelper;
import com.common.common.AppType;
import com.common.common.net.NetConfig;
import com.common.common.utils.AppInstallInfo;
import com.common.common.utils.DbtIdUtils;
import com.common.pay.PayLogger;
import com.common.pay.PayManagerCom;
import com.common.pay.PayNetClientAlt;
import com.common.pay.PayServerConfig;
import com.common.pay.ResultCallback;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import payconfig.PayApiConfig;

public class SubsStatusQuery {
    public static void querySubs(List<QuerySubsRequest.QueryItem> list, ResultCallback callback) {
        // The flag is read on every call, so changing PayApiConfig.useV3Api switches both the
        // endpoint and the response type (QuerySubsResponseV3 or QuerySubsResponse) for later
        // queries.
        if (PayApiConfig.useV3Api) {
            querySubsV3(list, callback);
        } else {
            querySubsLegacy(list, callback);
        }
    }

    public static void querySubsV3(List<QuerySubsRequest.QueryItem> list, ResultCallback callback) {
        HashMap hashMap = new HashMap();
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
            hashMap.put("dbtId", DbtIdUtils.getSdkDbtId(UserAppHelper.getApplication()));
        } else {
            hashMap.put("dbtId", DbtIdUtils.getSdkDbtId(UserAppHelper.getApplication()));
        }
        hashMap.put("pkg", UserAppHelper.getApplication().getPackageName());
        hashMap.put("payChnl", PayManagerCom.getInstance().getPayChannel(""));
        hashMap.put("group", NetConfig.getInstance().getGroup());
        ArrayList subscribeList = new ArrayList();
        // Each query item becomes a two-key map of purchaseToken and prodId. An empty list yields
        // an empty subscribeList, and a null list throws NullPointerException here.
        for (QuerySubsRequest.QueryItem queryItem : list) {
            HashMap item = new HashMap();
            item.put("purchaseToken", queryItem.getPurchaseToken());
            item.put("prodId", queryItem.getSubscriptionId());
            subscribeList.add(item);
        }
        hashMap.put("subscribeList", subscribeList);
        PayLogger.logWithTag("PayModule-PayManagerCom", "querySubsStatus params : " + hashMap);
        // The anonymous TypeToken subclass keeps the generic type at runtime, so the reply is
        // parsed as QuerySubsResponseV3 before it reaches the callback.
        PayNetClientAlt.enqueueRequest(hashMap, PayServerConfig.getServerHost(), "/PayServer/api/v3/order/querySubscriptions", new TypeToken<QuerySubsResponseV3>() {
        }.getType(), callback);
    }

    public static void querySubsLegacy(List<QuerySubsRequest.QueryItem> list, ResultCallback callback) {
        QuerySubsRequest querySubsRequest = new QuerySubsRequest();
        querySubsRequest.setPkg(UserAppHelper.getApplication().getPackageName());
        // Unlike the V3 path, the query items are set on the bean directly rather than first
        // converted into maps.
        querySubsRequest.setSpList(list);
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
            querySubsRequest.setDbtId(DbtIdUtils.getSdkDbtId(UserAppHelper.getApplication()));
        } else {
            querySubsRequest.setDbtId(DbtIdUtils.getSdkDbtId(UserAppHelper.getApplication()));
        }
        querySubsRequest.setGameId(PayServerConfig.getGameId());
        querySubsRequest.setAppVer(UserAppHelper.getUserAgent(UserAppHelper.getApplication()));
        querySubsRequest.setChnl(UserAppHelper.getChannelName());
        querySubsRequest.setModel(UserAppHelper.getPhoneModel());
        // The OS version is sent as the numeric SDK level turned into a string, for example "33"
        // for SDK_INT 33.
        querySubsRequest.setOsVer(String.valueOf(Build.VERSION.SDK_INT));
        querySubsRequest.setDeviceId(UserAppHelper.getNetworkInfo(false));
        querySubsRequest.setInstVer(AppInstallInfo.getInstance().getInstallVersion(UserAppHelper.getApplication()));
        // The legacy endpoint's reply is parsed as QuerySubsResponse, a different type from the V3
        // path's.
        PayNetClientAlt.enqueueRequest(querySubsRequest, PayServerConfig.getServerHost(), "/PayServer/publish/querySubStatus.do", new TypeToken<QuerySubsResponse>() {
        }.getType(), callback);
    }
}
