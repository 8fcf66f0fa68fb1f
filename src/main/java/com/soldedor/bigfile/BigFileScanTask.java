package com.soldedor.bigfile;

import android.os.AsyncTask;
import android.os.Environment;

import com.soldedor.task.BigFileScanCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Walks external storage breadth-first off the main thread and passes each file of at least
 * minSize bytes to callBack, one at a time.
 */
public final class BigFileScanTask extends AsyncTask<Void, BigFile, Boolean> {
    public BigFileScanCallBack callBack;
    /**
     * Checked only at the start of each batch and before printing errors. Setting it does not
     * interrupt a batch already running.
     */
    public volatile boolean stopped;
    // 10 MB
    public long minSize = 10485760L;

    public BigFileScanTask(BigFileScanCallBack bigFileScanCallBack) {
        super();
        this.callBack = bigFileScanCallBack;
    }

    private Boolean scanStorage() {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        // Nothing is scanned unless the storage state is "mounted". The result is true unless an
        // exception stops the scan.
        if (Environment.getExternalStorageState().equals("mounted")) {
            ArrayList<File> dirs = new ArrayList();
            try {
                // listFiles() can return null here. The resulting exception is caught below, and
                // the result is false.
                for (File file : externalStorageDirectory.listFiles()) {
                    if (file.isDirectory()) {
                        dirs.add(file);
                    } else if (file.length() >= this.minSize) {
                        BigFileScanStatus.storagebigfileSum += file.length();
                        publishProgress(new BigFile[]{new BigFile(file.getAbsolutePath(), file.getName(), file.length())});
                    }
                }
                // Top-level directories are split into three consecutive batches scanned in turn.
                // With 10 dirs the batches are 0-2, 3-5 and 6-9. With fewer than 3, the first two
                // batches are empty.
                ArrayList<File> files = new ArrayList();
                for (int index = 0; index < dirs.size() / 3; index++) {
                    files.add(dirs.get(index));
                }
                scanFileList(files);
                files = new ArrayList();
                for (int index = dirs.size() / 3; index < dirs.size() / 3 * 2; index++) {
                    files.add(dirs.get(index));
                }
                scanFileList(files);
                files = new ArrayList();
                for (int index = dirs.size() / 3 * 2; index < dirs.size(); index++) {
                    files.add(dirs.get(index));
                }
                scanFileList(files);
            } catch (Exception e) {
                if (!stopped) e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private void scanFileList(ArrayList<File> files) {

        if (!stopped) {
            try {
                LinkedList<File> dirs = new LinkedList();
                for (File file : files) {
                    if (file.isDirectory()) {
                        dirs.add(file);
                    } else if (file.length() >= this.minSize) {
                        BigFileScanStatus.storagebigfileSum += file.length();

                        publishProgress(new BigFile[]{new BigFile(file.getAbsolutePath(), file.getName(), file.length())});
                    }
                }
                // removeFirst plus add makes this a FIFO queue, giving breadth-first order.
                while (!dirs.isEmpty()) {
                    File dir = dirs.removeFirst();
                    File[] listFiles = dir.listFiles();
                    if (listFiles != null) {
                        for (File fileEntry : listFiles) {
                            BigFileScanStatus.nowAddress = fileEntry.getAbsolutePath();
                            if (fileEntry.isDirectory()) {
                                dirs.add(fileEntry);
                            } else if (fileEntry.length() >= this.minSize) {
                                BigFileScanStatus.storagebigfileSum += fileEntry.length();
                                publishProgress(new BigFile[]{new BigFile(fileEntry.getAbsolutePath(), fileEntry.getName(), fileEntry.length())});
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if (!stopped) e.printStackTrace();
            }
        }
    }

    @Override
    public Boolean doInBackground(Void... params) {
        return scanStorage();
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // A scan stopped by an exception is reported as error 6001 before the finish.
        if (!result) {
            callBack.onBigFileError(6001);
        }
        callBack.onBigFileScanFinish();
    }

    @Override
    public void onProgressUpdate(BigFile... bigFiles) {
        super.onProgressUpdate(bigFiles);
        // publishProgress always sends a single BigFile, so only index 0 is read.
        callBack.onBigFileEmitOne(bigFiles[0]);
    }

}
