/*
 * Declares, without implementing, what a home activity built on BaseActivity must provide: a cache
 * of roots and an apps backup root, a response to a picked root, tab and drawer control, launching
 * several maintenance tools, moving documents, and a read/write flag recording whether SAF
 * permission was requested.
 */
package com.zaldalia;

import com.valrinor.filemanager.ui.base.BaseActivity;
import com.zaldalia.misc.RootsCache;
import com.zaldalia.model.DocumentInfo;
import com.zaldalia.model.RootInfo;

import java.util.ArrayList;

public abstract class BaseHomeActivity extends BaseActivity {

    public abstract RootsCache getRoots();
    public abstract void onRootPicked(RootInfo root, RootInfo previousSearchRootIfAny);
    public abstract void changeSelectTab(int id,boolean select);
    /**
     * Overload without the select flag; which value it implies is left to each subclass.
     */
    public abstract void changeSelectTab(int id);
    public abstract void closeDrawer();
    public abstract void startCleanJunk();
    public abstract void startScanVirus();
    public abstract void startBoost();
    public abstract void startCpuCooler();
    public abstract void startBattery();
    public abstract void onMoveRequested(ArrayList<DocumentInfo> documents, DocumentInfo documentInfo, boolean deleteAfter);
    public abstract RootInfo getAppsBackupRoot();

    //SAF
    public abstract boolean getSAFPermissionRequested();
    public abstract void setSAFPermissionRequested(boolean safPermissionRequested);

}
