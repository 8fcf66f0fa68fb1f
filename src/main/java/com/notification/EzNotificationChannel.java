/*
 * Describes an Android notification channel and registers it with the system on API 26 and later.
 * EzNotificationChannel.Builder gathers the channel id, name, importance and alert settings.
 * build() turns them into a NotificationChannel, and registerToSystem() then creates it through
 * NotificationManager unless a channel with that id already exists. Below API 26 the constructor
 * and registerToSystem() do nothing, so mChannel stays null. The static IMPORTANCE_* fields copy
 * NotificationManager's constants where the platform has them and are meant as arguments to
 * setImportance().
 */
package com.notification;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

public class EzNotificationChannel {
    /**
     * Filled by the static block below during class initialisation; Builder's default importance
     * reads IMPORTANCE_DEFAULT from here.
     */
    public static int IMPORTANCE_DEFAULT, IMPORTANCE_HIGH;
    public static int IMPORTANCE_LOW, IMPORTANCE_MAX;
    public static int IMPORTANCE_MIN,IMPORTANCE_NONE, IMPORTANCE_UNSPECIFIED;
    /**
     * Both are set only by the constructor, and only on API 26 and later; otherwise they stay
     * null.
     */
    public String mChannelId;
    public NotificationChannel mChannel;

    /**
     * check notification channel is registed to system
     */
    @SuppressLint({"WrongConstant", "NewApi"})
    private boolean isChannelRegistered(Context context, String channelId) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager.getNotificationChannel(channelId) == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Register notification channel to system
     */
    public void registerToSystem(Context context) {
        // Channels exist only from API 26. Below that this method does nothing, which also keeps
        // the null mChannel away from the manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // An id that is already registered is left alone. Building again with the same id but
            // new settings does not call createNotificationChannel a second time.
            if (!isChannelRegistered(context, mChannelId)) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    static {
        // NotificationManager's importance constants are read from API 24 on. Below that every one
        // is 0, and no channel is built there because the constructor needs API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            IMPORTANCE_DEFAULT = NotificationManager.IMPORTANCE_DEFAULT;
            IMPORTANCE_HIGH  = NotificationManager.IMPORTANCE_HIGH;
            IMPORTANCE_LOW = NotificationManager.IMPORTANCE_LOW;
            IMPORTANCE_MAX = NotificationManager.IMPORTANCE_MAX;
            IMPORTANCE_MIN = NotificationManager.IMPORTANCE_MIN;
            IMPORTANCE_NONE = NotificationManager.IMPORTANCE_NONE;
            IMPORTANCE_UNSPECIFIED = NotificationManager.IMPORTANCE_UNSPECIFIED;
        } else {
            IMPORTANCE_DEFAULT = 0;
            IMPORTANCE_HIGH = 0;
            IMPORTANCE_LOW = 0;
            IMPORTANCE_MAX = 0;
            IMPORTANCE_MIN = 0;
            IMPORTANCE_NONE = 0;
            IMPORTANCE_UNSPECIFIED = 0;
        }
    }

    /**
     * Builds a channel only on API 26 and later; below that the object is left empty. Vibration,
     * lights and do-not-disturb bypass are always applied and are false unless set.
     */
    @SuppressLint("WrongConstant")
    private EzNotificationChannel(Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel(builder.channelId, builder.channelName, builder.importance);
            mChannelId = builder.channelId;
            mChannel.enableVibration(builder.enableVibration);

            if (builder.vibrationPattern != null) {
                mChannel.setVibrationPattern(builder.vibrationPattern);
            }
            mChannel.enableLights(builder.enableLights);
            // -1 is the Builder's default and means no color was chosen, so setLightColor is
            // skipped. A requested color equal to -1 is treated the same way.
            if (builder.lightColor != -1) {
                mChannel.setLightColor(builder.lightColor);
            }
            if (!TextUtils.isEmpty(builder.description)) {
                mChannel.setDescription(builder.description);
            }

            mChannel.setBypassDnd(builder.bypassDnd);
            // hasSound decides, not the Uri. Calling setSound(null, attrs) on the Builder still
            // sets hasSound, so the channel's sound is set with a null Uri. Never calling it
            // leaves the channel's own sound in place.
            if (builder.hasSound) {
                mChannel.setSound(builder.sound, builder.audioAttributes);
            }
        }
    }

    /**
     * Setters store their argument and return this. The public fields may also be set directly
     * before build().
     */
    public static class Builder {
        public String channelId;
        public String channelName;
        public String description;
        public boolean enableVibration;
        public long[] vibrationPattern;
        public boolean enableLights;
        public int lightColor = -1;
        public boolean bypassDnd;
        public Uri sound;
        public AudioAttributes audioAttributes;
        public boolean hasSound = false;
        /**
         * Read from the outer class's static field when the Builder is created: the platform
         * default from API 24, and 0 below that.
         */
        public int importance = IMPORTANCE_DEFAULT;

        public Builder(){}

        public EzNotificationChannel build() {
            return new EzNotificationChannel(this);
        }

        public Builder setId(String id) {
            this.channelId = id;
            return this;
        }

        public Builder setName(String name) {
            this.channelName = name;
            return this;
        }

        public Builder enableVibration(boolean enable) {
            this.enableVibration = enable;
            return this;
        }

        /**
         * The varargs array is stored without copying and is applied to the channel only when
         * non-null.
         */
        public Builder setVivrationPattern(long... v) {
            this.vibrationPattern = v;
            return this;
        }
        public Builder enableLights(boolean enableLights) {
            this.enableLights= enableLights;
            return this;
        }

        public Builder setLightColor(int color) {
            this.lightColor = color;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setBypassDnd(boolean bypassDnd) {
            this.bypassDnd = bypassDnd;
            return this;
        }

        /**
         * Sets hasSound even when sound is null, so an explicit null is still passed on to the
         * channel.
         */
        public Builder setSound(Uri sound, AudioAttributes audioAttributes) {
            this.sound = sound;
            this.audioAttributes = audioAttributes;
            hasSound = true;
            return this;
        }

        /**
         * set importance for receive and display notification
         * IMPORTANCE_NONE: shows nothing, blocked
         * IMPORTANCE_MIN: low Importance, need not show in status bar
         * IMPORTANCE_LOW: no sound but show everywhere
         * IMPORTANCE_DEFAULT: play sound but no intrusive
         * IMPORTANCE_HIGH: shows up somewhere
         * IMPORTANCE_MAX: play sound, intrusive
         * IMPORTANCE_UNSPECIFIED: set default
         */
        public Builder setImportance(int importance) {
            this.importance = importance;
            return this;
        }
    }
}
