/*
 * Keeps a static set of paths to delete and runs the deletion. prepareCachePath replaces the set.
 * clean copies it, deletes the copies on a pool thread from CleanApplication, and reports
 * completion without waiting for the deletion. Both static methods lock the class.
 */
package com.pririvo.mvp.ui.hiboard.cleaner.contract;

import com.pririvo.CleanApplication;
import com.soldedor.tools.SDCardTools;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class JunkCleanMan {

    public HashSet mHashSet;
    public CleanDispatcher mCleanDispatcher;

    public JunkCleanMan(HashSet hashSet, CleanDispatcher onCleanDispatcher) {
        mHashSet = hashSet;
        mCleanDispatcher = onCleanDispatcher;
    }

    public static final Set<String> mCleanPath = new HashSet<>();

    /**
     * A null dispatcher means nothing is deleted. The copy lets prepareCachePath change the set
     * while deletion runs. If scheduling throws, onCleanCompleted is skipped and the exception is
     * only printed.
     */
    public static synchronized void clean(final CleanDispatcher onCleanDispatcher) {
        if (onCleanDispatcher == null) {
            return;
        }
        try {
            if (!mCleanPath.isEmpty()) {
                final Set<String> paths = new HashSet<>(mCleanPath);
                CleanApplication.getInstance().providerThreadPools().execute(new Runnable() {
                    @Override
                    public void run() {
                        for (String path : paths) {
                            SDCardTools.deleteQuietly(new File(path));
                        }
                    }
                });

            }
            onCleanDispatcher.onCleanCompleted();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole set; a null argument just empties it.
     */
    public synchronized static void prepareCachePath(Set<String> cachePaths) {
        synchronized (JunkCleanMan.class) {
            mCleanPath.clear();
            if (cachePaths != null)
                mCleanPath.addAll(cachePaths);
        }
    }




    /**
     * Callback for clean(); onCleanCompleted is called on the caller's thread.
     */
    public interface CleanDispatcher {

        void onCleanCompleted();

        void processCleanFile(String filePath);
    }
}
