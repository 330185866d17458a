/*
 * Hashes the UTF-8 bytes of a string with MD5 and renders the digest as 32 lowercase hex
 * characters.
 */
package com.melsatec.roadexame.util;

import java.security.MessageDigest;

public class MD5Util {

    /** 字符串的MD5，32位小写十六进制 */
    public static String md5Digest(String src) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // b & 0xff maps each byte to 0–255 so %02x prints exactly two digits; byte -1 becomes
            // "ff".
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            // Checked exceptions from the digest lookup or encoding are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public static String stringToMD5(String src) {
        // Same result as md5Digest.
        return md5Digest(src);
    }
}
