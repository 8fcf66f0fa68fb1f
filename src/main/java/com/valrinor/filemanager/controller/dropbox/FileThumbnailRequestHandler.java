/*
 * Connects Picasso to Dropbox. buildPicassoUri puts a file's lower-case Dropbox path into a Uri.
 * canHandleRequest claims only Uris with the dropbox scheme and host. load passes that Uri's path
 * back to the Dropbox client and streams the thumbnail to Picasso.
 */
package com.valrinor.filemanager.controller.dropbox;

import android.net.Uri;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ThumbnailFormat;
import com.dropbox.core.v2.files.ThumbnailSize;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

import okio.Okio;

/**
 * Lets Picasso load Dropbox thumbnails: buildPicassoUri gives a "dropbox://dropbox/<path>" Uri for
 * a file, and load fetches its JPEG thumbnail from Dropbox.
 */
public class FileThumbnailRequestHandler extends RequestHandler {
    private static final String SCHEME = "dropbox";
    private static final String HOST = "dropbox";

    private final DbxClientV2 mDbxClient;

    public FileThumbnailRequestHandler(DbxClientV2 dbxClient) {
        mDbxClient = dbxClient;
    }

    public static Uri buildPicassoUri(FileMetadata file) {
        return new Uri.Builder().scheme(SCHEME).authority(HOST).path(file.getPathLower()).build();
    }

    @Override
    public boolean canHandleRequest(Request data) {
        // Both the scheme and the host must match. Any other Uri is left to Picasso's other
        // request handlers.
        return SCHEME.equals(data.uri.getScheme()) && HOST.equals(data.uri.getHost());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        try {
            DbxDownloader<FileMetadata> downloader = mDbxClient.files().getThumbnailBuilder(request.uri.getPath())
                    .withFormat(ThumbnailFormat.JPEG).withSize(ThumbnailSize.W1024H768).start();
            // The thumbnail stream is handed to Picasso unread and marked as a network load.
            return new Result(Okio.source(downloader.getInputStream()), Picasso.LoadedFrom.NETWORK);
        } catch (DbxException e) {
            // Dropbox errors are wrapped in an IOException, the only checked exception load may
            // throw, so Picasso sees them as a failed load.
            throw new IOException(e);
        }
    }
}
