/*
 * Lists document files from MediaStore for the "document" category by MIME type. The constructor
 * registers the listener and background loading through FileModelBuilder with type "document".
 * command() queries nine MIME types together with the MediaStoreUtils hidden-file clause. It
 * returns the files that still exist, newest first. rootFolder() supplies the "root" entry for the
 * category.
 */
package com.valrinor.filemanager.ui.main.documents;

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

public class DocumentModelNew extends BaseFileModel {

	public DocumentModelNew(Context context, LoadDataListener listener) {
		new FileModelBuilder(context, "document")
				.addLoadDataListener(listener)
				.isLoadingInBackground(true)
				.buildTo(this);
	}

	/**
	 * Supplies the category entry with path "root" and type "document", named from the
	 * txt_documents string.
	 */
	public static FileInfo rootFolder() {
		FileInfo fi = new FileInfo();
		fi.setPath("root");
		fi.setName(DocumentsApplication.getAppContext().getString(R.string.txt_documents));
		fi.setType("document");
		return fi;
	}

	@Override
	public List<FileInfo> command() {

		List<FileInfo> listFile = new ArrayList<>();
		try {
			// Create URI
			Uri uri = MediaStore.Files.getContentUri("external");

			// Query By extension
			String query = MediaStore.Files.FileColumns.MIME_TYPE + " IN (?,?,?,?,?,?,?,?,?)"
					+ " AND "+MediaStoreUtils.QUERY_CONTAIN_HIDDEN_FILE(context);
			// The nine MIME types fill the nine placeholders in order, with ppt and pptx beyond
			// the DocumentModel set; adding a type needs both a new "?" and a new entry.
			String[] selectionArg = {MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc"),
					MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"),
					MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt"),
					MimeTypeMap.getSingleton().getMimeTypeFromExtension("xml"),
					MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx"),
					MimeTypeMap.getSingleton().getMimeTypeFromExtension("xls"),
					MimeTypeMap.getSingleton().getMimeTypeFromExtension("xlsx"),
					MimeTypeMap.getSingleton().getMimeTypeFromExtension("ppt"),
					MimeTypeMap.getSingleton().getMimeTypeFromExtension("pptx")};

			// Order By
			String orderBy = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
			// Results are ordered by DATE_MODIFIED descending so the newest document comes first.
			Cursor cursor = context.getContentResolver().query(uri, null, query, selectionArg, orderBy);
			if (cursor != null) {
				try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int pathColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
					String path = cursor.getString(pathColumnIndex);
					File file = new File(path);
					// Only existence is checked here; no storage totals are kept, unlike
					// DocumentModel.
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
		// Exceptions are swallowed, so the caller gets the files gathered so far or an empty list,
		// never null.
		return listFile;
	}
}
