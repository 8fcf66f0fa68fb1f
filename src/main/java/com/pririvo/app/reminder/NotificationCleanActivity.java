/*
 * An activity with no UI that reads the int "notifyID" extra, cancels that notification when the
 * id is positive, and finishes immediately.
 */
package com.pririvo.app.reminder;

import android.app.Activity;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

public class NotificationCleanActivity extends Activity {

    public static final String KEY_EVENT_CLICK = "key_event_click";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int notifyID = 0;

        if (null != getIntent()) {
            notifyID = getIntent().getIntExtra("notifyID", -1);
        }

        // A missing extra gives -1 and a null intent leaves 0, and both skip the cancel.
        if (notifyID > 0) {
            NotificationManagerCompat.from(this).cancel(notifyID);
        }

        finish();

    }

}
