/*
 * Holds methods that page script in a web view can call. Each @JavascriptInterface method is
 * reachable from JavaScript: two hand a URI to a dial or view intent, and takePhoto stores the id
 * and token on MainActivity before calling its takePhoto.
 */
package com.braveza.boschkoop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

class WebAppInterface {
    Context cont;
    String data;
    WebView mWebView;

    /** Instantiate the interface and set the context */
    WebAppInterface(Context c) {
        cont = c;
    }

    /** Call phone */
    @JavascriptInterface
    public void callme(String uri){
        Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
        // NEW_TASK lets the intent start from a context that is not an activity.
        call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cont.startActivity(call);
    }

    @JavascriptInterface
    public void openUrl(String uri){
        Intent openUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        openUrl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cont.startActivity(openUrl);
    }

    @JavascriptInterface
    public void hiboss(){
    }

    @JavascriptInterface
    public void takePhoto(String id,String token){
        Log.v("volky","profilid "+id);
        // Both values are stored before takePhoto is called, so they are already set when it runs;
        // MainActivity.getInstance() must be non-null here.
        MainActivity.getInstance().user_id=id;
        MainActivity.getInstance().user_token=token;
        MainActivity.getInstance().takePhoto();
    }
}
