package com.braveza.boschkoop;

import java.util.Map;

import org.junit.Test;

/**
 * Starts the app: Robolectric creates MainActivity from the manifest, against the shop API's
 * replacement on this machine; the page load finishes as a WebView's would. Prints what the WebView
 * loaded and what the replacement received. Run it with: mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppHost {

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = launch(null);
        System.out.println("WebView loaded: " + lastPageCall(activity));
        pageReady(activity);
        System.out.println("WebView loaded: " + lastPageCall(activity));
        waitFor(() -> !shopApi.registrations.isEmpty());
        for (Map.Entry<String, String[]> registration : shopApi.registrations.entrySet()) {
            System.out.println("Shop API received notify: deviceid=" + registration.getKey()
                    + " notifid=" + registration.getValue()[0] + " appver=" + registration.getValue()[1]);
        }
    }
}
