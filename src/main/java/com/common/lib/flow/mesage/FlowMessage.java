/*
 * Holds one ad or video message as public fields, with getters, plain setters and a fluent Builder
 * that all write the same fields. A message is made in one of two ways. One is to chain Builder
 * setters and call build. The other is the no-argument constructor followed by setters, which is
 * the only way to set requestId and the text timespan. Apart from data, the class answers one
 * question, isOutTime, by comparing the current epoch second with start and end. Only setTimespan
 * looks at its input; no other setter checks or copies anything, so callers keep the fields
 * consistent.
 */
package com.common.lib.flow.mesage;

import android.graphics.Bitmap;
import android.text.TextUtils;

/**
 * Plain data holder for one ad message, filled through Builder or through its setters.
 */
public class FlowMessage{

    public final static int TYPE_NOTIFICATION = 1; //通知消息
    public final static int TYPE_VIDEO = 2; //video
    public String uniqueId; //消息唯一id，每条message的unique id 不相同
    public String requestId; //拉取这条消息的请求
    public String channelId; //广告位
    public String gid;
    public int id; //广告id
    public int prob;
    public String title;
    public String description;
    public String link; //跳转链接
    public String callToAction; //广告操作
    public String icon; //广告图标地址
    public String image; //广告图片地址
    public String video; //视频广告地址
    public int notification; //是否通知栏消息
    public int popup; //是否弹出消息
    /**
     * isOutTime compares start and end with System.currentTimeMillis() / 1000, so both hold epoch
     * seconds, kept in a signed 32-bit int.
     */
    public int start; //显示开始时间
    public int end; //结束时间
    public int type; //广告类型(type=1 表示通知栏消息，type=2表示影片)
    public String language; //语言
    /**
     * Set by Builder.setTime or parsed from text by setTimespan, and read back as text by
     * getTimespan.
     */
    public long time;
    public Bitmap iconBitmap;
    public Bitmap imgBitmap;
    public String videoLocalPath;
    public String gif;
    public String gifLocalPath;

