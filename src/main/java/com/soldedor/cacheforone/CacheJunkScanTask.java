/*
 * Finds cache junk for a given list of apps on a background thread and hands each app with found
 * paths to the callback. doInBackground turns each package name into a numeric id, loads that id's
 * route rows from the SQLite database, expands the routes into directory rules, resolves the
 * directory ids to hex names and then to real folders through CacheScanner, and attaches
 * descriptions in the device language before publishing each bean. Apps with a row marked 0 or -1
 * take a second path: their Android/data folder is searched for tmp, temp, log and cache files.
 * The database field is shared by all these steps and must stay open until the last scan; failures
 * go to callback.error with a numeric code unless silent is set.
 */
package com.soldedor.cacheforone;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.soldedor.ad.DatabaseUtils2;
import com.soldedor.cache.FileUtils2;
import com.soldedor.task.JunkCleanManager;
import com.soldedor.task.CacheSpecificCallback;
import com.soldedor.tools.SqlListUtils;

import common.support.logging.util.LogMessageBuilder;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * Progress values are single beans, forwarded one at a time; the Boolean result is false when
 * there are no packages, no database or no routed package, and true when the full pipeline ran.
 */
public final class CacheJunkScanTask extends AsyncTask<Void, CacheBeanForOne, Boolean> {
    /**
     * Opened in doInBackground and null before that; queryDescription reads this field rather than
     * a parameter, so getLangNameKeys and scanCacheFiles only work once it is set.
     */
    public SQLiteDatabase database;
    public CacheSpecificCallback callback;
    public ArrayList<String> packageNames = new ArrayList<>();
    /**
     * When true, failures are swallowed: neither callback.error nor a stack trace is produced, and
     * each method falls back to its empty or partial result.
     */
    public boolean silent;

    public CacheJunkScanTask(CacheSpecificCallback cacheSpecificCallback, ArrayList<String> packageNames) {
        this.callback = cacheSpecificCallback;
        // The given list replaces the default empty one, so passing null leaves packageNames null
        // and buildPackageBeans ends in its catch with code 3004.
        this.packageNames = packageNames;
    }

    /**
     * Returns the ids of the first of localeKeys that has an entry "lang:" in key (entries are
     * separated by '|'), e.g. "en" in "ru:2,772|en:1,777" gives {"1","777"}; none gives
     * {null,null}.
     */
    private String[] chooseLocaleKeys(SQLiteDatabase database, String key, String[] localeKeys) {
        for (String lang : localeKeys) {
            // Prefixing '|' lets the first entry match like the others and keeps a code from
            // matching inside a longer one; for "en" in "ru:2,772|en:1,777" the match is at 9 in
            // the prefixed string, and 9 + 2 + 1 = 12 is where "1,777" starts in key, because the
            // prefix offsets the ':'.
            int index = ("|" + key).indexOf("|" + lang + ":");
            if (index >= 0) {
                return parseLangPair(key, index + lang.length() + 1);
            }
        }
        // Both slots are null, which callers treat as no description.
        return new String[2];
    }

