/*
 * Holds the content of a recovery prompt, filled through Builder and passed between components as
 * a Parcelable. Text getters replace null or empty fields with "". getId hashes the raw fields
 * into a 32-character hex MD5, so equal contents give equal ids.
 */
package com.common.lib.update.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RecoverMessage implements Parcelable {

    public String title;
    public String info;
    public String imgUrl;
    public String actionText;
    public String downloadUrl;
    public String gpUrl;
    public String recoverPkg;
    public Bitmap imgBitmap;

    /**
     * Private, so instances come only from Builder or CREATOR.
     */
    private RecoverMessage() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // The write order must match the read order in the Parcel constructor field for field;
        // swapping two lines on either side puts values into the wrong fields.
        parcel.writeString(this.title);
        parcel.writeString(this.info);
        parcel.writeString(this.imgUrl);
        parcel.writeString(this.actionText);
        parcel.writeString(this.downloadUrl);
        parcel.writeString(this.gpUrl);
        parcel.writeString(this.recoverPkg);
        // A null bitmap is written as a null marker and read back as null.
        parcel.writeParcelable(imgBitmap, 0);
    }

    public static String stringToMD5(String string) {

        try {
            // A null input throws NullPointerException here, since only the two checked exceptions
            // are caught; if either of those occurs, the input is returned unhashed.
            byte[] hash = MessageDigest.getInstance("MD5").digest(
                    string.getBytes("UTF-8"));

            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // OR-ing in 0x100 forces three hex digits, so substring(1) keeps a two-digit,
                // zero-padded byte: 0x0A becomes 10a, then 0a.
                hex.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1));
            }
            return hex.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return string;
    }

    public String getActionText() {
        return TextUtils.isEmpty(actionText) ? "" : actionText;
    }

    public String getDownloadUrl() {
        return TextUtils.isEmpty(downloadUrl) ? "" : downloadUrl;
    }

    public String getGpUrl() {
        return TextUtils.isEmpty(gpUrl) ? "" : gpUrl;
    }

    public String getId() {
        // Uses the raw fields, so a null one contributes the text "null"; the bitmap plays no part
        // in the id.
        String id = title + info + imgUrl + actionText + recoverPkg + downloadUrl + gpUrl;
        id = stringToMD5(id);
        return id;
    }

    public Bitmap getImgBitmap() {
        return imgBitmap;
    }

    public String getImgUrl() {
        return TextUtils.isEmpty(imgUrl) ? "" : imgUrl;
    }

    public String getInfo() {
        return TextUtils.isEmpty(info) ? "" : info;
    }

    public String getRecoverPkg() {
        return TextUtils.isEmpty(recoverPkg) ? "" : recoverPkg;
    }

    public String getTitle() {
        return TextUtils.isEmpty(title) ? "" : title;
    }

    public boolean hadRecover(Context context) {
        // True only when a recovery package is named and it is not the package of the app now
        // running.
        return !TextUtils.isEmpty(recoverPkg) && !TextUtils.equals(context.getPackageName(),
                recoverPkg);
    }

    public static final Parcelable.Creator<RecoverMessage> CREATOR = new Parcelable
            .Creator<RecoverMessage>() {
        @Override
        public RecoverMessage createFromParcel(Parcel parcel) {
            return new RecoverMessage(parcel);
        }

        @Override
        public RecoverMessage[] newArray(int size) {
            return new RecoverMessage[size];
        }
    };

    private RecoverMessage(Parcel parcel) {
        super();
        this.title = parcel.readString();
        this.info = parcel.readString();
        this.imgUrl = parcel.readString();
        this.actionText = parcel.readString();
        this.downloadUrl = parcel.readString();
        this.gpUrl = parcel.readString();
        this.recoverPkg = parcel.readString();
        // Bitmap's class loader is passed so the stored Bitmap can be recreated.
        this.imgBitmap = parcel.readParcelable(Bitmap.class.getClassLoader());
    }

    public static class Builder {

        public RecoverMessage mRecoverMessage;

        public Builder() {
            super();
            mRecoverMessage = new RecoverMessage();
        }

        public Builder setTitle(String title) {
            mRecoverMessage.title = title;
            return this;
        }

        public Builder setInfo(String info) {
            mRecoverMessage.info = info;
            return this;
        }

        public Builder setImgUrl(String imgUrl) {
            mRecoverMessage.imgUrl = imgUrl;
            return this;
        }

        public Builder setAction(String action) {
            mRecoverMessage.actionText = action;
            return this;
        }

        public Builder setDownloadUrl(String downloadUrl) {
            mRecoverMessage.downloadUrl = downloadUrl;
            return this;
        }

        public Builder setGpUrl(String gpUrl) {
            mRecoverMessage.gpUrl = gpUrl;
            return this;
        }

        public Builder setRecoverPkg(String recoverPkg) {
            mRecoverMessage.recoverPkg = recoverPkg;
            return this;
        }

        public Builder setImgBitmap(Bitmap imgBitmap) {

            mRecoverMessage.imgBitmap = imgBitmap;
            return this;
        }

        /**
         * Returns the same instance each time, so setters called after build change messages
         * already handed out.
         */
        public RecoverMessage build() {
            return mRecoverMessage;
        }

    }

}
