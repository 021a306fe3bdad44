// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (the push service is not served).
// A plain bound-less Service: the push system, or a test, delivers a message by calling
// onMessageReceived, and a new registration token by calling onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
