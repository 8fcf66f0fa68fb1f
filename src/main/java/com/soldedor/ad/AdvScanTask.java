/*
 * Finds ad-cache folders on storage and reports each non-empty one to a JunkScanCallback from a
 * background AsyncTask. doInBackground loads the rules from table a and the localized names from
 * table b of database "a". For each rule it asks PathCache to turn the path hash into a folder
 * path relative to a storage root, then tries that path under every root from
 * SDCardTools.getStorage. The first root where the folder exists and has a non-zero size yields an
 * AdvBean. publishProgress hands each bean to onProgressUpdate on the main thread, which forwards
 * it to onAdJunkEmitOne, and onPostExecute then calls onAdJunkSucceed. Failures go to
 * callback.error with a numeric code unless cancelled is set.
 */
package com.soldedor.ad;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.soldedor.cache.FileUtils2;
import com.soldedor.task.JunkScanCallback;
import com.soldedor.tools.SDCardTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class AdvScanTask extends AsyncTask<Void, AdvBean, Boolean> {
    /**
     * Receives every result and error, and must be non-null because results and errors are
     * delivered to it without a null check.
     */
    public JunkScanCallback callback = null;
    /**
     * Only mutes error reports: neither the rule loop nor the storage loop checks it, so setting
     * it does not stop a running scan.
     */
    public boolean cancelled = false;

    public AdvScanTask(JunkScanCallback junkScanCallback) {
        this.callback = junkScanCallback;
    }

    /**
     * Reads the rules from table a of database "a" (a title, b path hash as built by
     * HashUtils.buildPathHash, c name key id, d priority), highest priority first.
     */
    private List<AdvRule> loadAdRules() {
        ArrayList<AdvRule> advRules = new ArrayList<>();
        // Each loader opens and closes its own handle, and a null handle (no app context, or the
        // open failed) yields an empty list.
        SQLiteDatabase db = DatabaseUtils2.openDatabase("a");
        if (db == null) {
            return advRules;
        }
        try (Cursor cursor = db.rawQuery("select a,b,c,d from a order by d desc", null)) {
            while (cursor.moveToNext()) {
                AdvRule rule = new AdvRule();
                rule.title = cursor.getString(0);
                rule.packageName = cursor.getString(1);
                rule.nameKeyId = cursor.getInt(2);
                rule.priority = cursor.getInt(3);
                advRules.add(rule);
            }
        } catch (Exception e) {
            // Rows read before a failing row stay in the list, so a partial rule set is returned
            // rather than none.
            if (!this.cancelled) {
                this.callback.error(2003, e);
                e.printStackTrace();
            }
        } finally {
            db.close();
        }
        return advRules;
    }

    /**
     * Reads the localized names from table b of database "a" (a name key id, b language, c name):
     * English first, then the app's language over it.
     */
    private HashMap<String, String> loadNameMap() {
        HashMap<String, String> nameMap = new HashMap<>();
        SQLiteDatabase db = DatabaseUtils2.openDatabase("a");
        if (db == null) {
            return nameMap;
        }
        String lang = LocaleUtils.getAppLanguageTag();
        // In SQLite the comparison b = ? evaluates to 0 or 1, so ascending order puts English rows
        // before app-language rows, and put() lets the later row win for the same key; keys are
        // name key ids stored as strings.
        try (Cursor cursor = db.rawQuery("select a,c from b where b = ? or b = ? order by b = ?", new String[]{"en", lang, lang})) {
            while (cursor.moveToNext()) {
                nameMap.put(cursor.getString(0), cursor.getString(1));
            }
        } catch (Exception e) {
            if (!this.cancelled) {
                this.callback.error(2004, e);
                e.printStackTrace();
            }
        } finally {
            db.close();
        }
        return nameMap;
    }

    private Boolean scanAdvertisements() {
        List<AdvRule> rules = loadAdRules();
        // An empty rule set returns null instead of true, but onPostExecute still reports success.
        if (rules == null || rules.size() == 0) {
            return null;
        }
        HashMap nameMap = loadNameMap();
        ArrayList storagePaths = SDCardTools.getStorage();
        PathCache cache = PathCache.getInstance();
        for (AdvRule advRule : rules) {
            // Resolves the rule's path hash to a path relative to some storage root, such as
            // "/A/B", or to null when no root contains a match; rules with no match are skipped.
            String advPath = cache.lookupPath(advRule.packageName);
            if (advPath != null){
                AdvBean bean = new AdvBean();
                String filePath = "";
                Iterator it = storagePaths.iterator();
                // Take the first storage root on which the ad folder exists
                while (true) {
                    if (!it.hasNext()) {
                        // Reaching the end without a hit leaves an empty path, which the isEmpty
                        // check below treats as not found.
                        filePath = "";
                        break;
                    }
                    String storagePath = (String) it.next();
                    filePath = storagePath + advPath + "/";
                    try {
                        if (new File(filePath).exists()) {
                            break;
                        }
                    } catch (Exception ex) {
                        if (!this.cancelled) {
                            this.callback.error(2001, ex);
                            ex.printStackTrace();
                        }
                    }
                }
                if (!TextUtils.isEmpty(filePath)) {
                    try {
                        File f = new File(filePath);
                        // Folders whose size is zero are not reported.
                        if (FileUtils2.getSize(f) != 0) {
                            bean.setSize(FileUtils2.getSize(f));
                            bean.setPath(filePath);
                            // The database title is the default name; a non-empty localized name
                            // for nameKeyId (key 12 is looked up as "12") replaces it.
                            bean.setName(advRule.title);
                            if (nameMap != null) {
                                String niceName = (String) nameMap.get(advRule.nameKeyId + "");
                                if (!TextUtils.isEmpty(niceName)) {
                                    bean.setName(niceName);
                                }
                                publishProgress(bean);
                            }
                        }
                    } catch (Exception ex) {
                        if (!this.cancelled) {
                            this.callback.error(2002, ex);
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override // android.os.AsyncTask
    public Boolean doInBackground(Void... params) {
        // Runs on the worker thread; onPostExecute receives the result but does not use it.
        return scanAdvertisements();
    }

    @Override // android.os.AsyncTask
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        this.callback.onAdJunkSucceed();
    }

    @Override // android.os.AsyncTask
    public void onProgressUpdate(AdvBean... values) {
        super.onProgressUpdate(values);
        this.callback.onAdJunkEmitOne(values[0]);
    }
}
