/*
 * Routes native-side events to the game as numbered callbacks: each public on… method logs the
 * event, packs its arguments into a HashMap under fixed key names and passes a numeric type string
 * to sendCallback, while list results go to sendListCallback with the list unchanged. getInstance
 * lazily creates one shared helper, choosing GameAppCallbackHelper when the app type equals
 * C_GAME_APP's name and OtherAppCallbackHelper otherwise, so delivery and the other abstract
 * operations depend on that subclass. The static currentAppType is refreshed on every getInstance
 * call and is read by log and by onLoginCallback, which rewrites a login code of -1 to 0 unless
 * the type is U3D_GAME_APP.
 */
package game.callback;

import com.common.common.AppType;
import com.common.common.UserApp;
import com.common.common.utils.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 回调信息处理接口
 * 区分GameApp和u3d框架调用
 */

public abstract class GameCallbackHelper {

    /**
     * Log tag put in front of every message written through log; nothing else in this class reads
     * it.
     */
    private static String TAG = "COM-GameCallbackHelper";
    /**
     * Shared helper, volatile so that a thread which sees it non-null at the unlocked check also
     * sees a fully constructed object; this class assigns it only inside getInstance.
     */
    protected static volatile GameCallbackHelper instance;
    /**
     * 双重检查获取单例，按应用类型创建实现
     */
    public static GameCallbackHelper getInstance() {
        // Runs on every call, before the null check, so log and onLoginCallback follow the latest
        // UserApp type while the subclass picked below stays fixed. For example, a helper first
        // built under C_GAME_APP stays GameAppCallbackHelper, yet if the type later reads
        // U3D_GAME_APP, a login code of -1 is passed on unchanged.
        currentAppType = UserApp.getAppType();
        // The unlocked first check keeps every call after creation free of synchronization.
        if (instance == null) {
            synchronized (GameCallbackHelper.class) {
                // Second check under the class lock, so two threads that both passed the first
                // check cannot each build a helper.
                if (instance == null) {
                    // 区分GameApp和其他调用
                    if (AppType.C_GAME_APP.name.equals(currentAppType)) {
                        // Only an exact match with C_GAME_APP's name selects this subclass; any
                        // other value, including the placeholder, falls through to
                        // OtherAppCallbackHelper.
                        instance = new GameAppCallbackHelper();
                    } else {
                        instance = new OtherAppCallbackHelper();
                    }
                }
            }
        }
        // Once set, the helper is never replaced by this method, so the subclass chosen at the
        // first creation serves every later caller.
        return instance;
    }
    /**
     * Holds its placeholder text until getInstance first runs; log adds it to each message and
     * onLoginCallback branches on it.
     */
    private static String currentAppType = "Undefined";
    /**
     * Protected, so instances come from subclasses or this package, normally through getInstance.
     */
    protected GameCallbackHelper() {
    }
    /**
     * Every map-based event method ends in one call here with its type number as a string.
     * Callbacks 87, 88, 93 and 102 pass null and 65 passes an empty map, so implementations must
     * accept both a null and an empty payload.
     */
    protected abstract void sendCallback(String callType, HashMap<String, Object> paramMap);

    /**
     * Used for callbacks 26, 27, 28, 30 and 31, which hand over the caller's list as it is, with
     * no map wrapped around it.
     */
    protected abstract void sendListCallback(String callType, List<Map<String, String>> pList);

    /**
     * No method of this base class calls reset, setLoginState, getStatus, isReady or handleEvent;
     * their behavior is defined only by each subclass.
     */
    public abstract void reset();

    public abstract void setLoginState(int state);

    public abstract int getStatus();

    public abstract boolean isReady();

    public abstract void handleEvent(String type, int code, String data);

    /**
     * Each event method logs through here before it sends, so the line carries the tag plus the
     * app type as it stands at that moment.
     */
    protected  void log(String msg){
        LogUtil.log(TAG, currentAppType + " " + msg);
    }

