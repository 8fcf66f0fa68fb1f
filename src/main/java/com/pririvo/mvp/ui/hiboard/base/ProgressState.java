package com.pririvo.mvp.ui.hiboard.base;

/**
 * Stage of a scan-and-clean screen.
 */
public enum ProgressState {
    SCANING,
    SCAN_RESULT,
    CLEANING
}
