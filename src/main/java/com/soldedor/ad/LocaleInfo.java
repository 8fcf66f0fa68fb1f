/*
 * Holds the language and country codes used to pick localized rule names, plus one
 * language/country pair built by LocaleUtils.getAppLanguageTag. The LANG_* values are lowercase
 * language codes and the COUNTRY_* values are uppercase region codes. DEFAULT_LANGUAGE and
 * DEFAULT_COUNTRY are placeholders that getAppLanguageTag replaces with the device locale when an
 * app context is available.
 */
package com.soldedor.ad;

public final class LocaleInfo {
    public static String LANG_EN = "en";
    public static String LANG_DE = "de";
    public static String LANG_ES = "es";
    public static String LANG_FR = "fr";
    public static String LANG_HU = "hu";
    public static String LANG_IT = "it";
    public static String LANG_KO = "ko";
    public static String LANG_PT = "pt";
    public static String LANG_RO = "ro";
    public static String LANG_RU = "ru";
    public static String LANG_TR = "tr";
    public static String LANG_VI = "vi";
    public static String LANG_ZH = "zh";
    public static String LANG_EL = "el";
    public static String LANG_IW = "iw";
    public static String LANG_HE = "he";
    public static String LANG_IN = "in";
    public static String LANG_ID = "id";
    public static String LANG_JA = "ja";
    public static String LANG_TH = "th";
    public static String LANG_UK = "uk";
    public static String LANG_SK = "sk";
    public static String LANG_AR = "ar";
    public static String LANG_NL = "nl";
    public static String LANG_NB = "nb";
    /**
     * This is not a real language code, so when no context replaces it, matchSupportedLanguage
     * turns it into "en".
     */
    public static String DEFAULT_LANGUAGE = "language_default";
    public static String COUNTRY_CN = "CN";
    public static String COUNTRY_TW = "TW";
    public static String COUNTRY_US = "US";
    public static String COUNTRY_BR = "BR";
    public static String DEFAULT_COUNTRY = "country_default";
    public static String LANG_PL = "pl";
    public static String LANG_HR = "hr";
    public static String LANG_CS = "cs";
    public static String LANG_MS = "ms";
    public static String LANG_SR = "sr";
    public static String LANG_BG = "bg";
    public static String LANG_DA = "da";
    public String language = "";
    public String country = "";
    public int status = 0;
    public boolean ready = false;

    /**
     * Stores the two codes as given; status and ready keep their initial values.
     */
    public LocaleInfo(String language, String country) {
        this.language = language;
        this.country = country;
    }
}
