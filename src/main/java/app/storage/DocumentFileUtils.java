/*
 * Helpers that treat file: URIs and Storage Access Framework content URIs, both single documents
 * and trees, through one set of operations. Each operation first tests isFileUri and works on
 * java.io.File, else tests isSafDocument and goes through DocumentsContract behind API-level
 * checks. Parent and child URIs are derived by editing document id strings, and ensureExists
 * climbs those parents recursively to create missing levels. getRealFile maps a document id onto a
 * directory under /storage using the shared storageVolumes cache. exists, setLastModified,
 * getAvailableSpace and getSize depend on getRealFile, and exists and getSize fall back to
 * DocumentFile when it returns null.
 */
package app.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import androidx.annotation.Nullable;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DocumentFile工具类
 */
public final class DocumentFileUtils {

	/**
	 * A non-file target is split into a parent URI and a name. The empty file is then created
	 * under a file parent, or through DocumentsContract under a SAF parent. I/O errors, an
	 * existing file, other schemes and API levels below 21 all return false.
	 */
	@SuppressLint("NewApi")
	public static boolean createFile(final Context context, final Uri uri) {
		if (isFileUri(uri)) {
			File file = toFile(uri);
			try {
				return file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}
		Uri parentUri = getParentUri(context, uri);
		String name = getName(context, uri);
		boolean result = false;
		if (isFileUri(parentUri)) {
			try {
				result = new File(toFile(parentUri), name).createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (isSafDocument(context, parentUri)){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try{
					result = (DocumentsContract.createDocument(context.getContentResolver(),
															   toDocumentUri(parentUri), "", name)!=null);
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * For a SAF parent the child id is the parent id and the name joined by a slash, so
	 * "primary:Music" and "a.mp3" give "primary:Music/a.mp3" inside the same tree; it returns null
	 * for other schemes.
	 */
	public static @Nullable Uri getChildUri(final Context context, final Uri uri, final String name) {
		Uri result = null;
		if (isFileUri(uri)) {
			result = Uri.fromFile(new File(toFile(uri), name));
		} else if (isSafDocument(context, uri)) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				result = DocumentsContract.buildDocumentUriUsingTree(uri, new File(getDocumentId(context, uri), name).getPath());
			}
		}
		return result;
	}
	
	@SuppressLint("NewApi")
	public static Uri toDocumentUri(Uri uri) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if ("content".equals(uri.getScheme())) {
				List<String> list = uri.getPathSegments();
				if (list.size() == 2 && "tree".equals(list.get(0))) {
					uri = DocumentsContract.buildDocumentUriUsingTree(uri,
						DocumentsContract.getTreeDocumentId(uri));
				}
			}
		}
		return uri;
	}
	
	public static String getName(final Context context, final Uri uri) {
		if (isFileUri(uri)) {
			return toFile(uri).getName();
		} else if (isSafDocument(context, uri)) {
			// Last path component of the document id, e.g. "primary:Music/a.mp3" gives "a.mp3";
			// directly under a volume root the volume prefix is dropped, "primary:a.mp3" gives "a.mp3".
			String id = getDocumentId(context, uri);
			return id.indexOf('/') < 0 ? id.substring(id.indexOf(':') + 1) : new File(id).getName();
		}
		return null;
	}

	@Nullable
	public static Uri getParentUri(final Context context, final Uri uri) {
		Uri result = null;
		if (isFileUri(uri)) {
			result = Uri.fromFile(toFile(uri).getParentFile());
		} else if (isSafDocument(context, uri)) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// The parent id is the document id with its last path component removed, or the
				// volume root id ("primary:") for a document directly under the root.
				String id = getDocumentId(context, uri);
				String parentId = new File(id).getParent();
				int colon = id.indexOf(':');
				// The colon test stops a volume root such as "primary:" from becoming its own
				// parent, so its parent stays null.
				if (parentId == null && colon >= 0 && colon < id.length() - 1) {
					parentId = id.substring(0, colon + 1);
				}
				if (parentId != null) {
					result = DocumentsContract.buildDocumentUriUsingTree(uri, parentId);
				}
			}
		}
		return result;
	}

