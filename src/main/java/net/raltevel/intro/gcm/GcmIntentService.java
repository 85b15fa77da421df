package net.raltevel.intro.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import net.raltevel.intro.R;
import net.raltevel.intro.models.Log;
import net.raltevel.intro.models.PushNotification;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.views.activity.RootActivity;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work.
 */
public class GcmIntentService extends IntentService {
    /**
     * Every push uses this same ID, so a new notification replaces the one already shown instead
     * of adding another.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder mBuilder;

    public GcmIntentService() {
        // The name is used for the service's worker thread.
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        /**
         * Only regular messages are handled; any other message type
         * is ignored.
         **/
        if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                .equals(messageType)) {  // isEmpty() has effect of unparcelling Bundle
            // Only non-empty extras whose message type is a regular message reach here; the whole
            // extras bundle becomes the notification model.
            PushNotification  notification = new PushNotification(extras);
            Logging.log("Received: " + notification, Log.LogType.LOG_TYPE_PUSH_NOTIFICATION);
            sendNotification(notification);
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(PushNotification notification) {
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intentRootActivity = new Intent(this, RootActivity.class);
        // The model's map goes into the activity intent under "push_notification", so RootActivity
        // receives only the keys that toMap emits.
        intentRootActivity.putExtra("push_notification", notification.toMap());
        intentRootActivity.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // The same map is also attached to the notification's own extras under the same key.
        Bundle bundle=new Bundle();
        bundle.putSerializable("push_notification", notification.toMap());
        // With request code 0 and FLAG_CANCEL_CURRENT, any earlier PendingIntent for RootActivity
        // is cancelled, so a tap always delivers the newest extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intentRootActivity, PendingIntent.FLAG_CANCEL_CURRENT);

        // The action text is both the collapsed text and the expanded big text; auto-cancel
        // dismisses the notification on tap.
        mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.push)
                        .setContentTitle(notification.getLabel())
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notification.getAction()))
                        .setContentText(notification.getAction())
                        .setContentIntent(contentIntent)
                        .setNumber(notification.getCount())
                        .addExtras(bundle)
                        .setAutoCancel(true);

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