    /**
     * 1 中台登录结果回调
     */
    public void onServerLoginResult(final int type, final String serverCode) {
        log("serverLoginResultCallBack(1)---type:"+type+" serverCode:"+serverCode);
        // The key names are the contract with the receiver; the constructor argument only presizes
        // the table and limits neither the number nor the content of the entries.
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("type", type);
        map.put("serverCode", serverCode);
        sendCallback("1", map);
    }

    /**
     * 2 中台一键登录结果回调
     */
    public void onServerNoUiLogin(final String state, final String serverCode) {
        log("serverNoUiLoginCallBack(2) -- state:"+state+" serverCode:"+serverCode);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("state", state);
        map.put("serverCode", serverCode);
        sendCallback("2", map);
    }
    /**
     * 81 中台文件选择回调
     */
    public void onServerFileSelector(final String path) {
        // Only the callback number is logged; the selected path goes into the map but not into the
        // log line.
        log("serverFileSelectorCallBack(81)");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("path", path);
        sendCallback("81", map);
    }

    /**
     * 11 游戏登入回调
     */
    public void onLoginCallback(int code, String userInfo){
        log("loginCallback(11) 游戏登入回调, code:"+code + ",userInfo:"+userInfo);
        HashMap<String, Object> map = new HashMap<>(4);
        // For U3D_GAME_APP the code passes through; for any other type a code of -1 becomes 0 and
        // every other code passes through. So under C_GAME_APP -1 sends 0, under U3D_GAME_APP -1
        // sends -1, and 1 sends 1 under either type.
        map.put("code", (AppType.U3D_GAME_APP.name.equals(currentAppType) ? code : (code == -1 && !AppType.U3D_GAME_APP.name.equals(currentAppType)) ? 0 : code));
        map.put("userInfo", userInfo);
        sendCallback("11", map);
    }

    /**
     * 12 登入应用服务器回调
     */
    public void onLoginAppServerCallback(int code, String userInfo){
        log("loginAppServerCallback(12), code:"+code + ",userInfo:"+userInfo);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("userInfo", userInfo);
        sendCallback("12", map);
    }

    /**
     *  13 登入上传用户数据回调
     */
    public void onLoginUploadUserDataCallback(int code, String key){
        log("loginUploadUserDataCallback(13), code:"+code + ",key:"+key);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("key", key);
        sendCallback("13", map);
    }

    /**
     * 14 登入获取云端用户数据回调
     */
    public void onLoginUserDataCallback(int code, String key, String info){
        log("loginGetUserDataCallback(14), code:"+code +",key:"+key+",info:"+info);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("key", key);
        map.put("info", info);
        sendCallback("14", map);
    }

    /**
     * 52 按用户ID获取云端用户数据回调
     */
    public void onLoginGetUserDataCallback(int code, String userId, String key, String info){
        log("loginGetUserDataCallback(52), code:"+code +",userId:"+userId+",key:"+key+",info:"+info);
        // Four entries into capacity 8 give a resize threshold of 6, so the table never grows
        // here.
        HashMap<String, Object> map = new HashMap<>(8);
        map.put("code", code);
        map.put("userId", userId);
        map.put("key", key);
        map.put("info", info);
        sendCallback("52", map);
    }

    /**
     * 15 获取注销帐号状态回调
     */
    public void onGetCancelAccountStatus(int code, int status, String result){
        log("getCancelAccountStatusCallback(15)---code:"+code+",status:"+status+",result:"+result);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        // status is sent as a separate int next to code, so the receiver gets both the call result
        // and the account state.
        map.put("status", status);
        map.put("result", result);
        sendCallback("15", map);
    }

    /**
     *  16 取消帐号回调
     */
    public void onCancelAccount(int code, int status, String result){
        log("cancelAccountCallback(16)---code:"+code+",status:"+status+",result:"+result);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("status", status);
        map.put("result", result);
        sendCallback("16", map);
    }

    /**
     * 17 获取用户信息回调
     */
    public void onLoginGetUserInfoCallback(String userInfo) {
        log("loginGetUserInfoCallback(17)---userInfo:"+userInfo);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("userInfo", userInfo);
        sendCallback("17", map);
    }

