/*
 * Holds one integer constant, nested under string, for the app name.
 */
package com.common.lib.statistical;

public final class AppResources {

    public static final class string {

        public static final int app_name = 0x7f120084;
    }

}
