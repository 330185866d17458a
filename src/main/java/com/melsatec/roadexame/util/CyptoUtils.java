/*
 * Encrypts and decrypts UTF-8 text with DES in ECB mode with PKCS5 padding. Ciphertext travels as
 * Base64 without line breaks. Each call builds a fresh Cipher from the key string.
 */
package com.melsatec.roadexame.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** DES加解密(取key的前8字节)，密文为Base64文本 */
public class CyptoUtils {

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DESKeySpec uses the first 8 bytes of the UTF-8 key and throws when there are fewer; the
        // callers turn that into null.
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
        return cipher;
    }

    public static String encode(String key, String data) {
        try {
            // Any failure, including a null key or data, returns null instead of throwing.
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decode(String key, String data) {
        try {
            // A wrong key or altered ciphertext normally fails the padding check, and the method
            // returns null.
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
