package com.braveza.boschkoop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import shopapi.ShopApi;

/**
 * The host's part for the start and the tests: the shop API's replacement on this machine, a
 * device id, and what the WebView and a camera app would do.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    static final String DEVICE_ID = "robolectric-device";

    ShopApi shopApi;

    @Before
    public void startHost() throws IOException {
        shopApi = new ShopApi();
        VolkyPost.apiurl = shopApi.url();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
    }

    @After
    public void stopHost() {
        shopApi.stop();
    }

    /** MainActivity as the launcher starts it, with the given intent's extras if not null. */
    static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Takes the device's network away; the returned manager gives it back. */
    static ConnectivityManager offline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        return connectivity;
    }

    static Intent withMsg(String msg) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("msg", msg);
    }

    /** The WebView's part when the page has loaded. */
    static void pageReady(MainActivity activity) {
        shadowOf(activity.mWebView).getWebViewClient().onPageFinished(activity.mWebView, activity.siteurl);
    }

    static String lastPageCall(MainActivity activity) {
        return shadowOf(activity.mWebView).getLastLoadedUrl();
    }

    static WebAppInterface bridge(MainActivity activity) {
        return (WebAppInterface) shadowOf(activity.mWebView).getJavascriptInterface("Android");
    }

    static void installCameraApp() throws PackageManager.NameNotFoundException {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        packageManager.addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(camera, capture);
    }

    /** Runs the main thread's work until done holds, as work from other threads comes in. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
