package uatt;

/**
 * 用户归因属性 (uatt)，JSON 字符串；本代码里没有写入方，取到的是 null
 */
public class UattStore {

    private static volatile String uatt;

    public static String getUatt() {
        return uatt;
    }
}
