/*
 * Lowercases only ASCII capitals in a string; null or empty input comes back unchanged.
 */
package com.soldedor.cacheforone;

import android.text.TextUtils;

public final class AsciiCaseUtils {

    public static String toLowerAscii(String s){
        if(TextUtils.isEmpty(s)){
            return s;
        }
        char[] charArray = s.toCharArray();
        if(charArray == null){
            return s;
        }
        for(int i = 0; i<charArray.length; i++){
            int code = charArray[i];
            // Codes outside 65 to 90 become 0 and are skipped; 'C' (67) becomes 97 + 67 - 65 = 99,
            // which is 'c'.
            if(code < 65 || code > 90){
                code = 0;
            }
            if(code > 0){
                charArray[i] = (char)(97 + code - 65);
            }

        }
        return String.valueOf(charArray);
    }

}
