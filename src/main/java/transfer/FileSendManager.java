/*
 * Sends one file by wrapping it as a file Uri in a ReceiveTask, which becomes the session.
 * dispatch passes error states 532 to 535 to the listener unchanged, and every other event goes to
 * SendManager.dispatch, which would report those errors as 553.
 */
package transfer;

import android.content.Context;
import android.net.Uri;

import app.transfer.ReceiveTask;

import java.io.File;

public class FileSendManager extends SendManager {

    public FileSendManager(Context context, String sendKey, File file) {
        super(context);
        session = new ReceiveTask(context, sendKey, Uri.fromFile(file));
    }

    @Override
    public void dispatch(int stage, int state, Object data) {
        int resultStage = 0;
        int resultState = 0;

        if (stage == 2) {
            resultStage = 2;
            if (state == 532) {
                resultState = 532;
            }
            else if (state == 533) {
                resultState = 533;
            }
            else if (state == 534) {
                resultState = 534;
            }
            else if (state == 535) {
                resultState = 535;
            }
        }

        // With no listener, events fall through to super, which also delivers nothing in that
        // case.
        if (listener != null && resultStage != 0 && resultState != 0) {
            listener.onNotify(resultStage, resultState, data);
        }
        else {
            super.dispatch(stage, state, data);
        }
    }
}
