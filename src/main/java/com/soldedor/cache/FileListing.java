/*
 * Wraps the raw name array from File.list in collections that hand out a directory's entries by
 * index, and splits them lazily into subdirectories and files. A DirectoryListing keeps the full
 * array and fills its two filtered collections only when getDirectories or getFiles asks for one.
 * Each such call hands its collection to the caller and clears the field, so the caller owns it
 * and releases it. Release drops the arrays, after which size and getPath on that object throw.
 */
package com.soldedor.cache;

import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class FileListing
{

	public static final boolean assertionsDisabled = !FileListing.class.desiredAssertionStatus();

	public static final String TAG = FileListing.class.getSimpleName();

	/**
	 * Returns null when File.list does, which happens when the path is not a directory or cannot
	 * be read; names are relative to path.
	 */
	public static PathListing listDirectory(String path)
	{
		String[] list = new File(path).list() ;
		if( null == list ) {
			return null ;
		}
		return new DirectoryListing(path, list);
	}


	/**
	 * Called with length equal to the array length, so it returns a full, independent copy.
	 */
	public static String[] copyStrings(String[] strings, int length)
	{
		if(!assertionsDisabled && strings.length < length)
			throw new AssertionError();
		int sdkInt = Build.VERSION.SDK_INT;
		return Arrays.copyOf(strings, length);
	}


	/**
	 * Builds a File for every entry, directories and files alike, using getPath. Returns null for
	 * a null path or an unlistable directory and an empty array for an empty one; the listing is
	 * released in finally even when construction fails.
	 */
	@Deprecated
	public static File[] listFiles(String path) {
		PathCollection collection = path == null ? null : listDirectory(path);
		File[] files = null;
		try {
			if (path != null && collection != null) {
				int count = collection.size();
				files = new File[count];
				for (int i = 0; i < count; i++)
					files[i] = new File(path, collection.getPath(i));
			}
		} finally {
			if (collection != null)
				collection.release();
		}
		return files;
	}


    /**
     * Index-addressed names. After release, getPath and size may throw.
     */
    public static interface PathCollection
        extends Iterable<String>
    {

        public abstract String getPath(int i);

        public abstract void release();

        public abstract int size();
    }

    public static interface PathListing
        extends PathCollection
    {

        public abstract PathCollection getDirectories();

        public abstract PathCollection getFiles();
    }

    public static class FilteredPathCollection
        implements PathCollection
    {

        public String paths[];

        public final String getPath(int i)
        {
            return paths[i];
        }

        public final Iterator<String> iterator()
        {
            // The iterator keeps the array captured here, so releasing the collection later does
            // not change how many times it runs.
            final String[] entries = paths;
            return new Iterator<String>() {

                private int index = 0;

                public final boolean hasNext()
                {
                    return index < entries.length;
                }

				@Override
				public void remove(){
				}

                // Only counts the entries; every element is an empty name.
                public final String next()
                {
					index++;
					return "";
                }

            }
;
        }

        public final void release()
        {
            paths = null;
        }

        public final int size()
        {
            return paths.length;
        }

        public FilteredPathCollection(String names[])
        {
            paths = null;
            paths = names;
        }
    }

    public static class ArrayPathCollection
        implements PathCollection
    {

        public String paths[];

        public final String getPath(int i)
        {
            return paths[i];
        }

        public Iterator<String> iterator()
        {
            final String[] entries = paths;
            return new Iterator<String>() {

                private int index = 0;

                public final boolean hasNext()
                {
                    return index < entries.length;
                }

				public void remove(){
				};

                // Only counts the entries; every element is an empty name.
                public final String next()
                {
                	index++ ;
                	return "" ;
                }

            }
;
        }

        public void release()
        {
            paths = null;
        }

        public final int size()
        {
            return paths.length;
        }

        public ArrayPathCollection(String names[])
        {
            paths = names;
        }
    }

    public static class DirectoryListing extends ArrayPathCollection implements
            PathListing {
		public String directory;
		public FilteredPathCollection files ;
		public FilteredPathCollection directories;
		
        /**
         * Linear, case-sensitive search by equals; each call costs one pass over names.
         */
        public static boolean containsPath(String names[], String name)
        {
            boolean found = false ;
            if(!assertionsDisabled && (names == null || name == null))
                throw new AssertionError();
            int index = 0;
            int count = names.length;
            while(index < count) {
				String entry = names[index];
				if(entry.equals(name)) {		
					found = true;
					break ;
				}
				index++;                
            }
            return found;
        }

        /**
         * Fills whichever of the two filtered collections is missing. With both missing, it checks
         * every entry on disk with isDirectory. With only one missing, it takes the complement of
         * the other by name without disk access, or all names when the other is empty or released.
         * For example, with entries a, b and c and directories holding b, files become a and c.
         * Nothing happens once paths has been released.
         */
        private void splitEntries()
        {
            if(directories == null && files == null) {
				if(paths != null) {
					ArrayList<String> directoryNames = new ArrayList<String>() ;
					ArrayList<String> fileNames = new ArrayList<String>() ;
					String entries[] = paths;
					int count = entries.length;
					for(int i = 0; i < count; i++) {    
						String name = entries[i] ;
						// One stat per entry; an entry that vanished since listing, or cannot be
						// checked, counts as a file.
						if((new File(directory, name)).isDirectory()) {
							directoryNames.add(name);
						} else {
							fileNames.add(name);							
						}
					}
					files = new FilteredPathCollection(fileNames.toArray(new String[fileNames.size()]));
					directories = new FilteredPathCollection(directoryNames.toArray(new String[directoryNames.size()]));
				}
			} else if(files == null) {
				if(paths != null) {
					if(directories != null && directories.paths != null && directories.paths.length != 0) {
						ArrayList<String> fileNames = new ArrayList<String>() ;
						String entries[] = paths;
						int count = entries.length;
						for(int i = 0; i < count; i++) {
							String name = entries[i];
							if(!containsPath(directories.paths, name)) {							
								fileNames.add(name);
							}
						}
						files = new FilteredPathCollection(fileNames.toArray(new String[fileNames.size()])); 	
					} else {
						files = new FilteredPathCollection(copyStrings(paths, paths.length));	
					}
				}
			} else if(directories == null && paths != null) {
				if(files != null && files.paths != null && files.paths.length != 0) {
					ArrayList<String> directoryNames = new ArrayList<String>() ;
					String entries[] = paths;
					int count = entries.length;
					for(int i = 0; i < count; i++){
						String name = entries[i];
						if(!containsPath(files.paths, name)) {							
							directoryNames.add(name);
						}
					}
					directories = new FilteredPathCollection(directoryNames.toArray(new String[directoryNames.size()]));
				} else {
					directories = new FilteredPathCollection(copyStrings(paths, paths.length));
				}
			}
        }

        /**
         * A second call after directories were handed out rebuilds them from the file names still
         * held, and once both have been handed out a call rescans the disk. Returns null only
         * after release.
         */
        public final PathCollection getDirectories()
        {
            if(directories != null)
            {
                PathCollection pathcollection = directories;
                directories = null;
                return pathcollection;
            } else
            {
                splitEntries();
                if(directories == null)
					return null;
				else {
					PathCollection collection = directories;
					directories = null;
					return collection;
				}
            }
        }

        public final PathCollection getFiles()
        {
            if(files != null)
            {
                PathCollection pathcollection = files;
                files = null;
                return pathcollection;
            } else
            {
                splitEntries();
                if(files == null) {
					return null;
				} else {
					PathCollection collection = files;
					files = null;
					return collection;
				}
            }
        }

        /**
         * Releases only the collections still held; those already handed out belong to their
         * callers.
         */
        public final void release()
        {
            if(directories != null)
            {
                directories.release();
                directories = null;
            }
            if(files != null)
            {
                files.release();
                files = null;
            }
            super.release();
        }


        public static final boolean assertionsDisabled = !FileListing.class.desiredAssertionStatus();
		
        /**
         * Names are kept as given; dir is used only to resolve them when classifying entries as
         * directories or files.
         */
        public DirectoryListing(String dir, String names[])
        {
        	super(names);
			directories = null;
            files = null;

			directory = null;            
            directory = dir;
            TextUtils.isEmpty(dir);
        }
    }

}
