/*
 * Lists a directory's entry names and splits them on demand into files and subdirectories.
 * openListing reads the names with File.list and wraps them in a DirectoryListing. getFiles and
 * getDirectories call partition, which tests each name with File.isDirectory; each half is handed
 * out once, after which its field is null and a later request splits again. clear drops both
 * halves and the name array, so size, getName and iteration throw afterwards. listFiles turns a
 * listing into File objects and clears it before returning.
 */
package com.soldedor.cacheforone;

import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class CacheFileUtils {
    public static final String TAG = CacheFileUtils.class.getSimpleName();

    /**
     * A list of names that can be read by index. After clear(), the array-backed implementations
     * throw NullPointerException from size(), getName() and iterator().
     */
    public interface NameList extends Iterable<String> {
        /**
         * Gets the name of a file in this list
         * @param i the file's position in this file list
         * @return the name of the file
         */
        String getName(int i);

        /**
         * Gets the number of files in this list
         * @return the number of files in this list
         */
        int size();

        void clear();
    }

    /**
     * Also a list of all the names; the two halves divide those same names by entry type.
     */
    public interface SplitListing extends NameList {
        NameList getFiles();

        NameList getDirectories();
    }

    /**
     * Reads straight from the array it was given; an iterator keeps the array it started with, so
     * a later clear() does not stop it.
     */
    public static class NameArray implements NameList {
        public String[] names;

        public NameArray(String[] names) {
            this.names = names;
        }

        @Override
        public final Iterator<String> iterator() {
            return new ArrayIterator(names);
        }

        @Override
        public final int size() {
            return names.length;
        }

        @Override
        public final void clear() {
            this.names = null;
        }

        @Override
        public final String getName(int i) {
            return names[i];
        }
    }

    /**
     * Same storage as NameArray, but iterator() and clear() may be overridden, which
     * DirectoryListing does for clear().
     */
    public static class ArrayFileList implements NameList {
        public String[] names;

        public ArrayFileList(String[] names) {
            this.names = names;
        }

        @Override
        public Iterator<String> iterator() {
            return new ArrayIterator(names);
        }

        @Override
        public final int size() {
            return names.length;
        }

        @Override
        public void clear() {
            this.names = null;
        }

        @Override
        public final String getName(int i) {
            return names[i];
        }
    }

    private static class ArrayIterator implements Iterator<String> {
        private final String[] names;
        private int index = 0;

        ArrayIterator(String[] names) {
            this.names = names;
        }

        @Override
        public final boolean hasNext() {
            return index < names.length;
        }

        @Override
        public final String next() {
            // Past the end this throws ArrayIndexOutOfBoundsException, because hasNext is not
            // consulted here.
            return names[index++];
        }

        /**
         * Does nothing, so iteration never changes the array.
         */
        @Override
        public final void remove() {
        }
    }

    public static class DirectoryListing extends ArrayFileList implements SplitListing {
        /**
         * True when assertions are off for CacheFileUtils; contains then skips its null checks.
         */
        public static final boolean assertionsDisabled = !CacheFileUtils.class.desiredAssertionStatus();
        public String directory = null;
        public NameArray files = null;
        public NameArray directories = null;

        public DirectoryListing(String directory, String[] list) {
            super(list);
            this.directory = directory;
            TextUtils.isEmpty(directory);
        }

        /**
         * Linear search with equals, one comparison per element; contains({"a","b"}, "b") is true.
         * Both arguments must be non-null, which is checked only when assertions are on.
         */
        public static boolean contains(String[] array, String str) {
            if (!assertionsDisabled && !(array != null && str != null)) {
                throw new AssertionError();
            }
            for (String s : array) {
                if (s.equals(str)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * A files half still held from an earlier split is returned and released; otherwise
         * partition runs, the fresh files half is handed out, and directories stays held for
         * getDirectories. Null comes back only when there are no names to split, as after clear().
         */
        @Override
        public final NameList getFiles() {
            if (files != null) {
                NameArray result = files;
                files = null;
                return result;
            }
            partition();
            NameArray partitioned = files;
            if (partitioned == null) {
                return null;
            }
            files = null;
            return partitioned;
        }

        /**
         * Mirror of getFiles: afterwards files stays held, so the next getFiles needs no new
         * isDirectory checks.
         */
        @Override
        public final NameList getDirectories() {
            if (directories != null) {
                NameArray result = directories;
                directories = null;
                return result;
            }
            partition();
            NameArray partitioned = directories;
            if (partitioned == null) {
                return null;
            }
            directories = null;
            return partitioned;
        }

        /**
         * Releases the halves before the names; with names null, partition does nothing, so both
         * getters return null from then on.
         */
        @Override
        public final void clear() {
            if (directories != null) {
                directories.clear();
                directories = null;
            }
            if (files != null) {
                files.clear();
                files = null;
            }
            super.clear();
        }

        // Splits the names into files and directories, deriving whichever half is still missing.
        private void partition() {
            if (directories == null && files == null) {
                if (names != null) {
                    ArrayList<String> fileL = new ArrayList<>();
                    ArrayList<String> dirL = new ArrayList<>();
                    for (String name : names) {
                        // Each name is resolved against directory; anything that is not a
                        // directory, including an entry that has since vanished, lands in files.
                        if (new File(directory, name).isDirectory()) {
                            dirL.add(name);
                        } else {
                            fileL.add(name);
                        }
                    }

                    files = new NameArray(fileL.toArray(new String[fileL.size()]));
                    directories = new NameArray(dirL.toArray(new String[dirL.size()]));

                }
                return;
            }

            // Only files is held: directories becomes the names not in it, so names {a, b, c} with
            // files {a} give {b, c}. Each check scans files, so the cost grows with both sizes.
            if (directories == null && files != null && names != null) {
                if (files.names != null && files.names.length != 0) {
                    ArrayList<String> arrayList = new ArrayList<>();
                    for (String name : names) {
                        if (!contains(files.names, name)) {
                            arrayList.add(name);
                        }
                    }
                    directories = new NameArray(arrayList.toArray(new String[arrayList.size()]));
                } else {
                    // An empty files half means every name counts as a directory.
                    directories = new NameArray(copyOfStrings(names, names.length));
                }
                return;
            }
            // Same derivation the other way round, used when directories is held but files was
            // already taken.
            if (files == null && directories != null && names != null) {
                if (directories.names != null && directories.names.length != 0) {
                    ArrayList<String> list = new ArrayList<>();
                    for (String name : names) {
                        if (!contains(directories.names, name)) {
                            list.add(name);
                        }
                    }
                    files = new NameArray(list.toArray(new String[list.size()]));

                } else {
                    files = new NameArray(copyOfStrings(names, names.length));
                }
            }
        }
    }

    /**
     * Returns the first length names as a new array; length must not exceed names.length, which is
     * checked only with assertions on.
     */
    public static String[] copyOfStrings(String[] names, int length) {
        if (!assertionsDisabled && names.length < length) {
            throw new AssertionError();
        }
        int sdkInt = Build.VERSION.SDK_INT;
        return Arrays.copyOf(names, length);
    }

    public static final boolean assertionsDisabled = !CacheFileUtils.class.desiredAssertionStatus();

    /**
     * Returns null when the directory cannot be listed, else one File per name in listing order;
     * the finally block clears the listing even if building the array fails.
     */
    @Deprecated
    public static File[] listFiles(String directory) {
        NameList nameList = null;
        File[] arr = null;

        try {
            nameList = openListing(directory);
            if (directory == null || nameList == null) {
                return arr;
            }
            File[] fileArr = new File[nameList.size()];
            for (int i = 0; i < fileArr.length; i++) {
                fileArr[i] = new File(directory, nameList.getName(i));
            }
            arr = fileArr;
        } finally {
            if (nameList != null) {
                nameList.clear();
            }
        }
        return arr;
    }

    /**
     * File.list gives null when the path is not a directory or cannot be read, and that null is
     * passed on; splitting into files and directories waits for the first getter call.
     */
    public static SplitListing openListing(String directory) {
        String[] list = new File(directory).list();

        if (list == null) {
            return null;
        }

        return new DirectoryListing(directory, list);
    }
}
