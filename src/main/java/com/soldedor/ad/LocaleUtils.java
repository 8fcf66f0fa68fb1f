/*
 * Chooses the language code used to look up localized names in table b of database "a".
 * getAppLanguageTag reads the device locale through JunkCleanManager's context and reduces it to a
 * single code that matches the stored rows.
 */
package com.soldedor.ad;

import android.content.Context;

import com.soldedor.task.JunkCleanManager;

public final class LocaleUtils {
    /**
     * Only these codes pass through matchSupportedLanguage; "zh" is not listed because it is
     * handled before matching.
     */
    public static String[] SUPPORTED_LANGUAGES = {LocaleInfo.LANG_AR, LocaleInfo.LANG_DE, LocaleInfo.LANG_EL, LocaleInfo.LANG_ES, LocaleInfo.LANG_FR, LocaleInfo.LANG_HU, LocaleInfo.LANG_IN, LocaleInfo.LANG_IT, LocaleInfo.LANG_IW, LocaleInfo.LANG_JA, LocaleInfo.LANG_KO, LocaleInfo.LANG_NB, LocaleInfo.LANG_NL, LocaleInfo.LANG_PL, LocaleInfo.LANG_PT, LocaleInfo.LANG_RU, LocaleInfo.LANG_SK, LocaleInfo.LANG_EN, LocaleInfo.LANG_TH, LocaleInfo.LANG_TR, LocaleInfo.LANG_UK, LocaleInfo.LANG_VI};

    public static String getAppLanguageTag() {
        String app_language = LocaleInfo.DEFAULT_LANGUAGE;
        String app_country = LocaleInfo.DEFAULT_COUNTRY;
        Context context = JunkCleanManager.getAppContext();
        if (app_language.equalsIgnoreCase(LocaleInfo.DEFAULT_LANGUAGE) && context != null) {
            app_language = context.getResources().getConfiguration().locale.getLanguage();
        }
        if (app_country.equalsIgnoreCase(LocaleInfo.DEFAULT_COUNTRY) && context != null) {
            app_country = context.getResources().getConfiguration().locale.getCountry();
        }
        LocaleInfo localeInfo = new LocaleInfo(app_language, app_country);
        String language = localeInfo.language;
        // Chinese keeps its region: zh with TW gives "zh_TW", zh with CN gives "zh_CN", and any
        // other region returns plain "zh" without the supported-list check.
        if (LocaleInfo.LANG_ZH.equals(language)) {
            if (localeInfo.country.equals(LocaleInfo.COUNTRY_TW)) {
                language = language + "_TW";
            } else if (localeInfo.country.equals(LocaleInfo.COUNTRY_CN)) {
                language = language + "_CN";
            }
            return language;
        }
        return matchSupportedLanguage(language);
    }

    /**
     * Matches case-insensitively and returns the list's own spelling, so "FR" becomes "fr"; any
     * unlisted code, such as "fi", falls back to "en".
     */
    public static String matchSupportedLanguage(String language) {
        for (String sl : SUPPORTED_LANGUAGES) {
            if (sl.equalsIgnoreCase(language)) {
                return sl;
            }
        }
        return LocaleInfo.LANG_EN;
    }
}
