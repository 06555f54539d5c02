// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessagingService. Nothing
// connects to Firebase: a run delivers a push by calling onMessageReceived(new RemoteMessage(data)) on the
// service, and a token by calling onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onMessageSent(String msgId) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
