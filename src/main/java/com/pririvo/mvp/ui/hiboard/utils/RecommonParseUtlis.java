/*
 * Holds two tag-name constants and three static methods. getImmApps and getRecommendAwakeBeans
 * return null, so callers must handle a null list. beginDocument has an empty body and leaves the
 * parser where it was.
 */
package com.pririvo.mvp.ui.hiboard.utils;

import android.content.Context;

import com.pririvo.mvp.model.entity.TaskInfo;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RecommonParseUtlis {
    public static final String TAG_LOCKAPP = "lockApp";
    public static final String TAG_LOCKAPPS = "lockApps";

    public static List<String> getImmApps(Context context) {
        return null;
    }

    public static List<TaskInfo> getRecommendAwakeBeans(Context context) throws IOException, XmlPullParserException {
        return null;
    }

    public static void beginDocument(XmlPullParser parser, String firstElementName) {
    }
}
