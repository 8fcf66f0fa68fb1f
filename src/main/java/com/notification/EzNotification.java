/*
 * Builds an Android notification from optional settings, then posts it or cancels it by id.
 * Callers fill an EzNotification.Builder through chained setters or its public fields and call
 * build(). build() runs the private constructor, which copies each set value into a
 * NotificationCompat.Builder and stores the single resulting Notification. show() posts that
 * Notification under a given id, either as a foreground service notification or through
 * NotificationManagerCompat, and the static cancel() removes it by the same id. All settings must
 * be in place before build(), since the notification is built only once.
 */
package com.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.List;

public class EzNotification {
    /**
     * Taken from the Builder; show() checks whether it is a Service to decide how to post.
     */
    public Context mContext;
    /**
     * Built once in the constructor and reused by every show() call, so repeated calls post the
     * same content.
     */
    public Notification mNotification;

    /**
     * Removes a posted notification; requestCode must match the id given to show(). It is static,
     * so no EzNotification instance is needed.
     */
    public static void cancel(Context context, int requestCode) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(requestCode);
    }

    /**
     * Show notification; a Service context starts it in the foreground.
     */
    public void show(int requestCode) {
        // requestCode is the notification id in both branches, so it is the value cancel() needs
        // later.
        if(mContext instanceof Service)
            ((Service)mContext).startForeground(requestCode, mNotification);
        else {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
            notificationManager.notify(requestCode, mNotification);
        }
    }
    /**
     * Reachable only through Builder.build(). It reads the builder's fields once, so changing the
     * builder afterwards does not change mNotification.
     */
    private EzNotification(Builder builder) {
        mContext = builder.context;
        // Small icon, auto-cancel, timeout and priority are always applied; if never set they go
        // in as 0, false, 0 and PRIORITY_DEFAULT.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext,
                builder.channelId)
                        .setSmallIcon(builder.smallIcon)
                        .setAutoCancel(builder.autoCancel)
                        .setTimeoutAfter(builder.timeoutAfter)
                        .setPriority(builder.priority);
        // Each following field is applied only when set: a null reference, or for text a null or
        // empty string, leaves the NotificationCompat default in place. TextUtils.isEmpty treats
        // null and "" alike.
        if (builder.vibrate != null) {
            notificationBuilder.setVibrate(builder.vibrate);
        }
        if (!TextUtils.isEmpty(builder.contentText)) {
            notificationBuilder.setContentText(builder.contentText);
        }
        if (!TextUtils.isEmpty(builder.contentTitle)) {
            notificationBuilder.setContentTitle(builder.contentTitle);
        }

        if (builder.content != null) {
            notificationBuilder.setCustomContentView(builder.content);
        }
        if (builder.bigContent != null) {
            notificationBuilder.setCustomBigContentView(builder.bigContent);
        }
        if (builder.headsUpContent != null) {
            notificationBuilder.setCustomHeadsUpContentView(builder.headsUpContent);
        }
        if (!TextUtils.isEmpty(builder.tickerText)) {
            // Ticker views are used only together with non-empty ticker text, so views given
            // through setTicker(text, views) with an empty text are dropped.
            if (builder.tickerViews != null) {
                notificationBuilder.setTicker(builder.tickerText, builder.tickerViews);
            } else {
                notificationBuilder.setTicker(builder.tickerText);
            }
        }
        if (builder.contentIntent != null) {
            notificationBuilder.setContentIntent(builder.contentIntent);
        }
        if (builder.deleteIntent != null) {
            notificationBuilder.setDeleteIntent(builder.deleteIntent);
        }
        // The list exists only after addAction() has run once. Actions are added in the order they
        // were added to the Builder, duplicates included.
        if ((builder.actions != null) && !(builder.actions.isEmpty())) {
            for (NotificationCompat.Action action:
                 builder.actions) {
                notificationBuilder.addAction(action);
            }
        }

        if (builder.largeIcon != null) {
            notificationBuilder.setLargeIcon(builder.largeIcon);
        }

        if (builder.style != null) {
            notificationBuilder.setStyle(builder.style);
        }

        mNotification = notificationBuilder.build();
    }

    /**
     * Each setter stores its argument and returns this for chaining. The public fields may also be
     * assigned directly before build().
     */
    public static class Builder
    {
        public Context context;
        public String channelId;
        public PendingIntent contentIntent;
        public String contentText;
        public String contentTitle;
        public RemoteViews content;
        public RemoteViews bigContent;
        public RemoteViews headsUpContent;
        public PendingIntent deleteIntent;
        /**
         * Importance of notification:
         *  NotificationCompat#PRIORITY_LOW: Helps the user focus on only their most important alerts
         *  NotificationCompat#PRIORITY_HIGH: Is useful for messages, alarms and incoming chat/call notifications.
         *  PRIORITY_DEFAULT, PRIORITY_HIGH, PRIORITY_LOW, PRIORITY_MAX or PRIORITY_MIN.
         */
        public int priority = NotificationCompat.PRIORITY_DEFAULT;
        public int smallIcon;
        public Bitmap largeIcon;
        public List<NotificationCompat.Action> actions;
        public long[] vibrate;
        public String tickerText;
        public RemoteViews tickerViews;
        public boolean autoCancel;
        /**
         * Passed to setTimeoutAfter on every build, in milliseconds; 0 unless set.
         */
        public long timeoutAfter;
        public NotificationCompat.Style style;

        /**
         * The context is kept for posting; passing a Service makes show() call startForeground
         * instead of notify.
         */
        public Builder(Context context) {
            this.context = context;
        }
        /**
         * Each call builds a new, separate EzNotification from the field values at that moment.
         */
        public EzNotification build() {
            return new EzNotification(this);
        }

        public Builder setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setCustomContentView(RemoteViews contentView) {
            this.content = contentView;
            return this;
        }

        public Builder setCustomBigContentView(RemoteViews contentView) {
            this.bigContent = contentView;
            return this;
        }

        public Builder setCustomHeadsUpContentView(RemoteViews contentView) {
            this.headsUpContent = contentView;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            this.contentIntent = intent;
            return this;
        }

        public Builder setDeleteIntent(PendingIntent intent) {
            this.deleteIntent = intent;
            return this;
        }

        /**
         * The list is created on the first call; later calls append to it.
         */
        public Builder addAction(NotificationCompat.Action action) {
            if (actions == null) {
                actions = new ArrayList<>();
            }
            this.actions.add(action);
            return this;
        }

        public Builder setLargeIcon(Bitmap largeIcon) {
            this.largeIcon =  largeIcon;
            return this;
        }

        public Builder autoCancel(boolean autoCancel) {
            this.autoCancel = autoCancel;
            return this;
        }

        public Builder setStyle(NotificationCompat.Style style) {
            this.style = style;
            return this;
        }

        public Builder setTicker(String tickerText) {
            this.tickerText = tickerText;
            return this;
        }

        /**
         * Stores the text through the one-argument form, then the views. The views take effect
         * only if the text is non-empty.
         */
        public Builder setTicker(String tickerText, RemoteViews tickerRemoteView) {
            setTicker(tickerText);
            this.tickerViews = tickerRemoteView;
            return this;
        }

        public Builder setTimeoutAfter(long timeoutAfter) {
            this.timeoutAfter  = timeoutAfter;
            return this;
        }

        /**
         * An array passed directly is stored as is, not copied. Calling with no arguments stores
         * an empty, non-null array, which the constructor still passes to setVibrate.
         */
        public Builder setVibrate(long... vibrate) {
            this.vibrate = vibrate;
            return this;
        }
    }
}
