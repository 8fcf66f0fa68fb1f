/*
 * Receives scan results one entry at a time, each with its JunkGroup, plus a completion signal and
 * an interruption carrying an error code and cause.
 */
package com.pririvo.mvp.ui.hiboard.cleaner.callbacks;

import com.pririvo.mvp.ui.hiboard.cleaner.bean.JunkGroup;
import com.pririvo.mvp.ui.hiboard.cleaner.bean.SizeSelector;

public interface RubbishShotor {
    void onEmitOne(JunkGroup junkGroup, SizeSelector child);

    void onEmitRemoveOne(JunkGroup junkGroup, SizeSelector child);

    /**
     * 全部扫描完成
     */
    void onAllCompleted();

    void onInterrupted(int errCode, Throwable cause);
}
