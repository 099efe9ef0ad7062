/*
 * Handles incoming Firebase Cloud Messaging pushes, treating the data part and the notification
 * part of each message separately, so a message carrying both triggers both paths. From the data
 * part, the "msg" entry is parsed as JSON and its id and title are passed to VolkyPost's
 * "toastmsg" operation, which forwards them to the page in MainActivity's web view when one is
 * open. From the notification part, the body is shown as a system notification that opens
 * MainActivity when tapped.
 */
package com.braveza.boschkoop;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Also used as the notification channel id, so the builder and the channel created in
     * sendNotification must share this value.
     */
    private static final String TAG = "volky";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            Map<String, String> dat = remoteMessage.getData();
            Log.d(TAG, "dattt " + dat.get("msg"));
            // A missing "msg" entry is skipped; malformed JSON or a missing id or title throws
            // JSONException, which is printed and the push is dropped.
            if(dat.get("msg") != null) {
                try {
                    JSONObject pbody = new JSONObject(dat.get("msg"));
                    String id = pbody.getString("id");
                    String title = pbody.getString("title");
                    Log.d(TAG,"gcm veri " + id);
                    // Argument order (operation, id, title) matches the indices VolkyPost reads in
                    // its "toastmsg" case.
                    new VolkyPost().execute("toastmsg",id,title);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification().getBody());
        }

    }

    private void sendNotification(String msg) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the tap fire once; recent Android versions require a mutability flag
        // such as FLAG_IMMUTABLE.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, TAG)
                .setSmallIcon(R.mipmap.ic_action)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),R.mipmap.ic_launcher))
                .setContentTitle("Example Shop")
                .setContentText(msg)
                .setAutoCancel(true)
                .setSound(sound)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pIntent);

        NotificationManager manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // Android 8 and later show a notification only through an existing channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists updates it instead of adding a duplicate,
            // so repeating this on every message is harmless.
            manager.createNotificationChannel(new NotificationChannel(TAG, "Example Shop", NotificationManager.IMPORTANCE_HIGH));
        }
        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        manager.notify(0, notificationBuilder.build());
    }
}
