/*
 * Sends a list of sources with a KeyUploadTask as the session; p2pEnabled true selects UPLOAD mode
 * and false selects DIRECT. dispatch keeps error state 532 as it is and leaves all other events to
 * SendManager's mapping, where other errors become 553.
 */
package transfer;

import android.content.Context;

import app.transfer.BaseUploadTask;
import app.transfer.KeyUploadTask;

import java.util.List;

public class ListSendManager extends SendManager {

    /**
     * Adds nothing to UploadSource; it only gives callers a type for the list elements.
     */
    public static interface ListSendCallback extends KeyUploadTask.UploadSource {
    }

    public ListSendManager(Context context, List<? extends ListSendCallback> sources, boolean p2pEnabled) {
        super(context);
        BaseUploadTask.TransferMode transferMode = p2pEnabled ? BaseUploadTask.TransferMode.UPLOAD : BaseUploadTask.TransferMode.DIRECT;
        session = new KeyUploadTask(context, sources, transferMode);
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
        }

        if (listener != null && resultStage != 0 && resultState != 0) {
            listener.onNotify(resultStage, resultState, data);
        }
        else {
            super.dispatch(stage, state, data);
        }
    }
    
}
