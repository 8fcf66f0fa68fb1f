/*
 * Runs an embedded NanoHTTPD server that gives a browser file manager two things: the static web
 * UI from the app assets, and a JSON API at a handler URI for listing, renaming, moving, copying,
 * removing, creating folders, uploading and downloading. The client sends virtual paths such as
 * "/Internal/..." or "/SDCard/...", and convertPath maps them onto absolute storage roots, with
 * requireInside rejecting any path that resolves outside its root. Before changing anything under
 * an SD card path, a handler checks tree-URI permission; without it, the server broadcasts a
 * request to the app and replies with a JSON error. Replies share the shape
 * {"result":{"success":...,"error":...}} built by success and error.
 */
package com.valrinor.filemanager.webserver;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.google.gson.Gson;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.local.FileUtils;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.observer.ObserverService;
import com.valrinor.filemanager.ui.main.internals.InternalModel;
import com.valrinor.filemanager.utils.ActionMessageObject;
import com.valrinor.filemanager.utils.FileNameUtils;
import com.valrinor.filemanager.utils.Utils;
import com.valrinor.filemanager.webserver.model.ItemData;
import com.valrinor.filemanager.webserver.model.ItemDetail;
import com.valrinor.filemanager.webserver.model.PostData;

import debug.log.AppLogger;

import fi.iki.elonen.NanoHTTPD;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The storage roots and the root listing are set once in the constructor; the request handlers
 * only read them.
 */
public class AndroidWebServerNanoHTTPD extends NanoHTTPD {

    /**
     * Matched with contains against the request content-type header, so a header that also carries
     * a boundary parameter still matches.
     */
    public static final String CONTENT_TYPE_MULTIPART = "multipart/form-data";
    public static final String TAG = "AndroidWebServer";

    public static final String MIME_PLAINTEXT = "text/plain",
            MIME_HTML = "text/html",
            MIME_DEFAULT_BINARY = "application/octet-stream",
            MIME_XML = "text/xml",
            MIME_JS = "application/javascript",
            MIME_ICO = "image/x-icon",
            MIME_CSS = "text/css",
            MIME_PNG = "image/png",
            MIME_WOFF = "font/woff",
            MIME_WOFF2 = "font/woff2";
    /**
     * The download actions come from the query string and are checked before any Mode parsing, so
     * they need no Mode constant.
     */
    public static final String ACTION_DOWNLOAD = "download";
    public static final String ACTION_DOWNLOAD_MULTIPLE = "downloadMultiple";
    public FileUtils fileUtils;
    public Context context;

    public String SDCARD_NAME = "SDCard";
    public String INTERNAL_STORAGE_NAME = "Internal";

    /**
     * These are computed at field initialisation from the default names, so assigning SDCARD_NAME
     * or INTERNAL_STORAGE_NAME later does not change the virtual paths.
     */
    public String SDCARD_VIRTUAL_PATH = "/" + SDCARD_NAME;
    public String INTERNAL_STORAGE_VIRTUAL_PATH = "/" + INTERNAL_STORAGE_NAME;

    public ItemData rootFolders;
    public InternalModel storageModel;
    /**
     * SDCARD_ABSOLUTE_PATH stays null when Utils.getPathSDCard returns null, and the constructor
     * and uploadFile branch on that.
     */
    public String SDCARD_ABSOLUTE_PATH, INTERNAL_STORAGE_ABSOLUTE_PATH;

    /**
     * Action strings are parsed with Mode.valueOf, so each constant must match the client's action
     * name exactly, case included; modes with no return in the switch end in the generic
     * unknown-action reply.
     */
    public enum Mode {
        list,
        rename,
        move,
        copy,
        remove,
        edit,
        getContent,
        createFolder,
        changePermissions,
        compress,
        extract,
        upload
    }

