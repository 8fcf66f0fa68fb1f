/*
 * Abstract callbacks for a scan's start and for each scanned path.
 */
package com.soldedor.base;

public abstract class ScanListener {
    public abstract void onStart();

    public abstract void onPathScanned(String path);
}
