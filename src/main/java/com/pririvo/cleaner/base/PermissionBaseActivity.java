package com.pririvo.cleaner.base;

import android.content.Intent;

import com.pririvo.mvp.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens that run the permission steps: activity results and restarts are handed on to
 * the registered steps. A result goes to the listeners in the order they were added until one of
 * them returns true.
 */
public class PermissionBaseActivity extends BaseActivity {

    public interface IPActivityListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);

        void onRestart();
    }

    public List<IPActivityListener> mResultListeners = new ArrayList<>();

    public void addResultListener(IPActivityListener listener) {
        if (listener != null && !mResultListeners.contains(listener)) {
            mResultListeners.add(listener);
        }
    }

    public void removeResultListers() {
        mResultListeners.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A step may add the next step's listener while handling the result, so a copy is walked.
        for (IPActivityListener listener : new ArrayList<>(mResultListeners)) {
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                break;
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        for (IPActivityListener listener : new ArrayList<>(mResultListeners)) {
            listener.onRestart();
        }
    }
}
