/*
 * Plain holder for an update prompt's title, text, force flag, action, download and store links
 * and target version, filled only through Builder.
 */
package com.common.lib.update.message;

public class UpdateMessage {

    public String title;
    public String info;
    public boolean isForce;
    public String action;
    public String downloadUrl;
    public String gpUrl;
    public int versionCode;
    public String versionName;

    private UpdateMessage() {
        super();
    }

    /**
     * Unlike RecoverMessage's getters, these return fields as stored, so an unset string comes
     * back null, versionCode as 0 and isForce as false.
     */
    public String getAction() {
        return action;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getGpUrl() {
        return gpUrl;
    }

    public String getInfo() {
        return info;
    }

    public String getTitle() {
        return title;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isForce() {
        return isForce;
    }

    public static class Builder {

        public UpdateMessage mUpdateMessage;

        /**
         * Each Builder creates exactly one message when constructed, so a second message needs a
         * new Builder.
         */
        public Builder() {
            super();
            mUpdateMessage = new UpdateMessage();
        }

        public Builder setTitle(String title) {
            mUpdateMessage.title = title;
            return this;
        }

        public Builder setInfo(String info) {
            mUpdateMessage.info = info;
            return this;
        }

        public Builder setIsForce(boolean isForce) {
            mUpdateMessage.isForce = isForce;
            return this;
        }

        public Builder setAction(String action) {
            mUpdateMessage.action = action;
            return this;
        }

        public Builder setDownloadUrl(String downloadUrl) {
            mUpdateMessage.downloadUrl = downloadUrl;
            return this;
        }

        public Builder setGpUrl(String gpUrl) {
            mUpdateMessage.gpUrl = gpUrl;
            return this;
        }

        public Builder setVersionCode(int versionCode) {
            mUpdateMessage.versionCode = versionCode;
            return this;
        }

        public Builder setVersionName(String versionName) {
            mUpdateMessage.versionName = versionName;
            return this;
        }

        /**
         * Hands back the Builder's single instance; calling setters afterwards changes the message
         * already built.
         */
        public UpdateMessage build() {
            return mUpdateMessage;
        }

    }

}