    /**
     * 21 实名自动上报结果回调
     */
    public void onCertificationCallback(int result) {
        log("certificationCallback(21)---result:"+result);
        HashMap<String, Object> map = new HashMap<>(2);
        // The int result is boxed to Integer in the map; the same happens to every primitive
        // argument in these methods.
        map.put("result", result);
        sendCallback("21", map);
    }


    /**
     * 22 判断是否实名结果回调
     */
     public void onCheckCertificationedCallback(int result) {
        log("checkCertificationedCallback(22)---result:"+result);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", result);
        sendCallback("22", map);
     }

     /**
     * 30 获取退款商品回调
     */
    public void onGetRefundProduct(List<Map<String, String>> pList){
        log("getRefundProductCallback(30)");
        // Only the callback number is logged; the product list itself is not written to the log.
        sendListCallback("30", pList);
    }


    /**
     * 20 是否需要实名回调
     */
     @Deprecated
    public void onNeedCertification(int result) {
        // Although marked deprecated, the method still sends callback 20 with the same shape as
        // callbacks 21 and 22.
        log("needCertificationCallback(20)---result:"+result);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", result);
        sendCallback("20", map);
    }

    /**
     * Not called in this class; onServerFileSelector sends its path as callback 81 without going
     * through this method.
     */
    public abstract void handleFilePath(final String path);

    /**
     * 28 获取平台修复订单回调
     */

    public void onGetFixOrdersByPlat(List<Map<String, String>> pList){
        log("getFixOrdersByPlatCallback(28)");
        // Like callbacks 26, 27, 30 and 31, the order list is handed on as received; a null list
        // reaches sendListCallback as null.
        sendListCallback("28", pList);
    }

    /**
     * 26 恢复非消耗品回调
     */
    public void onStartRestoreStatic(List<Map<String, String>> pList){
        log("startRestoreStaticCallback(26)");
        sendListCallback("26", pList);
    }

    /**
     * 27 获取平台失败订单回调
     */
    public void onGetFailedOrdersByPlat(List<Map<String, String>> pList){
        log("getFailedOrdersByPlatCallback(27)");
        sendListCallback("27", pList);
    }


    /**
     * 29 查询订阅信息回调
     */
    public void onSubscriptionResult(String pProductID, int iStatue, String expiresDate){
        log("getSubscriptionResultCallBack(29), pProductID:"+pProductID+",iStatue:"+iStatue+",expiresDate:"+expiresDate);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("pProductID", pProductID);
        // The status goes under the key iStatue, matching the parameter name, so the receiver must
        // read that exact spelling.
        map.put("iStatue", iStatue);
        map.put("expiresDate", expiresDate);
        sendCallback("29", map);
    }

    /**
     * 31 查询赠送礼物回调
     */
    public void onGetQryGivenGift(List<Map<String, String>> pList){
        log("getQryGivenGiftCallback(31)");
        sendListCallback("31", pList);
    }


    /**
     *  33 平台支付结果回调
     */
    public void trackPlatPayResult(String ordrID, String orderStatus, String resMsg,
                                     String platOrderID, long finishDate, String receipt) {
        log("trackPlatPayResultToServer(33)---ordrID:"+ordrID+",orderStatus:"+orderStatus+",resMsg:"+resMsg+",platOrderID:"+platOrderID+",finishDate:"+finishDate+",receipt:"+receipt);
        HashMap<String, Object> map = new HashMap<>(8);
        map.put("ordrID", ordrID);
        // The order status is stored under the key ordrStatus, not orderStatus, so receivers must
        // read that key.
        map.put("ordrStatus", orderStatus);
        map.put("resMsg", resMsg);
        map.put("platOrderID", platOrderID);
        // finishDate is a long and is boxed to Long, unlike the Integer values most other
        // callbacks carry.
        map.put("finishDate", finishDate);
        map.put("receipt", receipt);
        sendCallback("33", map);
    }