    /**
     * Builds the reply for the virtual root "/" once, so later list requests for "/" return this
     * same object without touching the disk.
     */
    public AndroidWebServerNanoHTTPD(Context context, int port) {
        super(port);
        this.context = context;
        fileUtils = new FileUtils();

        storageModel = new InternalModel(this.context);

        SDCARD_ABSOLUTE_PATH = Utils.getPathSDCard(context);
        INTERNAL_STORAGE_ABSOLUTE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
        // With no SD card path, the root listing is the content of internal storage itself.
        if (SDCARD_ABSOLUTE_PATH == null) {
            rootFolders = getListSubDirAndFile(INTERNAL_STORAGE_ABSOLUTE_PATH);
        } else {
            // With an SD card, "/" shows two synthetic folders, Internal first and then SDCard,
            // with fixed rights and size "0" and with dates read from each root's creation time.
            List<ItemDetail> folders = new ArrayList<>();
            ItemDetail sdCard = new ItemDetail();
            sdCard.setName(SDCARD_NAME);
            sdCard.setDate(Utils.getTimeCreateFile(SDCARD_ABSOLUTE_PATH, "yyyy-MM-dd HH:mm:ss"));
            sdCard.setType("dir");
            sdCard.setRights("drwxr-xr-x");
            sdCard.setSize("0");

            ItemDetail internal = new ItemDetail();
            internal.setName(INTERNAL_STORAGE_NAME);
            internal.setDate(Utils.getTimeCreateFile(INTERNAL_STORAGE_ABSOLUTE_PATH, "yyyy-MM-dd HH:mm:ss"));
            internal.setType("dir");
            internal.setRights("drwxr-xr-x");
            internal.setSize("0");

            folders.add(internal);
            folders.add(sdCard);

            rootFolders = new ItemData();
            rootFolders.setResult(folders);
        }
    }

