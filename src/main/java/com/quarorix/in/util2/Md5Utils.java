/*
 * Computes MD5 digests of strings and files as 32-character lower-case hex. Strings are encoded as
 * UTF-8 first, and null or whitespace-only strings give null. The string paths differ in how
 * errors surface: md5 yields null and md5Hex an empty string. Likewise, fileMd5 returns null on
 * any failure, while fileDigestBytes and fileMd5Hex throw.
 */
package com.quarorix.in.util2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

/**
 * MD5工具类
 */
public class Md5Utils {
    public static String md5(String originString) {
        String str = null;
        if (originString != null && originString.trim().length() >= 1) {
            byte[] strBytes = null;
            try {
                strBytes = originString.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
            str = toHexDigest(strBytes);
        }
        return str;
    }

    public static String md5Hex(String originString) {
        String str = null;
        if (originString != null && originString.trim().length() >= 1) {
            byte[] strBytes = null;
            try {
                strBytes = originString.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
            str = toHexDigestSlow(strBytes);
        }
        return str;
    }

    private static String toHexDigest(byte[] bytes) {

        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
                'e', 'f' }; // 用来将字节转换成16进制表示的字符

        String resultString = null;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            byte[] mdDigest = md.digest();
            int j = mdDigest.length;
            char str[] = new char[j * 2];
            int k = 0;
            // The fixed 16 is the MD5 digest length. The byte is sign-extended to int, so the mask
            // after the shift keeps only the high nibble: byte 0xAB becomes 0xFFFFFFAB, and >>> 4
            // then & 0xf gives 0xA, written as 'a'. The low nibble then gives 'b'.
            for (int i = 0; i < 16; i++) {
                byte byte0 = mdDigest[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            resultString = new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultString;
    }

    private static String toHexDigestSlow(byte[] bytes) {
        MessageDigest messagedigest;
        String result = "";
        try {
            messagedigest = MessageDigest.getInstance("MD5");
            StringBuffer buf = new StringBuffer();
            for (byte b : messagedigest.digest(bytes)) {
                // Each nibble is 0 to 15, so Integer.toHexString yields exactly one character and
                // leading zeros are kept.
                buf.append(Integer.toHexString((b & 0xF0) >>> 4));
                buf.append(Integer.toHexString((b & 0x0F)));
            }
            result = buf.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String fileMd5(File file) {
        String value = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The whole file is memory-mapped read-only from offset 0 to its length and digested
            // in a single update.
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0,
                    file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            // Signum 1 keeps the value positive, and %032x restores leading zeros that BigInteger
            // drops. A digest starting with byte 0x00 would otherwise print only 30 digits.
            BigInteger bi = new BigInteger(1, md5.digest());
            value = String.format("%032x", bi);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    public static byte[] fileDigestBytes(File file) throws Exception {
        InputStream in = new FileInputStream(file);
        byte buffer[] = new byte[1024];
        int len;
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // Reads the file in 1024-byte chunks until read returns -1. A zero-length read adds
        // nothing to the digest.
        do {
            len = in.read(buffer);
            if (len > 0) {
                digest.update(buffer, 0, len);
            }
        } while (len != -1);
        in.close();
        return digest.digest();
    }

    public static String fileMd5Hex(File file) throws Exception {
        byte[] digest = fileDigestBytes(file);
        String hex = "";
        for (int i = 0; i < digest.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1. For
            // example, byte 0x0A gives 266, then "10a", then "0a".
            hex += Integer.toString((digest[i] & 0xFF) + 0x100, 16).substring(1);
        } 
        return hex;
    }
}
