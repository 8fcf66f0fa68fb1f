/*
 * Turns directory listings under storage roots into maps keyed by a hash of each subdirectory
 * name, with the joined root and name as the value. Listings come from FileCache.getListing, names
 * from each listing's getDirectories, and keys from HashUtils.hashPath. Each map-building call
 * creates one MD5 digest, which hashPath resets after each hash. The mapping and listing methods
 * print and swallow exceptions and return what they collected so far, so callers get an empty map
 * or list rather than an error.
 */
package com.soldedor.cache;

import android.os.Environment;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

public final class CacheScanner
{
	
    /**
     * Tries the roots from getRootPaths in order and returns as soon as one root yields at least
     * one subdirectory, so later roots are scanned only when earlier ones are missing, unreadable
     * or have no subdirectories; a failing root is printed and skipped.
     */
    public static HashMap<String, String> mapHashesToPaths()
    {
        FileListing.PathListing pathlisting;
        FileListing.PathCollection pathcollection;
        MessageDigest messagedigest = HashUtils.newMd5Digest();
        HashMap<String, String> populatedhashmap = new HashMap<String, String>();
        ArrayList<String> rootpathlist = getRootPaths();
        if(null == rootpathlist) {
			return populatedhashmap ;
		}
		for(int i = 0; i < rootpathlist.size(); i++){
			try {
				String root = rootpathlist.get(i);
				pathlisting = FileCache.getListing(root);
				if(pathlisting != null) {
					pathcollection = pathlisting.getDirectories();
					int count;
					if(pathcollection == null) {
						pathlisting.release();							
					} else {						
						count = pathcollection.size();
						for(int m = 0; m < count; m++){
							// Names that differ only in ASCII case hash to the same key, so the
							// later one overwrites the earlier value.
							populatedhashmap.put(HashUtils.hashPath(messagedigest, pathcollection.getPath(m)),
                               (new StringBuilder()).append(root).append("/").append(pathcollection.getPath(m)).toString());
						}
						if(count != 0){
							return populatedhashmap;
						}
					} 
				}
			} catch(Exception exception){
				exception.printStackTrace();
			}
		}
		return populatedhashmap;
    }

    /**
     * Same mapping as mapHashesToPaths but for one given directory, with no early return; an
     * unlistable directory gives an empty map.
     */
    public static HashMap<String, String> mapHashesInPath(String path)
    {
        FileListing.PathListing pathlisting;
        FileListing.PathCollection pathcollection;
        MessageDigest messagedigest = HashUtils.newMd5Digest();
        HashMap<String, String> populatedhashmap = new HashMap<String, String>();
        try
        {
        	pathlisting = FileCache.getListing(path);        	
			if(pathlisting != null) {
				pathcollection = pathlisting.getDirectories(); 
				if(pathcollection == null) {
					pathlisting.release();        
				} else {									
					for(int i = 0, j = pathcollection.size(); i < j; i++){
						populatedhashmap.put(HashUtils.hashPath(messagedigest, pathcollection.getPath(i)),
							   (new StringBuilder()).append(path).append("/").append(pathcollection.getPath(i)).toString());
					}
				}
			}
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return populatedhashmap;
    }

    /*
	 * Returns the storage root paths; falls back to the external storage
	 * directory when none are known and the storage is mounted.
	 */
    public static ArrayList<String> getRootPaths()
    {
        ArrayList<String> roots = (new RootPathProvider()).getPaths();
        if(roots == null || roots.isEmpty()) {
			// Compares against the string value of Environment.MEDIA_MOUNTED; when storage is not
			// mounted, the provider's null or empty result is returned unchanged.
			if(Environment.getExternalStorageState().equals("mounted")) {
				ArrayList<String> storagePaths = new ArrayList<String>();
				storagePaths.add(Environment.getExternalStorageDirectory().getPath());
				roots = storagePaths;
			}
		}
		return roots;
    }

    /**
     * Returns only subdirectory names, not files, in listing order, and an empty list when the
     * directory cannot be listed.
     */
    public static ArrayList<String> listPaths(String path)
    {
        ArrayList<String> names = new ArrayList<String>();
        try
        {
        	FileListing.PathListing pathlisting = FileCache.getListing(path);
        	if(pathlisting != null) {
				FileListing.PathCollection pathcollection = pathlisting.getDirectories();
				if(pathcollection == null){
					pathlisting.release() ;
				} else {
					for(int i = 0; i < pathcollection.size(); i++){
						names.add(pathcollection.getPath(i));
					}			
				}
			}
       }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return names;
    }
}
