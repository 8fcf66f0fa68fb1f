/*
 * Resolves a rule's '+'-joined path hash to a real folder path, relative to a storage root, by
 * walking storage folders and hashing their names with HashUtils.buildPathHash. A single shared
 * instance, created when the class loads, collects the storage roots once. lookupPath first checks
 * a soft-referenced hash-to-path map and otherwise walks each root with buildPathMap, which adds
 * every folder it matches to that map. The cached paths carry no root, so callers such as
 * AdvScanTask try the result under each root themselves.
 */
package com.soldedor.ad;

import android.os.Environment;

import com.soldedor.cache.RootPathProvider;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class PathCache {
    public static PathCache INSTANCE = new PathCache();
    /**
     * Soft references let the runtime clear these caches under memory pressure; lookupPath copes
     * with a cleared map by starting a new one.
     */
    public SoftReference<HashMap<String, String>> mapCache = null;
    public SoftReference<HashSet<String>> setCache = null;
    public ArrayList<String> storageDirs = null;

    public static PathCache getInstance() {
        return INSTANCE;
    }

    public PathCache() {
        this.mapCache = null;
        this.setCache = null;
        this.storageDirs = null;
        this.mapCache = new SoftReference<>(new HashMap<String, String>());
        this.setCache = new SoftReference<>(new HashSet<String>());
        // The roots come from RootPathProvider at construction and are not refreshed afterwards.
        ArrayList<String> tmpStorageDirs = new RootPathProvider().getPaths();
        this.storageDirs = tmpStorageDirs;
        // Fall back to the primary external storage when no roots were found
        if (tmpStorageDirs == null || tmpStorageDirs.isEmpty()) {
            if (Environment.getExternalStorageState().equals("mounted")) {
                ArrayList<String> fallbackDirs = new ArrayList<>();
                this.storageDirs = fallbackDirs;
                fallbackDirs.add(Environment.getExternalStorageDirectory().getPath());
            }
        }
    }

    public final String lookupPath(String pkg) {
        String resultKey = null;
        HashMap<String, String> currentMap = this.mapCache.get();
        if (currentMap != null) {
            resultKey = currentMap.get(pkg);
            if (resultKey != null) {
                return resultKey;
            }
        }
        HashSet<String> currentSet = this.setCache.get();
        // If the set has been cleared, no walk is made and an uncached hash returns null.
        if (currentSet != null) {
            if (currentMap == null) {
                currentMap = new HashMap<>();
            }
            Iterator it = this.storageDirs.iterator();
            while (it.hasNext()) {
                String dir = (String) it.next();
                // buildPathMap adds into currentMap and returns it, so matches from every root
                // walked so far gather in one map, which then replaces the soft-referenced cache.
                HashMap<String, String> map = buildPathMap(dir, pkg, currentMap, currentSet);
                currentSet.add(dir);
                if (map != null) {
                    this.mapCache = new SoftReference<>(map);
                    String result = map.get(pkg);
                    if (result != null) {
                        return result;
                    }
                    currentMap = map;
                }
            }
            // Null when no root holds the full path; partial prefixes found along the way stay
            // cached.
            return resultKey;
        }
        return resultKey;
    }

    /**
     * Walks down from rootPath one folder per hash of targetPkg ("h1+h2+..."), taking the entry
     * whose HashUtils.buildPathHash matches, and records each folder reached as hash -> path
     * relative to the root ("/seg1/seg2"). Stops where no entry matches.
     */
    private HashMap<String, String> buildPathMap(String rootPath, String targetPkg, HashMap<String, String> pathMap, HashSet<String> rootSet) {
        String relative = "";
        // Walks one folder level per hash. For "h1+h2" the loop runs twice: at level 0, an entry
        // "A" whose hash is "h1" matches by the "h1+" prefix and records h1 -> "/A". At level 1,
        // an entry "B" whose hash is "h1+h2" equals the target and records "h1+h2" -> "/A/B".
        for (int depth = 0; depth < targetPkg.split("\\+").length; depth++) {
            String[] names = new File(rootPath + relative).list();
            String next = null;
            // Takes the first matching entry in listing order; a folder that cannot be listed
            // gives null names, which ends the walk.
            for (int i = 0; names != null && i < names.length && next == null; i++) {
                String hash = HashUtils.buildPathHash(relative + "/" + names[i]);
                if (targetPkg.equals(hash) || targetPkg.startsWith(hash + "+")) {
                    next = relative + "/" + names[i];
                }
            }
            if (next == null) {
                break;
            }
            relative = next;
            pathMap.put(HashUtils.buildPathHash(relative), relative);
        }
        return pathMap;
    }
}
