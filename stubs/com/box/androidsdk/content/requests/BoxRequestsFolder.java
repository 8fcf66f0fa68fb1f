// Stand-in for the Box Android SDK's folder requests (not served here; see BoxApi).
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxApi;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIteratorItems;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Answers Box folder requests from local files reached through BoxApi, where the Box SDK calls the
 * Box web API: each send() lists or creates a local folder, or passes the work to BoxApi.delete or
 * to BoxRequestsFile.
 */
public class BoxRequestsFolder {

    /** The folder's items, by name. */
    public static class GetFolderItems extends BoxRequest<BoxIteratorItems, GetFolderItems> {
        private final BoxApi api;
        private final String id;

        public GetFolderItems(BoxApi api, String id) {
            this.api = api;
            this.id = id;
        }

        /** The local items always carry every field. */
        public GetFolderItems setFields(String... fields) {
            return this;
        }

        @Override
        public BoxIteratorItems send() throws BoxException {
            File[] children = api.file(id).listFiles();
            if (children == null) throw new BoxException("not_found: folder " + id);
            Arrays.sort(children);
            List<BoxItem> items = new ArrayList<>();
            for (File child : children) items.add(api.item(child));
            return new BoxIteratorItems(items);
        }
    }

    public static class CreateFolder extends BoxRequest<BoxFolder, CreateFolder> {
        private final BoxApi api;
        private final String parentId;
        private final String name;

        public CreateFolder(BoxApi api, String parentId, String name) {
            this.api = api;
            this.parentId = parentId;
            this.name = name;
        }

        @Override
        public BoxFolder send() throws BoxException {
            File folder = api.newFile(parentId, name);
            if (!folder.mkdir()) throw new BoxException("Could not create " + name);
            return (BoxFolder) api.item(folder);
        }
    }

    /** Renames the folder (newName) or moves it into another folder (parentId). */
    public static class UpdateFolder extends BoxRequest<BoxFolder, UpdateFolder> {
        private final BoxApi api;
        private final String id;
        private final String newName;
        private final String parentId;

        public UpdateFolder(BoxApi api, String id, String newName, String parentId) {
            this.api = api;
            this.id = id;
            this.newName = newName;
            this.parentId = parentId;
        }

        @Override
        public BoxFolder send() throws BoxException {
            return (BoxFolder) BoxRequestsFile.update(api, id, newName, parentId);
        }
    }

    /** Copies the folder with all it holds into another folder. */
    public static class CopyFolder extends BoxRequest<BoxFolder, CopyFolder> {
        private final BoxApi api;
        private final String id;
        private final String parentId;

        public CopyFolder(BoxApi api, String id, String parentId) {
            this.api = api;
            this.id = id;
            this.parentId = parentId;
        }

        @Override
        public BoxFolder send() throws BoxException {
            return (BoxFolder) BoxRequestsFile.copy(api, id, parentId);
        }
    }

    /** Deletes the folder with all it holds. */
    public static class DeleteFolder extends BoxRequest<Void, DeleteFolder> {
        private final BoxApi api;
        private final String id;

        public DeleteFolder(BoxApi api, String id) {
            this.api = api;
            this.id = id;
        }

        @Override
        public Void send() throws BoxException {
            BoxApi.delete(api.file(id));
            return null;
        }
    }
}