    /**
     * Requests for the handler URI go to the API handlers; every other URI is served as a static
     * asset.
     */
    @Override
    public Response serve(IHTTPSession session) {

        Map<String, String> params = session.getParms();
        // getParms keeps one value per key, while getParameters keeps every value, which items[]
        // needs because it repeats for multiple downloads.
        Map<String, List<String>> paramLists = session.getParameters();
        Method method = session.getMethod();
        String uri = session.getUri();
        Map<String, String> files = null;
        String action = params.get("action");

        PostData postData = null;
        // NanoHTTPD puts a non-multipart POST body into files under "postData"; for multipart, it
        // puts each upload field's temp-file path there.
        if (method == Method.POST) {
            files = new HashMap<>();
            try {
                // parseBody must run before the form fields are read, and any parse failure ends
                // the request with 400.
                session.parseBody(files);
            } catch (IOException | ResponseException e) {
                e.printStackTrace();
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "Bad request");
            }
            // Gson returns null when there is no "postData" entry; an action in the query string
            // takes precedence over the action in the body.
            postData = new Gson().fromJson(files.get("postData"), PostData.class);
            if (action == null && postData != null) {
                action = postData.getAction();
            }
        }
        // Any URI that contains this path reaches the API, whatever prefix comes before it.
        if (uri.contains("/bridges/php/handler.php")) {
            AppLogger.log("Method : " + method + ", uri : " + uri + ", action :" + action + "\n" + "params:" + params + "\n" + "parameters:" + paramLists + "\n" + "post data:" + files);
            if (ACTION_DOWNLOAD.equals(action)) {
                return downloadFile(params.get("path"));
            } else if (ACTION_DOWNLOAD_MULTIPLE.equals(action)) {
                try {
                    // IOException from building the zip, including a ZipException from duplicate
                    // entry names, becomes a 500 reply.
                    return downloadMultiFile(params.get("toFilename"), session.getParameters().get("items[]"));
                } catch (IOException e) {
                    AppLogger.logException(e);
                    return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Download failed");
                }
            } else if (session.getHeaders().get("content-type") != null && session.getHeaders().get("content-type").contains(CONTENT_TYPE_MULTIPART)) {
                return uploadFile(files, paramLists);
            } else {
                Mode mode;
                try {
                    // valueOf throws NullPointerException when the action is null and
                    // IllegalArgumentException when it is unknown; both give a plain-text reply.
                    mode = Mode.valueOf(action);
                } catch (IllegalArgumentException | NullPointerException e) {
                    return newFixedLengthResponse("Action : " + action + " unknown!");
                }
                switch (mode) {

                    case list:
                        // Listing reads the folder from the JSON body, so this path relies on
                        // postData from a POST.
                        return listFileAndFolder(postData.getPath());

                    case changePermissions:
                        break;

                    case rename:
                        return renameFile(postData);

                    case move:
                        return moveFile(postData);

                    case copy:
                        return copyFile(postData);

                    case getContent:
                        break;

                    case remove:
                        return removeFile(postData);

                    case edit:
                        break;

                    case createFolder:
                        return createFolder(postData);

                    case compress:
                        break;

                    case extract:
                        break;
                }
            }
        } else {

            // Static web UI files are served from the app assets
            if (uri.equals("/")) uri = "/index.html";
            InputStream inputStream = null;
            try {
                // Asset paths are relative, so the leading slash is dropped; a missing asset
                // throws IOException and ends in the fallback reply below.
                inputStream = context.getAssets().open(uri.substring(1));

                // An empty asset, or an extension not listed here, closes the stream and falls
                // through to the fallback; otherwise the stream goes to the response, which sends
                // it.
                if (inputStream.available() != 0) {
                    if (uri.endsWith(".js")) {
                        return newFixedLengthResponse(Response.Status.OK, MIME_JS, inputStream, inputStream.available());

                    } else if (uri.endsWith(".html")) {
                        return newFixedLengthResponse(Response.Status.OK, MIME_HTML, inputStream, inputStream.available());

                    } else if (uri.endsWith(".ico")) {
                        return newFixedLengthResponse(Response.Status.OK, MIME_ICO, inputStream, inputStream.available());
                    } else if (uri.endsWith(".css")) {
                        return newFixedLengthResponse(Response.Status.OK, MIME_CSS, inputStream, inputStream.available());
                    } else if (uri.endsWith(".png")) {
                        return newFixedLengthResponse(Response.Status.OK, MIME_PNG, inputStream, inputStream.available());
                    } else if (uri.endsWith(".woff")) {
                        return newFixedLengthResponse(Response.Status.OK, MIME_WOFF, inputStream, inputStream.available());
                    } else if (uri.endsWith(".woff2")) {
                        return newFixedLengthResponse(Response.Status.OK, MIME_WOFF2, inputStream, inputStream.available());
                    }
                }
                inputStream.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // NanoHTTPD's single-argument newFixedLengthResponse replies with status 200 and
        // text/html.
        return newFixedLengthResponse("Action : " + action + " unknown!");
    }


    /**
     * Serialises the ItemData from getListSubDirAndFile with Gson; a request for "/" returns the
     * cached root listing.
     */
    private Response listFileAndFolder(String folder) {
        ItemData models = getListSubDirAndFile(folder);
        Gson gson = new Gson();
        return newFixedLengthResponse(gson.toJson(models));
    }

    /**
     * Checks permission on the virtual path, then splits the absolute path at its last slash:
     * "/Internal/Docs/New" becomes the parent ".../Docs" and the name "New". The parent must
     * already exist.
     */
    private Response createFolder(PostData postData) {
        if (!checkIfCanActImmediately(postData.getNewPath())) {
            return needAccessSDCardPermissionAlert();
        }
        String newName = convertPath(postData.getNewPath());
        int lastIndex = newName.lastIndexOf("/");
        String subDir = newName.substring(0, lastIndex);
        String nameFolder = newName.substring(lastIndex + 1);
        if (!new File(subDir).exists()) {
            return errorRespone(context.getString(R.string.message_create_folder_failed));
        }
        ActionMessageObject actionMessageObject = FileUtils.createFolder(context, subDir, nameFolder);
        if (actionMessageObject.isSuccess()) {
            return successRespone();
        } else {
            return errorRespone(actionMessageObject.getMessage());
        }
    }

    private boolean isHasSDCardAccessPermission() {
        return FileUtils.isHavePermissionWithTreeUri(context);
    }

    /**
     * Only the last segment of the new path is used as the name, so renaming keeps the item in its
     * old folder; permission is checked on the old virtual path only.
     */
    private Response renameFile(PostData postData) {

        String oldVirtualPath = postData.getItem();
        String newVirtualPath = postData.getNewItemPath();

        String oldPath = convertPath(oldVirtualPath);
        String newPath = convertPath(newVirtualPath);

        AppLogger.log("Must rename file : " + oldPath + " ---> " + newPath);

        String newName = newPath.substring(newPath.lastIndexOf("/") + 1);

        // Rejects the new name before any storage call when FileNameUtils finds it invalid.
        if (!FileNameUtils.isValidateName(newName)) {
            return errorRespone(context.getString(R.string.message_rename_failed));
        }

        if (checkIfCanActImmediately(oldVirtualPath)) {
            ActionMessageObject actionMessageObject = FileUtils.renameFile(context, newName, oldPath);
            if (actionMessageObject.isSuccess()) {
                return successRespone();
            } else {
                return errorRespone(context.getString(R.string.message_rename_failed));
            }
        } else {
            return needAccessSDCardPermissionAlert();
        }
    }

    /**
     * Checks the destination and every item before moving anything, so a missing SD permission
     * stops the whole batch before any file moves.
     */
    private Response moveFile(PostData postData) {

        List<String> items = postData.getItems();
        String folderTo = convertPath(postData.getNewPath());

        boolean canActImmediately = checkIfCanActImmediately(postData.getNewPath());
        for (String item : items) {
            if (!checkIfCanActImmediately(item)) {
                canActImmediately = false;
                break;
            }
        }

        if (!canActImmediately) {
            return needAccessSDCardPermissionAlert();
        }

        for (String filePath : items) {
            String path = convertPath(filePath);
            File srcFile = new File(path);
            fileUtils.moveFileOrFolder(context, srcFile, folderTo);
        }
        return successRespone();
    }

    /**
     * Copies each item into the destination after the same all-items permission check that
     * moveFile uses.
     */
    private Response copyFile(PostData postData) {
        String folderTo = convertPath(postData.getNewPath());

        List<String> items = postData.getItems();
        boolean canActImmediately = checkIfCanActImmediately(postData.getNewPath());
        for (String item : items) {
            if (!checkIfCanActImmediately(item)) {
                canActImmediately = false;
                break;
            }
        }

        if (!canActImmediately) {
            return needAccessSDCardPermissionAlert();
        }

        String fileName = null;
        // A custom target name applies only to a single-item copy, and only its last path segment
        // is kept.
        if (items.size() == 1) {
            fileName = postData.getSingleFilename();
            if (fileName != null) {
                fileName = new File(fileName).getName();
            }
        }

        for (String filePath : items) {
            String path = convertPath(filePath);
            File srcFile = new File(path);
            fileUtils.copyFileOrFolder(context, srcFile, folderTo);
            if (fileName != null) {
                // Renames the fresh copy: copying "/Internal/a.txt" into "/Internal/b" with
                // singleFilename "c.txt" creates b/a.txt and then renames it to c.txt.
                FileUtils.renameFile(context, fileName, folderTo + "/" + srcFile.getName());
            }
        }
        return successRespone();
    }

    /**
     * Streams one file as a chunked octet-stream attachment named after the file, or replies 404
     * when the file cannot be opened.
     */
    private Response downloadFile(String filePath) {
        filePath = convertPath(filePath);
        final File file = new File(filePath);
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            AppLogger.warn("File not found!");
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "File not found!");
        }

