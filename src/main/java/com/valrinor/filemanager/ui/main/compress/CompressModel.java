/*
 * Runs a synchronous MediaStore query for .zip and .7z files and keeps the result in
 * listFileCompress. queryFileCompress() must run before getListFileCompress() returns anything;
 * the getter hands back the same list instance, which each query clears and refills in place.
 */
package com.valrinor.filemanager.ui.main.compress;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.valrinor.filemanager.models.actionfile.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CompressModel {
	public Context mContext;
	/**
	 * Shared with callers via the getter, so a caller holding the list sees it change on the next
	 * query.
	 */
	public List<FileInfo> listFileCompress = new ArrayList<>();
	public CompressModel(Context mContext) {
		this.mContext = mContext;
	}
	public List<FileInfo> getListFileCompress() {
		return listFileCompress;
	}

	public void queryFileCompress() {
		try {
			// Cleared first so a repeated query does not duplicate entries.
			listFileCompress.clear();

			// Create URI
			Uri uri = MediaStore.Files.getContentUri("external");

			// Query By extension

			String query =  MediaStore.Files.FileColumns.DATA + " LIKE '%.zip'" + " OR "+MediaStore.Files.FileColumns.DATA + " LIKE '%.7z'";

			// Order By
			String orderBy = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
			// The selection matches _data paths ending in ".zip" or ".7z", newest first; unlike
			// the BaseFileModel variants, no hidden-file clause is added.
			Cursor cursor = mContext.getContentResolver().query(uri, null, query, null, orderBy);
			if (cursor != null) {
				try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int pathColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
					String path = cursor.getString(pathColumnIndex);
					File file = new File(path);
					// canRead() is false for a missing file, so stale rows are dropped along with
					// hidden and unreadable files.
					if (!file.isHidden() && file.canRead()) {
						FileInfo fileInfo = new FileInfo(path, file.getName());
						fileInfo.isDirectory = false;
						fileInfo.sizeFile = file.length();
						listFileCompress.add(fileInfo);
					}
					cursor.moveToNext();
				}
				} finally {
					// The cursor is closed even when a row throws; the outer catch then discards
					// the error, leaving a partly filled list.
					cursor.close();
				}
			}
		} catch (Exception e) {
		}
	}
}
