/*
 * Compresses and then encrypts outgoing strings, and reverses that order for incoming ones. Each
 * method returns null whenever either step throws.
 */
package com.cyroza.utils;

public class GzipAESUtil {

    public static String compressThenEncryptAES(String str) {
        try {
            return AESEncryptUtils.encryptAES(GZipStrUtil.compress(str));
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static String decryptAESThenUnCompress(String str) {
        try {
            return GZipStrUtil.unCompress(AESEncryptUtils.decryptAES(str));
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
