/*
 * Looks for a junk directory described by a PathBean under a root and, when it finds one, records
 * the path on the bean. Names come from CacheScanner.listPaths, so only subdirectories of root are
 * matched. The bean's special-character string is split on "/", and a single part is used as a
 * regular expression.
 */
package com.soldedor.cache;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

public final class PathCleaner
{
    public static int cleanCount;

	/**
	 * Returns true only after setting a non-empty clean path and a size of 0 on the bean;
	 * cleanCount counts every call.
	 */
	public static boolean findJunkPath(PathBean pathbean, String root){
		ArrayList<String> names = CacheScanner.listPaths(root) ;
		String specchars = pathbean.getSpecialCharactor();
		String[] patterns = specchars.split("/");
		cleanCount++;
		String candidate = null;
		String previous = "";
		String cleanPath;
		if(patterns.length == 1) {
			String entry = "";
			for(int i = 0; i < names.size(); i++) {
				entry = names.get(i) ;
				// Pattern.matches requires the whole name to match. The last existing match wins,
				// and a failure reverts to the previous match.
				if(Pattern.matches(patterns[0], entry)) {
					try {
						entry = root + "/" + entry ;
						File file = new File(entry);
						if( file.exists() ) {
							 candidate = names.get(i);
							 if(pathbean.getRouteinquery_routetype() == 1 || pathbean.getRouteinquery_routetype() == 2 || pathbean.getRouteinquery_routetype() == 5 || pathbean.getRouteinquery_routetype() == 6){
								 FileUtils2.getDirectorySize(file);
								 int count = file.list().length ;
							 } else{
								 file.length();							 
							 }
						 }
					} catch ( Exception e){
						e.printStackTrace() ;
						candidate = previous ;						
					}
				}
				previous = candidate;
			}
			if(candidate == null) {
				return false;
			}
			previous = candidate;
			candidate = "";
			cleanPath = "";
		} else {
			if(patterns.length > 1) {
				throw new NullPointerException();
			}
			cleanPath = "";
		}

		// Each pass prefixes root and appends previous to the current candidate. Route types 1, 2
		// and 5 return false as soon as that path exists. Otherwise the pass stops with cleanPath
		// set when the path has no entries or cannot be listed, and the loop goes on while it has
		// entries.
		while(true) {
			File file;
			try {
				candidate = root + "/" + candidate + previous;
				file = new File(candidate);
				if(!file.exists()) {
					break;
				}
				if(pathbean.getRouteinquery_routetype() == 1 || pathbean.getRouteinquery_routetype() == 2 || pathbean.getRouteinquery_routetype() == 5) {
					return false;
				}
				pathbean.getRouteinquery_routetype();
				try {
					file.length();
				} catch(Exception exception) {
					continue;
				}
			} catch(Exception exception) {
				exception.printStackTrace();
				break;
			}
			try {
				FileUtils2.getDirectorySize(file);
			} catch(Exception exception) {
				cleanPath = candidate;
				exception.printStackTrace();
				break;
			}
			try {
				// Keep descending while the candidate directory has entries.
				if(file.list().length > 0) {
					cleanPath = candidate;
					continue;
				}
			} catch(Exception exception) {
			}
			cleanPath = candidate;
			break;
		}
		if(!TextUtils.isEmpty(cleanPath)){
			pathbean.setSize(0L);
			pathbean.setCleanPath(cleanPath);
			return true;
		}
		return  false ; 
	}
}
