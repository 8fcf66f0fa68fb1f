/*
 * Computes MD5 digests as uppercase hex strings from a string, a file or a byte array. MD5 and
 * getMessageDigest convert with the same inline nibble lookup, while MD5File streams the file and
 * hands the digest to toHexString. A digest failure gives null. Empty input to MD5 or
 * getMessageDigest gives an empty string, not the hash of nothing.
 */
package com.common.lib.tools;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Util {

    public static final String MD5(String str) {
        if (TextUtils.isEmpty(str)) return "";
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            // getBytes uses the platform default charset, so a non-ASCII string hashes according
            // to that encoding.
            byte[] input = str.getBytes();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(input);
            char[] hex = new char[16 * 2];
            int k = 0;
            byte[] digest = messageDigest.digest();
            for (byte b : digest) {
                // b >>> 4 first sign-extends a negative byte to an int, and & 0xf then keeps only
                // the high nibble. For byte 0xAB (-85), the index is 10, giving 'A', and the next
                // line's low nibble 11 gives 'B'.
                hex[k++] = hexDigits[b >>> 4 & 0xf];
                hex[k++] = hexDigits[b & 0xf];
            }
            return new String(hex);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public static String MD5File(File file) {
        InputStream in = null;
        try {
            byte buffer[] = new byte[1024];
            int len;
            in = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reads 1024-byte chunks until read returns -1 at end of file.
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            in.close();
            byte[] bytes = digest.digest();
            return toHexString(bytes);
        } catch (Exception e) {
            // A missing or unreadable file yields null. The finally block closes the stream
            // whether or not the early close ran.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static final String getMessageDigest(byte[] buffer) {
        if (buffer == null || buffer.length == 0) {
            return "";
        }
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(buffer);
            byte[] digest = messageDigest.digest();
            char hex[] = new char[16 * 2];
            int k = 0;
            for (byte b : digest) {
                hex[k++] = hexDigits[b >>> 4 & 0xf];
                hex[k++] = hexDigits[b & 0xf];
            }
            return new String(hex);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Works for any length at two characters per byte, so an empty array gives an empty string.
     */
    public static String toHexString(byte[] bytes) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(hexDigits[(bytes[i] & 0xf0) >>> 4]);
            sb.append(hexDigits[bytes[i] & 0xf]);
        }
        return sb.toString();
    }
}
