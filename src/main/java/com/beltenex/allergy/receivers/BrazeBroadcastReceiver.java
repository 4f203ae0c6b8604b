package com.beltenex.allergy.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.beltenex.allergy.settings.NotificationManagerUtils;
import com.beltenex.allergy.wa.home.WAHomeActivity;

/**
 * Braze BroadcastReceiver
 * This class is used to handle push notification actions
 */
public class BrazeBroadcastReceiver extends BroadcastReceiver {

    private final static String TAG = BroadcastReceiver.class.getSimpleName();

    /**
     * Hands a received push's alert to the inbox and, when a notification is opened, starts the
     * home screen; other actions are ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "BrazeBroadcastReceiver onReceive");
        if (context == null)
            return;

        String packageName = context.getPackageName();
        // Actions are scoped by package name, so the same string must be built here and in the
        // opened check.
        String pushReceivedAction = String.format("%s%s", packageName, ".intent.APPBOY_PUSH_RECEIVED");
        String action = intent.getAction();

        // check if notification is received
        if (pushReceivedAction.equals(action)) {
            Log.i(TAG, "Received push notification.");
            // the pushed alert goes to the inbox: its message id, and its JSON body under "json"
            NotificationManagerUtils.processNotification(
                    intent.getStringExtra(NotificationManagerUtils.RICH_NOTIFICATION_ID_EXTRA), intent.getStringExtra("json"));

        } else if (isNotificationOpenedAction(packageName, action)) {
            // opening a notification takes the user to the home screen
            Log.d(TAG, String.format("%s%s", "Opened push notification, context is ", context));

            // A receiver context is not an activity, so NEW_TASK is required for startActivity to
            // succeed.
            Intent i = new Intent(context, WAHomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    private boolean isNotificationOpenedAction(String packageName, String action) {
        return (packageName + ".intent.APPBOY_NOTIFICATION_OPENED").equals(action);
    }
}