    public String getCallToAction() {
        return callToAction;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getDescription() {
        return description;
    }

    public int getEnd() {
        return end;
    }

    public String getGid() {
        return gid;
    }

    public String getGif() {
        return gif;
    }

    public String getGifLocalPath() {
        return gifLocalPath;
    }

    public String getIcon() {
        return icon;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    /**
     * Reads the same imgBitmap field as getImgBitmap; the two names return one value.
     */
    public Bitmap getImageBitmap() {
        return imgBitmap;
    }

    public String getLanguage() {
        return language;
    }

    public String getLink() {
        return link;
    }

    public int getNotification() {
        return notification;
    }

    public int getPopup() {
        return popup;
    }

    public int getProb() {
        return prob;
    }

    public int getStart() {
        return start;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getVideo() {
        return video;
    }

    public String getVideoLocalPath() {
        return videoLocalPath;
    }

    public boolean isOutTime() {
        long curTime = System.currentTimeMillis() / 1000;
        // The window is open at both ends. With start 100 and end 200, now 150 gives false, while
        // now 100 or now 200 gives true. When start and end are both 0, any positive clock value
        // counts as out of time.
        return curTime <= start || curTime >= end;
    }

    @Override
    public String toString() {
        // Covers identity, text, link, image URLs and the time window. It leaves out requestId,
        // type, video, gif, local paths, bitmaps, language, time, notification and popup.
        return "uniqueId: " + uniqueId + "\n" + "channelId: " + channelId + "\n"
                + "gid: " + gid + "\n" + "id: " + id + "\n"
                + "prob: " + prob + "\n" + "title: " + title + "\n"
                + "description： " + description + "\n" + "link: " + link + "\n" + "callToAction: " + callToAction
                + "\n" + "icon: " + icon + "\n" + "image: " + image + "\n" + "start: " + start + "\n" + "end: " + end;
    }

    /**
     * Leaves every field at its default: null for strings and bitmaps, 0 for numbers. Until start
     * and end are set, isOutTime returns true.
     */
    public FlowMessage (){}

    public Bitmap getImgBitmap() {
        return imgBitmap;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * Builder has no counterpart to this setter, so a built message gets its requestId here
     * afterwards.
     */
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * The time field as text, as the message table stores it.
     */
    public String getTimespan() {
        // An unset time gives "0", which setTimespan reads back as 0, so the text round trip keeps
        // the value.
        return String.valueOf(time);
    }

    public void setTimespan(String timespan) {
        // Null or empty text maps to 0, and "12345" becomes 12345L. Any non-numeric text makes
        // Long.parseLong throw NumberFormatException to the caller.
        time = TextUtils.isEmpty(timespan) ? 0 : Long.parseLong(timespan);
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setGif(String gif) {
        this.gif = gif;
    }

    public void setGifLocalPath(String gifLocalPath) {
        this.gifLocalPath = gifLocalPath;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImgBitmap(Bitmap imgBitmap) {
        this.imgBitmap = imgBitmap;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setNotification(int notification) {
        this.notification = notification;
    }

    public void setPopup(int popup) {
        this.popup = popup;
    }

    public void setProb(int prob) {
        this.prob = prob;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setVideoLocalPath(String videoLocalPath) {
        this.videoLocalPath = videoLocalPath;
    }

    /**
     * Creates its FlowMessage in the constructor and writes straight into that object's fields.
     * Each setter returns this so calls can be chained.
     */
    public static class Builder{

        /**
         * The single instance every setter writes to; because it is public, it can also be reached
         * without build.
         */
        public FlowMessage mFlowMessage = null;

        public Builder() {
            mFlowMessage = new FlowMessage();
        }

        public Builder setCallToAction(String callToAction) {
            mFlowMessage.callToAction = callToAction;
            return this;
        }

        public Builder setChannelId(String channelId) {
            mFlowMessage.channelId = channelId;
            return this;
        }

        public Builder setDescription(String description) {
            mFlowMessage.description = description;
            return this;
        }

        public Builder setEnd(int end) {
            mFlowMessage.end = end;
            return this;
        }

        public Builder setGid(String gid) {
            mFlowMessage.gid = gid;
            return this;
        }

        public Builder setGif(String gif) {
            mFlowMessage.gif = gif;
            return this;
        }

        public Builder setGifLocalPath(String gifLocalPath) {
            mFlowMessage.gifLocalPath = gifLocalPath;
            return this;
        }

        public Builder setIcon(String icon) {
            mFlowMessage.icon = icon;
            return this;
        }

        public Builder setIconBitmap(Bitmap iconBitmap) {
            mFlowMessage.iconBitmap = iconBitmap;
            return this;
        }

        public Builder setId(int id) {
            mFlowMessage.id = id;
            return this;
        }

        public Builder setImage(String image) {
            mFlowMessage.image = image;
            return this;
        }

        public Builder setImgBitmap(Bitmap imgBitmap) {
            mFlowMessage.imgBitmap = imgBitmap;
            return this;
        }

        public Builder setLanguage(String language) {
            mFlowMessage.language = language;
            return this;
        }

        public Builder setLink(String link) {
            mFlowMessage.link = link;
            return this;
        }

        public Builder setNotification(int notification) {
            mFlowMessage.notification = notification;
            return this;
        }

        public Builder setPopup(int popup) {
            mFlowMessage.popup = popup;
            return this;
        }

        public Builder setProb(int prob) {
            mFlowMessage.prob = prob;
            return this;
        }

        public Builder setStart(int start) {
            mFlowMessage.start = start;
            return this;
        }

        public Builder setTime(long time) {
            mFlowMessage.time = time;
            return this;
        }

        public Builder setTitle(String title) {
            mFlowMessage.title = title;
            return this;
        }

        public Builder setType(int type) {
            mFlowMessage.type = type;
            return this;
        }

        public Builder setUniqueId(String uniqueId) {
            mFlowMessage.uniqueId = uniqueId;
            return this;
        }

        public Builder setVideo(String video) {
            mFlowMessage.video = video;
            return this;
        }

        public Builder setVideoLocalPath(String videoLocalPath) {
            mFlowMessage.videoLocalPath = videoLocalPath;
            return this;
        }

        /**
         * Returns that same instance, not a copy. A setter called after build still changes the
         * returned message, and calling build twice returns one object.
         */
        public FlowMessage build() {
            return mFlowMessage;
        }
    }
}