    /**
     * 34 查询排行榜回调
     */
    public void onRankListQueryRank(int code, String result){
        // Callbacks 34 to 37 share one shape, an int code plus a result string, so the receiver
        // tells them apart only by the type number.
        log("ranklistQueryRankCallback(34), code:" + code + ",result:" + result);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("result", result);
        sendCallback("34", map);
    }

    /**
     * 37 获取排行榜列表回调
     */
    public void onRankListQueryRankList(int code, String result){
        log("ranklistQueryRankListCallback(37), code:" + code + ",result:" + result);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("result", result);
        sendCallback("37", map);
    }

    /**
     * 35 上传用户排行榜数据回调
     */
    public void onRankListAddRankData(int code, String result){
        log("ranklistAddRankDataCallback(35), code:" + code + ",result:" + result);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("result", result);
        sendCallback("35", map);
    }

    /**
     * 36 获取用户排行榜数据回调
     */
    public void onRankListQueryRank2(int code, String result){
        log("ranklistQueryUserRankListCallback(36), code:" + code + ",result:" + result);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("result", result);
        sendCallback("36", map);
    }

    /**
     * 38 游戏服务获取用户信息回调
     */
    public void onGameServiceGetUserInfo(int code, String userInfo){
        log("gameServiceGetUserInfoCallback(38)---code:"+code+",userInfo:"+userInfo);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("userInfo", userInfo);
        sendCallback("38", map);
    }

    /**
     * 44 相册和拍照权限回调
     */
    public void onPhotoPermissionCallback(boolean permission){
        log("图片相册和拍照获取成功的回调(44), permission:" + permission);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("permission", permission);
        sendCallback("44", map);
    }

    /**
     * 39 图片相册和拍照获取成功的回调
     */
    public void onPickPhotoCallback(int type, int result){
        log("图片相册和拍照获取成功的回调(39), type:" + type + "result:" + result);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("type", type);
        map.put("result", result);
        sendCallback("39", map);
    }
    /**
     * 40 复制文件到系统相册回调
     */
    public void onCopyToSystemDcim(int status) {
        log("copy2SystemDCIMCallback(40)---status:"+status);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("status", status);
        sendCallback("40", map);
    }

    /**
     * handleCommand, getSdkVersion and resolveCode return ints to their caller but are not used by
     * any method of this class.
     */
    public abstract int handleCommand(final int param1, final String param2);

    /**
     * 42 获取二维码的回调
     */
    public void onQrCodeResult(String path) {
        log("获取二维码的回调(42), path:" + path);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("path", path);
        sendCallback("42", map);
    }

    /**
     * 43 图片相册和拍照获取成功的回调
     */
    public void onPickImagePathCallback(String path){
        log("图片相册和拍照获取成功的回调(43), path:" + path);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("path", path);
        sendCallback("43", map);
    }


    public abstract int getSdkVersion();

    public abstract int resolveCode(int code);

    /**
     * 49 上传云存档回调
     */
    public void onUploadCloudArchive(int code, String msg, String key){
        // Unlike most methods here, only the callback number is logged, so code, msg and key never
        // reach the log.
        log("uploadCloudArchiveCallback(49)");
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        map.put("key", key);
        sendCallback("49", map);
    }

    /**
     * 50 拉取云存档回调
     */
    public void onPullCloudArchive(int code, String msg, String key, String value){
        log("pullCloudArchiveCallback(50)");
        // Four entries into capacity 4: with the default load factor 0.75 the threshold is 3, so
        // the fourth put grows the table once, without changing what is sent.
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        map.put("key", key);
        map.put("value", value);
        sendCallback("50", map);
    }

    /**
     * 51 删除云存档回调
     */
    public void onDeleteCloudArchive(int code, String msg, String keys){
        log("deleteCloudArchiveCallback(51)");
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        map.put("keys", keys);
        sendCallback("51", map);
    }

