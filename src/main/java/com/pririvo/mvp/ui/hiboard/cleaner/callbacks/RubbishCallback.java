/*
 * Adds no members to JunkScanCallback; it only gives that contract another name.
 */
package com.pririvo.mvp.ui.hiboard.cleaner.callbacks;

import com.soldedor.task.JunkScanCallback;

public interface RubbishCallback extends JunkScanCallback {
}
