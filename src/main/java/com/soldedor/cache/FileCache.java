/*
 * Lists directories through FileListing and keeps small results in a size-bounded map of soft
 * references keyed by the normalized path. Caching is active only while cacheEnabled is set and
 * maxEntries is positive; otherwise each query lists the disk directly. The map stores its own
 * copy of each listing and every hit returns a fresh copy, so callers may release what they
 * receive without touching cached data, and eviction cannot empty a listing a caller holds. The
 * lock guards map reads and writes but not the disk listing between them.
 */
package com.soldedor.cache;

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

public final class FileCache
{

    /**
     * -1 means not computed yet; getMaxEntries fills it in once an application context exists.
     */
    public static int maxEntries = -1;
    public static boolean cacheEnabled;
    public static Object lock = new Object();
    /**
     * Insertion-ordered, so the eldest entry is the first one put. After each new key is put, the
     * eldest is evicted once size reaches getMaxEntries, which leaves one fewer entry than the
     * limit; with a limit of 140 the map settles at 139. The evicted listing is released unless
     * the garbage collector has already cleared it.
     */
    public static Map<String, SoftReference<CachedListing>> cache = new LinkedHashMap<String, SoftReference<CachedListing>>() {
        @Override
        public final boolean removeEldestEntry(Map.Entry<String, SoftReference<CachedListing>> entry)
        {
			if(FileCache.getMaxEntries() > size()) {
				return false;
			}
            SoftReference<CachedListing> reference = entry.getValue();
            if(reference != null)
            {
                CachedListing cachedlisting = reference.get();
                if(cachedlisting != null)
                    cachedlisting.release();
            }
            return true;
        }
    }
;

    public FileCache()
    {
    }

    public static FileListing.PathListing queryListing(String path)
    {
        // Reads the field directly rather than calling getMaxEntries, so caching starts only after
        // a positive limit has been computed.
        if(cacheEnabled && maxEntries > 0)
        {
            if(path != null && path.length() > 0)
            {
                // Makes "/a/b" and "/a/b/" share one key; a null or empty path becomes the root
                // separator.
                if(path.charAt(path.length() - 1) != File.separatorChar)
                {
                    StringBuilder stringbuilder = LogMessageBuilder.begin(path);
                    stringbuilder.append(File.separatorChar);
                    path = stringbuilder.toString();
                }
            } else
            {
                path = File.separator;
            }
            String key = LowerCaseUtils.toLowerCase(path);
            CachedListing cachedlisting;
            synchronized(lock)
            {
                SoftReference<CachedListing> softreference;
                CachedListing cached;
                // A soft reference cleared by the garbage collector counts as a miss, and the
                // directory is listed again.
                if(cache.containsKey(key) && (softreference = cache.get(key)) != null && (cached = softreference.get()) != null)
                    cachedlisting = new CachedListing(cached);
                else
                    cachedlisting = null;
            }
            // Two threads missing the same key may both list the disk; the later put replaces the
            // earlier entry.
            if(cachedlisting == null)
            {
                FileListing.PathListing pathlisting = FileListing.listDirectory(path);
                if(pathlisting == null)
                    return null;
                // Large directories are returned uncached.
                if(pathlisting.size() > 500)
                    return pathlisting;
                // copyFrom consumes the directory listing's split collections before the listing
                // is released; this object goes to the caller and a separate copy goes into the
                // map.
                cachedlisting = new CachedListing();
                cachedlisting.copyFrom(pathlisting);
                pathlisting.release();
                synchronized(lock)
                {
                    cache.put(key, new SoftReference<CachedListing>(new CachedListing(cachedlisting)));
                }
            }
            return cachedlisting;
		}
		return FileListing.listDirectory(path);
    }

