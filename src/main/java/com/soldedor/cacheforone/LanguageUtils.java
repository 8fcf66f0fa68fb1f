/*
 * Shortens a tag from getLocaleTag to the code used in the description keys: zh-cn gives cn, zh-tw
 * and zh-hk give tw, and other tags lose their region.
 */
package com.soldedor.cacheforone;

public final class LanguageUtils {
    /**
     * @param langCodeShortJava is fully qualified language code from Java
     * @return short language code
     */

    public static String toLangCode(String langCodeShortJava) {
        if (null == langCodeShortJava) {
            return null;
        }

        if (0 == langCodeShortJava.compareToIgnoreCase("zh-cn")) {
            return "cn";
        }

        if (0 == langCodeShortJava.compareToIgnoreCase("zh-tw") || 0 == langCodeShortJava.compareToIgnoreCase("zh-hk")) {
            return "tw";
        }

        // E.g. "pt-BR" gives "pt", and "zh-SG" becomes "zh", then "cn" below.
        int dash = langCodeShortJava.indexOf('-');
        if (-1 != dash) {
            langCodeShortJava = langCodeShortJava.substring(0, dash);
        }

        if (0 == langCodeShortJava.compareToIgnoreCase("zh")) {
            return "cn";
        }

        return langCodeShortJava;
    }
}
