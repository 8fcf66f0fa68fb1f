// Stand-in for the Box Android SDK's BoxApiFile (not served here; see BoxApi).
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsFile;

import java.io.File;

public class BoxApiFile extends BoxApi {

    public BoxApiFile(BoxSession session) {
        super(session);
    }

    public BoxRequestsFile.UpdateFile getRenameRequest(String id, String newName) {
        return new BoxRequestsFile.UpdateFile(this, id, newName, null);
    }

    public BoxRequestsFile.UpdateFile getMoveRequest(String id, String parentId) {
        return new BoxRequestsFile.UpdateFile(this, id, null, parentId);
    }

    public BoxRequestsFile.CopyFile getCopyRequest(String id, String parentId) {
        return new BoxRequestsFile.CopyFile(this, id, parentId);
    }

    public BoxRequestsFile.DeleteFile getDeleteRequest(String id) {
        return new BoxRequestsFile.DeleteFile(this, id);
    }

    public BoxRequestsFile.UploadFile getUploadRequest(File file, String folderId) {
        return new BoxRequestsFile.UploadFile(this, file, folderId);
    }

    public BoxRequestsFile.UploadNewVersion getUploadNewVersionRequest(File file, String fileId) {
        return new BoxRequestsFile.UploadNewVersion(this, file, fileId);
    }

    public BoxRequestsFile.DownloadFile getDownloadRequest(File target, String fileId) {
        return new BoxRequestsFile.DownloadFile(this, target, fileId);
    }
}
