/*
 * Checks MyFirebaseMessagingService's two kinds of push message: a data message carrying "msg"
 * JSON is handed to the running page, while a notification message posts one system notification.
 * dataMessage builds the data-only form with a null notification body, and the test reads the
 * page's reaction through AppHost's helpers.
 */
package com.braveza.boschkoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class MyFirebaseMessagingServiceTest extends AppHost {
    /**
     * JUnit makes a new test instance for each test method, so every test gets a freshly created
     * service.
     */
    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

    @Test
    public void dataMessageTellsTheRunningPage() throws InterruptedException {
        MainActivity activity = launch(null);

        service.onMessageReceived(dataMessage("{\"id\":\"7\"}"));
        // A message without a title is expected to leave the page alone; idling first runs any
        // posted work so that a stray call would show up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://app.example/", lastPageCall(activity));

        service.onMessageReceived(dataMessage("{\"id\":\"7\",\"title\":\"t\"}"));
        // The titled message's call reaches the page from another thread, so waitFor keeps idling
        // the main looper until it appears, for at most ten seconds.
        waitFor(() -> lastPageCall(activity).startsWith("javascript:getfromdevice("));
        assertEquals("javascript:getfromdevice({\"evnt\":\"notify\",\"biltip\":\"acik\",\"bilid\":\"7\",\"biltitle\":\"t\"});",
                lastPageCall(activity));
    }

    @Test
    public void dataMessageWithoutAPageIsDropped() throws Exception {
        offline();
        launch(null);

        // Offline, the activity has no WebView, so the test passes as long as the task finishes
        // without throwing; get() blocks until it has.
        new VolkyPost().execute("toastmsg", "7", "t").get(); // as onMessageReceived starts it
    }

    @Test
    public void notificationMessageShowsOneNotificationThatOpensTheApp() {
        service.onMessageReceived(new RemoteMessage("shop", Collections.emptyMap(), "first"));
        service.onMessageReceived(new RemoteMessage("shop", Collections.emptyMap(), "second"));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        // Two messages leave only one notification, and its text "second" shows that the later one
        // replaced the first.
        assertEquals(1, notifications.size());
        Notification notification = notifications.getNotification(0);
        assertEquals("Example Shop", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("second", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.mipmap.ic_action, notification.getSmallIcon().getResId());
        // A channel must exist under the notification's channel id, or the notification would have
        // nowhere to be posted.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    private static RemoteMessage dataMessage(String msg) {
        // A null body makes getNotification return null, which is how the service tells a
        // data-only message apart.
        return new RemoteMessage("shop", Collections.singletonMap("msg", msg), null);
    }
}
