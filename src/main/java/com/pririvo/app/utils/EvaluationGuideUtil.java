/*
 * Builds the debug-info block appended to feedback emails, joining device and app details with a
 * separator chosen by the caller.
 */
package com.pririvo.app.utils;

import android.content.Context;
import android.os.Build;

import com.common.lib.tools.AppUtil;

import java.util.Locale;

public class EvaluationGuideUtil {
    public static String getEmailSubject(Context context, float ratings, boolean hasRatings, String splitStr) {
        String phoneModel = "";
        String language = "";
        // Any failure here leaves the model or language empty instead of aborting the text.
        try {
            phoneModel = Build.MODEL;
            language = Locale.getDefault().getLanguage();
        } catch (Exception e) {
        }

        StringBuilder subject = new StringBuilder();
        // Five separators come before the header, e.g. with "<br/>" the header ends up several
        // lines below the user's text.
        subject.append(String.format("%s%s%s%s%s--debug info--%s", splitStr, splitStr, splitStr, splitStr, splitStr, splitStr));
        subject.append(String.format("Phone Model：%s%s", phoneModel, splitStr));
        subject.append(String.format("Sys Version：%s%s", Build.VERSION.SDK_INT, splitStr));
        subject.append(String.format("App Version：%s%s", AppUtil.getVersionName(context), splitStr));
        // The last line has no trailing separator: it holds the ratings value when hasRatings is
        // true, otherwise the language.
        if(hasRatings){
            subject.append(String.format("Language：%s%s", language, splitStr));
            subject.append(String.format("Ratings：%s",ratings));
        } else {
            subject.append(String.format("Language：%s", language));
        }
        return subject.toString();
    }
}
