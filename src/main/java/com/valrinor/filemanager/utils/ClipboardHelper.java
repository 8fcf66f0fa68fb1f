package com.valrinor.filemanager.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrinor.filemanager.models.actionfile.FileInfo;

import debug.log.AppLogger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the copied file list as JSON text in the primary clip, under the label
 * Constants.REGEX_PATH_CLIPBOARD. A content type can be put in front of it, framed by the type
 * marker on both sides.
 */
public class ClipboardHelper {
    /**
     * getFileTypeFromClipboard splits on an escaped regex literal of this value, not on the field
     * itself. The two must be changed together, and a content type must not contain the marker.
     */
    public static String REGEX_PATH_CLIPBOARD_FILE_TYPE = "[FM_FILE_TYPE]";

    public static void clearClipBoard(Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String message = "";
        // Replaces the clip with empty text under the same label. Afterwards no type marker is
        // found, and hasDataInClipboard reports false.
        clipboardManager.setPrimaryClip(ClipData.newPlainText(Constants.REGEX_PATH_CLIPBOARD, message));
    }

    public static void copyPathToClipboard(Context context, List<FileInfo> listPathCopy, String contentType) {
        try {
            Type type = new TypeToken<List<FileInfo>>() {
            }.getType();
            Gson gson = new Gson();
            String message = gson.toJson(listPathCopy, type);

            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Prefix the JSON with the content type wrapped in type markers
            if (contentType != null) {
                // Example: contentType "image" with a list serialised as "[...]" gives
                // "[FM_FILE_TYPE]image[FM_FILE_TYPE][...]".
                message = REGEX_PATH_CLIPBOARD_FILE_TYPE + contentType + REGEX_PATH_CLIPBOARD_FILE_TYPE + message;
            }
            AppLogger.log(message);
            clipboardManager.setPrimaryClip(ClipData.newPlainText(Constants.REGEX_PATH_CLIPBOARD, message));
        } catch (Exception e) {
            // Any failure is only logged, and the clipboard keeps what it held before.
            AppLogger.logException(e);
        }
    }
    public static CharSequence coerceToText(Context context, ClipData.Item item) {
        // If this Item has an explicit textual value, simply return that.
        CharSequence text = item.getText();
        if (text != null) {
            return text;
        }

        // If this Item has a URI value, try using that.
        Uri uri = item.getUri();
        if (uri != null) {

            // First see if the URI can be opened as a plain text stream
            // (of any sub-type).  If so, this is the best textual
            // representation for it.
            FileInputStream stream = null;
            try {
                // Ask for a stream of the desired type.
                AssetFileDescriptor descr = context.getContentResolver()
                        .openTypedAssetFileDescriptor(uri, "text/*", null);
                stream = descr.createInputStream();
                // Always decodes as UTF-8, whatever charset the provider declares.
                InputStreamReader reader = new InputStreamReader(stream, "UTF-8");

                // Got it...  copy the stream into a local string and return it.
                StringBuilder builder = new StringBuilder(128);
                char[] buffer = new char[8192];
                int len;
                while ((len = reader.read(buffer)) > 0) {
                    builder.append(buffer, 0, len);
                }
                return builder.toString();

            } catch (FileNotFoundException e) {
                // Unable to open content URI as text...  not really an
                // error, just something to ignore.

            } catch (IOException e) {
                // Something bad has happened.
                Log.w("ClippedData", "Failure loading text", e);
                // The exception text becomes the result, so callers cannot tell it apart from real
                // clip content.
                return e.toString();

            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }

            // If we couldn't open the URI as a stream, then the URI itself
            // probably serves fairly well as a textual representation.
            return uri.toString();
        }

        // Finally, if all we have is an Intent, then we can just turn that
        // into text.  Not the most user-friendly thing, but it's something.
        Intent intent = item.getIntent();
        if (intent != null) {
            return intent.toUri(Intent.URI_INTENT_SCHEME);
        }

        // Shouldn't get here, but just in case...
        return "";
    }
    /**
     * Returns app, document, image, audio, video or compress. It returns null when there is no
     * clip, the label differs, the marker is absent, the type is unknown, or any exception occurs.
     */
    public static String getFileTypeFromClipboard(Context context) {
        try {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

            // Gets the clipboard data from the clipboard
            ClipData clip = clipboardManager.getPrimaryClip();
            if (clip != null) {
                ClipData.Item item = clip.getItemAt(0);
                String title = clip.getDescription().getLabel().toString();
                // The label is compared ignoring case.
                if (title.equalsIgnoreCase(Constants.REGEX_PATH_CLIPBOARD)) {
                    String message = coerceToText(context, item).toString();
                    if (message.contains(REGEX_PATH_CLIPBOARD_FILE_TYPE)) {

                        // Example: "[FM_FILE_TYPE]image[FM_FILE_TYPE][...]" splits into "",
                        // "image" and "[...]", so the type is element 1.
                        String[] datas = message.split("\\[FM\\_FILE\\_TYPE\\]");
                        if (datas != null && datas.length > 1) {
                            String contentType = datas[1];
                            AppLogger.log("contentType: " + contentType);
                            if (contentType.equals("app")) {
                                return "app";
                            } else if (contentType.equals("document")) {
                                return "document";
                            } else if (contentType.equals("image")) {
                                return "image";
                            } else if (contentType.equals("audio")) {
                                return "audio";
                            } else if (contentType.equals("video")) {
                                return "video";
                            } else if (contentType.equals("compress")) {
                                return "compress";
                            } else {
                                return null;
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Parses the first clip item's text as a FileInfo list. The label is read but not checked.
     * With no clip or on any exception it returns an empty list, and it returns null when Gson
     * gets empty text.
     */
    public static List<FileInfo> getListPathsCopyFromClipboard(Context context) {
        List<FileInfo> listPathCopy = new ArrayList<>();
        try {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

            // Gets the clipboard data from the clipboard
            ClipData clip = clipboardManager.getPrimaryClip();
            if (clip != null) {

                // Gets the first item from the clipboard data
                ClipData.Item item = clip.getItemAt(0);
                clip.getDescription().getLabel().toString();

                // A URI-only item has null text, which throws here. The exception is caught and
                // the empty list is returned.
                AppLogger.log("Data title : " + item.getText().toString());

                String pathCopyInClipboard = item.getText().toString();
                if (pathCopyInClipboard.startsWith(REGEX_PATH_CLIPBOARD_FILE_TYPE)) {
                    int typeEnd = pathCopyInClipboard.indexOf(REGEX_PATH_CLIPBOARD_FILE_TYPE, REGEX_PATH_CLIPBOARD_FILE_TYPE.length());
                    if (typeEnd >= 0) {
                        pathCopyInClipboard = pathCopyInClipboard.substring(typeEnd + REGEX_PATH_CLIPBOARD_FILE_TYPE.length());
                    }
                }
                AppLogger.log("PathCopyInClipboard:\n" + pathCopyInClipboard);

                Type type = new TypeToken<List<FileInfo>>() {
                }.getType();
                Gson gson = new Gson();
                listPathCopy = gson.fromJson(pathCopyInClipboard, type);
            }
        } catch (Exception e) {
            AppLogger.logException(e);

        }
        return listPathCopy;
    }

    /**
     * True only for a non-empty parsed list. A null result throws in isEmpty, which is caught and
     * gives false.
     */
    public static boolean hasDataInClipboard(Context context) {
        try {
            List<FileInfo> listPathCopy = getListPathsCopyFromClipboard(context);
            if (!listPathCopy.isEmpty()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