    /**
     * Derives the limit from heap headroom, which is the app's memory class in MB minus the heap
     * already allocated in MB. Headroom below 8 disables caching; otherwise the limit is (headroom
     * - 3) * 20, capped at 500. For example, a 64 MB class with 20 MB allocated gives 44, then 41
     * * 20 = 820, capped to 500; headroom of 10 gives 140. The value is computed once and stays -1
     * while no context exists.
     */
    public static int getMaxEntries()
    {
        if(maxEntries == -1 && JunkCleanManager.getAppContext() != null)
        {
            int headroomMb = ((ActivityManager)JunkCleanManager.getAppContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() -  (int)(java.lang.Runtime.getRuntime().totalMemory() / 1024L / 1024L);
            if(headroomMb < 8)
                maxEntries = 0;
            else
                maxEntries = (headroomMb - 3) * 20;
            if(maxEntries > 500)
                maxEntries = 500;
        }
        return maxEntries;
    }

    public static FileListing.PathListing getListing(String path)
    {
        return queryListing(path);
    }

    /**
     * Presents two lists as one index space, with the first list followed by the second.
     */
    public static class ListPathCollection
        implements FileListing.PathCollection
    {

        public List<String> firstPaths = null;
        public List<String> secondPaths = null;

        /**
         * With 3 names in the first list, index 4 maps to index 1 of the second list; indexes past
         * the total throw from the list.
         */
        public final String getPath(int i)
        {
            if(firstPaths.size() > i)
                return firstPaths.get(i);
            else
                return secondPaths.get(i - firstPaths.size());
        }

        public Iterator<String> iterator()
        {
            return new Iterator<String>() {

                private int index = 0;

                public final boolean hasNext()
                {
                    return index < size();
                }

                public final void remove()
                {
                }

                public final String next()
                {
                    return getPath(index++);
                }

            }
;
        }

        /**
         * Only drops the references, so shared lists are left intact. Afterwards getPath and size
         * throw NullPointerException.
         */
        public void release()
        {
            firstPaths = null;
            secondPaths = null;
        }

        public final int size()
        {
            return firstPaths.size() + secondPaths.size();
        }


        public ListPathCollection()
        {
            firstPaths = null;
            secondPaths = null;
            firstPaths = new ArrayList<String>();
            secondPaths = new ArrayList<String>();
        }

        /**
         * Wraps the given lists without copying, so changes through either side are shared; a null
         * list becomes a new empty one.
         */
        public ListPathCollection(List<String> list, List<String> secondList)
        {
            firstPaths = null;
            secondPaths = null;
            if(list == null)
                list = new ArrayList<String>();
            firstPaths = list;
            if(secondList == null)
                secondList = new ArrayList<String>();
            secondPaths = secondList;
        }

        public ListPathCollection(ListPathCollection listpathcollection)
        {
            firstPaths = null;
            secondPaths = null;
            firstPaths = new ArrayList<String>(listpathcollection.firstPaths);
            secondPaths = new ArrayList<String>(listpathcollection.secondPaths);
        }
    }

    public static class CachedListing extends ListPathCollection
        implements FileListing.PathListing
    {

        public CachedListing()
        {
            super();
        }

        public CachedListing(CachedListing cachedlisting)
        {
            super(cachedlisting);
        }

        private void addPath(String path, boolean isDirectory)
        {
            List<String> target;
            if(!isDirectory)
                target = secondPaths;
            else
                target = firstPaths;
            target.add(path);
        }

        /**
         * The returned collection shares this listing's directory list, so a later release of this
         * listing, which clears the lists, leaves it empty.
         */
        public final FileListing.PathCollection getDirectories()
        {
            return new ListPathCollection(firstPaths, null);
        }

        public final FileListing.PathCollection getFiles()
        {
            return new ListPathCollection(null, secondPaths);
        }

        /**
         * Takes names through each collection's iterator, so it stores whatever that iterator
         * yields, then releases both collections.
         */
        public final void copyFrom(FileListing.PathListing pathlisting)
        {
            FileListing.PathCollection files;
            FileListing.PathCollection directories;
            Iterator<String> fileIterator;
            Iterator<String> directoryIterator;
            String directoryName;
            String fileName;
            files = pathlisting.getFiles();
            directories = pathlisting.getDirectories();
            if(files != null)
            {
                for(fileIterator = files.iterator(); fileIterator.hasNext();)
                {
                    fileName = fileIterator.next();
                    addPath(fileName, false);
                }

                files.release();
            }
            if(directories != null)
            {
                for(directoryIterator = directories.iterator(); directoryIterator.hasNext();)
                {
                    directoryName = directoryIterator.next();
                    addPath(directoryName, true);
                }

                directories.release();
            }
            return;
        }

        public final void release()
        {
            firstPaths.clear();
            firstPaths = null;
            secondPaths.clear();
            secondPaths = null;
        }
    }
}
