/*
 * A holder for one public package-name string, assigned only by its constructor.
 */
package com.pririvo.app.event;

public class AppUninstallEvent {

    public String pkgName;

    public AppUninstallEvent(String pkgName) {
        this.pkgName = pkgName;
    }
}
