/*
 * Holds two public static content provider authority strings used across the UI.
 */
package com.pririvo.mvp.ui.hiboard.config;

public class ProviderConfig {

    public static String AUTHORITY = "com.pririvo.settings".intern();
    public static String AUTHORITY_MATRIX_SKIN = "com.amber.matrix.skin.provider";
}
