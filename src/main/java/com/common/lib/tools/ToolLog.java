/*
 * Writes a single debug-level log entry under the fixed TAG. Each message goes on its own line,
 * and every line after the first is indented so that its :: lines up under the tag.
 */
package com.common.lib.tools;

import android.util.Log;

import common.support.logging.util.LogMessageBuilder;

public class ToolLog {

    public static final String TAG = "ToolLog";

    public static final void log(String marker, String... msgs) {
        // A null marker leaves a bare "::" prefix, and the indent is then empty.
        String tag = marker == null ? "::" : LogMessageBuilder.concat(marker, "::");
        int tagLen = tag.length();
        StringBuffer ts = new StringBuffer();
        // Pads with the tag length minus two spaces. For a tag of "Net::", that is three spaces,
        // giving a first line "Net::a" and a next line "   ::b".
        for (int i = 0; i < tagLen - 2; i++) {
            ts.append(" ");
        }
        StringBuffer logMsg = new StringBuffer();
        logMsg.append(tag);
        // Null or empty msgs logs just the prefix.
        for (int i = 0; msgs != null && i < msgs.length; i++) {
            logMsg.append(msgs[i]);
            if (i != msgs.length - 1) {
                logMsg.append("\n");
                logMsg.append(ts.toString());
                logMsg.append("::");
            }
        }
        Log.d(TAG, logMsg.toString());
    }
}
