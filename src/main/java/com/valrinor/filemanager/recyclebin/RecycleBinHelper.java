/*
 * Moves files into a hidden recycle bin under internal storage and back again, and lists what the
 * bin holds. Deleted items go under ".files" or ".dirs" in a folder whose name stores the original
 * name, deletion time, storage kind and parent depth, followed by the original parent path as
 * nested folders. Listing walks that tree recursively, and isPathRecycleBin decodes each name into
 * the pathOrigin and deleteTime fields, which getFileInfo reads right after. Both moving
 * directions pass index-aligned file and target lists to ActionWithFileService in a FileCopyMove.
 */
package com.valrinor.filemanager.recyclebin;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.valrinor.filemanager.controller.local.FileUtils;
import com.valrinor.filemanager.models.actionfile.FileCopyMove;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.services.ActionWithFileService;
import com.valrinor.filemanager.utils.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecycleBinHelper {
    /**
     * Separator between the fields in a bin folder name; decoding takes the last three fields, so
     * a "&#" inside the original name does not break it.
     */
    public static final String CHAR_SPLIT = "&#";
    /**
     * Replaced wholesale on each query, so a list returned earlier is not updated later.
     */
    public List<FileInfo> listFilesRecycleBin;
    public Context mContext;
    /**
     * Scratch results of the last successful isPathRecycleBin call; together with deleteTime they
     * are valid only until the next call.
     */
    public String pathOrigin = "";
    public long deleteTime = 0;
    public String rootInternal;

    public RecycleBinHelper(Context context) {
        listFilesRecycleBin = new ArrayList<>();
        rootInternal = Environment.getExternalStorageDirectory().getAbsolutePath();
        this.mContext = context;
    }

    /**
     * Rescans the bin on every call, which also refreshes listFilesRecycleBin.
     */
    public int getCountRecycleBin() {
        String directory = Environment.getExternalStorageDirectory() + "/.recyclebin_toh_2/";
        queryFilesRecycleBin(directory);
        return listFilesRecycleBin.size();
    }

    public void queryFilesRecycleBin(String rootFolder) {
        listFilesRecycleBin = getTreeRootRecycleBin(rootFolder);
    }

    /**
     * Recreates each original parent folder first, then moves every file back with that folder as
     * its target; pathOrigin must hold an absolute path with a parent, as set while listing.
     */
    public void restoreFileToLocal(List<FileInfo> listFileInfo) {
        List<String> listOriginRoot = new ArrayList<>();
        for (int i = 0; i < listFileInfo.size(); i++) {
            File fileOrigin = new File(listFileInfo.get(i).pathOrigin);
            File folder = new File(fileOrigin.getParentFile().getAbsolutePath());
            if (!folder.exists()) {
                folder.mkdirs();
            }
            listOriginRoot.add(folder.getAbsolutePath());
        }
        // The target list is built in the same order as listFileInfo, which startMoveFile relies
        // on to pair each file with its folder.
        startMoveFile(listFileInfo, listOriginRoot, true);
    }

    public void moveFileToRecycleBin(List<FileInfo> listFileInfo) {
        // The bin folders must exist before getPathTargetRecycleBin creates nested target folders
        // inside them.
        createRootFolderHidden();
        List<String> listFolderRecycleBin = new ArrayList<>();
        listFolderRecycleBin.clear();
        for (FileInfo fileInfo : listFileInfo) {
            String folder = getPathTargetRecycleBin(fileInfo);
            listFolderRecycleBin.add(folder);
        }
        startMoveFile(listFileInfo, listFolderRecycleBin, false);
    }

    public List<FileInfo> getListFilesRecycleBin() {
        return listFilesRecycleBin;
    }

    /**
     * A single entry that points at the bin root on internal storage.
     */
    public List<FileInfo> getListRecycleBinLocation() {
        List<FileInfo> fileInfos = new ArrayList<>();
        File file = new File(rootInternal, ".recyclebin_toh_2");
        fileInfos.add(new FileInfo(file.getAbsolutePath(), file.getName()));
        return fileInfos;
    }

    /**
     * Only builds and sends the request; the move itself happens inside ActionWithFileService.
     */
    private void startMoveFile(List<FileInfo> fileInfos, List<String> listTargetFolder, boolean isRestore) {
        FileCopyMove fileCopyMove = new FileCopyMove();
        fileCopyMove.listPathTarget = listTargetFolder;
        fileCopyMove.fileType = "recycler_bin";
        fileCopyMove.isRestoring = isRestore;
        fileCopyMove.isMoveFiles = true;
        fileCopyMove.listFiles = fileInfos;
        Intent service = new Intent(mContext, ActionWithFileService.class);
        service.putExtra("FILE_COPY", fileCopyMove);
        mContext.startService(service);
    }

    /**
     * The ".nomedia" file keeps media scanners out of the bin, and the dot prefix makes
     * ObserverService's hidden-path check skip it, so deleted files raise no new-file
     * notifications.
     */
    private void createRootFolderHidden() {
        String rootRecycle = rootInternal + "/.recyclebin_toh_2/";
        File jqrecyclebin = new File(rootRecycle);
        if (!jqrecyclebin.exists()) {
            jqrecyclebin.mkdirs();
        }
        File files = new File(jqrecyclebin.getAbsolutePath(), ".files/");
        if (!files.exists()) {
            files.mkdirs();
        }
        File dirs = new File(jqrecyclebin.getAbsolutePath(), ".dirs/");
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
        File noMedia = new File(jqrecyclebin.getAbsolutePath(), ".nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates and returns the target folder for one item, under ".dirs" for a directory and
     * ".files" for anything else; a root-level file such as /root/a.jpg gives pathTarget "", a
     * depth of 1, and a folder named "a.jpg&#T&#.internal&#1".
     */
    private String getPathTargetRecycleBin(FileInfo file) {
        File source = new File(file.getPath());
        String recyclebinRootDirs = rootInternal + "/.recyclebin_toh_2/" + ".dirs/";
        String recyclebinRootFiles = rootInternal + "/.recyclebin_toh_2/" + ".files/";
        String pathTmp = "";
        File recyclebin = null;
        // target name: name&#deleteTime&#storage&#depth followed by the original parent path
        if (FileUtils.isSDCardPath(mContext, source.getAbsolutePath())) {
            String pathTarget = source.getParentFile().getAbsolutePath().replaceAll(Utils.getPathSDCard(mContext), "");
            // Example: internal /root/DCIM/Cam/a.jpg gives pathTarget "/DCIM/Cam", split length 3,
            // and name "a.jpg&#T&#.internal&#3/DCIM/Cam"; the "/" in it makes nested folders.
            pathTmp = source.getName() + CHAR_SPLIT + System.currentTimeMillis() + CHAR_SPLIT + ".sdcard" + CHAR_SPLIT + pathTarget.split("/").length + pathTarget;
        } else {
            String pathTarget = source.getParentFile().getAbsolutePath().replaceAll("" + rootInternal, "");
            pathTmp = source.getName() + CHAR_SPLIT + System.currentTimeMillis() + CHAR_SPLIT + ".internal" + CHAR_SPLIT + pathTarget.split("/").length + pathTarget;
        }
        if (source.isDirectory()) {
            // mkdirs creates the name folder and the nested original-path folders in one step.
            recyclebin = new File(recyclebinRootDirs, pathTmp);
            recyclebin.mkdirs();
        } else {
            recyclebin = new File(recyclebinRootFiles, pathTmp);
            recyclebin.mkdirs();
        }
        return recyclebin.getAbsolutePath();
    }

    /**
     * Recursively lists every decoded bin entry below root; matches found deeper are added before
     * those at the current level, and matched directories are still searched inside.
     */
    private List<FileInfo> getTreeRootRecycleBin(String root) {
        List<FileInfo> lstDir = new ArrayList<>();
        List<FileInfo> lstFolderHide = new ArrayList<>();
        List<FileInfo> lstFileHide = new ArrayList<>();
        File file = new File(root);
        lstDir.clear();
        if (file.exists()) {
            String[] fileList = file.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    File currFile = new File(dir, name);
                    // Accepts any entry that is a file, a directory or hidden.
                    if (currFile.isFile() || currFile.isDirectory() || currFile.isHidden()) {
                        return true;
                    }
                    return false;
                }
            });
            if (fileList != null) {
                for (String fileName : fileList) {
                    File currFile = new File(root, fileName);
                    FileInfo fileInfo = new FileInfo(currFile.getPath(), currFile.getName());
                    fileInfo.modifyTime = currFile.lastModified();
                    if (currFile.isDirectory()) {
                        if (isPathRecycleBin(currFile.getAbsolutePath())) {
                            fileInfo.isDirectory = true;
                            lstFileHide.add(getFileInfo(fileInfo, currFile.getAbsolutePath()));
                        }
                        lstDir.addAll(getTreeRootRecycleBin(currFile.getAbsolutePath()));
                    } else {
                        if (isPathRecycleBin(currFile.getAbsolutePath())) {
                            fileInfo.isDirectory = false;
                            lstFileHide.add(getFileInfo(fileInfo, currFile.getAbsolutePath()));
                        }
                    }
                }
            }
            lstDir.addAll(lstFolderHide);
            lstDir.addAll(lstFileHide);
        }
        return lstDir;
    }

    /**
     * Accepts a path only if its first segment below ".dirs" or ".files" decodes to a name equal
     * to the path's last segment, at the stored depth; on success it sets pathOrigin and
     * deleteTime as side effects.
     */
    private boolean isPathRecycleBin(String fileName) {
        String recyclebinRootDirs = rootInternal + "/.recyclebin_toh_2/" + ".dirs/";
        String recyclebinRootFiles = rootInternal + "/.recyclebin_toh_2/" + ".files/";
        String pathPos = "";
        if (fileName.contains(".dirs/")) {
            pathPos = fileName.replaceAll(recyclebinRootDirs, "");
        }
        if (fileName.contains(".files/")) {
            pathPos = fileName.replaceAll(recyclebinRootFiles, "");
        }
        // Example: "a.jpg&#T&#.internal&#3/DCIM/Cam/a.jpg" has 4 segments, so pos 3 equals the
        // stored depth; ancestors and contents of a deleted folder differ and are not listed.
        int pos = pathPos.split("/").length - 1;
        String[] segments = pathPos.split("/");
        String[] parts = segments[0].split(CHAR_SPLIT);
        int n = parts.length;
        if (n > 3) {
            // Strips the last three fields and their separators, e.g. "a.jpg&#T&#.internal&#3"
            // becomes "a.jpg".
            String originName = segments[0].substring(0, segments[0].length() - parts[n - 3].length() - parts[n - 2].length() - parts[n - 1].length() - 3 * CHAR_SPLIT.length());
            int posOrigin = Integer.parseInt(parts[n - 1]);
            if (originName.equalsIgnoreCase(new File(fileName).getName()) && pos == posOrigin) {
                if (parts[n - 2].equalsIgnoreCase(".internal")) {
                    // Removing the first segment leaves "/DCIM/Cam/a.jpg", giving the origin
                    // rootInternal + "/DCIM/Cam/a.jpg".
                    pathOrigin = rootInternal + pathPos.replace(segments[0], "");
                }
                if (parts[n - 2].equalsIgnoreCase(".sdcard")) {
                    pathOrigin = Utils.getPathSDCard(mContext) + pathPos.replace(segments[0], "");
                }
                // Non-digits are removed before parsing the millisecond time field.
                deleteTime = Long.valueOf(parts[n - 3].replaceAll("[^0-9]+", ""));
                return true;
            } else {
                return false;
            }
        }
        return false;
    }


    /**
     * Must run right after a successful isPathRecycleBin, because it copies that call's pathOrigin
     * and deleteTime.
     */
    private FileInfo getFileInfo(FileInfo fileInfo, String path) {
        fileInfo.path = path;
        fileInfo.pathOrigin = pathOrigin;
        fileInfo.deleteTime = deleteTime;
        fileInfo.sizeFile = FileUtils.getFileSize(path);
        return fileInfo;
    }

    /**
     * True only for the bin root given without a trailing slash, e.g. ".../.recyclebin_toh_2"; the
     * same path with a trailing slash gives false.
     */
    public static boolean isRootFolder(String path) {
        if (path == null) {
            return false;
        } else {
            String rootFolderRecycle = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.recyclebin_toh_2/";
            String pathTemp = path + "/";
            return pathTemp.equals(rootFolderRecycle);
        }
    }

}
