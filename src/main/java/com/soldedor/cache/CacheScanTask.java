/*
 * Runs a cache-junk scan off the main thread. Each installed package name is hashed and looked up
 * in the rule database, and matching rows become folder rules. The rules are resolved against
 * folders on disk, and each package with found folders is reported through junkScanCallback. The
 * steps in doInBackground must run in order because each fills data the next one reads. A second
 * pass searches each storage root's Android/data folders for entries whose extension contains tmp,
 * temp, log or cache. The database handle is a field shared with queryDescription and stopScan.
 * Failures reach the callback as numeric codes unless cancelled is set.
 */
package com.soldedor.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.soldedor.ad.DatabaseUtils2;
import com.soldedor.task.JunkCleanManager;
import com.soldedor.task.JunkScanCallback;
import com.soldedor.tools.SqlListUtils;

import common.support.logging.util.LogMessageBuilder;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Takes no input and publishes one CacheBean per reported package as progress. It returns true
 * only when doInBackground gets past all of its early exits.
 */
public final class CacheScanTask extends AsyncTask<Void, CacheBean, Boolean> {

    /**
     * Gets error calls from the background thread, and progress and completion calls on the main
     * thread.
     */
    public JunkScanCallback junkScanCallback;
    /**
     * Set by stopScan from another thread, hence volatile. The loops check it to stop early. The
     * catch blocks check it so that errors caused by closing the database mid-query are not
     * reported.
     */
    public volatile boolean cancelled;
    /**
     * Opened in doInBackground and read by loadTargetDirs through queryDescription, so it must
     * stay open until scanExternalCaches has fetched its descriptions. stopScan, doInBackground
     * and onPostExecute each close it only if it is still open.
     */
    public SQLiteDatabase sqLiteDatabase;

    public CacheScanTask(JunkScanCallback junkScanCallback) {
        this.junkScanCallback = junkScanCallback;
    }

