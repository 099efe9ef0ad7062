/*
 * Runs one of three operations, chosen by the first argument, on an AsyncTask background thread,
 * and reports results to MainActivity's web view by calling the page's getfromdevice function with
 * a JSON event. "profilpic" uploads a Base64 image in a multipart POST, "notify" reports by GET,
 * and "toastmsg" only builds an event from its arguments. The HTTP calls are asynchronous:
 * doInBackground returns once they are started, and results arrive later in the callbacks. Web
 * view calls are posted so they run on the view's UI thread.
 */
package com.braveza.boschkoop;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.codepath.asynchttpclient.AsyncHttpClient;
import com.codepath.asynchttpclient.RequestHeaders;
import com.codepath.asynchttpclient.RequestParams;
import com.codepath.asynchttpclient.callback.TextHttpResponseHandler;

import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

class VolkyPost extends AsyncTask<String,Void,Void>  {

    /** The shop API's address, which both operations call; runs and tests point it elsewhere. */
    static String apiurl = "https://app.shop.example/api/api.asp";

    /**
     * Written before each request and read again by the callbacks' log lines; an AsyncTask runs
     * only once, so each instance holds a single request's address.
     */
    public String url = "";

    protected Void doInBackground(final String... values) {
        AsyncHttpClient client = new AsyncHttpClient();

        // An operation matching no case does nothing and returns null.
        switch (values[0]) {
            case "profilpic":
                url = apiurl+"?op="+values[0];
                RequestParams p = new RequestParams();
                // Arguments here are (operation, Base64 image, id, token); invalid Base64 makes
                // decode throw IllegalArgumentException.
                RequestBody req = RequestBody.create(Base64.decode(values[1], Base64.DEFAULT));
                RequestBody reqBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("blob","shop.png",req)
                        .addFormDataPart("id",values[2])
                        .addFormDataPart("token",values[3])
                        .build();
                RequestHeaders headers = new RequestHeaders();
                // The headers and params objects are empty; everything sent travels in the
                // multipart body.
                client.post(url, headers, p, reqBody, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Headers headers, String responseString) {
                        Log.w("volky", "success " + responseString);
                        try {
                            JSONObject response = new JSONObject(responseString);
                            int success = response.getInt("success");
                            // Only success 1 forwards the returned image address as a "profileimg"
                            // event; other values are ignored, and missing keys throw
                            // JSONException, which is printed.
                            if(success == 1) {
                                JSONObject pdata = response.getJSONObject("data");
                                String puri = pdata.getString("img");
                                final JSONObject jsend = new JSONObject();
                                jsend.put("evnt", "profileimg");
                                jsend.put("url", puri);
                                // WebView must be touched on its own thread, so the JavaScript
                                // call is posted rather than run from the callback.
                                MainActivity.getInstance().mWebView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        MainActivity.getInstance().mWebView.loadUrl("javascript:getfromdevice(" + jsend + ");");
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Headers headers, String responseString, Throwable throwable) {
                        Log.w("volky", "error "+url);
                    }
                });
                break;
            case "notify":
                // Arguments are (operation, device id, notification id, app version) and are
                // concatenated into the query as given, without URL encoding.
                url = apiurl+"?op="+values[0]+"&deviceid="+values[1]+"&notifid="+values[2] + "&appver=" + values[3];
                client.get(url, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Headers headers, String responseString) {
                        Log.w("volky", "success "+url);
                    }

                    @Override
                    public void onFailure(int statusCode, Headers headers, String responseString, Throwable throwable) {
                        Log.w("volky", "error "+url);
                    }
                });
                break;
            case "toastmsg":
                // Arguments are (operation, id, title), as passed by MyFirebaseMessagingService.
                final JSONObject jsend = new JSONObject();
                try {
                    jsend.put("evnt", "notify");
                    jsend.put("biltip", "acik");
                    jsend.put("bilid", values[1]);
                    jsend.put("biltitle", values[2]);
                    // with the app closed, or opened offline, there is no page to tell
                    if (MainActivity.getInstance() == null || MainActivity.getInstance().mWebView == null) {
                        // Leaves the switch, so no event is posted and the push is only logged.
                        break;
                    }
                    MainActivity.getInstance().mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The JSONObject's text becomes the call's argument, e.g.
                            // getfromdevice({"evnt":"notify",...}).
                            MainActivity.getInstance().mWebView.loadUrl("javascript:getfromdevice(" + jsend + ");");
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        return null;
    }

}