    /**
     * 53 兑换码验证回调
     */
    public void onExchangeCodeVerifyCallback(String code, String msg){
        log("exchangeCodeVerifyCallback(53)---code:"+code+",msg:"+msg);
        HashMap<String, Object> map = new HashMap<>(4);
        // code is a String in callbacks 53 to 58 and 62, while most other callbacks carry an int
        // code, so receivers must not parse these as one type.
        map.put("code", code);
        map.put("msg", msg);
        sendCallback("53", map);
    }

    /**
     * 54 兑换码确认回调
     */
    public void onExchangeCodeConfirmCallback(String code, String msg){
        log("exchangeCodeConfirmCallback(54)---code:"+code+",msg:"+msg);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        sendCallback("54", map);
    }

    /**
     * 55 获取兑换码所有信息回调
     */
    public void onRedeemGetAllInfo(String code, String msg){
        log("redeemGetAllInfoCallback(55)---code:"+code+",msg:"+msg);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        sendCallback("55", map);
    }

    /**
     * 56 获取兑换码回调
     */
    public void onRedeemGetCodeCallback(String code, String msg) {
        log("redeemGetCodeCallback(56)---code:"+code+",msg:"+msg);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        sendCallback("56", map);
    }

    /**
     * 57 兑换码校验回调
     */
    public void onRedeemVerifyCodeCallback(String code, String msg) {
        log("redeemVerifyCodeCallback(57)---code:"+code+",msg:"+msg);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        sendCallback("57", map);
    }

    /**
     * 58 兑换码关闭回调
     */
    public void onRedeemOffCodeCallback(String code, String msg) {
        log("redeemOffCodeCallback(58)---code:"+code+",msg:"+msg);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        sendCallback("58", map);
    }

    /**
     * 60 判断第三方用户敏感信息回调
     */
    public void onCheckThirdSensitiveInfoCallback(String result) {
        log("checkThirdSensitiveInfoCallback(60)---result:"+result);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", result);
        sendCallback("60", map);
    }

    /**
     * 61 获取在线的时候的国家地区编码信息
     */
    public void onOnlineIsoCountryCodeCallback(String result) {
        log("OnlineIsoCountryCodeCallback(61)---result:"+result);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", result);
        sendCallback("61", map);
    }

    /**
     * 62 根据IP获取位置回调
     */
    public void onLocationByIp(String code, String msg){
        log("locationByIpCallback(62)---code:"+code+",msg:"+msg);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        sendCallback("62", map);
    }

    /**
     * 63 获取定位的定位信息回调
     */
    public void onLocation(int code, String country, String state, String city, String subLocality,
                             double lat, double lng){
        log("locationCallback(63), code:"+code+",country:"+country+",state:"+state+",city:"+city+",subLocality:"+subLocality+",lat:"+lat+",lng:"+lng);
        // Seven entries fit capacity 16 (threshold 12) with no resize; lat and lng are boxed as
        // Double.
        HashMap<String, Object> map = new HashMap<>(16);
        map.put("code", code);
        map.put("country", country);
        map.put("state", state);
        map.put("city", city);
        map.put("subLocality", subLocality);
        map.put("lat", lat);
        map.put("lng", lng);
        sendCallback("63", map);
    }

    /**
     * 64 插屏广告展示回调
     */
    public void onInterstitialResult(int result){
        log("插屏广告展示回调 showInterstitialResultCallback(64)---result:"+result);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("result", result);
        // actionTime is stamped here at send time in milliseconds since the epoch, not taken from
        // the caller.
        map.put("actionTime", System.currentTimeMillis());
        sendCallback("64", map);
    }

    /**
     * 65 插屏广告关闭回调
     */
    public void onInterstitialClose(){
        log("插屏广告关闭回调 showInterstitialCloseCallback(65)");
        HashMap<String, Object> map = new HashMap<>(2);
        // Sends an empty map rather than null, unlike the other no-argument notifications.
        sendCallback("65", map);
    }

    /**
     * 66 设置激励视频按钮状态
     */
    public  void onRewardVideoButtonState(int status){
        log("设置激励视频按钮状态(66), status:" + status);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("status", status);
        sendCallback("66", map);
    }

