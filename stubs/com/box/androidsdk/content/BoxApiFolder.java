// Stand-in for the Box Android SDK's BoxApiFolder (not served here; see BoxApi).
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsFolder;

public class BoxApiFolder extends BoxApi {

    public BoxApiFolder(BoxSession session) {
        super(session);
    }

    public BoxRequestsFolder.GetFolderItems getItemsRequest(String id) {
        return new BoxRequestsFolder.GetFolderItems(this, id);
    }

    public BoxRequestsFolder.CreateFolder getCreateRequest(String parentId, String name) {
        return new BoxRequestsFolder.CreateFolder(this, parentId, name);
    }

    public BoxRequestsFolder.UpdateFolder getRenameRequest(String id, String newName) {
        return new BoxRequestsFolder.UpdateFolder(this, id, newName, null);
    }

    public BoxRequestsFolder.UpdateFolder getMoveRequest(String id, String parentId) {
        return new BoxRequestsFolder.UpdateFolder(this, id, null, parentId);
    }

    public BoxRequestsFolder.CopyFolder getCopyRequest(String id, String parentId) {
        return new BoxRequestsFolder.CopyFolder(this, id, parentId);
    }

    public BoxRequestsFolder.DeleteFolder getDeleteRequest(String id) {
        return new BoxRequestsFolder.DeleteFolder(this, id);
    }
}
