/*
 * Reduces a language tag to a bare language code, with special cases for Chinese regions.
 */
package com.soldedor.cache;

public final class LocaleUtils
{

    public LocaleUtils()
    {
    }
	


    /**
     * Matches ignore case. Other tags lose everything from the first dash, so "en-US" gives "en"
     * and "zh-SG" gives "cn". Null stays null.
     */
    public static String normalizeLanguage(String language)
    {
        if (null == language) {			
			return  null ;
		} else {
			if(language.compareToIgnoreCase("zh-cn") == 0) {
				return  "cn";
			}
			if(language.compareToIgnoreCase("zh-tw") == 0 || language.compareToIgnoreCase("zh-hk") == 0) {
				return  "tw";
			}
			int dash = language.indexOf('-');
			if(-1 != dash) {
				language = language.substring(0, dash);
			}
			if(language.compareToIgnoreCase("zh") == 0) {
				return  "cn";
			}
			return  language;
		}
    }
}
