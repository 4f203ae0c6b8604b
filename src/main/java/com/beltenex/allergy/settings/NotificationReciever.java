/*
 * Broadcast receiver that turns an intent carrying title and content extras into a system
 * notification for the daily tracker reminder. onReceive builds the notification, using the
 * intent's action string as the expanded body on API 16 and later. showNotificationAlert then
 * attaches a tap action that opens the tracker deep link, adds a high-importance channel on API 26
 * and later, and posts the notification. Intents with no extras, or with no content extra, post
 * nothing.
 */
package com.beltenex.allergy.settings;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.beltenex.adLibrary.util.Trace;
import com.beltenex.allergy.R;
import com.beltenex.allergy.wa.deep_link.WADeepLinkActivity;

@SuppressWarnings("NewApi")
public class NotificationReciever extends BroadcastReceiver {

    /**
     * One fixed id, so a new reminder replaces the one still showing.
     */
    private static int NOTIFICATION_ID = 2003;
    private static final String TAG = "NotificationReciever";
    /**
     * Keys of the extras read from the incoming intent.
     */
    private static final String NOTIFICATION_TITLE = "com.xtify.sdk.NOTIFICATION_TITLE";
    private static final String NOTIFICATION_CONTENT = "com.xtify.sdk.NOTIFICATION_CONTENT";
    private static final String NOTIF_ACTION_TYPE = "com.xtify.sdk.NOTIF_ACTION_TYPE";
    private static final String NOTIF_ACTION_DATA = "com.xtify.sdk.NOTIF_ACTION_DATA";
    /**
     * Channel created on API 26 and later for these reminders.
     */
    private static final String CHANNEL_ID = "daily_tracker_reminder";
    private int mId;

    public NotificationReciever() {
        // Rounding gives a request code from 0 to 1000 inclusive, picked once per receiver
        // instance, for the tap PendingIntent.
        mId = (int) Math.round(Math.random() * 1000);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Notification notification = null;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String notificationTitle = extras.getString(NOTIFICATION_TITLE);
            String notificationText = extras.getString(NOTIFICATION_CONTENT);
            Trace.d(TAG, "Notification Title: " + extras.getString(NOTIFICATION_TITLE)
                    + "content::" + extras.getString(NOTIFICATION_CONTENT));
            String notifAction = intent.getAction();
            Trace.d(TAG, "Notification Text::" + notifAction);
            // The content extra is required; the title is optional and falls back to the app name.
            if (notificationText != null) {
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                if (Build.VERSION.SDK_INT >= 16) {
                    Notification.Builder builder = new Notification.Builder(context);
                    // A null or empty title both take the app-name branch; in both branches the
                    // collapsed text is the app name.
                    if (notificationTitle != null && !notificationTitle.equalsIgnoreCase(""))
                        builder
                                .setContentTitle(notificationTitle)
                                .setContentText(
                                        context.getString(R.string.app_name))
                                .setSmallIcon(R.drawable.app_icon)
                                .setAutoCancel(true).setPriority(Notification.PRIORITY_HIGH);
                    else
                        builder
                                .setContentTitle(context.getString(R.string.app_name))
                                .setContentText(
                                        context.getString(R.string.app_name))
                                .setSmallIcon(R.drawable.app_icon)
                                .setAutoCancel(true).setPriority(Notification.PRIORITY_HIGH);
                    // The expanded body is the intent's action string, not the content extra;
                    // showNotificationAlert later puts the content extra into EXTRA_TEXT.
                    Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(
                            builder);
                    bigTextStyle.bigText(notifAction);
                    notification = bigTextStyle.build();
                } else {
                    // Before API 16 the action string is the ticker text, and no title is set
                    // here.
                    notification = new Notification(R.drawable.app_icon,
                            notifAction, System.currentTimeMillis());
                }

                showNotificationAlert(context, notification,
                        notificationManager, notificationText);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void showNotificationAlert(Context context,
                                       Notification notification,
                                       NotificationManager notificationManager, String notificationText) {
        // Tapping the reminder opens the tracker through the app's deep link, which starts the
        // app first when it is not running.
        Intent trackerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("webmdallergy://tracker"),
                context, WADeepLinkActivity.class);
        trackerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT makes a PendingIntent with the same request code take this intent's
        // extras, and FLAG_IMMUTABLE stops other apps from filling in the intent.
        notification.contentIntent = PendingIntent.getActivity(context, mId, trackerIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Set here as well, because the pre-16 path never called setAutoCancel.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Replaces the collapsed text with the content extra.
        notification.extras.putCharSequence(Notification.EXTRA_TEXT, notificationText);
        // From API 26 a notification is only shown on a channel.
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel with an id that already exists does not make a second one, so
            // this runs for every reminder.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
            // The channel id has to go on a builder, so one is recovered from the finished
            // notification and built again.
            notification = Notification.Builder.recoverBuilder(context, notification)
                    .setChannelId(CHANNEL_ID).build();
        }
        Trace.d(TAG, "Showing notification: " + notificationText);
        // The same id as NotificationManagerUtils.cancelLocalNotifications, so switching the
        // reminder off removes it.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
