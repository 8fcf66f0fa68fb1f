/*
 * Keeps recent directory listings in memory so the same folder need not be listed again.
 * loadCacheFor normalizes the path, looks it up in softCache under cacheLock and returns a copy of
 * a hit; on a miss it opens a listing through CacheFileUtils, copies it into a CachedPathList with
 * directories in primary and files in secondary, and stores a second copy behind a SoftReference
 * so the garbage collector may reclaim it. The cache is used only when cacheEnabled is set and
 * memoryLimitMb is positive, a limit getMaxCacheEntries derives from the memory class.
 */
package com.soldedor.cacheforone;

import android.app.ActivityManager;
import android.content.Context;

import com.soldedor.task.JunkCleanManager;

import common.support.logging.util.LogMessageBuilder;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FileCacheManager {
    public static boolean cacheEnabled;
    /**
     * Guards only lookups and insertions; listing happens outside it, so two threads missing the
     * same path both list it and the later put wins.
     */
    public static Object cacheLock = new Object();
    public static int memoryLimitMb = -1;
    public static Map<String, SoftReference<CachedPathList>> softCache
            = new LinkedHashMap<String, SoftReference<CachedPathList>>() {
        @Override
        public final boolean removeEldestEntry(Map.Entry<String, SoftReference<CachedPathList>> eldest) {
            // LinkedHashMap calls this after each put; with a limit of 100 the 100th entry evicts
            // the eldest, so at most 99 stay.
            if (this.size() < FileCacheManager.getMaxCacheEntries()) {
                return false;
            }

            SoftReference<CachedPathList> ref = eldest.getValue();
            if (null != ref) {
                CachedPathList files = ref.get();
                if (null != files) {
                    // The evicted list is emptied to free its strings; callers hold separate
                    // copies, so their results are not affected.
                    files.clear();
                }
            }
            return true;
        }
    };

    /**
     * primary holds directory names and secondary file names, as copyFrom fills them.
     */
    public static class CachedPathList extends PathList implements CacheFileUtils.SplitListing {
        public CachedPathList() {
        }

        private void addPath(String path, boolean isDir) {
            (isDir ? primary : secondary).add(path);
        }

        public CachedPathList(CachedPathList toCopy) {
            super(toCopy);
        }

        @Override
        public final CacheFileUtils.NameList getFiles() {
            // Wraps the same secondary list rather than a copy; PathList.clear on the wrapper only
            // drops its references, leaving this list intact.
            return new PathList(null, secondary);
        }

        /**
         * Drains from: names are copied in, then clear is called on each source list.
         */
        public final void copyFrom(CacheFileUtils.SplitListing from) {
            CacheFileUtils.NameList files = from.getFiles();
            CacheFileUtils.NameList dirs = from.getDirectories();

            if (null != files) {
                Iterator<String> iter = files.iterator();
                while (iter.hasNext()) {
                    addPath(iter.next(), false);
                }
                files.clear();
            }

            if (null != dirs) {
                Iterator<String> iter = dirs.iterator();
                while (iter.hasNext()) {
                    addPath(iter.next(), true);
                }
                dirs.clear();
            }
        }

        @Override
        public final CacheFileUtils.NameList getDirectories() {
            return new PathList(primary, null);
        }

        @Override
        public final void clear() {
            primary.clear();
            primary = null;
            secondary.clear();
            secondary = null;
        }
    }

    public static class PathList implements CacheFileUtils.NameList {
        public List<String> primary = null;
        public List<String> secondary = null;

        public PathList() {
            primary = new ArrayList<String>();
            secondary = new ArrayList<String>();
        }

        public PathList(List<String> _primary, List<String> _secondary) {
            primary = _primary == null ? new ArrayList<String>() : _primary;
            secondary = _secondary != null ? _secondary : new ArrayList<String>();
        }

        /**
         * Copies both lists, so changes to the copy do not reach the original.
         */
        public PathList(PathList toCopy) {
            primary = new ArrayList<String>(toCopy.primary);
            secondary = new ArrayList<String>(toCopy.secondary);
        }

        @Override
        public void clear() {
            primary = null;
            secondary = null;
        }

        @Override
        public final int size() {
            return primary.size() + secondary.size();
        }

        @Override
        public final String getName(int index) {
            int secondaryIndex;
            List<String> list;
            // Indexes run through primary first, then secondary: with two directories, index 3 is
            // secondary's entry 1.
            if (this.primary.size() > index) {
                list = primary;
                secondaryIndex = index;
            } else {
                list = secondary;
                secondaryIndex = index - primary.size();
            }
            return list.get(secondaryIndex);
        }

        @Override
        public Iterator<String> iterator() {
            return new Iterator<String>() {
                public int index = 0;

                @Override
                public final boolean hasNext() {
                    return index < size();
                }

                @Override
                public final String next() {
                    return getName(index++);
                }

                @Override
                public final void remove() {
                }
            };
        }
    }

    public static int getMaxCacheEntries() {
        // Computed once; without an app context the value stays -1 and is tried again on the next
        // call.
        if (-1 == memoryLimitMb && null != JunkCleanManager.getAppContext()) {
            ActivityManager am = (ActivityManager) JunkCleanManager.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Headroom in MB is the memory class less the current heap; class 64 with a 20 MB heap
            // gives 44, so (44 - 3) * 20 = 820, capped to 500, while 12 gives 180 and anything
            // below 8 gives 0, which turns the cache off.
            int memClassMb = am.getMemoryClass() - (int) ((Runtime.getRuntime().totalMemory() / 1024) / 1024);
            if (memClassMb < 8) {
                memoryLimitMb = 0;
            } else {
                memoryLimitMb = memClassMb - 3;
                memoryLimitMb *= 20;

                if (memoryLimitMb > 500) {
                    memoryLimitMb = 500;
                }
            }
        }
        return memoryLimitMb;
    }

    public static CacheFileUtils.SplitListing getCacheFor(final String path) {
        return loadCacheFor(path);
    }

    public static CacheFileUtils.SplitListing loadCacheFor(final String path) {
        // With the cache off the raw listing is returned directly.
        if (!cacheEnabled || memoryLimitMb <= 0) {
            return CacheFileUtils.openListing(path);
        }

        String safePath = path;
        // Paths are normalized to end with the separator, e.g. "/sdcard/Music" becomes
        // "/sdcard/Music/"; null or empty becomes the root separator.
        if (null == path || path.length() <= 0 || path.charAt(path.length() - 1) != File.separatorChar) {
            if (null == safePath || safePath.length() <= 0) {
                safePath = File.separator;
            } else {
                safePath = LogMessageBuilder.begin(path).append(File.separatorChar).toString();
            }
        }

        // Lower-cased so paths differing only in ASCII case share one entry.
        final String key = AsciiCaseUtils.toLowerAscii(safePath);
        CachedPathList result = null;

        synchronized (cacheLock) {
            if (softCache.containsKey(key)) {
                SoftReference<CachedPathList> ref = softCache.get(key);
                // A present key whose reference was cleared counts as a miss and is listed again.
                if (null != ref) {
                    CachedPathList files = ref.get();
                    if (null != files) {
                        result = new CachedPathList(files);
                    }
                }
            }
        }

        if (null == result) {
            CacheFileUtils.SplitListing splitListing = CacheFileUtils.openListing(safePath);
            if (null == splitListing) {
                return null;
            }

            // Listings of more than 500 names are returned as they are and never cached.
            if (splitListing.size() > 500) {
                // too big..
                return splitListing;
            }

            result = new CachedPathList();
            result.copyFrom(splitListing);
            splitListing.clear();

            synchronized (cacheLock) {
                // A separate copy is stored so the caller's result and the cached lists never
                // share state.
                softCache.put(key, new SoftReference<CachedPathList>(
                        new CachedPathList(result)));
            }
        }
        return result;
    }
}