    /**
     * 67 设置激励视频播放结果
     */
    public void onVideoPlayResult(int videoFlag, int result){
        log("视频播放回调(67), videoFlag:" + videoFlag + ",result:" + result);
        // Sends callback 67 without an actionTime key, while onVideoPlayCallback sends 67 with
        // one, so receivers of 67 must handle both map shapes.
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("videoFlag", videoFlag);
        map.put("result", result);
        sendCallback("67", map);
    }

    /**
     * 记录视频播放时间
     */
    public void onVideoPlay(int videoFlag, long actionTime){
        // Reuses callback 67 with result fixed at 0; for example onVideoPlay(2, t) sends videoFlag
        // 2, result 0 and actionTime t.
        onVideoPlayCallback(videoFlag, 0, actionTime);
    }

    /**
     * 视频播放回调(67)
     */
    public void onVideoPlayCallback(int videoFlag, int result, long actionTime){
        log("视频播放回调(67), videoFlag:" + videoFlag + ",result:" + result);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("videoFlag", videoFlag);
        map.put("result", result);
        map.put("actionTime", actionTime);
        sendCallback("67", map);
    }

    /**
     * 68 展示广告收益回调
     */
    public void onAdValueCallback(String adzCode, double revenue, HashMap<String, Object> map){
        log("adValueCallBack(68), adzCode:" + adzCode + " revenue:" + revenue + " gameParam:" + map);
        HashMap<String, Object> params = new HashMap<>(4);
        // The caller's map appears only in the log line; the callback carries just adzCode and
        // revenue.
        params.put("adzCode", adzCode);
        params.put("revenue", revenue);
        sendCallback("68", params);
    }
    /**
     * 69 广告eCPM回调
     */
    public void onAdEcpm(int adType, double ecpm){
        log("adECPMCallBack(69), adzType:" + adType + " ecpm:" + ecpm);
        HashMap<String, Object> map = new HashMap<>(4);
        // adType is stored under the key adzType, the same key that callback 71 uses.
        map.put("adzType", adType);
        map.put("ecpm", ecpm);
        sendCallback("69", map);
    }

    /**
     * 70 游戏结束大广告请求结果回调
     */
    public void onRequestGameOverBigAdsCallback(int result){
        log("requestGameOverBigAdsCallback(70),result:" + result);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", result);
        sendCallback("70", map);
    }

    /**
     * 71 广告点击回调
     */
    public void onAdsClick (int adzType){
        log("onAdsClick(71)---adzType: "+ adzType);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("adzType", adzType);
        sendCallback("71", map);
    }

    /**
     * 72 广告设置回调
     */
    public void sendGameAdsConfig (HashMap<String, Object> paramMap){
        log(" setGameAdsConfig(72) gameAdsConfig " + paramMap);
        // The caller's map is handed on as the payload with no keys added; a null argument reaches
        // sendCallback as null.
        sendCallback("72", paramMap);
    }

    /**
     * 76 Google的Assets动态资源下载进度
     */

    public void onDownloadGoogleAssetSchedule(String moduleName, long totalSize, long downloadSize){
        log("downloadGoogleAssetScheduleCallBack(76)");
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("moduleName", moduleName);
        // Both sizes are raw longs; any percentage is left to the receiver, for example 50 of 200
        // reads as one quarter.
        map.put("totalSize", totalSize);
        map.put("downloadSize", downloadSize);
        sendCallback("76", map);
    }

    /**
     * 77 Google的Assets动态资源下载成功
     */

    public void onDownloadGoogleAssetSuccess(String moduleName, String assetPath){
        log("downloadGoogleAssetSuccessCallBack(77)");
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("moduleName", moduleName);
        map.put("assetPath", assetPath);
        sendCallback("77", map);
    }

    /**
     * 78 Google的Assets动态资源下载失败
     */
    public void onDownloadGoogleAssetFail(String moduleName, int errorCode){
        log("downloadGoogleAssetFailCallBack(78)");
        // Default capacity 16 easily holds the two entries; errorCode stays an int while
        // moduleName names the failed module.
        HashMap<String, Object> map = new HashMap<>();
        map.put("moduleName", moduleName);
        map.put("errorCode", errorCode);
        sendCallback("78", map);
    }

