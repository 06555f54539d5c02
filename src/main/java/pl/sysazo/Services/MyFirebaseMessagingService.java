/*
 * Handles Firebase Cloud Messaging events. When online, each new token is handed to
 * RegistrationFirebase, and data messages become notifications the user can tap. onMessageReceived
 * requires a "type" entry, and handleRemoteMessage chooses a handler by its value. Each handler
 * reads title and body from the data map and builds an Intent for MainBNActivity with extras.
 * sendNotification wraps that Intent in a PendingIntent, creates the channel on newer Android
 * versions and posts the notification under a static counter.
 */
package pl.sysazo.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import pl.sysazo.Activitis.MainBNActivity;
import pl.sysazo.AppController;
import pl.sysazo.R;
import pl.sysazo.Receivers.ConnectionReceiver;
import pl.sysazo.RestService.DataLoader.RegistrationFirebase;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService";
    private static final String ACTION_TYPE_KEY = "type";

    private static final String ACTION_TYPE_SHOW_MERCHANT = "showMerchantProfile";

    private static final String ACTION_TYPE_SHOW_NEWS = "showNews";

    private static final String MERCHANT_ID_KEY = "merchant_id";
    private static final String TITLE_KEY = "title";
    private static final String BODY_KEY = "body";


    private static final String CHANNEL_ID = "sysazo_chanel_1";
    private static final String CHANNEL_NAME = "PUSH NOTIFICATIONS OK System";
    /**
     * This value serves as both the notification id and the PendingIntent request code. Being
     * static, it is shared by every instance in the process, and it starts at 0 again when the
     * process restarts.
     */
    private static int notificationId;

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // The token goes to registration only when a connection is present. Offline, it is only
        // logged, and nothing here retries.
        if (ConnectionReceiver.isConnectedOrConnecting(AppController.getContext())) {
            RegistrationFirebase task = new RegistrationFirebase(null);
            task.appPram(token);
            task.Load();
        }
        Log.d("NEW_TOKEN", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Data messages without a "type" entry are ignored, so no notification appears for them.
        if (remoteMessage.getData().containsKey(ACTION_TYPE_KEY)) {
            handleRemoteMessage(remoteMessage);
        }
    }

    private void handleRemoteMessage(RemoteMessage remoteMessage) {
        String actionType = remoteMessage.getData().get(ACTION_TYPE_KEY);
        // Only the two known type values lead to a notification; any other value matches no case
        // and is dropped.
        switch (actionType) {
            case ACTION_TYPE_SHOW_MERCHANT:
                handleshowMerchant(remoteMessage);
                break;
            case ACTION_TYPE_SHOW_NEWS:
                handleshowNews(remoteMessage);
                break;

        }

    }

    private void handleshowNews(RemoteMessage remoteMessage) {
        Context context = getApplicationContext();
        String text = remoteMessage.getData().get(BODY_KEY);
        String title = remoteMessage.getData().get(TITLE_KEY);

        Intent intent = new Intent(context, MainBNActivity.class);
        intent.putExtra("actionKey", "showNews");
        sendNotification(title, text, null, intent);
    }


    private void handleshowMerchant(RemoteMessage remoteMessage) {
        Context context = getApplicationContext();

        String merchant_id = remoteMessage.getData().get(MERCHANT_ID_KEY);

        String text = remoteMessage.getData().get(BODY_KEY);
        String title = remoteMessage.getData().get(TITLE_KEY);

        Intent intent = new Intent(context, MainBNActivity.class);
        intent.putExtra("actionKey", "showMerchants");
        // If the message has no merchant_id entry, the map lookup returns null and the extra is
        // null.
        intent.putExtra("merchantsId", merchant_id);

        sendNotification(title, text, null, intent);
    }

    private void sendNotification(String title, String text, Bitmap bitmap, Intent intent) {
        // No parent intent is passed, so the single-activity branch of the overload below is used.
        sendNotification(title, text, bitmap, intent, null);

    }

    private void sendNotification(String title, String text, Bitmap bitmap, Intent intent, Intent parentIntent) {
        PendingIntent pendingIntent;
        // With a parent, a tap starts a fresh task that holds the parent under the target.
        // NEW_TASK together with CLEAR_TASK on the first intent clears whatever task existed
        // before.
        if (parentIntent != null) {
            parentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Intent[] intents = new Intent[]{parentIntent, intent};
            pendingIntent = PendingIntent.getActivities(getApplicationContext(), notificationId, intents, PendingIntent.FLAG_ONE_SHOT);
        } else {
            // CLEAR_TOP finishes any activities above an existing instance of MainBNActivity
            // instead of stacking a new one on top. FLAG_ONE_SHOT lets the pending intent be sent
            // only once.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist from API 26 on. Creating the same channel id again does not
        // make a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // On API 26 and above the channel's importance decides how the notification is shown, and
        // setPriority only affects older versions.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_action_mc_logo)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(pendingIntent);

        notificationManager.notify(notificationId, notificationBuilder.build());
        // Incrementing after notify gives each message a new id, for example 0, 1 and 2 for three
        // messages. Each one then posts a separate notification with its own pending intent
        // instead of replacing the one before.
        notificationId ++;
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
        Log.w("YYYYYYYYYYYYYYY", "onMessageSent");

    }
}
