/*
 * Tests the HTTP authentication prompt of BasicWebViewClient under Robolectric. A recording
 * HttpAuthHandler and a client subclass append each call they receive to events, so each assertion
 * checks both which calls happened and their order.
 */
package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;

import com.valrinor.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AuthDialogTest {

    /**
     * Call log shared by the handler and the client; each entry ends with ';'.
     */
    final StringBuilder events = new StringBuilder();

    final HttpAuthHandler handler = new HttpAuthHandler() {
        @Override
        public void proceed(String userName, String password) {
            events.append("proceed ").append(userName).append(' ').append(password).append(';');
        }

        @Override
        public void cancel() {
            events.append("cancel;");
        }
    };

    /**
     * Overrides only cancelRequest, to record it; the prompt itself is the real client code.
     */
    final BasicWebViewClient client = new BasicWebViewClient(RuntimeEnvironment.getApplication()) {
        @Override
        public void cancelRequest() {
            events.append("request cancelled;");
        }
    };

    AlertDialog askForCredentials() {
        // No WebView is passed; the dialog is shown at once and fetched as the latest AlertDialog
        // Robolectric saw.
        client.onReceivedHttpAuthRequest(null, handler, "intranet.example", "staff");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void submitsUserAndPasswordToTheHandler() {
        AlertDialog dialog = askForCredentials();
        assertEquals("Sign in", shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.editUserName)).setText("ann");
        ((EditText) dialog.findViewById(R.id.editPassword)).setText("s3cret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the button click posted before the log is checked.
        ShadowLooper.idleMainLooper();
        assertEquals("proceed ann s3cret;", events.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelButtonAndBackKeyCancelTheRequest() {
        AlertDialog dialog = askForCredentials();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The negative button must cancel the handler first and then the client's request.
        assertEquals("cancel;request cancelled;", events.toString());

        // Clearing the log makes the second half check only the cancel path.
        events.setLength(0);
        // cancel() is what the back key does on a cancelable dialog, and it must give the same two
        // calls as the negative button.
        askForCredentials().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals("cancel;request cancelled;", events.toString());
    }

    /**
     * Wraps Robolectric's shadowOf to read the dialog title.
     */
    static ShadowAlertDialog shadowOf(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog);
    }
}