    /**
     * Loads the rules of each bean's routes: table e joined with c. Column indexes: 1 route id,
     * 2 description key, 3 directory pattern "x//special//id1+id2+dir3", 4 route type, 5 clear
     * time, 6 depth flag (2 means deep). The ids of the pattern go into filter as keys.
     */
    private ArrayList<CacheBeanForOne> collectCandidates(SQLiteDatabase database, ArrayList<CacheBeanForOne> cacheBeanForOnes, HashMap<String, String> filter, ArrayList<CacheBeanForOne> remain) {
        ArrayList<CacheBeanForOne> candidates = new ArrayList<>();
        for (CacheBeanForOne bean : cacheBeanForOnes) {
            Cursor cursor = null;
            try {
                // getRoutesS is the comma list built by loadRoutes, e.g. "4,9" gives two route
                // ids.
                String[] routes = bean.getRoutesS().split(",");
                // One "?" placeholder per route id binds them all as arguments, so "4,9" queries
                // e.a in (?,?).
                cursor = database.rawQuery("select e.e,e.c,e.g,c.b,e.f,e.b,e.d from e inner join c on e.c = c.a where e.a in ("
                        + TextUtils.join(",", Collections.nCopies(routes.length, "?")) + ")", routes);
                ArrayList<PathBean> rules = new ArrayList<>();
                while (cursor.moveToNext()) {
                    PathBean rule = new PathBean();
                    rule.setDeep(cursor.getInt(6) == 2);
                    rule.setRouteinqueryRoute_id(cursor.getString(1));
                    rule.setRouteinquery_langnamedesc(cursor.getString(2));
                    rule.setRouteinquery_routetype(cursor.getInt(4));
                    rule.setCleartime(cursor.getInt(5));
                    rule.setPathquerydir_dir(cursor.getString(3));
                    // Only patterns with at least two "//" separators carry ids; for
                    // "x//special//12+34+cache", parts[1] "special" is kept for PathMatcher and
                    // the last part "12+34+cache" is split into dir ids and a tail.
                    String[] parts = cursor.getString(3).split("//");
                    if (parts.length > 2) {
                        splitQueryDirs(filter, rule, parts[parts.length - 1]);
                        rule.setHasSpecialCharactor(true);
                        rule.setSpecialCharactor(parts[1]);
                        // The package name is copied only for rules with a special part.
                        rule.setPackageName(bean.getPackageName());
                    }
                    rules.add(rule);
                }
                // The rule list replaces whatever list the bean held.
                bean.pathBeen = rules;
                candidates.add(bean);
            } catch (Exception e) {
                if (!this.silent) {
                    callback.error(3006, e);
                    e.printStackTrace();
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return candidates;
    }

    /**
     * Returns the text stored for the first matching locale id, or "" when the key has no matching
     * locale, its first id is empty or not above 0, no row exists, or anything fails.
     */
    private String queryDescription(String desckeys, String[] localeKeys) {
        try {
            String[] descKeys = chooseLocaleKeys(database, desckeys, localeKeys);
            String testKey = descKeys[0];
            // Integer.valueOf throws on a non-numeric id, which lands in the outer catch with code
            // 206.
            if (TextUtils.isEmpty(testKey) || Integer.valueOf(testKey.trim()).intValue() <= 0) {
                return "";
            }
            Cursor cursor = null;
            try {
                // Table a maps a description id in column a to its text in column b; only the
                // first id of the pair is used.
                cursor = database.rawQuery("select b from a where a = ? ", new String[]{testKey});
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    String desRes = cursor.getString(0);
                    cursor.close();
                    return desRes;
                }
                if (null == cursor) {
                    return "";
                }
                cursor.close();
                return "";
            } catch (Exception e) {
                if (!this.silent) {
                    callback.error(8003, e);
                    e.printStackTrace();
                }
                return "";
            }
        } catch (Exception e) {
            if (!this.silent) {
                callback.error(206, e);
                e.printStackTrace();
            }
            return "";
        }
    }

    private void scanCacheFiles(ArrayList<CacheBeanForOne> cacheBeanForOnes) {
        File androidDataFolder;
        // Index 0 holds the cache text, 1 the temp text and 2 the log text, all fetched once
        // before the folder walk.
        String[] langKeys = getLangNameKeys();
        String langKey = null;
        // Each storage root is tried; roots without Android/data are skipped.
        for (String path : CacheScanner.getScanRoots()) {
            if (!new File(LogMessageBuilder.concat(path, "/Android/data/")).exists()) { //没有Android/data目录
                continue;
            }

            String scanpath = LogMessageBuilder.concat(path, "/Android/data/");
            for (CacheBeanForOne bean : cacheBeanForOnes) {
                // The folder is <root>/Android/data/<package>/, and only its direct children are
                // checked, not deeper levels.
                androidDataFolder = new File(LogMessageBuilder.begin(scanpath).append(bean.getPackageName()).append("/").toString());
                boolean can_update = false;
                File[] results;
                // A missing, unlistable or empty folder publishes nothing for this root.
                if (!androidDataFolder.exists() || (results = androidDataFolder.listFiles()) == null || results.length <= 0) {
                    can_update = false;
                } else {
                    String extension;
                    boolean has_file = false;
                    for (File tmpfile : results) {
                        PathBean pathBean = null;
                        String fullname = tmpfile.getName();
                        int lastDot = fullname.lastIndexOf(".");
                        // With no dot lastIndexOf gives -1 and the whole lower-cased name is used,
                        // so "debug.LOG" gives "log" and "tmpfiles" gives "tmpfiles".
                        extension = fullname.substring(lastDot + 1, fullname.length()).toLowerCase();
                        // Matches are substring tests in the order tmp, temp, log, cache, so
                        // "tmpfiles" counts as temp and an extension such as "logcache" counts as
                        // log.
                        if (extension.contains("tmp")) {
                            pathBean = new PathBean();
                            pathBean.setDeep(true);
                            pathBean.setCleanPath(tmpfile.getAbsolutePath());
                            pathBean.setSize(FileUtils2.getSize(tmpfile));
                            // Both tmp and temp files get the temp text from index 1.
                            langKey = langKeys[1];
                        } else if (extension.contains("temp")) {
                            pathBean = new PathBean();
                            pathBean.setDeep(true);
                            pathBean.setCleanPath(tmpfile.getAbsolutePath());
                            pathBean.setSize(FileUtils2.getSize(tmpfile));
                            langKey = langKeys[1];
                        } else if (extension.contains("log")) {
                            pathBean = new PathBean();
                            pathBean.setDeep(true);
                            pathBean.setCleanPath(tmpfile.getAbsolutePath());
                            pathBean.setSize(FileUtils2.getSize(tmpfile));
                            langKey = langKeys[2];
                        } else if (extension.contains("cache")) {
                            pathBean = new PathBean();
                            pathBean.setDeep(true);
                            pathBean.setCleanPath(tmpfile.getAbsolutePath());
                            pathBean.setSize(FileUtils2.getSize(tmpfile));
                            langKey = langKeys[0];
                        }
                        if (pathBean != null) {
                            pathBean.setCacheJunkDesc(langKey);
                            // Entries are appended to the bean's existing list, so a bean seen
                            // under two roots carries both roots' files.
                            bean.getPathBeen().add(pathBean);
                            has_file = true;
                        }
                    }
                    can_update = has_file;
                }
                if (can_update == true) {
                    // The bean is published once per root that yielded files, each time with
                    // everything gathered so far.
                    publishProgress(bean);
                }
            }
        }
    }

    /**
     * Resolves each rule to the folders that exist: dir1 is a top-level folder and dir2 a folder
     * inside it, both known only by their hash (filter maps id to hash, comp hash to path); dir3
     * is appended as it is. With a special part, the names inside the resolved folder that
     * PathMatcher accepts are taken. Beans with no folder found are dropped.
     */
    private ArrayList<CacheBeanForOne> applyFilter(HashMap<String, String> filter, ArrayList<CacheBeanForOne> cacheBeanForOnes, HashMap<String, String> comp, ArrayList<CacheBeanForOne> remain) {
        ArrayList<CacheBeanForOne> found = new ArrayList<>();
        for (CacheBeanForOne bean : cacheBeanForOnes) {
            ArrayList<PathBean> paths = new ArrayList<>();
            for (PathBean rule : bean.getPathBeen()) {
                // Two-step lookup: filter turns dir1's id into its hex name and comp turns that
                // name into an absolute path; a missing id or name gives null.
                String dir = comp.get(filter.get(rule.getPathquerydir_dir1()));
                if (dir != null && !TextUtils.isEmpty(rule.getPathquerydir_dir2())) {
                    // dir2, when present, is looked up among the entries CacheScanner maps for the
                    // dir1 folder, by the hex name filter holds for it.
                    dir = CacheScanner.collectPathMap(dir).get(filter.get(rule.getPathquerydir_dir2()));
                }
                if (dir == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(rule.getPathquerydir_dir3())) {
                    dir = dir + "/" + rule.getPathquerydir_dir3();
                }
                // Without a special part the resolved path itself is taken; otherwise each entry
                // name in it is tested by PathMatcher and kept when accepted.
                if (TextUtils.isEmpty(rule.getSpecialCharactor())) {
                    addFoundPath(paths, rule, new File(dir));
                } else {
                    for (String name : CacheScanner.listPathEntries(dir)) {
                        if (PathMatcher.matchesPath(rule, name)) {
                            addFoundPath(paths, rule, new File(dir, name));
                        }
                    }
                }
            }
            // Rules are replaced by concrete paths, so after this step the bean no longer holds
            // its rules.
            bean.pathBeen = paths;
            if (paths.size() > 0) {
                found.add(bean);
            }
        }
        return found;
    }

    /**
     * Turns one matched file into a path entry that keeps the rule's depth, package, description
     * key, route type and clear time; a file that does not exist adds nothing.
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
        // The size is taken by FileUtils2 at scan time.
        path.setSize(FileUtils2.getSize(file));
        paths.add(path);
    }

    private ArrayList<CacheBeanForOne> buildPackageBeans(CacheSpecificCallback callback) {
        // One digest is reused for all names; digestToLong resets it after each call, so earlier
        // names do not leak into later ids.
        MessageDigest md5 = HashUtils.createMd5Digest();
        ArrayList<CacheBeanForOne> cacheBeanForOnes = new ArrayList<>();
        try {
            // Without an app context no bean is built and doInBackground returns false.
            if (null != JunkCleanManager.getAppContext()) {
                for (int i = 0; i < packageNames.size(); i++) {
                    CacheBeanForOne bean = new CacheBeanForOne();
                    // The id is the decimal text of the first eight MD5 bytes read as a signed
                    // long, the form in which loadRoutes queries column b of table b.
                    bean.setMD564Package("" + HashUtils.digestToLong(md5, packageNames.get(i)));
                    bean.setPackageName(packageNames.get(i));
                    cacheBeanForOnes.add(bean);
                }
            }
        } catch (Exception e) {
            if (!this.silent) {
                callback.error(3004, e);
                e.printStackTrace();
            }
        }
        return cacheBeanForOnes;
    }

    /**
     * A value of 0 or -1 in column a sends the bean to remain, which later gets the Android/data
     * scan. Other rows give comma-separated routes from column c. When several rows match, their
     * routes are joined and the bean is added once.
     */
    private ArrayList<CacheBeanForOne> loadRoutes(ArrayList<CacheBeanForOne> cacheBeanForOnes, SQLiteDatabase database, CacheSpecificCallback callback, ArrayList<CacheBeanForOne> remain) {
        ArrayList<CacheBeanForOne> filtered = new ArrayList<>();
        Cursor cursor = null;
        for (int i = 0; i < cacheBeanForOnes.size(); i++) {
            CacheBeanForOne bean = cacheBeanForOnes.get(i);
            cursor = null;
            try {
                cursor = database.rawQuery("select b.a,b.c from b where b.b = ? ", new String[]{bean.getMD564Package()});
                while (cursor.moveToNext()) {
                    if (cursor.getInt(0) == 0 || cursor.getInt(0) == -1) {
                        // continue skips only this row's routes; a bean with two such rows is
                        // added to remain twice and is scanned twice.
                        remain.add(bean);
                        continue;
                    }
                    String[] routes = cursor.getString(1).split(",");
                    if (routes.length > 0) {
                        boolean added = filtered.contains(bean);
                        // Rows are merged: a bean with rows "1,2" then "3" ends with routesS
                        // "1,2,3" and routes {"1","2","3"}.
                        String routesS = added ? bean.getRoutesS() + "," + cursor.getString(1) : cursor.getString(1);
                        bean.setRoutes(routesS.split(","));
                        bean.setRoutesS(routesS);
                        if (!added) {
                            filtered.add(bean);
                        }
                    }
                }
            } catch (Exception e) {
                if (!this.silent) {
                    callback.error(3006, e);
                    e.printStackTrace();
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return filtered;
    }

    /**
     * Fills the null values that splitQueryDirs put in filter: every collected id is sent in one
     * IN query, and each row's blob b is stored as lower-case hex under its id.
     */
    private void fillPathNames(SQLiteDatabase database, HashMap<String, String> filter, CacheSpecificCallback callback) {
        String sqlFilter = SqlListUtils.toSqlList(filter.keySet());
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select a,lower(hex(b)) from d where a in " + sqlFilter, null);
            while (cursor.moveToNext()) {
                // The key is the integer rendered back as text, so it replaces the pattern's entry
                // only when the pattern wrote the id in plain decimal; ids with no row keep a null
                // value.
                filter.put("" + cursor.getInt(0), cursor.getString(1));
            }
        } catch (Exception e) {
            if (!this.silent) {
                callback.error(3009, e);
                e.printStackTrace();
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Splits "12+34+cache" into dir1 "12", dir2 "34" and dir3 "cache"; only dir1 and dir2 are ids,
     * added to keys with null so fillPathNames can fill them.
     */
    private void splitQueryDirs(HashMap<String, String> keys, PathBean bean, String src) {
        int n;
        String[] dirs;
        try {
            // The '+' is escaped because split takes a regular expression.
            dirs = src.split("\\+");
            if (dirs.length > 0) {
                bean.setPathquerydir_dir1(dirs[0]);
                keys.put(dirs[0], null);
            }
            if (dirs.length > 1) {
                bean.setPathquerydir_dir2(dirs[1]);
                keys.put(dirs[1], null);
            }

            if (dirs.length > 2) {
                bean.setPathquerydir_dir3(dirs[2]);
            }

            // With more than three parts everything from index 2 is joined without the '+', so
            // "12+34+a+b" gives dir3 "ab".
            if (dirs.length > 3) {
                String tempstr = "";
                for (n = 2; n < dirs.length; ++n) {
                    tempstr += dirs[n];
                }
                bean.setPathquerydir_dir3(tempstr);
            }
        } catch (Exception ex) {
            if (!this.silent) {
                callback.error(209, ex);
                ex.printStackTrace();
            }
        }
    }

    private void resolveDescriptions(ArrayList<CacheBeanForOne> cacheBeanForOnes, SQLiteDatabase database) {
        try {
            // Same fallback as getLangNameKeys: English alone, tw then cn, or the device code then
            // English; a zh-HK device gives tw and tries tw, then cn.
            String langCode = LanguageUtils.toLangCode(getLocaleTag());
            String testKey;
            for (CacheBeanForOne bean : cacheBeanForOnes) {
                for (PathBean pathBean : bean.getPathBeen()) {
                    String[] langFilter;
                    if (langCode.equalsIgnoreCase("en")) {
                        langFilter = new String[]{"en"};
                    } else if (langCode.equalsIgnoreCase("tw")) {
                        langFilter = new String[]{"tw", "cn"};
                    } else {
                        langFilter = new String[]{langCode, "en"};
                    }
                    String[] descKeys = chooseLocaleKeys(database, pathBean.getRouteinquery_langnamedesc(), langFilter);
                    testKey = descKeys[0];
                    // A path without a positive first id keeps its description unchanged.
                    if (TextUtils.isEmpty(testKey) || Integer.valueOf(testKey.trim()).intValue() <= 0) {
                        continue;
                    }
                    Cursor cursor = null;
                    try {
                        cursor = database.rawQuery("select b from a where a = ? ", new String[]{testKey});
                        String desRes = "";
                        // A missing row or null text sets the description to "".
                        if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                            Log.d("langSetting" + "langSetting", pathBean.getRouteinquery_langnamedesc() + "|||" + langFilter + ">>>" + cursor.getString(0));
                            desRes = cursor.getString(0);
                        }
                        pathBean.setCacheJunkDesc(desRes);
                    } catch (Exception e) {
                        if (!this.silent) {
                            callback.error(8008, e);
                            e.printStackTrace();
                        }
                    }
                    if (null != cursor) {
                        cursor.close();
                    }
                }
                // Each bean is published once after all its paths, whether or not any got a
                // description.
                publishProgress(bean);
            }
        } catch (Exception e) {
            if (!this.silent) {
                callback.error(203, e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a tag such as "en" or "pt-BR" from the app locale, falling back to "en" when there is
     * no context or no language.
     */
    public static String getLocaleTag() {
        Context context = JunkCleanManager.getAppContext();
        if (context == null) {
            return "en";
        }
        Locale lcl = context.getResources().getConfiguration().locale;
        String lang = lcl.getLanguage();
        String country = lcl.getCountry();
        if (TextUtils.isEmpty(lang)) {
            return "en";
        }
        if (TextUtils.isEmpty(country)) {
            return lang;
        } else {
            return LogMessageBuilder.concat(lang, "-", country);
        }
    }

    /**
     * Reads up to two ids from begin, split at ',' and ending at '|' or the end of query; from 3
     * in "ru:2,772|en:1,777" it stores "2" at the comma and "772" at the bar, then stops.
     */
    private String[] parseLangPair(String query, int begin) {
        String lang_info[] = new String[2];
        try {
            final char KEY_COMMA = ',';
            final char LANG_COMMA = '|';

            int query_sz = query.length();
            StringBuilder keyBuffer = new StringBuilder(10);
            int resultIndex = 0;
            boolean hasLangPair = false;
            // Once two slots are counted the loop ends, so a third id is ignored.
            while (begin < query_sz && resultIndex < 2 && !hasLangPair) {
                char chr = query.charAt(begin);
                if (chr == KEY_COMMA || chr == LANG_COMMA) {
                    // An empty id, as in ",5", still advances resultIndex, leaving that slot null.
                    if (0 != keyBuffer.length() && resultIndex < 2) {
                        lang_info[resultIndex] = keyBuffer.toString();
                        keyBuffer.delete(0, keyBuffer.length());
                    }
                    resultIndex++;
                    if (chr == LANG_COMMA) {
                        hasLangPair = true;
                        break;
                    }
                } else {
                    keyBuffer.append(chr);
                }
                begin++;
            }

            // Stores an id that runs to the end of query, such as "777" for en in the example.
            if (!hasLangPair && resultIndex < 2 && 0 != keyBuffer.length()) {
                lang_info[resultIndex] = keyBuffer.toString();
            }
            keyBuffer.delete(0, keyBuffer.length());
        } catch (Exception e) {
            if (!this.silent) {
                callback.error(208, e);
                e.printStackTrace();
            }
        }
        return lang_info;
    }

    /**
     * Fetches the cache, temp and log texts in the device language for the Android/data scan; the
     * database must already be open, since queryDescription reads it.
     */
    private String[] getLangNameKeys() {
        String[] langFilter, keys;
        String localLang = LanguageUtils.toLangCode(getLocaleTag());
        try {
            if (localLang.equalsIgnoreCase("en")) {
                langFilter = new String[]{"en"};
            } else if (localLang.equalsIgnoreCase("tw")) {
                langFilter = new String[]{"tw", "cn"};
            } else {
                langFilter = new String[]{localLang, "en"};
            }
            keys = new String[3];

            try {
                // Each key follows the "lang:id,id" form, entries joined by '|', that
                // chooseLocaleKeys and parseLangPair read.
                String cacheQuery = "ru:2,772|fr:1,1609|en:1,777|nl:1,772|cn:3,4464|pt:1,772|hr:47,772|sr:48,772|de:1,772|ko:4,772|it:1,772|tr:49,772|sk:1,772|ar:62,772|uk:51,772|in:52,772|cs:50,772|ja:57,2063|es:5,772";
                String tempQuery = "ru:160,1211|en:152,1211|cn:60,4391";
                String logQuery = "ru:100,1001|en:3361,1001|cn:26,4462|es:2683,1001|pt:3097,1001";
                keys[0] = queryDescription(cacheQuery, langFilter);
                keys[1] = queryDescription(tempQuery, langFilter);
                keys[2] = queryDescription(logQuery, langFilter);
                return keys;
            } catch (Exception e) {
                if (!this.silent) {
                    callback.error(204, e);
                    e.printStackTrace();
                }
                return null;
            }
        } catch (Exception e) {
            if (!this.silent) {
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        ArrayList<CacheBeanForOne> cacheBeanForOnes = buildPackageBeans(callback);
        // Without beans the database is never opened.
        if (0 == cacheBeanForOnes.size()) {
            return false;
        }
        this.database = DatabaseUtils2.openDatabase("c");
        if (null == this.database) {
            return false;
        }
        ArrayList<CacheBeanForOne> packageNameBeans = new ArrayList<>();
        // packageNameBeans collects the beans marked 0 or -1 for the Android/data scan.
        cacheBeanForOnes = loadRoutes(cacheBeanForOnes, this.database, callback, packageNameBeans);
        // When no bean has routes only the Android/data scan runs; the database left open here is
        // closed in onPostExecute.
        if (0 == cacheBeanForOnes.size()) {
            scanCacheFiles(packageNameBeans);
            return false;
        }
        HashMap<String, String> filter = new HashMap<>();
        // Order matters: collectCandidates fills filter's keys, fillPathNames gives them hex
        // names, and applyFilter needs both plus the folder map.
        cacheBeanForOnes = collectCandidates(this.database, cacheBeanForOnes, filter, packageNameBeans);
        fillPathNames(this.database, filter, callback);
        HashMap<String, String> cacheMap = CacheScanner.collectCacheMap();
        cacheBeanForOnes = applyFilter(filter, cacheBeanForOnes, cacheMap, packageNameBeans);
        resolveDescriptions(cacheBeanForOnes, this.database);
        // Runs before the close because getLangNameKeys reads the database.
        scanCacheFiles(packageNameBeans);
        if (this.database != null && this.database.isOpen()) {
            this.database.close();
        }
        return true;
    }

    @Override
    public void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        callback.onCacheJunkSucceed();
        if (this.database != null && this.database.isOpen()) {
            this.database.close();
        }
    }

    @Override
    public void onProgressUpdate(CacheBeanForOne... values) {
        super.onProgressUpdate(values);
        callback.onCacheJunkEmitOne(values[0]);
    }
}