        // The chunked response reads from the open stream as it sends, so the file is not loaded
        // into memory.
        Response fileResponse = NanoHTTPD.newChunkedResponse(Response.Status.OK, MIME_DEFAULT_BINARY, fileInputStream);
        fileResponse.addHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
        return fileResponse;
    }

    /**
     * NanoHTTPD has already written each uploaded file to a temp file; files maps the form field
     * to that temp path, and paramLists maps it to the client's file name.
     */
    private Response uploadFile(Map<String, String> files, Map<String, List<String>> paramLists) {

        String destinationSubDir = "";
        try {
            // A missing destination parameter throws NullPointerException here; an unsupported
            // encoding leaves the empty string, which maps to the storage root.
            destinationSubDir = URLDecoder.decode(paramLists.get("destination").get(0), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String newPath = convertPath(destinationSubDir);

        // "/" comes back from convertPath only in the SD-card case, where the root is the virtual
        // two-folder listing and has no real directory to write into.
        if ("/".equals(newPath) && SDCARD_ABSOLUTE_PATH != null) {
            return errorRespone("Can not upload file here!");
        }

        if (!checkIfCanActImmediately(destinationSubDir)) {
            return needAccessSDCardPermissionAlert();
        }

        for (String key : files.keySet()) {
            // getName keeps only the last segment of the client-supplied name, so directory parts
            // sent by the browser are dropped.
            String fileName = new File(paramLists.get(key).get(0)).getName();
            File tempFile = new File(files.get(key));
            AppLogger.log("Must copy file : " + files.get(key) + "(" + Utils.getSizeFilePath(tempFile.getAbsolutePath()) + ") ---> " + newPath + "/" + fileName);
            // The temp file is moved under its temp name first, then renamed to a name that
            // formatFileNameWhenDuplicate chooses against the destination's contents, and only
            // then is the observer told about the final path.
            fileUtils.moveFileOrFolder(context, tempFile, newPath);
            String newFileName = FileNameUtils.formatFileNameWhenDuplicate(newPath, fileName);
            FileUtils.renameFile(context, newFileName, newPath + "/" + tempFile.getName());
            ObserverService.notifyNewFile(context, newPath + "/" + newFileName);
        }

        return successRespone();
    }

    /**
     * All items are checked before any deletion starts, so a missing SD permission removes
     * nothing.
     */
    private Response removeFile(PostData postData) {
        List<String> items = postData.getItems();

        boolean canActImmediately = true;
        for (String item : items) {
            if (!checkIfCanActImmediately(item)) {
                canActImmediately = false;
                break;
            }
        }
        if (!canActImmediately) {
            return needAccessSDCardPermissionAlert();
        }
        for (String filePath : items) {
            String path = convertPath(filePath);
            File srcFile = new File(path);
            fileUtils.deleteFileOrFolder(context, srcFile);
        }
        return successRespone();
    }

    /**
     * Paths outside the SD card need no extra permission; SD card paths depend on the stored
     * tree-URI grant.
     */
    private boolean checkIfCanActImmediately(String virtualPath) {
        if (!isVirtualPathInSDCard(virtualPath)) {
            return true;
        }

        return isHasSDCardAccessPermission();
    }

    private boolean isVirtualPathInSDCard(String virtualPath) {
        // This is a plain prefix test, so any virtual path that begins with "/SDCard" counts as an
        // SD card path.
        return virtualPath.startsWith(SDCARD_VIRTUAL_PATH);
    }

    /**
     * When Utils reports no SD card, every path is appended to the internal root, so "/Download"
     * becomes INTERNAL_STORAGE_ABSOLUTE_PATH + "/Download". With a card, the "/SDCard" or
     * "/Internal" prefix is swapped for its absolute root, "" and "/" pass through as the virtual
     * root, and anything else throws IllegalArgumentException, which serve does not catch.
     */
    private String convertPath(String fileName) {
        String absolutePath;
        if (!Utils.isExistSDCard(context)) {
            absolutePath = new StringBuilder().append(INTERNAL_STORAGE_ABSOLUTE_PATH).append(fileName).toString();
            absolutePath = requireInside(INTERNAL_STORAGE_ABSOLUTE_PATH, absolutePath);
        } else {
            if (fileName.startsWith(SDCARD_VIRTUAL_PATH)) {
                absolutePath = SDCARD_ABSOLUTE_PATH + fileName.substring(SDCARD_VIRTUAL_PATH.length());
                absolutePath = requireInside(SDCARD_ABSOLUTE_PATH, absolutePath);
            } else if (fileName.startsWith(INTERNAL_STORAGE_VIRTUAL_PATH)) {
                absolutePath = INTERNAL_STORAGE_ABSOLUTE_PATH + fileName.substring(INTERNAL_STORAGE_VIRTUAL_PATH.length());
                absolutePath = requireInside(INTERNAL_STORAGE_ABSOLUTE_PATH, absolutePath);
            } else if (fileName.isEmpty() || "/".equals(fileName)) {
                absolutePath = fileName;
            } else {
                throw new IllegalArgumentException("Path outside storage: " + fileName);
            }
        }
        return absolutePath;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison, while the caller gets
     * the original path back. Adding the separator stops a sibling such as ".../0x" from passing
     * for base ".../0", and a failure to canonicalise counts as outside.
     */
    private String requireInside(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (target.equals(basePath) || target.startsWith(prefix)) {
                return path;
            }
        } catch (IOException e) {
            AppLogger.logException(e);
        }
        throw new IllegalArgumentException("Path outside storage: " + path);
    }

    /**
     * Lists one folder through storageModel, writing every entry with fixed rights. Directories
     * get size "0" and type "dir"; files get their size from Utils and type "file".
     */
    private ItemData getListSubDirAndFile(String folder) {
        String absolutePath = convertPath(folder);
        AppLogger.log("Absolute Path : " + absolutePath);

        if (absolutePath.equals("/")) {
            return rootFolders;
        }

        ItemData data = new ItemData();
        List<ItemDetail> result = new ArrayList<>();

        for (FileInfo item : storageModel.queryFileInternal(absolutePath)) {
            ItemDetail dir = new ItemDetail();
            dir.setName(item.getName());
            dir.setRights("drwxr-xr-x");
            dir.setDate(item.getCreateTime());
            if (item.isDirectory) {
                dir.setSize("0");
                dir.setType("dir");
            } else {
                dir.setSize(Utils.getSizeFilePath(item.getPath()));
                dir.setType("file");
            }
            result.add(dir);
        }

        data.setResult(result);
        return data;
    }

    /**
     * org.json's put with a null value removes the key, so this yields {"result":{"success":true}}
     * with no "error" field.
     */
    private JSONObject success(JSONObject data) {
        JSONObject error = new JSONObject();
        JSONObject returnJSONObject = new JSONObject();
        try {
            error.put("success", true);
            error.put("error", null);
            returnJSONObject.put("result", error);
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
        return returnJSONObject;
    }

    private Response successRespone() {
        return newFixedLengthResponse(success(null).toString());
    }

    /**
     * The message sits beside success:false under "result"; a null message would leave out the
     * "error" key for the same reason as in success.
     */
    private JSONObject error(String message) {
        JSONObject error = new JSONObject();
        JSONObject returnJSONObject = new JSONObject();
        try {
            error.put("success", false);
            error.put("error", message);
            returnJSONObject.put("result", error);
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
        return returnJSONObject;
    }

    private Response errorRespone(String message) {
        return newFixedLengthResponse(error(message).toString());
    }

    /**
     * The broadcast lets the app ask for SD card access while the browser receives an ordinary 200
     * reply carrying the error message.
     */
    private Response needAccessSDCardPermissionAlert() {
        JSONObject error = error(context.getString(R.string.message_need_sdcard_access_permission));
        AppLogger.warn("Need SDCard Permission");
        context.sendBroadcast(new Intent(AndroidWebService.EVENT_REQUEST_SDCARD));
        return newFixedLengthResponse(error.toString());
    }

    /**
     * Builds the whole zip in memory before sending it, so memory use grows with the total size of
     * the selected files.
     */
    private Response downloadMultiFile(String saveToFileName, List<String> files) throws IOException {
        AppLogger.log("FileZip : " + saveToFileName + ", List File download : " + files);

        // The zip archive is built in memory
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(outputStream));

            for (String filePath : files) {
                String srcFileStr = convertPath(filePath);
                AppLogger.log(" File : " + srcFileStr);
                File srcFile = new File(srcFileStr);
                // Only readable regular files are added, so folders and unreadable entries are
                // skipped without failing the request.
                if (srcFile.isFile() && srcFile.canRead()) {
                    // Entries are flat and named by file name alone, so two selected files with
                    // the same name make putNextEntry throw a duplicate-entry ZipException.
                    zipout.putNextEntry(new ZipEntry(srcFile.getName()));

                    // Copies the file in 2048-byte blocks.
                    byte[] buf = new byte[2048];
                    int len;
                    BufferedInputStream in = new BufferedInputStream(new FileInputStream(srcFile));
                    while ((len = in.read(buf)) != -1) {
                        zipout.write(buf, 0, len);
                    }
                    in.close();
                    zipout.closeEntry();
                }
            }
            // Closing writes the zip's central directory and flushes the buffered stream, which
            // has to happen before toByteArray or the archive would be truncated.
            zipout.close();
        } catch (FileNotFoundException e) {
            AppLogger.logException(e);
            // A file that disappears between the isFile check and the open ends the whole download
            // with 404.
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "File not found!");
        }

        // The archive bytes are sent as an attachment under the name the client supplied in
        // toFilename.
        Response fileResponse = NanoHTTPD.newChunkedResponse(Response.Status.OK, "application/zip", new ByteArrayInputStream(outputStream.toByteArray()));
        fileResponse.addHeader("Content-Disposition", "attachment; filename=\"" + saveToFileName + "\"");
        return fileResponse;
    }
}
