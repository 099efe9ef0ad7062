/*
 * Checks MainActivity under Robolectric against AppHost's local shop API: each test launches the
 * activity, drives the WebView through its shadow's client and last loaded URL, and asserts on
 * what the activity loads or starts. The order of calls matters: until pageReady runs, the last
 * call stays the shop's start address, and only after it do the device parameters, back-key calls
 * and notification events reach the page. Notification ids come in through the "msg" extra, either
 * at launch or through newIntent while the activity is running.
 */
package com.braveza.boschkoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class MainActivityTest extends AppHost {

    @Test
    public void launchLoadsTheShopWithTheBridge() {
        MainActivity activity = launch(null);

        assertNotNull(activity.findViewById(R.id.activity_main));
        WebView webView = activity.findViewById(R.id.activity_main_webview);
        WebSettings settings = webView.getSettings();
        // The start address stays the last URL until the page reports it has finished, so the
        // other tests use it as the sign that the page received no call.
        assertEquals("https://app.example/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(settings.getJavaScriptEnabled());
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
        assertTrue(settings.getUserAgentString().endsWith(" ExampleApp"));
        assertTrue(shadowOf(webView).getJavascriptInterface("Android") instanceof WebAppInterface);

        // the bridge stays with the shop's pages: links elsewhere open in the browser
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // False lets the WebView load the shop's own page itself, keeping the bridge with it; true
        // means the activity took the link over, and the ACTION_VIEW intent it started is checked
        // next.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://app.example/cart"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/", browser.getDataString());
    }

    @Test
    public void pageReadyHandsTheDeviceToThePage() {
        MainActivity activity = launch(null);
        assertFalse(activity.appready);

        pageReady(activity);

        // The call carries an empty first value, the device id that AppHost put into the secure
        // settings, three fixed values and the notification id, which is 0 when the launch had no
        // message.
        assertEquals("javascript:setParam('','" + DEVICE_ID + "','exampleapp','YOUR_PASSWORD','1.0.0',0);", lastPageCall(activity));
        assertTrue(activity.backable);
        assertTrue(activity.appready);
    }

    @Test
    public void offlineLaunchTriesAgainFromTheDialog() {
        // The network is removed before the activity exists, so onCreate sees no connection; the
        // returned manager is kept so that the network can be given back before the retry.
        ConnectivityManager connectivity = offline();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("İnternet erişiminiz"));
        // With no network the WebView is never created, so the dialog is all there is to check.
        assertNull(activity.mWebView);
        Button retry = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Tekrar Dene", retry.getText().toString());
        // This message arrives while the device is still offline; its id must survive until the
        // retry loads the page, which is why the final call ends with 7.
        controller.newIntent(withMsg("{\"id\":\"7\",\"title\":\"t\"}"));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        retry.performClick();
        // The click's work is posted to the main looper, so idling it has to happen before the
        // load is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("https://app.example/", lastPageCall(activity));
        pageReady(activity);
        assertTrue(lastPageCall(activity).endsWith(",7);"));
    }

    @Test
    public void backKeyCallsThePageOnceItIsReady() {
        MainActivity activity = launch(null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The back key is consumed even before the page is ready, but the page gets no call yet,
        // so the start address stays the last URL.
        assertTrue(activity.dispatchKeyEvent(back));
        assertEquals("https://app.example/", lastPageCall(activity));

        pageReady(activity);
        assertTrue(activity.dispatchKeyEvent(back));
        assertEquals("javascript: gerigel();", lastPageCall(activity));
    }

    @Test
    public void launchFromANotificationHandsItsIdToThePage() {
        MainActivity activity = launch(withMsg("{\"id\":\"7\",\"title\":\"t\"}"));
        pageReady(activity);
        assertTrue(lastPageCall(activity).endsWith(",7);"));

        // Text that isn't valid JSON falls back to id 0, the same result as launching without a
        // message.
        MainActivity malformed = launch(withMsg("{\"id\":"));
        pageReady(malformed);
        assertTrue(lastPageCall(malformed).endsWith(",0);"));

        MainActivity named = launch(withMsg("{\"id\":\"a7\",\"title\":\"t\"}"));
        pageReady(named);
        // A non-numeric id is handed over as a quoted string, while the numeric id 7 above goes in
        // unquoted.
        assertTrue(lastPageCall(named).endsWith(",\"a7\");"));
    }

    @Test
    public void notificationTapWhileRunningTellsThePage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // Neither message reaches the page: the first carries id 0 and the second has no title, so
        // the last call is still the start address.
        controller.newIntent(withMsg("{\"id\":\"0\",\"title\":\"t\"}"));
        controller.newIntent(withMsg("{\"id\":\"7\"}"));
        assertEquals("https://app.example/", lastPageCall(activity));

        controller.newIntent(withMsg("{\"id\":\"7\",\"title\":\"t\"}"));
        // A tap while the app is running becomes a getfromdevice event with biltip "altta"; the
        // service test expects "acik" when a push comes in while the page is open.
        assertEquals("javascript:getfromdevice({\"evnt\":\"notify\",\"biltip\":\"altta\",\"bilid\":\"7\",\"biltitle\":\"t\"});",
                lastPageCall(activity));
    }

    @Test
    public void animateFadesTheViewIn() {
        MainActivity activity = launch(null);

        // Only the type of animation set on the view is checked, not its duration or alpha range.
        activity.animate(activity.mWebView);

        assertTrue(activity.mWebView.getAnimation() instanceof AlphaAnimation);
    }
}
