/*
 * Encrypts text to Base64 and decrypts it back. Both directions build their cipher the same way,
 * so text decrypts only with a key whose first 8 UTF-8 bytes match those used to encrypt it.
 * Exceptions from the key, cipher or Base64 steps reach the caller.
 */
package com.braranor.commontools.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES/CBC/PKCS5Padding with the caller's key (its first 8 bytes, also used as the IV); the cipher
 * text is carried as Base64 text.
 */
public class DES {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encryptDES(String plainText, String key) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plainText.getBytes(UTF8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decryptDES(String cipherText, String key) throws Exception {
        // Surrounding whitespace is trimmed before decoding.
        byte[] in = Base64.decode(cipherText.trim(), Base64.NO_WRAP);
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(in), UTF8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // Keys longer than 8 bytes are cut to 8, and shorter ones are padded with zero bytes. A
        // null key throws.
        byte[] keyBytes = Arrays.copyOf(key.getBytes(UTF8), 8);
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, secretKey, new IvParameterSpec(keyBytes));
        return cipher;
    }
}
