/*
 * Maps the subdirectory names found under storage roots to their full paths, keyed by what
 * HashUtils.hashPackage returns for each name. Listings come from FileCacheManager.getCacheFor,
 * and only their directory half is read. An exception while reading is printed, and the method
 * goes on with what it has collected. getScanRoots supplies the roots for collectCacheMap, while
 * collectPathMap and listPathEntries take one path from the caller.
 */
package com.soldedor.cacheforone;

import android.os.Environment;

import com.soldedor.cache.RootPathProvider;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

public final class CacheScanner {

    /**
     * Roots are tried in order, and the loop stops at the first one that yields at least one
     * subdirectory. For roots {r1, r2}, where r1 has no subfolders and r2 has {x, y}, the result
     * holds keys for x and y pointing to r2/x and r2/y.
     */
    public static HashMap<String, String> collectCacheMap(){
        MessageDigest messageDigestMD5 = HashUtils.createMd5Digest();
        HashMap<String, String> hashMap = new HashMap<>();
        ArrayList<String> scanRoots = getScanRoots();
        for(int i = 0; i<scanRoots.size(); i++){
            try{
                String scanRoot = scanRoots.get(i);
                CacheFileUtils.SplitListing splitListing = FileCacheManager.getCacheFor(scanRoot);
                if(splitListing == null){
                    continue;
                }
                CacheFileUtils.NameList directories = splitListing.getDirectories();
                if(directories == null){
                    splitListing.clear();
                    continue;
                }
                int count = directories.size();
                for(int j = 0; j<count; j++){
                    // Two names with the same hash keep only the later path.
                    hashMap.put(HashUtils.hashPackage(messageDigestMD5, directories.getName(j)),
                            scanRoot+"/"+directories.getName(j));
                }
                if(count != 0){
                    break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return hashMap;
    }

    /**
     * Same mapping for a single given root, with no fallback to other roots; a root that cannot be
     * listed gives an empty map.
     */
    public static HashMap<String,String> collectPathMap(String scanRoot){
        MessageDigest digest = HashUtils.createMd5Digest();
        HashMap<String,String> hashMap = new HashMap<>();
        try {
            CacheFileUtils.SplitListing  cacheFor = FileCacheManager.getCacheFor(scanRoot);
            if(cacheFor == null){
                return hashMap;
            }
            CacheFileUtils.NameList directories = cacheFor.getDirectories();
            if(directories == null){
                cacheFor.clear();
                return hashMap;
            }
            int size = directories.size();
            for (int i = 0; i < size; i++) {
                hashMap.put(HashUtils.hashPackage(digest, directories.getName(i)), scanRoot+"/"+directories.getName(i));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return hashMap;
    }

    /**
     * The RootPathProvider list is used as it is unless it is null or empty. In that case, if
     * external storage is mounted, the external storage directory alone is used; otherwise the
     * null or empty value is returned.
     */
    public static ArrayList<String> getScanRoots() {
        ArrayList<String> roots = new RootPathProvider().getPaths();
        if(roots == null || roots.isEmpty()){
            String storageState = Environment.getExternalStorageState();
            if(storageState.equals(Environment.MEDIA_MOUNTED)){
                ArrayList<String> fallbackRoots = new ArrayList<>();
                fallbackRoots.add(Environment.getExternalStorageDirectory().getPath());
                roots = fallbackRoots;
            }
        }

        return roots;
    }

    /**
     * Returns the bare subdirectory names, unhashed, in listing order.
     */
    public static ArrayList<String> listPathEntries(String cleanPath){
        ArrayList<String> entries = new ArrayList<>();
        try {
            CacheFileUtils.SplitListing cacheFor = FileCacheManager.getCacheFor(cleanPath);
            if(cacheFor == null){
                return entries;
            }
            CacheFileUtils.NameList directories = cacheFor.getDirectories();
            if(directories == null){
                cacheFor.clear();
                return entries;
            }
            int count = directories.size();
            for(int i = 0; i<count; i++){
                entries.add(directories.getName(i));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return entries;
    }
}
