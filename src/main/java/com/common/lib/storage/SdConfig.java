/*
 * Holds a tag and a folder path under the external storage root. FILE_DIR is computed once, when
 * the class is first loaded.
 */
package com.common.lib.storage;

import android.content.Context;
import android.os.Environment;

@Deprecated
public class SdConfig {

	public static final String TAG = SdConfig.class.getSimpleName();
	public static final String FILE_DIR = Environment.getExternalStorageDirectory().getPath()+"/amber widgets/";
	

	public static String getStringFromFile(Context context,String fileName){
		return null;
	}
	
	
	public static void writeFileToSD(String content,String fileName){
	}
}
