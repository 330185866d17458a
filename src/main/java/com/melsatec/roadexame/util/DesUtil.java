/*
 * Passes the Base64 ciphertext and key on to CyptoUtils.decode, swapping them into the key-first
 * order that method takes.
 */
package com.melsatec.roadexame.util;

/** 授权文件的DES解密 */
public class DesUtil {
    // 不附带任何密钥：这两项为空，解不出内容
    public static String des;
    public static String desKey;

    /** 解密Base64密文(DES，key取前8字节)；无有效key或解密失败时返回null */
    public static String decryptDES(String data, String key) {
        return CyptoUtils.decode(key, data);
    }
}
