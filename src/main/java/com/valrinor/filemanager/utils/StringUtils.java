/*
 * Turns a cloud-provider type code into its display name, and builds the result messages for move
 * and copy operations, all from string resources. The two message builders follow the same steps
 * and differ only in which success and failure strings they use.
 */
package com.valrinor.filemanager.utils;

import android.content.Context;

import com.valrinor.filemanager.R;

@SuppressWarnings({"unused"})
public class StringUtils {

    // The type is matched without regard to case, so "dropbox" and "DROPBOX" give the same name.
    // Any other code returns an empty string, and a null type throws a NullPointerException
    // because equalsIgnoreCase is called on it.
    public static String getCloudName(Context context, String type) {
        if (type.equalsIgnoreCase("DROPBOX")) {
            return context.getString(R.string.txt_dropbox);
        } else if (type.equalsIgnoreCase("GOOGLE_DRIVE")) {
            return context.getString(R.string.txt_google_drive);
        } else if (type.equalsIgnoreCase("ONE_DRIVE")) {
            return context.getString(R.string.txt_onedrive);
        } else if (type.equalsIgnoreCase("BOX")) {
            return context.getString(R.string.txt_box);
        } else {
            return "";
        }
    }

    public static String moveItemsMessage(Context context, int totalItems, int itemsFailed) {
        StringBuilder message = new StringBuilder();
        if (totalItems > 0) {
            message.append(context.getString(R.string.txt_move_success));
            message.append(" ");
            message.append(totalItems);
            message.append(" ");
            // A count of exactly 1 takes the singular label, and any larger count takes the plural
            // label.
            message.append(totalItems > 1 ? context.getString(R.string.lbl_files) : context.getString(R.string.lbl_file));
            if (itemsFailed > 0) {
                message.append("\n");
                message.append(context.getString(R.string.message_move_failed));
                message.append(" ");
                message.append(itemsFailed);
                message.append(" ");
                message.append(itemsFailed > 1 ? context.getString(R.string.lbl_files) : context.getString(R.string.lbl_file));
            }
        } else {
            message.append(context.getString(R.string.message_move_failed));
        }
        return message.toString();
    }

    public static String copyItemsMessage(Context context, int totalItems, int itemsFailed) {
        StringBuilder message = new StringBuilder();
        if (totalItems > 0) {
            message.append(context.getString(R.string.txt_copy_success));
            message.append(" ");
            message.append(totalItems);
            message.append(" ");
            message.append(totalItems > 1 ? context.getString(R.string.lbl_files) : context.getString(R.string.lbl_file));
            if (itemsFailed > 0) {
                message.append("\n");
                message.append(context.getString(R.string.message_copy_failed));
                message.append(" ");
                message.append(itemsFailed);
                message.append(" ");
                message.append(itemsFailed > 1 ? context.getString(R.string.lbl_files) : context.getString(R.string.lbl_file));
            }
        } else {
            message.append(context.getString(R.string.message_copy_failed));
        }
        return message.toString();
    }
}