	@SuppressLint("NewApi")
	public static boolean createDirectory(final Context context, final Uri uri) throws FileNotFoundException {
		File file;
		if (isFileUri(uri)) {
			file = toFile(uri);
		} else {
			Uri parentUri = getParentUri(context, uri);
			String name = getName(context, uri);
			if (isFileUri(parentUri)) {
				file = new File(toFile(parentUri), name);
			} else if (isSafDocument(context, parentUri)) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					return (DocumentsContract.createDocument(context.getContentResolver(),
															 toDocumentUri(parentUri), Document.MIME_TYPE_DIR, name)!=null);
				}
				return false;
			} else {
				return false;
			}
		}
		return file.mkdir();
	}

	@Nullable
	public static String getDocumentId(final Context context, final Uri uri) {
		// file scheme is DocumentsContract aren't supported.
		String docId = null;
		if ("content".equals(uri.getScheme())) {
			// Documents are tested before trees because a document inside a tree also starts with
			// the tree segment, and getTreeDocumentId would return the tree's id instead of the
			// document's.
			if (isDocumentUri(context, uri)) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					docId = DocumentsContract.getDocumentId(uri);
				}
			} else if (isTreeUri(uri)) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					docId = DocumentsContract.getTreeDocumentId(uri);
				}
			}
		}
		return docId;
	}
	
	@Nullable
	public static DocumentFile getDocumentFile(final Context context, final Uri uri) {
		// Picks the matching DocumentFile kind: a plain file, a single document or a tree; it
		// returns null for other schemes.
		DocumentFile file = null;
		if (isFileUri(uri)) {
			file = DocumentFile.fromFile(toFile(uri));
		} else if ("content".equals(uri.getScheme())) {
			if (isDocumentUri(context, uri)) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					file = DocumentFile.fromSingleUri(context, uri);
				}
			} else if (isTreeUri(uri)) {
				file = DocumentFile.fromTreeUri(context, uri);
			}
		}
		return file;
	}

	public static boolean isSafDocument(final Context context, final Uri uri) {
		return "content".equals(uri.getScheme()) && (isDocumentUri(context, uri) || isTreeUri(uri));
	}

	// Volume directories under /storage by name; discarded when a lookup fails and rebuilt on the next.
	public static Map<String, File> storageVolumes;

	@Nullable
	public static File getRealFile(final Context context, final Uri uri) {
		File result = null;
		Map<String, File> volumes = storageVolumes;

		if (isFileUri(uri)) {
			result = toFile(uri);
		} else if (volumes == null || !volumes.isEmpty()) {
			if (isSafDocument(context, uri)) {
				String path = getDocumentId(context, uri);
				if (path == null) return null;
				final String[] split = path.split(":");
				String volume = null;
				String relativePath = null;
				// Only the first two parts are used, so a path holding a further colon is cut at
				// it.
				if (split.length >= 2) {
					volume = split[0];
					relativePath = split[1];
				} else if(split.length == 1) {
					volume = split[0];
					relativePath = File.separator;
				}

				if (volumes == null) {
					volumes = new HashMap<String, File>();
					synchronized (volumes) {
						File storage = new File("/storage");
						File[] files = storage.listFiles();
						if (files != null) {
							for (File file : files) {
								volumes.put(file.getName(), file);
							}
						}
					}
					storageVolumes = volumes;
				}

				final File volumeFile = volumes.get(volume);
				if (volumeFile != null) {
					result = new File(volumeFile, relativePath);
				} else {
					// An unknown volume clears the cache so the next call lists /storage again.
					storageVolumes = null;
				}
			}
		}

		return result;
	}

	/**
	 * The new name replaces only the last component, so the item stays in its directory; the SAF
	 * branch succeeds when renameDocument returns a URI.
	 */
	public static boolean renameFile(final Context context, final Uri uri, final String newName) throws FileNotFoundException {
		if (isFileUri(uri)) {
			File from = toFile(uri);
			File to = new File(from.getParentFile(), newName);
			return from.renameTo(to);
		} else if (isSafDocument(context, uri)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				return DocumentsContract.renameDocument(context.getContentResolver(), toDocumentUri(uri), newName) != null;
			}
		}
		return false;
	}

	public static File toFile(Uri uri) {
		try {
			// When the string is not a valid java.net.URI, the path reported by the Android Uri is
			// used instead.
			return new File(new URI(uri.toString()));
		} catch (URISyntaxException e) {
			return new File(uri.getPath());
		}
	}

	public static boolean setLastModified(final Context context, final Uri uri, final long time) {
		boolean result = false;
		// Works only where getRealFile yields a java.io.File; an unmapped document returns false.
		final File file = getRealFile(context, uri);
		if (file != null) {
			result = file.setLastModified(time);
		}
		return result;
	}
	
	/**
	 * Missing ancestors are created first, recursively, as directories; the target itself is
	 * created as a file when isFile is set, else as a directory. An existing URI counts as success.
	 */
	public static boolean ensureExists(final Context context, final Uri uri, boolean isFile) throws FileNotFoundException {
		if (exists(context, uri)) {
			return true;
		}
		// Recursion climbs until it reaches an existing ancestor. A null parent, as above a SAF
		// volume root, fails the call. Each level below that ancestor is then created as a
		// directory on the way back down.
		Uri parent = getParentUri(context, uri);
		return parent != null && ensureExists(context, parent, false)
				&& (isFile ? createFile(context, uri) : createDirectory(context, uri));
	}

	public static boolean mkdirs(final Context context, final Uri uri) throws FileNotFoundException {
		return ensureExists(context, uri, false);
	}

	@SuppressLint("NewApi")
	public static boolean delete(final Context context, final Uri uri) throws FileNotFoundException {
		if (isFileUri(uri)) {
			return toFile(uri).delete();
		} else if (isSafDocument(context, uri)) {
			return DocumentsContract.deleteDocument(context.getContentResolver(), toDocumentUri(uri));
		}
		return false;
	}
	
	/** not check the existence */
	public static boolean isDirectory(Context context, Uri uri) {
		DocumentFile df = getDocumentFile(context, uri);
		return df != null && df.isDirectory();
	}
	
	public static boolean isFileUri(Uri uri) {
		return "file".equals(uri.getScheme());
	}

	public static boolean exists(Context context, Uri uri) {
		// The direct file check comes first; DocumentFile is asked only when no real file can be
		// derived.
		boolean result = false;
		final File file = getRealFile(context, uri);
		if (file != null) {
			result = file.exists();
		} else {
			final DocumentFile doc = DocumentFileUtils.getDocumentFile(context, uri);
			if (doc != null && doc.exists()) {
				result = true;
			}
		}
		return result;
	}

	public static boolean isTreeUri(final Uri uri) {
		// True for a bare tree URI and for a document inside a tree, since only the first segment
		// is checked.
		final List<String> paths = uri.getPathSegments();
		return paths.size() >= 2 && "tree".equals(paths.get(0));
	}

	@SuppressLint("NewApi")
	public static long getAvailableSpace(final Context context, final Uri uri) {
		// Returns -1 when no real file is found. The older branch casts to long before
		// multiplying, so 4096-byte blocks times 1,000,000 free blocks give 4,096,000,000 instead
		// of overflowing int.
		long result = -1;
		final File file = getRealFile(context, uri);
		if (file != null) {
			StatFs stat = new StatFs(file.getPath());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				result = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
			} else {
				result = (long) stat.getBlockSize() * stat.getAvailableBlocks();
			}
		}
		return result;
	}

	public static long getSize(final Context context, final Uri uri) {
		// Returns 0 both for an empty file and for a URI that resolves to neither a real file nor
		// a DocumentFile.
		long result = 0;
		final File file = getRealFile(context, uri);
		if (file != null) {
			result = file.length();
		} else {
			final DocumentFile doc = DocumentFileUtils.getDocumentFile(context, uri);
			if (doc != null) {
				result = doc.length();
			}
		}
		return result;
	}

	@SuppressLint("NewApi")
	public static boolean isDocumentUri(Context context, Uri uri) {
		// Below API 19 this is always false, so isSafDocument then accepts only tree URIs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return DocumentsContract.isDocumentUri(context, uri);
		}
		return false;
	}
}
