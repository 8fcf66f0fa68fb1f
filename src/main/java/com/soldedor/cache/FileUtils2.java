/*
 * Computes the total byte size of a file or directory tree by recursing through entries while
 * skipping symbolic links.
 */
package com.soldedor.cache;

import java.io.File;
import java.io.IOException;

public final class FileUtils2
{
	
    /**
     * Returns 0 for a plain file or an unreadable path because listFiles yields null there. Once
     * the running total turns negative, it stops adding and returns that value.
     */
    public static long getDirectorySize(File file)
    {
        if(file.exists()) {
			file.isDirectory();
		}
		File[] files = file.listFiles() ;
		if( files == null ) {
			return  0 ;
		}
		long total = 0 ;
		for( File subFile : files ) {
			if( !isSymbolicLink(subFile) ) {
				total += getSize( subFile ) ;
				if( total < 0 ) {
					break ;
				}
			}
		}
		return total ;
    }

    public static long getSize(File file)
    {
		if(file.exists()) {
			if(file.isDirectory()) {
				return getDirectorySize(file) ;
			} else {
				return  file.length();
			}
		}
		new StringBuilder().append(file).append(" does not exist");
		return  0L;
    }

    /**
     * Resolves the parent to its canonical form first, so only a link at the entry itself makes
     * its canonical and absolute paths differ. A null file throws NullPointerException.
     */
    public static boolean isSymbolicLink(File file)
    {
        if(file != null) {
			if (file.getParent() != null) {
				try {
					file = new File(file.getParentFile().getCanonicalFile(), file.getName());
				} catch(IOException ioexception) {
					ioexception.printStackTrace();
				}
			}
			try {
				boolean sameFile = file.getCanonicalFile().equals(file.getAbsoluteFile());
				return !sameFile;
			} catch(IOException ioexception) {
				ioexception.printStackTrace();
			}
		}
		throw new NullPointerException("File must not be null");
    }
}