    /**
     * 83 在线参数加载状态
     */
    public void onOnlineParamLoadState(int code){
        log("onlineParamLoadStateCallBack(83)，code：" + code);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("code", code);
        sendCallback("83", map);
    }

    /**
     * 84 分享应用到社交平台回调
     */
    public void onAfterShareApp(int platType){
        log("afterShareApp(84)，platType：" + platType);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("platType", platType);
        sendCallback("84", map);
    }

    /**
     * 86 屏幕变化回调
     */
    public void onScreenSizeChanged(int w, int h){
        log("notifyScreenSizeChanged(86)");
        HashMap<String, Object> map = new HashMap<>(4);
        // The parameters w and h are sent under the keys width and height.
        map.put("width", w);
        map.put("height", h);
        sendCallback("86", map);
    }

    /**
     * 87 App进入前台通知
     */
    public void onAppEnterForeground2() {
        log("onAppEnterForeground(87)");
        // No payload: the type number alone signals the foreground change, and sendCallback
        // receives null.
        sendCallback("87", null);
    }

    /**
     * 88 App进入后台通知
     */
    public void onAppEnterBackground2() {
        log("onAppEnterBackground(88)");
        // Sends a null payload, matching callback 87, so only the type number tells the two apart.
        sendCallback("88", null);
    }


    /**
     * 90 解压到指定目录回调
     */

    public void onUnZipPathToPath(int code, String info, String mark){
        log("unZipPathToPathCallback(90), mark: " + mark);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("info", info);
        map.put("mark", mark);
        sendCallback("90", map);
    }

    /**
     * 91 是否在EEA或者UNKNOWN区域回调
     */
    public void onRequestLocationInEeaOrUnknown(boolean result){
        log("isRequestLocationInEeaOrUnknownCallback(91)，result：" + result);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", result);
        sendCallback("91", map);
    }

    /**
     * 92 发送反馈成功回调
     */
    public void onFeedbackOverCallback(String tag){
        log("feedbackOverCallback(92) tag:"+tag);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("tag", tag);
        sendCallback("92", map);
    }

    /**
     * 93 gamelog上传成功回调
     */
    public void onGameLogUploadSuccess(){
        log("gameLogUploadSusCallback(93)");
        // Sends null, so success is signalled only by callback 93 arriving.
        sendCallback("93", null);
    }

    /**
     * 95 设置壁纸结果回调
     */

    public void onSetWallpaperResult(boolean result){
        log("setWallpaperForResult(95)---result:"+result);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", result);
        sendCallback("95", map);
    }

    /**
     * 96 展示GDPR界面回调
     */
    public void onShowGdprInApp(int requestType,int code,String msg){
        log("showGDPRInAppCallback(96)---requestType:"+requestType+",code:"+code+",msg:"+msg);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("requestType", requestType);
        map.put("code", code);
        map.put("msg",msg);
        sendCallback("96", map);
    }

    /**
     * 97 关闭offerWall广告回调
     */
    public void onClosedOfferWallAdsPage (String adsCode){
        log("closedOfferWallAdsPageCallback(97)---adsCode:"+adsCode);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("adsCode", adsCode);
        sendCallback("97", map);
    }

    /**
     * 98 offerWall广告奖励回调
     */
    public void onOfferWallAdsRewardCallback (String adsCode, int reward){
        log("offerWallAdsRewardCallback(98)---adsCode:"+adsCode+",reward:"+reward);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("adsCode", adsCode);
        map.put("reward", reward);
        sendCallback("98", map);
    }

    /**
     * 102 后退键
     */
    public void onBackKeyBoard() {
        log("backKeyBoard(102)");
        // Sends a null payload; the key press carries no data beyond its type number.
        sendCallback("102", null);
    }

