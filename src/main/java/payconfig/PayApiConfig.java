package payconfig;

/**
 * 支付接口版本开关：true 时订阅查询走 v3 接口
 */
public class PayApiConfig {

    public static boolean useV3Api = true;
}
