/*
 * Connects the app to Firebase Cloud Messaging: it caches the device's registration token and
 * turns incoming data messages into system notifications. The token is kept in the private
 * preferences file "_" under the key "deviceToken". onNewToken writes that entry and
 * getDeviceToken reads it, fetching the token first when it is missing. onMessageReceived hands
 * data payloads to sendNotification, which builds a notification whose tap opens SplashActivity.
 */
package com.taldevex.doninosdesalamanca.Clases;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.taldevex.doninosdesalamanca.Activities.SplashActivity;
import com.taldevex.doninosdesalamanca.R;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("new deviceToken", token);
        // Caches the token under the same preferences file and key that getDeviceToken reads, so
        // both must change together.
        getSharedPreferences("_", MODE_PRIVATE).edit().putString("deviceToken", token).apply();
    }


    /**
     * Returns the cached token at once. When no token is stored, the sentinel "empty" is returned,
     * and an asynchronous fetch is also started. The fetch's listener runs later, so this call
     * still returns "empty". Only calls made after the fetch completes see the real token.
     */
    public static String getDeviceToken(Context context) {
        if (context.getSharedPreferences("_", MODE_PRIVATE).getString("deviceToken", "empty").equals("empty")) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    // On failure the preference stays unset, so the next getDeviceToken call
                    // starts another fetch.
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                        return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();

                    Log.d("new token", token);
                    context.getSharedPreferences("_", MODE_PRIVATE).edit().putString("deviceToken", token).apply();

                }
            });
        }
        return context.getSharedPreferences("_", MODE_PRIVATE).getString("deviceToken", "empty");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Only messages with a data payload produce a notification; a notification-only payload is
        // just logged here.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            sendNotification(remoteMessage);
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private void sendNotification(RemoteMessage remoteMessage) {

        // The data map must hold "title", "body" and "id". If any key is missing, its null value
        // throws NullPointerException at toString. A non-numeric id throws NumberFormatException
        // from parseInt.
        Map<String, String> params = remoteMessage.getData();
        String titulo = params.get("title").toString();
        String cuerpo = params.get("body").toString();
        int id = Integer.parseInt(params.get("id").toString());

        Log.d("Recibo notificacion: ", "Flag");

        Intent intent = new Intent(this, SplashActivity.class);
        // If SplashActivity is already in the task, the activities above it are closed rather than
        // a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The message id doubles as the request code, so messages with different ids get separate
        // PendingIntents. FLAG_UPDATE_CURRENT refreshes the intent kept for an id that is already
        // pending.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.escudo_notificaciones)
                        .setContentTitle(titulo)
                        .setContentText(cuerpo)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created on every message. Creating a channel with an id that already
            // exists leaves its user-changed settings as they are.
            String channelId = getString(R.string.default_notification_channel_id);
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder.setChannelId(channelId);
        }

        Log.d("Envio notificacion: ", "Flag");

        // Notifying with an id already on screen replaces that notification. For example, two
        // messages both carrying id 5 leave one notification, showing the second title and body.
        notificationManager.notify(id, notificationBuilder.build());
    }
}
