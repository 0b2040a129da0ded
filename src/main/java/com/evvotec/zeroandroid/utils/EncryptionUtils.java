package com.evvotec.zeroandroid.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 of a string as 32 lower-case hex digits; used for cache file names and album keys.
 */
public class EncryptionUtils {

    public static String GetMD5Code(String text) {
        try {
            // UTF-8 is fixed so the same text gives the same key on every device.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // & 0xff stops a negative byte from printing as ffffff.., and %02x keeps a leading
                // zero. So -1 gives "ff", 5 gives "05", and the result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
