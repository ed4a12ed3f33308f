/*
 * Encrypts and decrypts strings with AES/ECB/PKCS5Padding under KEY, using UTF-8 for text and
 * unwrapped Base64 for ciphertext. decryptAES(encryptAES(s)) therefore returns s.
 */
package com.cyroza.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESEncryptUtils
{
    private static final String KEY = "YOUR_AES_KEY_16B";

    private static Cipher getCipher(int mode) throws Exception
    {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The UTF-8 bytes of KEY are the raw key, so they must total 16, 24 or 32 bytes.
        cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
        return cipher;
    }

    public static String encryptAES(String str) throws Exception
    {
        return Base64.encodeToString(getCipher(Cipher.ENCRYPT_MODE).doFinal(str.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decryptAES(String str) throws Exception
    {
        return new String(getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(str, Base64.NO_WRAP)), "UTF-8");
    }
}
