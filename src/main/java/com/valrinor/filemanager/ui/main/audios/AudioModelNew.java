/*
 * Groups the audio files indexed by MediaStore by their parent folder. command() rebuilds
 * listMapFilesInfo (folder path to files) and returns one directory FileInfo per folder.
 * getListFiles then serves "root" from the base class, "allfile" as every file flattened, and any
 * other path as that folder's list. Folder and "allfile" lookups only have data after command()
 * has filled the map.
 */
package com.valrinor.filemanager.ui.main.audios;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.valrinor.filemanager.DocumentsApplication;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.base.v2.BaseFileModel;
import com.valrinor.filemanager.ui.base.v2.LoadDataListener;
import com.valrinor.filemanager.utils.FileNameUtils;
import com.valrinor.filemanager.utils.MediaStoreUtils;

import debug.log.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioModelNew extends BaseFileModel {
	/**
	 * Keys are parent folder paths, and each list keeps the files in cursor order; every list
	 * holds at least one file because a list is created only when a file is added.
	 */
	public Map<String, List<FileInfo>> listMapFilesInfo = new HashMap<>();

	public AudioModelNew(Context context, LoadDataListener listener) {
		new FileModelBuilder(context, "audio")
				.addLoadDataListener(listener)
				.isLoadingInBackground(true)
				.buildTo(this);
	}

	@Override
	public List<FileInfo> getListFiles(String path) {
		// An unknown non-empty path gives null from the map, not an empty list; only a null or
		// empty path falls through to the empty list.
		if ("root".equals(path)) {
			return super.getListFiles(path);
		} else if ("allfile".equals(path)) {
			return getAllFiles();
		} else if (path != null && !path.isEmpty()) {
			return listMapFilesInfo.get(path);
		}
		return new ArrayList<>();
	}

	@Override
	public List<FileInfo> command() {

		try {
			AppLogger.log("query File From Media");
			// The map is replaced, not cleared, so each run starts fresh and earlier results are
			// dropped.
			listMapFilesInfo = new HashMap<>();
			String query = MediaStoreUtils.QUERY_CONTAIN_HIDDEN_FILE(context);
			// Only the _data column is fetched; MediaStore.Files.FileColumns.DATA below names that
			// same "_data" column.
			String[] projection = {MediaStore.Audio.Media.DATA};

			// Uri to use to get audio from external storage
			Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

			// Query External Files
			Cursor cursor = context.getContentResolver().query(contentUri, projection, query, null, null);
			if (cursor != null) try {
				if (cursor.moveToFirst()) {
					//Add File to List
					do {
						int pathColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
						String path = cursor.getString(pathColumnIndex);
						File file = new File(path);
						// Rows whose file is gone and anything under /system are skipped.
						if (file.exists() && !path.startsWith("/system")) {
							FileInfo fileInfo = new FileInfo(file.getPath(), file.getName());
							fileInfo.isDirectory = false;
							fileInfo.sizeFile = file.length();
							fileInfo.modifyTime = file.lastModified();
							String parentPath = file.getParentFile().getAbsolutePath();
							List<FileInfo> listMapFileInfo;
							// The first file in a folder creates that folder's list, and later
							// files in the same folder append to it.
							if (!listMapFilesInfo.containsKey(parentPath)) {
								listMapFileInfo = new ArrayList<>();
								listMapFilesInfo.put(file.getParent(), listMapFileInfo);
							} else listMapFileInfo = listMapFilesInfo.get(parentPath);


							listMapFileInfo.add(fileInfo);
						}
					}
					while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			AppLogger.logException(e);
		}
		// Folder entries are built after the try, so when the query fails partway, the folders
		// found so far are still returned, in HashMap order and unsorted.
		List<FileInfo> tmp = new ArrayList<>();
		for (String path : listMapFilesInfo.keySet()) {
			FileInfo folder = new FileInfo();
			folder.setPath(path);
			folder.isDirectory = true;
			folder.setName(FileNameUtils.getFileName(path));
			folder.childFiles = listMapFilesInfo.get(path).size();
			// The thumbnail is the last file added to the folder; for a folder with 3 files,
			// childFiles is 3 and index 2 is used.
			folder.thumbnailPath = listMapFilesInfo.get(path).get(folder.childFiles - 1).getPath();
			// The folder time comes from the directory on disk, not from its files.
			folder.modifyTime = new File(path).lastModified();
			tmp.add(folder);
		}

		return tmp;
	}

	/**
	 * Concatenates every folder's list in map order; before command() runs, the result is empty.
	 */
	private List<FileInfo> getAllFiles() {
		List<FileInfo> listFile = new ArrayList<>();
		for (String key : listMapFilesInfo.keySet()) {
			listFile.addAll(listMapFilesInfo.get(key));
		}
		return listFile;
	}


	public static FileInfo rootFolder() {
		FileInfo fi = new FileInfo();
		fi.setPath("root");
		fi.setName(DocumentsApplication.getAppContext().getString(R.string.txt_audios));
		fi.setType("audio");
		return fi;
	}
}
