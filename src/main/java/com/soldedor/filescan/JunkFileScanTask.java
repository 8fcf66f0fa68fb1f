/*
 * Scans the primary external storage for .apk, .tmp and log files and reports each one to a
 * JunkScanCallback from a background AsyncTask. scanExternalStorage walks the top level itself,
 * skipping the folder named "android" in any letter case, and hands every other folder to the
 * recursive scanDirectory at depth 1. Both methods publish a FileBean for each matching file. On
 * the main thread, onProgressUpdate sorts each FileBean by extension into an ApkBean, TmpBean or
 * LogBean and calls the matching emit callback, and onPostExecute then reports all three scans as
 * finished. Errors go to callback.error with a numeric code unless cancelled is set.
 */
package com.soldedor.filescan;

import android.os.AsyncTask;
import android.os.Environment;

import com.soldedor.task.CleanStatus;
import com.soldedor.task.JunkScanCallback;

import java.io.File;

public final class JunkFileScanTask extends AsyncTask<Void, FileBean, Boolean> {
    public JunkScanCallback callback = null;
    /**
     * The deepest folder level whose files are listed. Top-level folders are depth 1, so with 4 a
     * file in root/d1/d2/d3/d4 is reported but folders inside d4 are not entered; 0 limits the
     * scan to files directly in the root.
     */
    public int maxDepth = 4;
    /**
     * Declared volatile so a value set from another thread is seen by the worker, which checks it
     * before each entry and stops.
     */
    public volatile boolean cancelled = false;

    public JunkFileScanTask(JunkScanCallback junkScanCallback) {
        this.callback = junkScanCallback;
    }

    private void scanDirectory(File rootDir, int depth) {
        FileBean fileBean;
        File[] listFiles;
        // Also covers a failed listing, where listFiles returns null; such folders are skipped
        // without an error report.
        if (this.cancelled || rootDir == null || !rootDir.exists() || depth > this.maxDepth || (listFiles = rootDir.listFiles()) == null) {
            return;
        }
        try {
            for (File f : listFiles) {
                if (this.cancelled) {
                    return;
                }
                try {
                    if (f.isFile()) {
                        String name = f.getName();
                        // Records every file examined, whether or not it matches.
                        CleanStatus.setScanNowString(f.getAbsolutePath());
                        // Below the top level only .apk, .log and .tmp names match; .xlog matches
                        // only for files directly in the storage root.
                        if (name.endsWith(".apk") || name.endsWith(".log") || name.endsWith(".tmp")) {
                            fileBean = new FileBean();
                            fileBean.name = f.getName();
                            fileBean.path = f.getAbsolutePath();
                            fileBean.size = f.length();
                            publishProgress(fileBean);
                        }
                    } else if (depth < this.maxDepth) {
                        try {
                            scanDirectory(f, depth + 1);
                        } catch (Exception exception) {
                            if (!this.cancelled) {
                                this.callback.error(1001, exception);
                                exception.printStackTrace();
                            }
                        }
                    }
                } catch (Exception exception) {
                    if (!this.cancelled) {
                        this.callback.error(1002, exception);
                        exception.printStackTrace();
                    }
                }
            }
        } catch (Exception exception) {
            if (!this.cancelled) {
                this.callback.error(1003, exception);
                exception.printStackTrace();
            }
        }
    }

    private Boolean scanExternalStorage() {
        FileBean fileBean;

        File root = Environment.getExternalStorageDirectory();

        if (!this.cancelled && root != null && root.exists() && this.maxDepth >= 0) {
            File[] files = root.listFiles();
            if (files != null) {
                try {
                    for (File file : files) {
                        if (this.cancelled) {
                            break;
                        }
                        try {
                            if (file.isFile()) {
                                String name = file.getName();
                                CleanStatus.setScanNowString(file.getAbsolutePath());
                                if (name.endsWith(".apk") || name.endsWith(".log") || name.endsWith(".xlog") || name.endsWith(".tmp")) {
                                    fileBean = new FileBean();
                                    fileBean.name = file.getName();
                                    fileBean.path = file.getAbsolutePath();
                                    fileBean.size = file.length();
                                    publishProgress(fileBean);
                                }
                            } else if (file.getName().toLowerCase().equals("android") || maxDepth <= 0) {
                            } else {
                                try {
                                    scanDirectory(file, 1);
                                } catch (Exception exception) {
                                    if (!this.cancelled) {
                                        this.callback.error(1004, exception);
                                        exception.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception exception) {
                            if (!this.cancelled) {
                                this.callback.error(1005, exception);
                                exception.printStackTrace();
                            }
                        }
                    }
                } catch (Exception exception) {
                    if (!this.cancelled) {
                        this.callback.error(1006, exception);
                        exception.printStackTrace();
                    }
                }
            }
        }
        // Returns true even when storage is missing or unreadable, or the scan was cancelled.
        return true;
    }

    @Override
    // android.os.AsyncTask
    public Boolean doInBackground(Void... params) {
        return scanExternalStorage();
    }

    @Override // android.os.AsyncTask
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Called once after doInBackground; all three kinds finish together because a single walk
        // covers all of them.
        this.callback.onApkJunkScanSucceed();
        this.callback.onTmpJunkScanSucceed();
        this.callback.onLogJunkScanSucceed();
    }

    @Override // android.os.AsyncTask
    public void onProgressUpdate(FileBean... fileInfo) {
        super.onProgressUpdate(fileInfo);
        if (fileInfo[0].name.endsWith(".apk")) {
            ApkBean bean = new ApkBean();
            bean.setName(fileInfo[0].name);
            bean.setPath(fileInfo[0].path);
            bean.setSize(fileInfo[0].size);
            this.callback.onApkJunkEmitOne(bean);
        }
        if (fileInfo[0].name.endsWith(".tmp")) {
            TmpBean bean = new TmpBean();
            bean.setName(fileInfo[0].name);
            bean.setPath(fileInfo[0].path);
            bean.setSize(fileInfo[0].size);
            this.callback.onTmpJunkEmitOne(bean);
        }
        // .xlog files, which match only at the top level, are reported as LogBeans just like .log
        // files.
        if (fileInfo[0].name.endsWith(".log") || fileInfo[0].name.endsWith(".xlog")) {
            LogBean bean = new LogBean();
            bean.setName(fileInfo[0].name);
            bean.setPath(fileInfo[0].path);
            bean.setSize(fileInfo[0].size);
            this.callback.onLogJunkEmitOne(bean);
        }
    }
}
