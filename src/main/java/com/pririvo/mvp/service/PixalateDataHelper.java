/*
 * Parses a remote config JSON response and, when both Pixalate thresholds under remote_config_data
 * are present and numeric, saves them to Preferences and returns true; any other input returns
 * false. loadPixalateData, which runs on every time tick, only takes the class lock and does
 * nothing else.
 */
package com.pririvo.mvp.service;

import android.content.Context;
import android.text.TextUtils;

import com.pririvo.app.preferences.Preferences;

import org.json.JSONObject;

public class PixalateDataHelper {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
     */
    public static final int CHECK_TIME_24HOUR = 24 * 60 * 60 * 1000;

    public static synchronized void loadPixalateData(Context activity) {
        synchronized (PixalateDataHelper.class) {
        }
    }

    public static boolean parsePixalateDate(Context context, String response) {
        if (TextUtils.isEmpty(response)) return false;

        try {
            JSONObject results = new JSONObject(response);
            // A missing key makes getJSONObject or getString throw JSONException, which the outer
            // catch turns into false.
            JSONObject jobj = results.getJSONObject("remote_config_data");
            if (jobj != null) {
                String impthreshold = jobj.getString("pixalate_imp_report");
                String blockthreshold = jobj.getString("pixalate_block");

                if (!TextUtils.isEmpty(impthreshold)
                        && !TextUtils.isEmpty(blockthreshold)) {
                    try {
                        // The impression threshold is saved as a float, while the block threshold
                        // is only parse-checked and saved as its original string. Both parses run
                        // before either save, so "0.5" with "abc" throws NumberFormatException and
                        // saves nothing.
                        float impvalue = Float.valueOf(impthreshold).floatValue();
                        // validates the block threshold as a number
                        Double.valueOf(blockthreshold).doubleValue();

                        Preferences.setPixalateBlockThreshold(
                                context, blockthreshold);

                        Preferences.setPixalateImpThreshold(
                                context, impvalue);
                        return true;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            return false;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
