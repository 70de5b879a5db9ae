package com.common.ad.googlepay;

import android.os.Build;

import com.common.ad.googlepay.bean.QuerySubsResponseV3;
import com.common.common.AppInfoHelper;
import com.common.common.AppType;
import com.common.common.utils.AppInstallInfo;
import com.common.common.net.NetConfig;
import com.common.common.utils.DbtIdUtils;
import com.common.pay.PayLog;
import com.common.pay.PayManagerCom;
import com.common.pay.PayServerConfig;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import httpclient.HttpCallback;
import httpclient.HttpHelper;
import payconfig.PayApiConfig;

public class SubsStatusQuery {
    public static void querySubs(List<QuerySubsRequest.QueryItem> list, HttpCallback callback) {
        // The flag is read on every call, so changing it switches the endpoint for later queries.
        if (PayApiConfig.useV3Api) {
            querySubsV3(list, callback);
        } else {
            querySubsLegacy(list, callback);
        }
    }

    public static void querySubsV3(List<QuerySubsRequest.QueryItem> list, HttpCallback callback) {
        HashMap hashMap = new HashMap();
        // Calling equals on the constant means a null app type falls through to the else branch.
        if (AppType.SDK.equals(AppInfoHelper.getAppType())) {
            hashMap.put("dbtId", DbtIdUtils.getSdkDbtId(AppInfoHelper.getContext()));
        } else {
            hashMap.put("dbtId", AppInfoHelper.getDbtId());
        }
        hashMap.put("pkg", AppInfoHelper.getContext().getPackageName());
        hashMap.put("payChnl", PayManagerCom.getInstance().getPayChannel(""));
        hashMap.put("group", NetConfig.getInstance().getGroup());
        // Each item becomes a two-key map, e.g. token "t1" with subscription "s1" gives
        // {purchaseToken=t1, prodId=s1}. An empty list sends an empty subscribeList.
        ArrayList arrayList = new ArrayList();
        for (QuerySubsRequest.QueryItem queryItem : list) {
            HashMap hashMap2 = new HashMap();
            hashMap2.put("purchaseToken", queryItem.getPurchaseToken());
            hashMap2.put("prodId", queryItem.getSubscriptionId());
            arrayList.add(hashMap2);
        }
        hashMap.put("subscribeList", arrayList);
        // The logged map includes every purchase token being queried.
        PayLog.log("PayModule-PayManagerCom", "querySubsStatus params : " + hashMap);
        // The anonymous TypeToken subclass keeps the response type at runtime so the reply can be
        // parsed as QuerySubsResponseV3.
        HttpHelper.sendRequest(hashMap, PayServerConfig.getServerHost(), "/PayServer/api/v3/order/querySubscriptions", new TypeToken<QuerySubsResponseV3>() {
        }.getType(), callback);
    }

    /**
     * Sends the items unchanged as spList, and a null list is passed through without iterating.
     */
    public static void querySubsLegacy(List<QuerySubsRequest.QueryItem> list, HttpCallback callback) {
        QuerySubsRequest querySubsRequest = new QuerySubsRequest();
        querySubsRequest.setPkg(AppInfoHelper.getContext().getPackageName());
        querySubsRequest.setSpList(list);
        if (AppType.SDK.equals(AppInfoHelper.getAppType())) {
            querySubsRequest.setDbtId(DbtIdUtils.getSdkDbtId(AppInfoHelper.getContext()));
        } else {
            querySubsRequest.setDbtId(AppInfoHelper.getDbtId());
        }
        querySubsRequest.setGameId(PayServerConfig.getGameId());
        querySubsRequest.setAppVer(AppInfoHelper.getVersionName(AppInfoHelper.getContext()));
        querySubsRequest.setChnl(AppInfoHelper.getChannel());
        querySubsRequest.setModel(AppInfoHelper.getModel());
        // Sent as the API level number in string form, for example "34".
        querySubsRequest.setOsVer(String.valueOf(Build.VERSION.SDK_INT));
        querySubsRequest.setDeviceId(AppInfoHelper.getDeviceId(false));
        querySubsRequest.setInstVer(AppInstallInfo.getInstance().getInstallVersion(AppInfoHelper.getContext()));
        HttpHelper.sendRequest(querySubsRequest, PayServerConfig.getServerHost(), "/PayServer/publish/querySubStatus.do", new TypeToken<QuerySubsResponse>() {
        }.getType(), callback);
    }
}
