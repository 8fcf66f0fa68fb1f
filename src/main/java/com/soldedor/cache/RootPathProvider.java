package com.soldedor.cache;

import android.content.Context;
import android.os.Environment;

import com.soldedor.task.JunkCleanManager;

import java.io.File;
import java.util.ArrayList;

/**
 * The storage roots to scan: the primary external storage when it is mounted, then each removable
 * volume, found as the part before "/Android/" of the app's external files folders.
 */
public final class RootPathProvider {

    public ArrayList<String> getPaths() {
        ArrayList<String> roots = new ArrayList<>();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            roots.add(Environment.getExternalStorageDirectory().getPath());
        }
        Context context = JunkCleanManager.getAppContext();
        if (context != null) {
            for (File dir : context.getExternalFilesDirs(null)) {
                int end = dir == null ? -1 : dir.getPath().indexOf("/Android/");
                if (end > 0 && !roots.contains(dir.getPath().substring(0, end))
                        && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                    roots.add(dir.getPath().substring(0, end));
                }
            }
        }
        return roots;
    }
}
