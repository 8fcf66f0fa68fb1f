/*
 * Lists archive files from MediaStore for the "compress" category by MIME type. The constructor
 * registers the listener and background loading through FileModelBuilder with type "compress".
 * command() returns the files that still exist, with size and time read from disk, newest first.
 * rootFolder() supplies the "root" entry for the category.
 */
package com.valrinor.filemanager.ui.main.compress;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.valrinor.filemanager.DocumentsApplication;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.base.v2.BaseFileModel;
import com.valrinor.filemanager.ui.base.v2.LoadDataListener;
import com.valrinor.filemanager.utils.MediaStoreUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CompressModelNew extends BaseFileModel {
	
	public CompressModelNew(Context context, LoadDataListener listener) {
		new FileModelBuilder(context, "compress")
				.addLoadDataListener(listener)
				.isLoadingInBackground(true)
				.buildTo(this);
	}

	@Override
	public List<FileInfo> command() {
		List<FileInfo> listFile = new ArrayList<>();
		try {
			// Create URI
			Uri uri = MediaStore.Files.getContentUri("external");

			// Query By extension
			String query = MediaStore.Files.FileColumns.MIME_TYPE + " IN (?)"
                    + " AND "+MediaStoreUtils.QUERY_CONTAIN_HIDDEN_FILE(context);
			// The single placeholder is bound to the MIME type MimeTypeMap gives for "zip", so
			// only files indexed with that type match; .7z files are not included here.
			String[] selectionArg = {MimeTypeMap.getSingleton().getMimeTypeFromExtension("zip")};

			// Order By
			String orderBy = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
			// Results are ordered by DATE_MODIFIED descending, so the list starts with the most
			// recently changed archive.
			Cursor cursor = context.getContentResolver().query(uri, null, query, selectionArg, orderBy);
			if (cursor != null) {
				try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int pathColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
					String path = cursor.getString(pathColumnIndex);
					File file = new File(path);
					// MediaStore rows can outlive deleted files, so only files that exist now are
					// kept.
					if (file.exists()) {
						FileInfo fileInfo = new FileInfo(path, file.getName());
						fileInfo.isDirectory = false;
						fileInfo.sizeFile = file.length();
						fileInfo.modifyTime = file.lastModified();
						listFile.add(fileInfo);
					}
					cursor.moveToNext();
				}
				} finally {
				cursor.close();
				}
			}
		} catch (Exception e) {
		}
		// Exceptions are swallowed, so the result is the files gathered so far or an empty list,
		// never null.
		return listFile;
	}

	/**
	 * Supplies the category entry with path "root" and type "compress", named from the
	 * lbl_compress string.
	 */
	public static FileInfo rootFolder() {
		FileInfo fi = new FileInfo();
		fi.setPath("root");
		fi.setName(DocumentsApplication.getAppContext().getString(R.string.lbl_compress));
		fi.setType("compress");
		return fi;
	}

}