    /**
     * Sets the flag before closing, so the query that the close makes fail lands in a catch that
     * already sees cancelled and stays silent. It does not call AsyncTask.cancel, so onPostExecute
     * still runs afterwards.
     */
    public final void stopScan() {
        cancelled = true;
        if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
            sqLiteDatabase.close();
        }
    }

    @Override
    public Boolean doInBackground(Void... params) {
        // A null app context, or a failure on the first package, gives an empty list and ends the
        // scan with false.
        ArrayList<CacheBean> installedPkgNames = loadInstalledPackages(junkScanCallback);
        if (installedPkgNames.size() == 0) {
            return false;
        }

        sqLiteDatabase = DatabaseUtils2.openDatabase("c");
        if (sqLiteDatabase == null) {
            return false;
        }

        ArrayList<CacheBean> systemPackages = new ArrayList<>();
        // Only packages with at least one usable route row go on. With none, the scan returns
        // false and leaves the open database for onPostExecute to close.
        ArrayList<CacheBean> matchedPackages = loadRoutes(installedPkgNames, sqLiteDatabase, junkScanCallback, systemPackages);
        if (matchedPackages.size() == 0) {
            return false;
        }

        // Starts empty. loadPaths puts each rule's dir ids in as keys with null values, and
        // loadPathNames replaces the values with the hex hash read from table d.
        HashMap<String, String> dirMap = new HashMap<>();
        ArrayList<CacheBean> cacheBeens = loadPaths(sqLiteDatabase, matchedPackages, dirMap, systemPackages);
        loadPathNames(sqLiteDatabase, dirMap, junkScanCallback);

        // filterBeans looks up each rule's dir1 hash in this map to get the top-level folder path.
        HashMap<String, String> hashToDescMap = CacheScanner.mapHashesToPaths();
        // Returns new beans that hold only the folders found, and empties the rule lists of
        // cacheBeens.
        ArrayList<CacheBean> filteredBeans = filterBeans(dirMap, cacheBeens, hashToDescMap, systemPackages);
        // Fills in each found folder's description in the current language and publishes each bean
        // in turn.
        localizeDescriptions(filteredBeans, sqLiteDatabase);

        // Receives the beans of cacheBeens, whose lists filterBeans left empty, so the
        // Android/data results are reported apart from the rule results. It must run before the
        // close below, because loadTargetDirs queries through the same field.
        scanExternalCaches(cacheBeens);

        // Closed here on the success path; the early returns above leave the handle for
        // onPostExecute.
        if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
            sqLiteDatabase.close();
        }

        return true;
    }

    /**
     * Resolves each rule to the folders that exist: dir1 is a top-level folder and dir2 a folder
     * inside it, both known only by the hash in table d; dir3 is appended as it is. A non-empty
     * special part is a regular expression that the names inside the resolved folder must match.
     * Returns one bean per package with at least one folder found; the rules are taken off the
     * input beans, which go on to the Android/data scan.
     */
    private ArrayList<CacheBean> filterBeans(HashMap<String, String> dirMap, ArrayList<CacheBean> beans, HashMap<String, String> hashes, ArrayList<CacheBean> systemPackages) {
        ArrayList<CacheBean> found = new ArrayList<>();
        for (CacheBean bean : beans) {
            ArrayList<PathBean> paths = new ArrayList<>();
            for (PathBean rule : bean.getPathBeen()) {
                // dirMap turns the rule's dir1 id into a hash, and hashes turns that hash into a
                // folder path. A rule whose hash maps to no folder is skipped.
                String dir = hashes.get(dirMap.get(rule.getPathquerydir_dir1()));
                if (dir != null && !TextUtils.isEmpty(rule.getPathquerydir_dir2())) {
                    // dir2 is looked up among the names inside that folder; if nothing matches,
                    // the rule is skipped below.
                    dir = CacheScanner.mapHashesInPath(dir).get(dirMap.get(rule.getPathquerydir_dir2()));
                }
                if (dir == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(rule.getPathquerydir_dir3())) {
                    // dir3 is used as plain text; for example, folder "/root/A" with dir3 "cache"
                    // gives "/root/A/cache".
                    dir = dir + "/" + rule.getPathquerydir_dir3();
                }
                if (TextUtils.isEmpty(rule.getSpecialCharactor())) {
                    addFoundPath(paths, rule, new File(dir));
                } else {
                    // String.matches needs the whole name to match. For example, pattern "tmp.*"
                    // keeps "tmp1" and drops "a_tmp". Each match goes through addFoundPath on its
                    // own.
                    for (String name : CacheScanner.listPaths(dir)) {
                        if (name.matches(rule.getSpecialCharactor())) {
                            addFoundPath(paths, rule, new File(dir, name));
                        }
                    }
                }
            }
            // This fresh empty list is the one that scanExternalCaches appends its Android/data
            // entries to.
            bean.setPathBeen(new ArrayList<PathBean>());
            if (paths.size() > 0) {
                // A new bean is built so that the published result carries only found folders, not
                // the rules.
                CacheBean foundBean = new CacheBean();
                foundBean.setPackageName(bean.getPackageName());
                foundBean.setAppName(bean.getAppName());
                foundBean.setPathBeen(paths);
                found.add(foundBean);
            }
        }
        return found;
    }

    /**
     * Copies the rule's deep flag, package name, description ids, route type and clear time onto a
     * new entry, with the file's absolute path and its size from FileUtils2. A path that does not
     * exist adds nothing, which is how rules for folders the device lacks drop out.
     */
    private void addFoundPath(ArrayList<PathBean> paths, PathBean rule, File file) {
        if (!file.exists()) {
            return;
        }
        PathBean path = new PathBean();
        path.setDeep(rule.isDeep());
        path.setPackageName(rule.getPackageName());
        path.setRouteinquery_langnamedesc(rule.getRouteinquery_langnamedesc());
        path.setRouteinquery_routetype(rule.getRouteinquery_routetype());
        path.setCleartime(rule.getCleartime());
        path.setCleanPath(file.getAbsolutePath());
        path.setSize(FileUtils2.getSize(file));
        paths.add(path);
    }

    private ArrayList<CacheBean> loadInstalledPackages(JunkScanCallback junkScanCallback) {
        // One digest instance is reused for every package name.
        MessageDigest messageDigest = HashUtils.newMd5Digest();

        ArrayList<CacheBean> cacheBeens = new ArrayList<>();
        try {
            if (JunkCleanManager.getAppContext() == null) {
                return cacheBeens;
            }

            PackageManager pm = JunkCleanManager.getAppContext().getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                CacheBean installedinfo = new CacheBean();
                // The hashed name, kept as decimal text, is the key that loadRoutes matches
                // against column b of table b.
                installedinfo.setMD564Package(HashUtils.hashToLong(messageDigest, packages.get(i).packageName) + "");
                installedinfo.setPackageName(packages.get(i).packageName);
                installedinfo.setAppName(packages.get(i).applicationInfo.loadLabel(pm).toString());

                cacheBeens.add(installedinfo);
            }
        } catch (Exception e) {
            // A failure keeps the beans built so far, so the scan can go on with a partial list.
            if (!cancelled) {
                junkScanCallback.error(3004, e);
                e.printStackTrace();
            }
        }
        return cacheBeens;
    }

    /**
     * Rows whose b.a is 0 or -1 send the package to systemPackages. Other rows add the CacheBean
     * once, with the routes of all such rows joined.
     */
    private ArrayList<CacheBean> loadRoutes(ArrayList<CacheBean> installedinfos, SQLiteDatabase db, JunkScanCallback junkScanCallback, ArrayList<CacheBean> systemPackages) {
        ArrayList<CacheBean> cacheBeens = new ArrayList<>();
        for (int i = 0; i < installedinfos.size(); i++) {
            CacheBean packageinfo = installedinfos.get(i);
            Cursor cursor = null;
            try {
                // One query per installed package, with the hash bound as a parameter.
                cursor = db.rawQuery("select b.a,b.c from b where b.b = ? ", new String[]{packageinfo.getMD564Package()});
                while (cursor.moveToNext()) {
                    // A package whose rows differ in this column can land both in systemPackages
                    // and in the result.
                    if (cursor.getInt(0) != 0 && cursor.getInt(0) != -1) {
                        String[] routes = cursor.getString(1).split(",");
                        // split drops trailing empty strings, so this test fails only for text
                        // made of commas alone.
                        if (routes.length > 0) {
                            // True only when an earlier row of this same package was added,
                            // because each package is handled in one pass of the outer loop. For
                            // example, rows "3,4" and "7" leave routesS as "3,4,7", and the bean
                            // is added once.
                            boolean added = cacheBeens.size() > 0 && cacheBeens.get(cacheBeens.size() - 1) == packageinfo;
                            String routesS = added ? packageinfo.getRoutesS() + "," + cursor.getString(1) : cursor.getString(1);
                            packageinfo.setRoutes(routesS.split(","));
                            packageinfo.setRoutesS(routesS);
                            if (!added) {
                                cacheBeens.add(packageinfo);
                            }
                        }
                    } else {
                        systemPackages.add(packageinfo);
                    }
                }
            } catch (Exception e) {
                // The error ends only this package; the loop goes on with the next one.
                if (!cancelled) {
                    junkScanCallback.error(3006, e);
                    e.printStackTrace();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return cacheBeens;
    }

    private ArrayList<CacheBean> loadPaths(SQLiteDatabase db, ArrayList<CacheBean> ccacheBeens, HashMap<String, String> currentpaths, ArrayList<CacheBean> systemPackages) {
        ArrayList<CacheBean> outinfos = new ArrayList<>();
        for (int i = 0; i < ccacheBeens.size(); i++) {
            CacheBean packageinfo = ccacheBeens.get(i);
            ArrayList<PathBean> cacheArrayList = new ArrayList<>();
            StringBuilder query = new StringBuilder();
            // The column order here fixes the indexes read below: 1 is e.c, 2 is e.g, 3 is c.b, 4
            // is e.f, 5 is e.b and 6 is e.d.
            query.append("select e.e,e.c,e.g,c.b,e.f,e.b,e.d from e inner join c on e.c = c.a where e.a in (");
            // routesS is placed into the SQL text as it stands, so it must hold a comma-separated
            // list that the IN clause accepts, as read from column c of table b.
            query.append(packageinfo.getRoutesS());
            query.append(")");
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(query.toString(), null);
                while (cursor.moveToNext()) {
                    PathBean pathinfo = new PathBean();
                    // The rule is marked deep only when e.d equals 2.
                    pathinfo.setDeep(cursor.getInt(6) == 2);
                    pathinfo.setRouteinqueryRoute_id(cursor.getString(1));
                    pathinfo.setRouteinquery_langnamedesc(cursor.getString(2));
                    pathinfo.setRouteinquery_routetype(cursor.getInt(4));
                    pathinfo.setCleartime(cursor.getInt(5));
                    pathinfo.setPathquerydir_dir(cursor.getString(3));
                    String path = cursor.getString(3);
                    // For example, "a//b//11+22" splits into ["a","b","11+22"]. The last piece
                    // goes to splitPathDirs and the second becomes the special character. A single
                    // piece makes parts[1] throw, and the catch drops the whole package.
                    if (path.contains("//")) {
                        String[] parts = path.split("//");
                        splitPathDirs(currentpaths, pathinfo, parts[parts.length - 1]);
                        pathinfo.setHasSpecialCharactor(true);
                        pathinfo.setSpecialCharactor(parts[1]);
                        // The package name is set only on rules that have a "//" part. Other rows
                        // keep no dir1, dir2 or special part.
                        pathinfo.setPackageName(packageinfo.getPackageName());
                    }
                    cacheArrayList.add(pathinfo);
                }
                packageinfo.pathBeen = cacheArrayList;
                outinfos.add(packageinfo);
            } catch (Exception e) {
                if (!cancelled) {
                    junkScanCallback.error(3006, e);
                    e.printStackTrace();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return outinfos;
    }

    /**
     * Splits on a literal '+', escaped because split takes a regex. For example, "11+22+sub" sets
     * dir1 "11", dir2 "22" and dir3 "sub", and puts both ids into the map with null values for
     * loadPathNames to fill. dir3 is kept as text and never looked up.
     */
    private void splitPathDirs(HashMap<String, String> map, PathBean pathinfo, String dirs) {
        try {
            String[] parts = dirs.split("\\+");
            if (parts.length > 0) {
                pathinfo.setPathquerydir_dir1(parts[0]);
                map.put(parts[0], null);
            }
            if (parts.length > 1) {
                pathinfo.setPathquerydir_dir2(parts[1]);
                map.put(parts[1], null);
            }
            if (parts.length > 2) {
                pathinfo.setPathquerydir_dir3(parts[2]);
            }
            if (parts.length > 3) {
                // From four parts on, the tail is joined without its '+' signs; for example,
                // "11+22+a+b" gives dir3 "ab".
                String packageName = "";
                for (int i = 2; i < parts.length; i++) {
                    packageName += parts[i];
                }
                pathinfo.setPathquerydir_dir3(packageName);
            }
        } catch (Exception e) {
            if (!cancelled) {
                junkScanCallback.error(109, e);
                e.printStackTrace();
            }
        }
    }

    /**
     * One query fetches every collected id, with the list text from SqlListUtils placed directly
     * after "in". Each row stores its hash under the id written as decimal text; ids with no row
     * keep null.
     */
    private void loadPathNames(SQLiteDatabase db, HashMap<String, String> currentpaths, JunkScanCallback junkScanCallback) {
        String idList = SqlListUtils.toSqlList(currentpaths.keySet());
        Cursor cursor = null;
        try {
            // lower(hex(b)) turns the stored bytes into lowercase hex text.
            cursor = db.rawQuery("select a,lower(hex(b)) from d where a in " + idList, null);
            while (cursor.moveToNext()) {
                currentpaths.put(cursor.getInt(0) + "", cursor.getString(1));
            }
        } catch (Exception exception) {
            if (!cancelled) {
                junkScanCallback.error(3009, exception);
                exception.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void scanExternalCaches(ArrayList<CacheBean> cacheBeens) {
        // Index 0 is used for cache entries, 1 for tmp and temp, and 2 for log.
        String[] descriptions = loadTargetDirs();
        String description = "";
        List<String> paths = CacheScanner.getRootPaths();
        // Each storage root is searched in turn; both loops stop as soon as cancelled is set.
        for (int i = 0; i < paths.size() && !cancelled; i++) {
            File file = new File(LogMessageBuilder.concat(paths.get(i), "/Android/data/"));
            if (!file.exists()) {
                continue;
            }

            String rootPath = LogMessageBuilder.concat(paths.get(i), "/Android/data/");

            for (int j = 0; j < cacheBeens.size() && !cancelled; j++) {
                CacheBean cacheBean = cacheBeens.get(j);

                // Only the top level of the package's own folder is listed; nothing below it is
                // searched here.
                file = new File(LogMessageBuilder.begin(rootPath).append(cacheBean.getPackageName()).append("/").toString());
                // Marks whether this root added any entry to the bean. The same bean object
                // collects entries from every root and is published once per root that added some,
                // so a later publish also carries earlier roots' entries.
                Boolean isExit = false;
                if (file.exists()) {
                    File cachePath = file;

                    File[] files = cachePath.listFiles();
                    if (files != null && files.length > 0) {
                        for (File cacheFile : files) {
                            String fileName = cacheFile.getName();

                            // Takes the text after the last dot, or the whole name if there is no
                            // dot, in lowercase. For example, "a.TMP" gives "tmp" and "logs" gives
                            // "logs". The checks use contains and run in this order, so "logcache"
                            // counts as log and "templates" counts as temp.
                            String extension = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();

                            PathBean path = null;
                            if (extension.contains("tmp")) {
                                path = new PathBean();
                                // Every entry found in this pass is marked deep.
                                path.setDeep(true);
                                path.setCleanPath(cacheFile.getAbsolutePath());
                                path.setSize(FileUtils2.getSize(cacheFile));
                                description = descriptions[1];
                            } else if (extension.contains("temp")) {
                                path = new PathBean();
                                path.setDeep(true);
                                path.setCleanPath(cacheFile.getAbsolutePath());
                                path.setSize(FileUtils2.getSize(cacheFile));
                                description = descriptions[1];
                            } else if (extension.contains("log")) {
                                path = new PathBean();
                                path.setDeep(true);
                                path.setCleanPath(cacheFile.getAbsolutePath());
                                path.setSize(FileUtils2.getSize(cacheFile));
                                description = descriptions[2];
                            } else if (extension.contains("cache")) {
                                path = new PathBean();
                                path.setDeep(true);
                                path.setCleanPath(cacheFile.getAbsolutePath());
                                path.setSize(FileUtils2.getSize(cacheFile));
                                description = descriptions[0];
                            }
                            // Entries that match none of the names above are left out.
                            if (path != null) {
                                isExit = true;
                                path.setCacheJunkDesc(description);
                                cacheBean.getPathBeen().add(path);
                            }
                        }
                    }
                }

                if (isExit) {
                    publishProgress(cacheBean);
                }
            }
        }
    }

    /**
     * Language order is English alone for "en", "tw" then "cn" for "tw", and otherwise the
     * language then English; a lang of "de" tries "de" first and falls back to "en". For each
     * found folder, the first id of its description entry selects a row of table a, and that row's
     * text becomes the description, or "" when the row or text is missing.
     */
    private void localizeDescriptions(ArrayList<CacheBean> beans, SQLiteDatabase db) {
        try {
            String language = currentLanguage();
            String lang = LocaleUtils.normalizeLanguage(language);

            for (CacheBean cacheBean : beans) {
                // Cancelling returns without publishing the remaining beans.
                if (cancelled) {
                    return;
                }
                for (PathBean pathBean : cacheBean.getPathBeen()) {
                    String[] langs;
                    if (lang.equalsIgnoreCase("en")) {
                        langs = new String[]{"en"};
                    } else if (lang.equalsIgnoreCase("tw")) {
                        langs = new String[]{"tw", "cn"};
                    } else {
                        langs = new String[]{lang, "en"};
                    }

                    String[] routeIds = lookupIds(db, pathBean.getRouteinquery_langnamedesc(), langs);
                    // A first id that is not a number throws outside the inner try, so the outer
                    // catch ends the whole loop and later beans go unpublished. With no id, or an
                    // id of 0 or less, the description is left unchanged.
                    if (!TextUtils.isEmpty(routeIds[0]) && Integer.valueOf(routeIds[0].trim()).intValue() > 0) {
                        Cursor cursor = null;
                        try {
                            cursor = db.rawQuery("select b from a where a = ? ", new String[]{routeIds[0]});
                            String name = "";
                            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                                Log.d("langSettinglangSetting", pathBean.getRouteinquery_langnamedesc() + "|||" + langs + ">>>" + cursor.getString(0));
                                name = cursor.getString(0);
                            }
                            pathBean.setCacheJunkDesc(name);
                        } catch (Exception e) {
                            if (!cancelled) {
                                junkScanCallback.error(3008, e);
                                e.printStackTrace();
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                // Each bean is published once all its folders have been handled, even if some
                // lookups failed.
                publishProgress(cacheBean);
            }
        } catch (Exception e) {
            if (!cancelled) {
                junkScanCallback.error(103, e);
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Reads at most two ids from startIndex, split at ',' and stopping at '|' or at the end of the
     * text. An empty piece leaves its slot null but still counts; for example, ",5|" gives
     * [null,"5"]. On failure, the array as filled so far is returned.
     */
    private String[] parseRouteIds(String ids, int startIndex) {
        String[] routeIds = new String[2];
        try {
            int totalSize = ids.length();
            StringBuilder builder = new StringBuilder(10);
            int index = 0;
            boolean isBreak = false;
            for (int i = startIndex; i < totalSize && index < 2 && !isBreak; i++) {
                char elem = ids.charAt(i);
                if (elem == ',' || elem == '|') {
                    if (builder.length() != 0) {
                        routeIds[index] = builder.toString();
                        builder.delete(0, builder.length());
                    }
                    index++;
                    if (elem == '|') {
                        isBreak = true;
                    }
                } else {
                    builder.append(elem);
                }
            }

            // Flushes the last id when the text ends without a '|', as with the final entry of a
            // list.
            if (!isBreak && index < 2 && builder.length() != 0) {
                routeIds[index] = builder.toString();
            }
            builder.delete(0, builder.length());
        } catch (Exception e) {
            if (!cancelled) {
                junkScanCallback.error(108, e);
                e.printStackTrace();
            }
        }
        return routeIds;
    }

    /**
     * Finds the first of langs that has an entry "lang:" in desc (entries are separated by '|') and
     * returns its ids, e.g. "en" in "ru:2,772|en:1,777" gives ["1","777"]; none found gives
     * [null,null].
     */
    private String[] lookupIds(SQLiteDatabase db, String desc, String[] langs) {
        for (String lang : langs) {
            // The leading '|' lets the first entry match and keeps a code from matching inside a
            // longer one. The index found in the prefixed text equals the position where lang
            // starts in desc, so adding its length plus 1 skips the ':'. In "ru:2,772|en:1,777",
            // "|en:" is found at 9 and reading starts at 12, which is the '1'.
            int index = ("|" + desc).indexOf("|" + lang + ":");
            if (index >= 0) {
                return parseRouteIds(desc, index + lang.length() + 1);
            }
        }
        return new String[2];
    }

    /**
     * Builds "language" or "language-COUNTRY" from the app context's locale, for example "pt-BR".
     * It returns "en" when there is no context or no language.
     */
    public static String currentLanguage() {
        String language = "";
        Context context = JunkCleanManager.getAppContext();
        if (context == null) {
            return "en";
        }
        Locale locale = context.getResources().getConfiguration().locale;
        language = locale.getLanguage();
        String country = locale.getCountry();
        if (TextUtils.isEmpty(language)) {
            return "en";
        } else if (TextUtils.isEmpty(country)) {
            return language;
        } else {
            return LogMessageBuilder.concat(language, "-", country);
        }
    }

    /**
     * Each source lists language entries with two ids each, and the first id of the chosen
     * language selects the text row in table a. A language missing from a source falls back to the
     * next one in langs. With "de", the second source has no "de" entry, so its "en" entry
     * "152,1211" is used and row 152 is read.
     */
    private String[] loadTargetDirs() {
        String language = currentLanguage();
        String lang = LocaleUtils.normalizeLanguage(language);
        try {
            String[] langs;
            if (lang.equalsIgnoreCase("en")) {
                langs = new String[]{"en"};
            } else if (lang.equalsIgnoreCase("tw")) {
                langs = new String[]{"tw", "cn"};
            } else {
                langs = new String[]{lang, "en"};
            }

            String[] output = new String[3];
            try {
                String source = "ru:2,772|fr:1,1609|en:1,777|nl:1,772|cn:3,4464|pt:1,772|hr:47,772|sr:48,772|de:1,772|ko:4,772|it:1,772|tr:49,772|sk:1,772|ar:62,772|uk:51,772|in:52,772|cs:50,772|ja:57,2063|es:5,772";
                String description = queryDescription(source, langs);
                output[0] = description;
                source = "ru:160,1211|en:152,1211|cn:60,4391";
                description = queryDescription(source, langs);
                output[1] = description;
                source = "ru:100,1001|en:3361,1001|cn:26,4462|es:2683,1001|pt:3097,1001";
                description = queryDescription(source, langs);
                output[2] = description;
                return output;

            } catch (Exception e) {
                if (!cancelled) {
                    junkScanCallback.error(104, e);
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            if (!cancelled) {
                junkScanCallback.error(105, e);
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns "" whenever no text can be found: no entry for any language, a first id that is not
     * positive, no row, a null column or a failing query. It reads through the sqLiteDatabase
     * field, so it gives "" once that has been closed.
     */
    private String queryDescription(String source, String[] langs) {
        try {
            String[] ids = lookupIds(sqLiteDatabase, source, langs);
            if (!TextUtils.isEmpty(ids[0]) && Integer.valueOf(ids[0].trim()).intValue() > 0) {
                Cursor cursor = null;
                try {
                    cursor = sqLiteDatabase.rawQuery("select b from a where a = ? ", new String[]{ids[0]});
                    if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                        String output = cursor.getString(0);
                        cursor.close();
                        return output;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    return "";
                } catch (Exception e) {
                    if (!cancelled) {
                        junkScanCallback.error(3003, e);
                        e.printStackTrace();
                    }
                    return "";
                }
            }
        } catch (Exception e) {
            if (!cancelled) {
                junkScanCallback.error(106, e);
                e.printStackTrace();
            }
            return "";
        } catch (Throwable e) {
        }
        return "";
    }

    @Override
    public void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        junkScanCallback.onCacheJunkSucceed();

        if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
            sqLiteDatabase.close();
        }
    }

    @Override
    public void onProgressUpdate(CacheBean... cacheBean) {
        super.onProgressUpdate(cacheBean);
        super.onProgressUpdate(cacheBean);
        junkScanCallback.onCacheJunkEmitOne(cacheBean[0]);
    }
}
