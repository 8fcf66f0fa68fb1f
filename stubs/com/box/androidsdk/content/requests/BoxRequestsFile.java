// Stand-in for the Box Android SDK's file requests (not served here; see BoxApi).
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxApi;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.listeners.ProgressListener;
import com.box.androidsdk.content.models.BoxDownload;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxItem;

import java.io.File;

public class BoxRequestsFile {

    static BoxItem update(BoxApi api, String id, String newName, String parentId) throws BoxException {
        File source = api.file(id);
        String parent = parentId != null ? parentId : api.item(source.getParentFile()).getId();
        String name = newName != null ? newName : source.getName();
        File target = new File(api.file(parent), name);
        if (!target.equals(source)) {
            target = api.newFile(parent, name);
            BoxApi.move(source, target);
        }
        return api.item(target);
    }

    static BoxItem copy(BoxApi api, String id, String parentId) throws BoxException {
        File source = api.file(id);
        File target = api.newFile(parentId, source.getName());
        BoxApi.copy(source, target);
        return api.item(target);
    }

    /** Renames the file (newName) or moves it into another folder (parentId). */
    public static class UpdateFile extends BoxRequest<BoxFile, UpdateFile> {
        private final BoxApi api;
        private final String id;
        private final String newName;
        private final String parentId;

        public UpdateFile(BoxApi api, String id, String newName, String parentId) {
            this.api = api;
            this.id = id;
            this.newName = newName;
            this.parentId = parentId;
        }

        @Override
        public BoxFile send() throws BoxException {
            return (BoxFile) update(api, id, newName, parentId);
        }
    }

    public static class CopyFile extends BoxRequest<BoxFile, CopyFile> {
        private final BoxApi api;
        private final String id;
        private final String parentId;

        public CopyFile(BoxApi api, String id, String parentId) {
            this.api = api;
            this.id = id;
            this.parentId = parentId;
        }

        @Override
        public BoxFile send() throws BoxException {
            return (BoxFile) copy(api, id, parentId);
        }
    }

    public static class DeleteFile extends BoxRequest<Void, DeleteFile> {
        private final BoxApi api;
        private final String id;

        public DeleteFile(BoxApi api, String id) {
            this.api = api;
            this.id = id;
        }

        @Override
        public Void send() throws BoxException {
            BoxApi.delete(api.file(id));
            return null;
        }
    }

    /** Uploads a local file as a new file of the folder (under its own name or setFileName's); the name must be free. */
    public static class UploadFile extends BoxRequest<BoxFile, UploadFile> {
        private final BoxApi api;
        private final File file;
        private final String folderId;
        private String fileName;
        private ProgressListener progressListener;

        public UploadFile(BoxApi api, File file, String folderId) {
            this.api = api;
            this.file = file;
            this.folderId = folderId;
            this.fileName = file.getName();
        }

        public UploadFile setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public UploadFile setProgressListener(ProgressListener listener) {
            progressListener = listener;
            return this;
        }

        @Override
        public BoxFile send() throws BoxException {
            File target = api.newFile(folderId, fileName);
            BoxApi.copy(file, target);
            // Progress is reported once, after the copy, as already complete, whereas the SDK
            // reports it step by step while the bytes are sent.
            if (progressListener != null) progressListener.onProgressChanged(target.length(), target.length());
            return (BoxFile) api.item(target);
        }
    }

    /** Replaces the content of an existing file with a local file's. */
    public static class UploadNewVersion extends BoxRequest<BoxFile, UploadNewVersion> {
        private final BoxApi api;
        private final File file;
        private final String fileId;

        public UploadNewVersion(BoxApi api, File file, String fileId) {
            this.api = api;
            this.file = file;
            this.fileId = fileId;
        }

        @Override
        public BoxFile send() throws BoxException {
            File target = api.file(fileId);
            if (target.isDirectory()) throw new BoxException("not_found: file " + fileId);
            // The file's content is overwritten in place, unlike Box, which stores the upload as a
            // new version of the file.
            BoxApi.copy(file, target);
            return (BoxFile) api.item(target);
        }
    }

    /** Writes the file's content into a local file. */
    public static class DownloadFile extends BoxRequest<BoxDownload, DownloadFile> {
        private final BoxApi api;
        private final File target;
        private final String fileId;

        public DownloadFile(BoxApi api, File target, String fileId) {
            this.api = api;
            this.target = target;
            this.fileId = fileId;
        }

        @Override
        public BoxDownload send() throws BoxException {
            File source = api.file(fileId);
            if (source.isDirectory()) throw new BoxException("not_found: file " + fileId);
            BoxApi.copy(source, target);
            // This BoxDownload is empty and, unlike the SDK's, carries no details of the download
            // such as its length or file name.
            return new BoxDownload();
        }
    }
}
