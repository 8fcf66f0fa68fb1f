/*
 * Callback pair reporting a cloud file action's outcome, each carrying the result object.
 */
package com.valrinor.filemanager.viewer.texteditor;

import com.valrinor.filemanager.models.CloudActionMessageObject;

public interface CloudFileActionListener {
    void success(CloudActionMessageObject object);

    void fail(CloudActionMessageObject object);
}
