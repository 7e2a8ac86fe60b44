/*
 * Handles push broadcasts for Localytics. A registration broadcast hands its non-empty id to
 * Localytics. A message carrying the "ll" payload is reported to Localytics. If it has text, it
 * becomes a notification whose tap goes through the Localytics tracking activity. A "t" extra of
 * "profile" or "clone" instead points the tap at the splash activity with the matching extras. The
 * campaign number inside the "ll" JSON serves both as the pending intent request code and as the
 * notification id.
 */
package com.galsalio.zboard.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.localytics.android.Localytics;
import com.localytics.android.PushTrackingActivity;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.zboard.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalyticsPushReceiver extends BroadcastReceiver
{
    public static final String LOG_TAG = DefaultLogger.makeLogTag(LocalyticsPushReceiver.class);
    private static final String USER_TAG = "u";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION"))
        {
            String registrationId = intent.getStringExtra("registration_id");
            // Empty or missing registration ids are ignored.
            if (!TextUtils.isEmpty(registrationId))
            {
                DefaultLogger.d(LOG_TAG, "Localytics GCM registered " + registrationId);
                Localytics.setPushRegistrationId(registrationId);
            }
        }
        else if (intent.getExtras().containsKey("ll"))
        {
            DefaultLogger.d(LOG_TAG, "Localytics Push Notification Received");
            Localytics.handlePushNotificationReceived(intent);

            String message = intent.getStringExtra("message");
            // A push without message text is still reported to Localytics, but no notification is
            // shown and the broadcast is not aborted.
            if (!TextUtils.isEmpty(message))
            {
                Intent tracker = new Intent(context, PushTrackingActivity.class);
                tracker.putExtras(intent);

                // The request code keeps the pending intents of different campaigns apart. With
                // FLAG_UPDATE_CURRENT, a later push of the same campaign overwrites the earlier
                // intent's extras.
                int requestCode = getRequestCode(intent.getExtras());

                PendingIntent proxy = PendingIntent.getActivity(context, requestCode, tracker, PendingIntent.FLAG_UPDATE_CURRENT);
                // DEFAULT_ALL turns on every default, including sound, vibration and lights.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.z_appicon_notification)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.z_appicon_mavis))
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentIntent(proxy)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true);

                Bundle extras = intent.getExtras();
                DefaultLogger.d(LOG_TAG, "Localytics push notification body = " + message);

                if (extras != null)
                {
                    // The "t" handlers replace the tracking content intent set above. The builder
                    // must therefore be modified before build() is called.
                    if (extras.containsKey("t"))
                        handlePushNotification(context, intent, notificationBuilder);
                }
                Notification notif = notificationBuilder.build();
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The id is the campaign code, so a new push from the same campaign replaces its
                // earlier notification, while different campaigns stack.
                manager.notify(requestCode, notif);
                abortBroadcast(); // Keep other receivers from handling this push
            }
        }
    }

    private void handlePushNotification(Context context, Intent intent, NotificationCompat.Builder notificationBuilder)
    {
        // Values other than "profile" and "clone" leave the tracking intent in place.
        String t = intent.getExtras().getString("t");
        if(t != null) {
            switch(t) {
                case "profile":
                    redirectToProfile(intent, context, notificationBuilder);
                    break;
                case "clone":
                    redirectToCreation(intent, context, notificationBuilder);
                    break;
            }
        }
    }
    private void redirectToCreation(Intent intent, Context context, NotificationCompat.Builder notificationBuilder) {
        String bundleId = intent.getExtras().getString("bId");
        String sessionId = intent.getExtras().getString("sId");

        Intent toGalsalio = new Intent(context, GalsalioSplashActivity.class);
        toGalsalio.putExtra("t", "clone");

        // When either id is present, both are put on the intent, and the missing one is stored as
        // null.
        if ( bundleId != null || sessionId != null) {
            toGalsalio.putExtra("bId", bundleId);
            toGalsalio.putExtra("sId", sessionId);
        }

        // The raw "ll" JSON string is forwarded so the splash activity sees the campaign data.
        toGalsalio.putExtra("ll", intent.getExtras().getString("ll"));

        // Like the tracking intent, the target takes the campaign's request code, so pushes from
        // different campaigns keep their own extras.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(context, getRequestCode(intent.getExtras()), toGalsalio, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private void redirectToProfile(Intent intent, Context context, NotificationCompat.Builder notificationCompatBuilder)
    {
        // The user id may be null when the push lacks "u"; it is put on the intent as is.
        String userId = intent.getExtras().getString(USER_TAG);
        Intent galsalio = new Intent(context, GalsalioSplashActivity.class);

        galsalio.putExtra("t", "profile");
        galsalio.putExtra(USER_TAG, userId);
        galsalio.putExtra("ll", intent.getExtras().getString("ll"));

        notificationCompatBuilder.setContentIntent(PendingIntent.getActivity(context, getRequestCode(intent.getExtras()), galsalio, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private int getRequestCode(Bundle extras)
    {
        // The code stays 1 when there are no extras, no "ll" key, or the JSON cannot be parsed or
        // lacks an int "ca". For example, ll = {"ca":42} gives 42.
        int code = 1;

        if (extras != null)
        {
            if (extras.containsKey("ll"))
            {
                try
                {
                    JSONObject ll = new JSONObject(extras.getString("ll"));
                    code = ll.getInt("ca");
                }
                catch (JSONException e)
                {
                    // A parse failure is only printed, so such pushes share request code and
                    // notification id 1.
                    e.printStackTrace();
                }
            }
        }

        return code;
    }
}
