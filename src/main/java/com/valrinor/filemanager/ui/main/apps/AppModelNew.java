/*
 * Lists the APK files indexed by MediaStore for the "app" category. The constructor registers the
 * listener and background loading through FileModelBuilder with type "app". The command() override
 * runs the query and returns the files that still exist on disk, newest modification first.
 * rootFolder() builds the entry with path "root" and type "app" that stands for this category.
 */
package com.valrinor.filemanager.ui.main.apps;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.valrinor.filemanager.DocumentsApplication;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.base.v2.BaseFileModel;
import com.valrinor.filemanager.ui.base.v2.LoadDataListener;
import com.valrinor.filemanager.utils.MediaStoreUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppModelNew extends BaseFileModel {

	public AppModelNew(Context context, LoadDataListener listener) {
		new FileModelBuilder(context, "app")
				.addLoadDataListener(listener)
				.isLoadingInBackground(true)
				.buildTo(this);
	}

	/**
	 * Builds a path-less category entry; its "root" path is the marker other models use to tell
	 * the category root from a real folder.
	 */
	public static FileInfo rootFolder() {
		FileInfo fi = new FileInfo();
		fi.setPath("root");
		fi.setName(DocumentsApplication.getAppContext().getString(R.string.txt_apps));
		fi.setType("app");
		return fi;
	}

	@Override
	public List<FileInfo> command() {
		List<FileInfo> listFile = new ArrayList<>();
		try {
			// Create URI
			Uri uri = MediaStore.Files.getContentUri("external");

			// Query Files in Media EXTERNAL
			String query = "_data LIKE '%.apk' "
					+ " AND "+MediaStoreUtils.QUERY_CONTAIN_HIDDEN_FILE(context);
			// Order By
			String orderBy = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
			// The selection keeps rows whose _data path ends in ".apk" and ANDs in the
			// MediaStoreUtils hidden-file clause; a null projection returns every column.
			Cursor cursor = context.getContentResolver().query(uri, null, query, null, orderBy);
			if (cursor != null) {
				try {
				// The result of moveToFirst is ignored: on an empty cursor isAfterLast is already
				// true, so the loop body never runs.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int pathColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
					String path = cursor.getString(pathColumnIndex);
					File file = new File(path);
					// MediaStore rows can outlive deleted files, so only files present now are
					// kept, with size and time read from disk.
					if (file.exists()) {
						FileInfo fileInfo = new FileInfo(path, file.getName());
						fileInfo.sizeFile = file.length();
						fileInfo.isDirectory = false;
						fileInfo.modifyTime = file.lastModified();
						listFile.add(fileInfo);
					}
					cursor.moveToNext();
				}
				} finally {
					// The finally block closes the cursor even when a row throws, for example a
					// null path making new File fail.
					cursor.close();
				}
			}
		} catch (Exception e) {
		
		}
		// Any exception is swallowed, so the caller gets the files collected before the failure,
		// or an empty list, but never null.
		return listFile;
	}

}
