/*
 * Returns the data bytes decoded as UTF-8 text.
 */
package decoder;

import java.nio.charset.StandardCharsets;

/**
 * 字符串解码：不使用密钥，按 UTF-8 返回数据字节（代码中传入的是空数组，结果为 ""）
 */
public class ByteStringDecoder {

    public static String decode(byte[] data, byte[] key) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
