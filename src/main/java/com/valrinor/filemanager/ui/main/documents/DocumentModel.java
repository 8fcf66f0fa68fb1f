/*
 * Runs a synchronous MediaStore query for document files by MIME type and keeps three results: the
 * list of readable, non-hidden files, and their byte totals split into internal storage and SD
 * card using Utils.isSDCardPath. queryFileDocument() must run before the getters are meaningful.
 * Each run resets all three in place, so a list obtained earlier is refilled rather than replaced.
 */
package com.valrinor.filemanager.ui.main.documents;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocumentModel {
	public Context mContext;
	public List<FileInfo> listFileDocument = new ArrayList<>();
	/**
	 * Sum in bytes of listed documents whose path is not on the SD card.
	 */
	public long totalSizeFileDocument = 0;
	/**
	 * Sum in bytes of listed documents on the SD card; together the two totals cover every listed
	 * file exactly once.
	 */
	public long totalSizeDocumentSdcard = 0;

	public DocumentModel(Context mContext) {
		this.mContext = mContext;
	}

	public long getTotalSizeDocumentSdcard() {
		return totalSizeDocumentSdcard;
	}

	public List<FileInfo> getListFileDocument() {
		return listFileDocument;
	}

	public long getTotalSizeFileDocument() {
		return totalSizeFileDocument;
	}

	public void queryFileDocument() {
		try {
			listFileDocument.clear();
			// Both totals are reset along with the list so repeated queries do not accumulate.
			totalSizeFileDocument = 0;
			totalSizeDocumentSdcard = 0;
			// Create URI
			Uri uri = MediaStore.Files.getContentUri("external");

			// Query By extension
			String query = MediaStore.Files.FileColumns.MIME_TYPE + " IN (?,?,?,?,?,?,?)";
			// The seven values fill the seven placeholders in order; adding a type needs both a
			// new "?" and a new entry.
			String[] selectionArg = {MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc"),
					MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"),
					MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt"),
					MimeTypeMap.getSingleton().getMimeTypeFromExtension("xml"),
					MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx"),
					MimeTypeMap.getSingleton().getMimeTypeFromExtension("xls"),
					MimeTypeMap.getSingleton().getMimeTypeFromExtension("xlsx")};

			// Order By
			String orderBy = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
			Cursor cursor = mContext.getContentResolver().query(uri, null, query, selectionArg, orderBy);
			if (cursor != null) {
				try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int pathColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
					String path = cursor.getString(pathColumnIndex);
					// Computed for every row, including rows then skipped as hidden or unreadable.
					boolean isSdcardPath = Utils.isSDCardPath(mContext, path);
					File file = new File(path);
					// canRead() also fails for missing files, so stale MediaStore rows are
					// dropped.
					if (!file.isHidden() && file.canRead()) {
						FileInfo fileInfo = new FileInfo(path, file.getName());
						fileInfo.isDirectory = false;
						fileInfo.sizeFile = file.length();
						listFileDocument.add(fileInfo);

						// For two listed files of 1000 and 500 bytes with the 500-byte one on the
						// SD card, totalSizeFileDocument ends at 1000 and totalSizeDocumentSdcard
						// at 500.
						if (isSdcardPath) {
							totalSizeDocumentSdcard += file.length();
						} else {
							totalSizeFileDocument += file.length();
						}

					}
					cursor.moveToNext();
				}
				} finally {
					// The cursor is closed even on error; the silent catch then leaves the list
					// and totals partly filled.
					cursor.close();
				}
			}
		} catch (Exception e) {
		}
	}
}
