/*
 * Single callback asking its implementer to request a permission.
 */
package com.valrinor.filemanager.ui.main;

public interface TreeUriPermissionListener {

    void requestPermission();
}
