/*
 * Checks VolkyPost's traffic with the local shop API: the device registration sent at launch and
 * the profile picture upload after a camera result. takePhoto plays the parts of the page and of a
 * camera app, and the tests then wait on the shop API's maps or on the WebView's last call,
 * because the replies come back on okhttp3's threads.
 */
package com.braveza.boschkoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class VolkyPostTest extends AppHost {

    @Test
    public void launchRegistersTheDeviceWithTheShop() throws InterruptedException {
        launch(null);

        // Registration runs in the background after launch, so the test waits until the shop API
        // has recorded this device id.
        waitFor(() -> shopApi.registrations.containsKey(DEVICE_ID));
        String[] registration = shopApi.registrations.get(DEVICE_ID);
        // The notifid sent must be the push token, and appver the same version string that the
        // page receives in setParam.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), registration[0]);
        assertEquals("1.0.0", registration[1]);
    }

    @Test
    public void cameraPictureBecomesTheProfilePicture() throws Exception {
        MainActivity activity = launch(null);
        // top quarter red, middle half green, bottom quarter blue: the square crop keeps the green
        int[] pixels = new int[200 * 400];
        Arrays.fill(pixels, Color.RED);
        // In a 200-pixel-wide image, indices 200*100 to 200*300 cover rows 100 to 299, the middle
        // half of the 400 rows.
        Arrays.fill(pixels, 200 * 100, 200 * 300, Color.GREEN);
        Arrays.fill(pixels, 200 * 300, pixels.length, Color.BLUE);
        Bitmap photo = Bitmap.createBitmap(pixels, 200, 400, Bitmap.Config.ARGB_8888);

        takePhoto(activity, "5", "secret", photo);

        waitFor(() -> lastPageCall(activity).startsWith("javascript:getfromdevice("));
        byte[] png = shopApi.pictures.get("5");
        Bitmap uploaded = BitmapFactory.decodeByteArray(png, 0, png.length);
        // A 200x400 photo comes out 300x300, and both corners being green shows that only rows 100
        // to 299 were kept.
        assertEquals(300, uploaded.getWidth());
        assertEquals(300, uploaded.getHeight());
        assertEquals(Color.GREEN, uploaded.getPixel(0, 0));
        assertEquals(Color.GREEN, uploaded.getPixel(299, 299));
        String call = lastPageCall(activity);
        JSONObject event = new JSONObject(call.substring("javascript:getfromdevice(".length(), call.length() - ");".length()));
        assertEquals("profileimg", event.getString("evnt"));
        // The event's url is the shop API's image address for user 5, built by swapping the
        // api.asp path for /img/5.png.
        assertEquals(shopApi.url().replace("/api/api.asp", "/img/5.png"), event.getString("url"));

        // a landscape picture: left quarter red, middle half green, right quarter blue
        for (int i = 0; i < pixels.length; i++) {
            // In rows 400 wide, i % 400 is the column: 0 to 99 red, 100 to 299 green, 300 to 399
            // blue; for example, i = 450 lands in column 50, which is red.
            pixels[i] = i % 400 < 100 ? Color.RED : i % 400 < 300 ? Color.GREEN : Color.BLUE;
        }
        takePhoto(activity, "6", "secret", Bitmap.createBitmap(pixels, 400, 200, Bitmap.Config.ARGB_8888));

        // The last call already starts with getfromdevice from the first upload, so the test waits
        // on the stored picture instead.
        waitFor(() -> shopApi.pictures.containsKey("6"));
        png = shopApi.pictures.get("6");
        uploaded = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(Color.GREEN, uploaded.getPixel(0, 0));
        assertEquals(Color.GREEN, uploaded.getPixel(299, 299));
    }

    @Test
    public void refusedUploadLeavesThePageAlone() throws Exception {
        MainActivity activity = launch(null);

        // An empty token makes the shop API answer {"success":0} and store nothing.
        takePhoto(activity, "5", "", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));

        waitFor(() -> ShadowLog.getLogsForTag("volky").stream().anyMatch(log -> log.msg.equals("success {\"success\":0}")));
        // The sleep and the extra idle give a late page call time to arrive before the test
        // asserts that none came.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://app.example/", lastPageCall(activity));
        assertTrue(shopApi.pictures.isEmpty());
    }

    /** The page asks for a photo with the camera allowed, and the camera app answers with it. */
    private static void takePhoto(MainActivity activity, String id, String token, Bitmap photo) throws Exception {
        // With the permission already granted, the bridge goes straight to the camera intent
        // without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        installCameraApp();
        bridge(activity).takePhoto(id, token);
        // The capture intent is answered with the bitmap in the "data" extra, where a camera app
        // puts its small picture.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }
}
