/*
 * Character shift that undoes itself, applied to whole strings; null passes through as null.
 */
package app.common;

/**
 * 请求数据编码：可见 ASCII 字符（'!' 到 '~'）循环移动 47 位，其余字符不变。
 * 编码两次得到原文，所以同一个 encode 也用来解码。
 */
public class RequestDataEncoder {

    public String encode(String text) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c >= '!' && c <= '~') {
                // Example: 'A' (65) maps to '!' + (32 + 47) % 94 = '!' + 79 = 'p', and 'p' maps
                // back to 'A' because 47 + 47 = 94 wraps to zero.
                chars[i] = (char) ('!' + (c - '!' + 47) % 94);
            }
        }
        return new String(chars);
    }
}
