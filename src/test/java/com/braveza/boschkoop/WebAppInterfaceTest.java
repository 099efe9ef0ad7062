/*
 * Checks the JavaScript bridge registered as "Android": the dialer and browser links it opens, a
 * method that does nothing, and the camera permission flow behind takePhoto. Intents started
 * through the bridge are read from the application's shadow, while those from the activity's own
 * openUrl are read from the activity's shadow.
 */
package com.braveza.boschkoop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

public class WebAppInterfaceTest extends AppHost {

    @Test
    public void pageLinksOpenTheDialerAndTheBrowser() {
        MainActivity activity = launch(null);
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());

        // A tel: address opens the dialer with ACTION_DIAL; any other URL goes to ACTION_VIEW, as
        // the next call shows.
        bridge(activity).callme("tel:5551234");
        assertStarted(Intent.ACTION_DIAL, "tel:5551234", application.getNextStartedActivity());

        bridge(activity).openUrl("https://app.example/help");
        assertStarted(Intent.ACTION_VIEW, "https://app.example/help", application.getNextStartedActivity());

        // The activity's own openUrl treats tel: addresses the same way as the bridge.
        activity.openUrl("tel:5554321");
        assertStarted(Intent.ACTION_DIAL, "tel:5554321", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void hibossDoesNothing() {
        MainActivity activity = launch(null);

        bridge(activity).hiboss();

        assertNull(shadowOf(activity).getNextStartedActivity());
        // The page received no call either: the start address is still the last URL.
        assertEquals("https://app.example/", lastPageCall(activity));
    }

    @Test
    public void takePhotoAsksForTheCameraFirst() throws Exception {
        MainActivity activity = launch(null);
        String[] camera = {Manifest.permission.CAMERA};

        bridge(activity).takePhoto("5", "secret");

        // The id and token are stored on the activity before any permission is asked for, so they
        // are still there for the upload after the photo comes back.
        assertEquals("5", activity.user_id);
        assertEquals("secret", activity.user_token);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 100 is the one passed back to onRequestPermissionsResult below.
        assertEquals(100, request.requestCode);
        assertArrayEquals(camera, request.requestedPermissions);
        // Robolectric records the permission request as an activity started for a result;
        // consuming it here leaves the later checks to see only the camera intent.
        shadowOf(activity).getNextStartedActivityForResult(); // the permission dialog

        activity.onRequestPermissionsResult(100, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        // The permission is granted, but no app handles ACTION_IMAGE_CAPTURE yet, so nothing is
        // started.
        assertNull("no camera app", shadowOf(activity).getNextStartedActivityForResult());

        installCameraApp();
        // Even with a camera app installed, a denial starts nothing.
        activity.onRequestPermissionsResult(100, camera, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        activity.onRequestPermissionsResult(100, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // REQUEST_IMAGE_CAPTURE is the code by which the activity's result handler recognizes the
        // photo.
        assertEquals(MainActivity.REQUEST_IMAGE_CAPTURE, started.requestCode);
    }

    private static void assertStarted(String action, String uri, Intent started) {
        assertEquals(action, started.getAction());
        // getDataString compares the whole URI, so the scheme and the number must both match.
        assertEquals(uri, started.getDataString());
    }
}
