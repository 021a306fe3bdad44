package com.braranor.commontools.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class Md5 {

    /**
     * The 16-character form of the MD5 hex digest: the middle 16 of the 32 lower-case hex
     * characters. An empty string when the input is null.
     */
    public static String md5_16(String text) {
        String md5 = md5_32(text);
        // Takes characters 8 to 23 of the 32; an empty result from null input or a failure passes
        // through unchanged.
        return md5.length() == 32 ? md5.substring(8, 24) : md5;
    }

    private static String md5_32(String text) {
        if (text == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : bytes) {
                // Masking with 0xf avoids sign extension, so each byte gives exactly two
                // lower-case hex digits, leading zeros kept.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