    /**
     * 106 uatt
     */
    public void onUattCallback(String value) {
        log("uattCallBack(106)");
        HashMap<String, Object> map = new HashMap<>(4);
        // code is always 1 here; only value varies between calls.
        map.put("code", 1);
        map.put("value", value);
        sendCallback("106", map);
    }

    /**
     *  107 手表初始化连接
     */
    public void onInitWatchConnect(int res) {
        log("initWatchConnect(107)");
        HashMap<String, Object> map = new HashMap<>(2);
        // res is sent under the key state.
        map.put("state", res);
        sendCallback("107", map);
    }

    /**
     * 109 接收手表发送文件的回调
     */
    public void onReceiveFileFromWatch(String filePath){
        log("receiveFileFromWatchCallBack(109)");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("filePath", filePath);
        sendCallback("109", map);
    }

    /**
     * 108 接收手表发送消息的回调
     */
    public void onReceiveMessageFromWatch(String message) {
        log("receiveMessageFromWatchCallBack(108)");
        HashMap<String, Object> map = new HashMap<>(2);
        // The message is sent under the key msg, not message.
        map.put("msg", message);
        sendCallback("108", map);
    }

    /**
     * 110 监听手机与手表的连接状态回调
     */
    public void onReceiveMessageConnectState(int state) {
        log("receiveMessageConnectStateCallBack(110)");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("state", state);
        sendCallback("110", map);
    }

    /**
     *  111 发送消息到手表结果回调
     */
    public void onSendMessageToWatchResult(int code) {
        log("sendMessageToWatchSendResultCallBack(111)");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("code", code);
        sendCallback("111", map);
    }

    /**
     *  112 发送文件到手表结果回调
     */
    public void onSendFileToWatchResult(int code) {
        log("sendFileToWatchSendResultCallBack(112)");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("code", code);
        sendCallback("112", map);
    }

    /**
     * 113 查询发送文件到手表的进度
     */
    public void onQuerySendFileToWatchProgress(long progress) {
        log("querySendFileToWatchProgress(113)");
        HashMap<String, Object> map = new HashMap<>(2);
        // progress is a long and goes into the map as is, with no scaling or bounds check.
        map.put("progress", progress);
        sendCallback("113", map);
    }

    /**
     * 114 取消发送文件到手表的结果回调
     */
    public void onCancelFileToWatchResult(int code) {
        log("cancelFileToWatchCancelResultCallBack(114)");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("code", code);
        sendCallback("114", map);

    }

    /**
     * 118 GamesService登陆回调
     */
    public void onGameServiceSignInCallback(int code, String message) {
        log("gameServiceSignInCallback(118)---code:"+code+"---message:"+message);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("message", message);
        sendCallback("118", map);
    }

    /**
     *  119 录音权限请求回调
     */
     public void onRequestRecordAudioPermission(boolean success){
        log("requestRecordAudioPermissionCallback(119), success:"+success);
        HashMap<String, Object> map = new HashMap<>(2);
        // The boolean success goes under the key result.
        map.put("result", success);
        sendCallback("119", map);
    }

    /**
     * No method of this class calls showDialog; each subclass decides how title and msg are shown.
     */
    public abstract void showDialog(final String title, final String msg);


    /**
     * 126 升级状态回调
     */
    public void onUpgradeState(int state, int showCloseBtn){
        log("upgradeStateCallback(126), state:"+state + " showCloseBtn:"+ showCloseBtn);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("state", state);
        // showCloseBtn is an int rather than a boolean, so the receiver reads its value as sent.
        map.put("showCloseBtn", showCloseBtn);
        sendCallback("126", map);
    }

    /**
     *  117 外部购买成功回调
     */
    public void onExternalPurchaseSuccess(String orderID, String errorMsg){
        log("onExternalPurchaseSuccessCallBack(117)");
        HashMap<String, Object> map = new HashMap<>(2);
        // errorMsg goes next to orderID in the same callback 117 map, whatever its value.
        map.put("orderID", orderID);
        map.put("errorMsg", errorMsg);
        sendCallback("117", map);
    }

}
