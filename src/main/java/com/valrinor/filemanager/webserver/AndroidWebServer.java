/*
 * Runs a NanoHTTPD server on the given port for a browser file manager. Requests outside the
 * handler.php path are answered with the web client's static files from the app assets. Requests
 * to handler.php are sent by their action name to list, rename, copy, move, delete, create-folder,
 * upload or download code. Every client path is virtual: "/Internal/..." and "/SDCard/..." when an
 * SD card exists, or plain paths under internal storage otherwise. convertPath maps these paths to
 * absolute device paths and keeps them under a storage root. Changes on the SD card first need the
 * tree-URI permission, and results return as JSON built by success/error or by Gson.
 */
package com.valrinor.filemanager.webserver;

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

import fi.iki.elonen.NanoHTTPD;

import debug.log.AppLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidWebServer extends NanoHTTPD {

    public static final String TAG = "AndroidWebServer";
    public FileUtils fileUtils;
    public InternalModel storageModel;
    public AndroidWebServiceActivity serverActivity;
    /**
     * Virtual root names as the client sees them ("/SDCard", "/Internal"); the two absolute roots
     * are filled in by the constructor.
     */
    public String SDCARD_NAME = "SDCard", INTERNAL_STORAGE_NAME = "Internal",
            SDCARD_VIRTUAL_PATH = "/" + SDCARD_NAME,
            INTERNAL_STORAGE_VIRTUAL_PATH = "/" + INTERNAL_STORAGE_NAME,
            SDCARD_ABSOLUTE_PATH, INTERNAL_STORAGE_ABSOLUTE_PATH;
    /**
     * Listing returned for the virtual root "/", built once in the constructor and reused for
     * every later root listing.
     */
    public ItemData rootFolders;

    public static final String ACTION_DOWNLOAD = "download";
    public static final String ACTION_DOWNLOAD_MULTIPLE = "downloadMultiple";
    public static final String CONTENT_TYPE_MULTIPART = "multipart/form-data";
    public static final String MIME_WOFF = "font/woff";
    public static final String MIME_WOFF2 = "font/woff2";
    public static final String MIME_PNG = "image/png";
    public static final String MIME_CSS = "text/css";
    public static final String MIME_JS = "application/javascript";
    public static final String MIME_HTML = "text/html";
    public static final String MIME_ICO = "image/x-icon";
    public static final String MIME_PLAINTEXT = "text/plain";
    public static final String MIME_XML = "text/xml";
    public static final String MIME_DEFAULT_BINARY = "application/octet-stream";


    public AndroidWebServer(AndroidWebServiceActivity activity, int port) {
        super(port);
        this.serverActivity = activity;
        fileUtils = new FileUtils();
        storageModel = new InternalModel(activity);
        SDCARD_ABSOLUTE_PATH = Utils.getPathSDCard(activity);
        INTERNAL_STORAGE_ABSOLUTE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
        // serverActivity and INTERNAL_STORAGE_ABSOLUTE_PATH must already be set here, because
        // getListSubDirAndFile calls convertPath, which reads both.
        if (SDCARD_ABSOLUTE_PATH == null) {
            rootFolders = getListSubDirAndFile(INTERNAL_STORAGE_ABSOLUTE_PATH);
        } else {
            // With an SD card present, the root lists the internal storage and the SD card as virtual folders
            List<ItemDetail> listResult = new ArrayList<>();
            ItemDetail sdcard = new ItemDetail();
            sdcard.setName(SDCARD_NAME);
            sdcard.setDate(Utils.getTimeCreateFile(SDCARD_ABSOLUTE_PATH, "yyyy-MM-dd HH:mm:ss"));
            sdcard.setType("dir");
            sdcard.setRights("drwxr-xr-x");
            sdcard.setSize("0");

            ItemDetail internal = new ItemDetail();
            internal.setName(INTERNAL_STORAGE_NAME);
            internal.setDate(Utils.getTimeCreateFile(INTERNAL_STORAGE_ABSOLUTE_PATH, "yyyy-MM-dd HH:mm:ss"));
            internal.setType("dir");
            internal.setRights("drwxr-xr-x");
            internal.setSize("0");

            // Internal storage is listed before the SD card.
            listResult.add(internal);
            listResult.add(sdcard);

            rootFolders = new ItemData();
            rootFolders.setResult(listResult);
        }
    }

    /**
     * Returns false only for an SD-card path while the tree-URI permission is missing; internal
     * paths, and every path when no SD card exists, return true.
     */
    private boolean checkIfCanActImmediately(String virtualPath) {
        if (isVirtualPathInSDCard(virtualPath) && !isHasSDCardAccessPermission()) {
            return false;
        }
        return true;
    }

    // Maps a virtual path from the web client to an absolute path on the device
    private String convertPath(String virtualPath) {
        // Stays unchanged only when an SD card exists and the path is made of slashes alone, e.g.
        // "/" stays "/", which getListSubDirAndFile treats as the virtual root; basePath then
        // stays null and no containment check runs.
        String resultPath = virtualPath;
        String basePath = null;
        // Without an SD card every path sits under internal storage: "/DCIM/a.jpg" becomes
        // INTERNAL_STORAGE_ABSOLUTE_PATH + "/DCIM/a.jpg".
        if (!Utils.isExistSDCard(serverActivity)) {
            StringBuilder path = new StringBuilder();
            path.append(INTERNAL_STORAGE_ABSOLUTE_PATH);
            path.append(virtualPath);
            resultPath = path.toString();
            basePath = INTERNAL_STORAGE_ABSOLUTE_PATH;
        } else if (virtualPath.startsWith(SDCARD_VIRTUAL_PATH)) {
            resultPath = SDCARD_ABSOLUTE_PATH + virtualPath.substring(SDCARD_VIRTUAL_PATH.length());
            basePath = SDCARD_ABSOLUTE_PATH;
        } else if (virtualPath.startsWith(INTERNAL_STORAGE_VIRTUAL_PATH)) {
            resultPath = INTERNAL_STORAGE_ABSOLUTE_PATH + virtualPath.substring(INTERNAL_STORAGE_VIRTUAL_PATH.length());
            basePath = INTERNAL_STORAGE_ABSOLUTE_PATH;
        } else if (!virtualPath.replace("/", "").isEmpty()) {
            throw new IllegalArgumentException("Invalid path: " + virtualPath);
        }
        // Canonical containment catches ".." segments, e.g. "/Internal/../.." resolves above the
        // internal root and throws.
        if (basePath != null && !isInsideBase(basePath, resultPath)) {
            throw new IllegalArgumentException("Invalid path: " + virtualPath);
        }
        return resultPath;
    }

    /**
     * Canonicalises both paths (resolving "." , ".." and symlinks) and accepts the target only if
     * it equals the base or starts with base plus a separator, so "/data/abc" is not inside
     * "/data/ab"; an IOException while resolving counts as outside.
     */
    private static boolean isInsideBase(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Mode.valueOf maps the action string to one of these constants and throws
     * IllegalArgumentException for any other name; serve handles six of them and sends the others
     * to the unknown-action reply.
     */
    public enum Mode {
        list, rename, move, copy, remove, edit, getContent, createFolder, changePermissions, compress, extract, upload
    }

    @Override
    public Response serve(IHTTPSession session) {
        Map<String, String> params = session.getParms();
        Map<String, List<String>> parameters = session.getParameters();
        Method method = session.getMethod();
        String uri = session.getUri();
        String action = params.get("action");
        String dataRaw = "";
        Map<String, String> postData = null;
        PostData data = null;
        // For a plain POST NanoHTTPD puts the raw body under the key "postData", which is parsed
        // here as JSON; for multipart it maps each file field to a temporary file path instead.
        if (method == Method.POST) {
            postData = new HashMap<>();
            try {
                session.parseBody(postData);
            } catch (IOException | ResponseException e) {
                e.printStackTrace();
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "Invalid request body");
            }
            dataRaw = postData.get("postData");
            data = new Gson().fromJson(dataRaw, PostData.class);
            // A query-string action wins; the JSON body's action is used only when the query has
            // none.
            if (action == null && data != null) {
                action = data.getAction();
            }
        }

        if (!uri.contains("/bridges/php/handler.php")) {
            // Serve the web client's static files from the assets
            if (uri.equals("/"))
                uri = "/index.html";
            InputStream fileInputStream = null;
            try {
                // Asset paths are relative, so the leading slash is dropped: "/index.html" opens
                // "index.html".
                fileInputStream = serverActivity.getAssets().open(uri.substring(1));
                // An empty asset, or one whose extension is not listed below, is closed and falls
                // through to the unknown-action reply; a missing asset makes open throw and ends
                // up there too.
                if (fileInputStream.available() != 0) {
                    if (uri.endsWith(".js")) {
                        return newFixedLengthResponse(Response.Status.OK, MIME_JS, fileInputStream, fileInputStream.available());
                    } else if (uri.endsWith(".html")) {
                        return newFixedLengthResponse(Response.Status.OK, MIME_HTML, fileInputStream, fileInputStream.available());
                    } else if (uri.endsWith(".ico")) {
                        return newFixedLengthResponse(Response.Status.OK, MIME_ICO, fileInputStream, fileInputStream.available());
                    } else if (uri.endsWith(".css")) {
                        return newFixedLengthResponse(Response.Status.OK, MIME_CSS, fileInputStream, fileInputStream.available());
                    } else if (uri.endsWith(".png")) {
                        return newFixedLengthResponse(Response.Status.OK, MIME_PNG, fileInputStream, fileInputStream.available());
                    } else if (uri.endsWith(".woff")) {
                        return newFixedLengthResponse(Response.Status.OK, MIME_WOFF, fileInputStream, fileInputStream.available());
                    } else if (uri.endsWith(".woff2")) {
                        return newFixedLengthResponse(Response.Status.OK, MIME_WOFF2, fileInputStream, fileInputStream.available());
                    }
                }
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            AppLogger.error("Method : " + method + ", uri : " + uri + ", action :" + action + "\n" +
                    "params:" + params + "\n" + "parameters:" + parameters + "\n" + "post data:" + postData);

            // Both download actions read their arguments from request parameters, not from the
            // JSON body.
            if (ACTION_DOWNLOAD.equals(action)) {
                return downloadFile(params.get("path"));
            } else if (ACTION_DOWNLOAD_MULTIPLE.equals(action)) {
                String fileZip = params.get("toFilename");
                // getParameters keeps every value of a repeated key, so all selected items arrive
                // in this list.
                List<String> listItems = session.getParameters().get("items[]");
                try {
                    return downloadMultiFile(fileZip, listItems);
                } catch (IOException e) {
                    // After an IOException the request ends with the unknown-action reply.
                    AppLogger.logException(e);
                }
            } else {
                // NanoHTTPD stores header names in lower case, hence the lowercase key; a
                // multipart body is treated as an upload whatever the action says.
                String contentType = session.getHeaders().get("content-type");
                if (contentType.contains(CONTENT_TYPE_MULTIPART)) {
                    return uploadFile(postData, parameters);
                } else {
                    // These modes all read fields from the JSON body parsed above.
                    Mode mode = Mode.valueOf(action);
                    switch (mode) {
                        case list:
                            return listFileAndFolder(data.getPath());
                        case rename:
                            return renameFile(data);
                        case copy:
                            return copyFile(data);
                        case move:
                            return moveFile(data);
                        case remove:
                            return removeFile(data);
                        case createFolder:
                            return createFolder(data);
                        default:
                            break;
                    }
                }
            }
        }
        return newFixedLengthResponse("Action : " + action + " unknown!");
    }

    /**
     * newPath is the full path of the folder to create and is split at its last '/':
     * "/Internal/Docs/New" gives parent INTERNAL_STORAGE_ABSOLUTE_PATH + "/Docs" and name "New".
     * The parent must already exist.
     */
    private Response createFolder(PostData data) {
        if (!checkIfCanActImmediately(data.getNewPath())) {
            return needAccessSDCardPermissionAlert();
        }
        String path = convertPath(data.getNewPath());
        int lastIndexSplash = path.lastIndexOf("/");
        String currentFolderPath = path.substring(0, lastIndexSplash);
        String folderName = path.substring(lastIndexSplash + 1);
        File currentFolder = new File(currentFolderPath);
        if (currentFolder.exists()) {
            ActionMessageObject result = FileUtils.createFolder(serverActivity, currentFolderPath, folderName);
            if (result.isSuccess()) {
                return successRespone();
            } else {
                return errorRespone(result.getMessage());
            }
        } else {
            return errorRespone(serverActivity.getString(R.string.message_create_folder_failed));
        }
    }

    /**
     * success() ignores its argument, and because org.json's put with a null value removes the
     * key, the body is {"successLoadData":{"successLoadData":true}}.
     */
    private Response successRespone() {
        return newFixedLengthResponse(success(null).toString());
    }

    /**
     * Checks permission for every item before deleting any, so one SD-card item without permission
     * blocks the whole request. Each path is converted just before its deletion, so an invalid
     * path throws after earlier items are already gone.
     */
    private Response removeFile(PostData data) {
        List<String> fileForRemove = data.getItems();
        boolean canAct = true;
        for (String filePath : fileForRemove) {
            if (!checkIfCanActImmediately(filePath)) {
                canAct = false;
                break;
            }
        }
        if (!canAct) {
            return needAccessSDCardPermissionAlert();
        }
        for (String filePath : fileForRemove) {
            filePath = convertPath(filePath);
            fileUtils.deleteFileOrFolder(serverActivity, new File(filePath));
        }
        return successRespone();
    }

    /**
     * Only the last segment of newItemPath is used as the new name; the rename stays in the item's
     * current folder. The name is validated first, then permission is checked on the old path
     * only.
     */
    private Response renameFile(PostData data) {
        String oldPath = convertPath(data.getItem());
        String newPath = convertPath(data.getNewItemPath());
        AppLogger.error("Must rename file : " + oldPath + " ---> " + newPath);
        String newName = newPath.substring(newPath.lastIndexOf("/") + 1);
        if (FileNameUtils.isValidateName(newName)) {
            if (checkIfCanActImmediately(data.getItem())) {
                ActionMessageObject result = FileUtils.renameFile(serverActivity, newPath.substring(newPath.lastIndexOf("/") + 1), oldPath);
                if (result.isSuccess()) {
                    return successRespone();
                } else {
                    return errorRespone(result.getMessage());
                }
            } else {
                return needAccessSDCardPermissionAlert();
            }
        } else {
            return errorRespone(serverActivity.getString(R.string.message_rename_failed));
        }
    }

    private Response uploadFile(Map<String, String> postData, Map<String, List<String>> parameters) {
        String destination = parameters.get("destination").get(0);
        String uploadTo = convertPath(destination);
        // convertPath returns "/" only for the virtual root while an SD card exists; that root
        // holds only the two virtual folders, so files cannot land there.
        if ("/".equals(uploadTo) && SDCARD_ABSOLUTE_PATH != null) {
            return errorRespone("Can not upload file here!");
        }
        if (!checkIfCanActImmediately(destination)) {
            return needAccessSDCardPermissionAlert();
        }
        // Each uploaded part is a temporary file: move it into the destination and give it its original name
        for (String key : postData.keySet()) {
            String filename = parameters.get(key).get(0);
            // Rejects a filename that would resolve outside the destination, e.g. "../x".
            if (!isInsideBase(uploadTo, uploadTo + "/" + filename)) {
                return errorRespone("Can not upload file here!");
            }
            File srcFile = new File(postData.get(key));
            AppLogger.error("Must copy file : " + postData.get(key) + "(" + Utils.getSizeFilePath(srcFile.getAbsolutePath()) + ") ---> " + uploadTo + "/" + filename);
            fileUtils.moveFileOrFolder(serverActivity, srcFile, uploadTo);
            FileUtils.renameFile(serverActivity, filename, uploadTo + "/" + srcFile.getName());
            // Observers are told the final, renamed path, not the temporary one.
            ObserverService.notifyNewFile(serverActivity, uploadTo + "/" + filename);
        }
        return successRespone();
    }

    /**
     * The destination and every source are checked for permission before anything moves; each
     * source is moved into the destination folder under its own name.
     */
    private Response moveFile(PostData data) {
        List<String> fileForRemove = data.getItems();
        String newPathRemove = convertPath(data.getNewPath());
        boolean canAct = checkIfCanActImmediately(data.getNewPath());
        for (String filePath : fileForRemove) {
            if (!checkIfCanActImmediately(filePath)) {
                canAct = false;
                break;
            }
        }
        if (!canAct) {
            return needAccessSDCardPermissionAlert();
        }

        for (String filePath : fileForRemove) {
            filePath = convertPath(filePath);
            fileUtils.moveFileOrFolder(serverActivity, new File(filePath), newPathRemove);
        }
        return successRespone();
    }

    /**
     * Permission is checked for the destination and all sources first. Every source is copied into
     * destinationPath under its own name.
     */
    private Response copyFile(PostData data) {
        String destinationPath = convertPath(data.getNewPath());
        List<String> fileForRemove = data.getItems();
        boolean canAct = checkIfCanActImmediately(data.getNewPath());
        for (String filePath : fileForRemove) {
            if (!checkIfCanActImmediately(filePath)) {
                canAct = false;
                break;
            }
        }
        if (!canAct) {
            return needAccessSDCardPermissionAlert();
        }
        String newName = null;
        // Only a single-item copy may take a new name; the name must stay inside the destination,
        // so a value like "../x" is refused before any copy happens.
        if (fileForRemove.size() == 1) {
            newName = data.getSingleFilename();
            if (newName != null && !isInsideBase(destinationPath, destinationPath + "/" + newName)) {
                return errorRespone(serverActivity.getString(R.string.message_rename_failed));
            }
        }
        for (String filePath : fileForRemove) {
            filePath = convertPath(filePath);
            File sourceFile = new File(filePath);
            fileUtils.copyFileOrFolder(serverActivity, sourceFile, destinationPath);
            if (newName != null) {
                // The copy carries the source's name, so the rename targets destinationPath plus
                // that name and gives it newName.
                File desFile = new File(sourceFile.getAbsolutePath());
                FileUtils.renameFile(serverActivity, newName, destinationPath + "/" + desFile.getName());
            }
        }
        return successRespone();
    }

    /**
     * Asks the activity to request SD-card access as a side effect and answers with a JSON error
     * at once; the client must retry the action after access is granted.
     */
    private Response needAccessSDCardPermissionAlert() {
        JSONObject responseObj = error(serverActivity.getString(R.string.message_need_sdcard_access_permission));
        serverActivity.requestSDCardAccessPermission();
        return newFixedLengthResponse(responseObj.toString());
    }

    /**
     * True only while an SD card exists and the path begins with "/SDCard".
     */
    private boolean isVirtualPathInSDCard(String virtualPath) {
        return Utils.isExistSDCard(serverActivity) && virtualPath.startsWith(SDCARD_VIRTUAL_PATH);
    }

    private boolean isHasSDCardAccessPermission() {
        return FileUtils.isHavePermissionWithTreeUri(serverActivity);
    }

    /**
     * Builds the nested reply object shared with error(); a JSONException is only logged, leaving
     * a partly filled object.
     */
    private JSONObject success(JSONObject returnValue) {
        JSONObject responseObj = new JSONObject();
        JSONObject successLoadData = new JSONObject();
        try {
            successLoadData.put("successLoadData", true);
            successLoadData.put("error", null);
            responseObj.put("successLoadData", successLoadData);
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
        return responseObj;
    }

    /**
     * A missing file or a directory makes FileInputStream throw FileNotFoundException, which
     * becomes a 404. The file is streamed in chunks with no length, and Content-Disposition gives
     * the browser the file's own name.
     */
    private Response downloadFile(String filePath) {
        String newPath = convertPath(filePath);
        File file = new File(newPath);
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            AppLogger.log("File not found!");
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "File not found!");
        }
        Response response = newChunkedResponse(Response.Status.OK, MIME_DEFAULT_BINARY, fileInputStream);
        response.addHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
        return response;
    }

    /**
     * Only regular files are added, so directories in the list are skipped, and each entry is
     * named by its base name alone. Two items with the same base name make putNextEntry throw a
     * ZipException, an IOException that leaves this method.
     */
    private Response downloadMultiFile(String fileZip, List<String> listItems) throws IOException {
        AppLogger.error("FileZip : " + fileZip + ", List File download : " + listItems);
        // The archive is written to a temporary file, not memory, so large files fit.
        File zip = File.createTempFile("download", ".zip");
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zip)));
        try {
            // loop through files to zip
            for (String itemPath : listItems) {
                itemPath = convertPath(itemPath);
                AppLogger.error(" File : " + itemPath);
                File f = new File(itemPath);
                if (f.isFile()) {
                    out.putNextEntry(new ZipEntry(f.getName()));

                    int len;
                    byte[] buf = new byte[2048];
                    BufferedInputStream in = new BufferedInputStream(new FileInputStream(f));
                    try {
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                    } finally {
                        in.close();
                    }
                    out.closeEntry();
                }
            }
        } catch (FileNotFoundException e) {
            AppLogger.logException(e);
        } finally {
            out.close();
        }
        // The stream must be opened before the delete below, or the data would be lost.
        InputStream zipStream = new FileInputStream(zip);
        // Unlinked at once: the open stream still reads it, and its space is freed once it closes.
        zip.delete();
        Response response = newChunkedResponse(Response.Status.OK, "application/zip", zipStream);
        response.addHeader("Content-Disposition", "attachment; filename=\"" + fileZip + "\"");
        return response;
    }

    /**
     * Same shape as success(), with false and the message under "error".
     */
    private JSONObject error(String errorMsg) {
        JSONObject responseObj = new JSONObject();
        JSONObject successLoadData = new JSONObject();
        try {
            successLoadData.put("successLoadData", false);
            successLoadData.put("error", errorMsg);
            responseObj.put("successLoadData", successLoadData);
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
        return responseObj;
    }

    private Response errorRespone(String errorMsg) {
        return newFixedLengthResponse(error(errorMsg).toString());
    }

    /**
     * Serialises the ItemData listing straight to JSON with Gson.
     */
    private Response listFileAndFolder(String path) {
        Gson gson = new Gson();
        ItemData sampleObject = getListSubDirAndFile(path);
        return newFixedLengthResponse(gson.toJson(sampleObject));
    }

    /**
     * The cached root listing is returned only when convertPath leaves "/" unchanged; otherwise
     * the folder is queried. Rights are always "drwxr-xr-x", and directories report size "0" while
     * files report their computed size.
     */
    private ItemData getListSubDirAndFile(String path) {
        path = convertPath(path);
        AppLogger.error("Absolute Path : " + path);
        if (path.equals("/")) {
            return rootFolders;
        } else {
            ItemData result = new ItemData();
            List<ItemDetail> listResult = new ArrayList<>();
            for (FileInfo fileInfo : storageModel.queryFileInternal(path)) {
                ItemDetail itemDetail = new ItemDetail();
                itemDetail.setName(fileInfo.getName());
                itemDetail.setRights("drwxr-xr-x");
                itemDetail.setDate(fileInfo.getCreateTime());
                if (fileInfo.isDirectory) {
                    itemDetail.setSize("0");
                    itemDetail.setType("dir");
                } else {
                    itemDetail.setSize(Utils.getSizeFilePath(fileInfo.getPath()));
                    itemDetail.setType("file");
                }

                listResult.add(itemDetail);
            }
            result.setResult(listResult);
            return result;
        }
    }

}
