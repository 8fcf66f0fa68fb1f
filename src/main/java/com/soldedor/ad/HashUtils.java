/*
 * Turns relative file paths into the lowercase, suffixed MD5 form that the rule database stores,
 * so that PathCache can compare folder names with rule hashes. buildPathHash hashes each segment
 * through md5Hex.
 */
package com.soldedor.ad;

import android.text.TextUtils;

import com.soldedor.cache.LowerCaseUtils;

import java.security.MessageDigest;

public class HashUtils {
    // Hashes every path segment on its own; the hashes are joined with '+'.
    public static String buildPathHash(String path) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String[] elems = path.split("/");
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < elems.length; i++) {
            if (!TextUtils.isEmpty(elems[i])) {
                // Each segment is lowercased and given a fixed suffix before hashing, so
                // "Download" and "download" hash alike; an empty segment, as in "a//b", adds no
                // hash but still gets a '+', giving "h(a)++h(b)".
                result.append(md5Hex(LowerCaseUtils.toLowerCase(elems[i]) + "hawk"));
            }
            if (i != elems.length - 1) {
                result.append('+');
            }
        }
        return result.toString();
    }

    public static String md5Hex(String pre) {
        final String digits = "0123456789abcdef";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(pre.getBytes());
            byte[] digest = md.digest();
            if (digest == null) {
                return null;
            }
            int len = digest.length;
            StringBuilder sb = new StringBuilder(len * 2);
            for (int i = 0; i < len; i++) {
                // Writes the high nibble and then the low nibble of each byte, so 0xA7 gives "a7"
                // and the 16-byte digest gives 32 characters.
                sb.append(digits.charAt((digest[i] & 240) >>> 4));
                sb.append(digits.charAt(digest[i] & 15));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
