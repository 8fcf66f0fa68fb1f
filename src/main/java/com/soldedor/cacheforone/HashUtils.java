/*
 * Hashes package names with a MessageDigest, either into hex text of the whole digest or into a
 * long built from its first eight bytes, after ASCII lower-casing.
 */
package com.soldedor.cacheforone;

import android.text.TextUtils;

import com.soldedor.cache.HexUtils;

import java.security.MessageDigest;

public final class HashUtils {

    /**
     * @param str must be ascii
     */
    public static String toLowerAscii(String str) {
        if (!TextUtils.isEmpty(str)) {
            char[] arr = str.toCharArray();
            if (null != arr) {
                char c;
                for (int i = 0; i < arr.length; i++) {
                    c = arr[i];
                    // Only A to Z move, by 32 to a to z, so "Com.App" gives "com.app"; other
                    // characters stay.
                    if (c >= 65 && c <= 90) {
                        c += 97;
                        c -= 65;
                        arr[i] = c;
                    }
                }
                str = String.valueOf(arr);
            }
        }
        return str;
    }

    public static String hashPackage(MessageDigest digest, String packageName) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("ha");
        buffer.append(HashUtils.toLowerAscii(packageName));
        buffer.append("wk");
        // The lower-cased name is hashed between a fixed prefix and suffix, and the digest is left
        // reset for the next call.
        digest.update(buffer.toString().getBytes());
        String result = HexUtils.toHex(digest.digest());
        digest.reset();
        return result;
    }

    public static MessageDigest createMd5Digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            return null;
        }
    }

    public static long digestToLong(MessageDigest algo, String nameToHash) {
        long result = 0;
        if (null != nameToHash) {
            try {
                algo.update(nameToHash.getBytes());
                byte[] digest = algo.digest();

                // Expects a 16-byte MD5 result; any other length or a null name leaves 0.
                if (null != digest && digest.length == 16) {
                    long pkgNameHash = 0L;
                    for (int i = 0; i < 8; i++) {
                        // Big-endian: bytes 01 to 08 give 0x0102030405060708; & 0xff stops
                        // negative bytes from sign-extending, and a first byte of 0x80 or more
                        // gives a negative long.
                        pkgNameHash = (pkgNameHash << 8) | (digest[i] & 0xff);
                    }
                    result = pkgNameHash;
                }
            } catch (Exception ex) {
            }
        }
        // Runs even after a failure so the shared digest starts clean.
        algo.reset();
        return result;
    }
}
