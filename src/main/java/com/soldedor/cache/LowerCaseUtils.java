/*
 * Lowercases only the ASCII letters A to Z, without any locale rules.
 */
package com.soldedor.cache;

import android.text.TextUtils;

public final class LowerCaseUtils {

    public static String toLowerCase(String str) {
        // Null or empty input is returned unchanged.
        if (!TextUtils.isEmpty(str)) {
            char[] charArray = str.toCharArray();
            if (charArray != null) {
                for (int i = 0; i < charArray.length; i++) {
                    char c = charArray[i];
                    if ('A' <= c && c <= 'Z') {
                        // Adds the offset from 'A' to 97 ('a'): 'C' gives 2 + 97 = 99, which is
                        // 'c'; all other characters stay as they are.
                        charArray[i] = (char) ((c - 'A') + 97);
                    }
                }
                str = String.valueOf(charArray);
            }
        }
        return str;
    }
}
