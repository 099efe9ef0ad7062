/*
 * Hosts a web app in a WebView and connects it to the device: push notification payloads, the FCM
 * token, the back key and camera photos. onCreate initialises Firebase, stores any notification id
 * from the launch intent and calls tryConnect. tryConnect either loads the page and asks for the
 * token, or shows a retry dialog. The pending id in bildirim_id is shared with onNewIntent and
 * HelloWebViewClient, where it is handed to the page's setParam and reset to "0". Photos run
 * takePhoto → permission → dispatchTakePictureIntent → onActivityResult, which crops, encodes and
 * hands the image to VolkyPost.
 */
package com.braveza.boschkoop;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    public String siteurl;
    public WebView mWebView;

    /**
     * Stays false until the first onPageFinished, so until then the back key does nothing at all.
     */
    public Boolean backable = false;
    /**
     * "0" means no notification is waiting for the page; any other value is delivered once and
     * then reset to "0".
     */
    public String bildirim_id = "0";
    /**
     * Set to true in onPageFinished after setParam has been sent.
     */
    public Boolean appready = false;

    /**
     * Sent both to VolkyPost with the token and to the page through setParam.
     */
    public String appver = "1.0.0";
    /**
     * Holds the most recently created activity; getInstance returns null before any onCreate has
     * run.
     */
    private static MainActivity instance;
    public String android_id;
    public Context context;

    //firebase için
    public String token;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.d("volky", "app intent");
        if (intent == null) { return; }

        // Reached when the activity is already running and receives a new intent. The "msg" extra
        // must be JSON with "id" and "title". If "title" is missing, the id has already been
        // stored before the JSONException, so it stays pending for setParam.
        if(intent.getExtras() != null){
            Bundle bundle = intent.getExtras();
            if (bundle.getString("msg") != null) {

                try{
                    JSONObject obj = new JSONObject(bundle.getString("msg"));
                    bildirim_id = obj.getString("id");
                    String bildirim_title = obj.getString("title");
                    Log.d("volky", "acm veri " + bildirim_id);
                    // offline the page isn't loaded yet: the id waits for setParam at page ready
                    if(!"0".equals(bildirim_id) && mWebView != null){

                        JSONObject veri = new JSONObject();
                        veri.put("evnt","notify");
                        veri.put("biltip","altta");
                        veri.put("bilid",bildirim_id);
                        veri.put("biltitle",bildirim_title);
                        Log.d("volky", "wcm veri " + veri);
                        // The JSON object's toString is inlined as a JavaScript object literal
                        // argument to the page's getfromdevice function.
                        mWebView.loadUrl("javascript:getfromdevice("+veri+");");

                        bildirim_id="0";

                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("volky", "app start");

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("volky", "app stop");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("volky", "app create");

        // Must run before FirebaseMessaging is used in tryConnect.
        FirebaseApp.initializeApp(this);

        setContentView(R.layout.activity_main);
        instance = this;
        context = getApplicationContext();

        siteurl = "https://app.example/";

        //android id
        android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);


        //eğer intent içerik getiriyorsa
        Intent launchIntent = getIntent();
        // The launch path only records bildirim_id; the page receives it later through setParam in
        // onPageFinished.
        if(launchIntent != null){

            if(launchIntent.getExtras() != null){
                //title gereksiz
                Bundle bundle = launchIntent.getExtras();
                for (String key : bundle.keySet()) {
                    Log.d("volky", key + "____" + getIntent().getExtras().get(key));
                }
                if (bundle.getString("msg") != null) {
                    Log.d("volky", "____" + bundle.getString("msg"));

                    try{
                        JSONObject obj = new JSONObject(bundle.getString("msg"));
                        bildirim_id = obj.getString("id");
                        String bildirim_title = obj.getString("title");
                        Log.d("volky", "fcm veri " + bildirim_id);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        tryConnect();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * The token request is asynchronous, and loadMyview runs straight away without waiting for it.
     * The token callback may therefore fire before or after the page loads.
     */
    private void tryConnect() {
        if (isConnected()) {
            Log.v("volky", "connection ok");

            // firebase token
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);

            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.w("volky", "Fetching FCM registration token failed", task.getException());
                                return;
                            }
                            // Get new FCM registration token
                            token = task.getResult();

                            Log.d("volky", "FCM token received");

                            //firebase token echo run here
                            new VolkyPost().execute("notify",android_id,token,appver);


                        }
                    });

            //WEBVIEW START
            loadMyview();

        } else {
            Log.v("volky", "connection error");
            conerr();
        }
    }


    private void conerr() {
        // Not cancelable, so the only way out is the retry button. If the device is still offline,
        // tryConnect opens another identical dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("İnternet erişiminiz bulunmyor ! İnternet bağlantınızı kontrol ederek lütfen tekrar deneyin.")
                .setCancelable(false)
                .setPositiveButton("Tekrar Dene", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        tryConnect();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which is treated as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void loadMyview(){

        mWebView = findViewById(R.id.activity_main_webview);
        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Every load goes to the network rather than the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        //wallpaper transparan
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        //anlaşan her tarafa aynı useragent
        String newUA = mWebView.getSettings().getUserAgentString()+" ExampleApp";
        mWebView.getSettings().setUserAgentString(newUA);

        // The page reaches the WebAppInterface object as window.Android.
        mWebView.addJavascriptInterface(new WebAppInterface(context), "Android");

        mWebView.loadUrl(siteurl);
        mWebView.setWebViewClient(new HelloWebViewClient());

    }



    /**
     * Plays R.anim.fade_in on the given WebView.
     */
    public void animate(WebView myWebView) {
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_in);
        myWebView.startAnimation(myFadeInAnimation);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Looks up the same view that loadMyview stored in mWebView.
        WebView wv = findViewById(R.id.activity_main_webview);

        if( keyCode == KeyEvent.KEYCODE_BACK )
        {
            if(backable)
                wv.loadUrl("javascript: gerigel();");

            // Back is always consumed, so it never closes the activity. Navigation is left to the
            // page's gerigel function.
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * The string goes through Uri.parse unchanged, so it must already carry a scheme such as tel:
     * for the dialer to prefill the number. ACTION_DIAL only opens the dialer; it does not place
     * the call.
     */
    public void openUrl(String mobileNo){
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(mobileNo));
        startActivity(dialIntent);
    }


    private class HelloWebViewClient extends WebViewClient {
        /**
         * Runs after every finished load, including navigation inside the site. Each run sends
         * setParam with the device id, app version and pending notification id. Digits are inlined
         * as a number and anything else is JSON-quoted, e.g. "42" becomes 42 and "ab" becomes "ab"
         * in quotes. The id is then cleared, so a notification is delivered only once.
         */
        @Override
        public void onPageFinished(WebView webview, String url) {
            backable = true;

            webview.setVisibility(View.VISIBLE);

            super.onPageFinished(webview, url);

            //webview push notification icin demo
            webview.loadUrl("javascript:setParam('','"+android_id+"','exampleapp','YOUR_PASSWORD','"+appver+"',"+(bildirim_id.matches("\\d+") ? bildirim_id : JSONObject.quote(bildirim_id))+");");
            bildirim_id = "0";
            // Stores the live WebView in the static field so code without an activity reference
            // can reach it.
            stview = webview;
            appready = true;


        }
        @Override
        public boolean shouldOverrideUrlLoading(final WebView webView, String url) {
            // only the shop's own pages get the Android interface; other links open in the browser
            if (url.startsWith(siteurl)) {
                // Returning false lets the WebView load the page itself.
                return false;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Log.w("volky", "no app for " + url);
            }
            // Returns true even when no app could open the link, so the WebView never loads
            // external URLs.
            return true;

        }
    }

    /**
     * Null until the first onPageFinished.
     */
    public static WebView stview;



    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 matches the code used in takePhoto. Only CAMERA was requested, so grantResults[0] is
        // its result; the array is empty if the request was interrupted.
        if(requestCode == 100){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // camera-related task you need to do.
                dispatchTakePictureIntent();
            }
        }
    }


    /**
     * If permission is missing, the capture starts later from onRequestPermissionsResult once the
     * user grants it.
     */
    public void takePhoto(){

        Log.v("volky", "foto çek..");
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        if(permissionCheck != PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{Manifest.permission.CAMERA},100);
        } else {
            dispatchTakePictureIntent();
        }

    }


    static final int REQUEST_IMAGE_CAPTURE = 1;

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no camera app exists, and then nothing happens.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {


            Log.v("volky", "requestCode "+requestCode);

            Bundle extras = data.getExtras();
            // Without an output URI, ACTION_IMAGE_CAPTURE returns only a small thumbnail in the
            // "data" extra.
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            int imageBitmapHeight = imageBitmap.getHeight();
            int imageBitmapWidth = imageBitmap.getWidth();
            // square crop around the center, as wide as the shorter side, then scale to 300x300
            int side = Math.min(imageBitmapWidth, imageBitmapHeight);
            // For a 640x480 thumbnail: side = 480, x = (640-480)/2 = 80, y = 240-240 = 0. That
            // gives a 480x480 square, then scaled to 300x300.
            imageBitmap = Bitmap.createBitmap(imageBitmap, (imageBitmapWidth - side) / 2, (imageBitmapHeight / 2) - (side / 2), side, side);
            imageBitmap = Bitmap.createScaledBitmap(imageBitmap, 300, 300, false);

            Log.v("volky", "size "+imageBitmap.getWidth());

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            // Base64.DEFAULT inserts line breaks into the output.
            String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
            // Sends the PNG with user_id and user_token, which this class never assigns itself.
            new VolkyPost().execute("profilpic",encoded,user_id,user_token);

        }

    }

    static final int REQUEST_TAKE_PHOTO = 1;

    public String user_id;
    public String user_token;

    String currentPhotoPath;

    /**
     * createTempFile appends random characters and ".jpg" to the timestamp prefix, so names stay
     * unique within the same second. The path is kept for galleryAddPic and setPic.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }



    /**
     * Requires currentPhotoPath to have been set by createImageFile; it asks the media scanner to
     * index that file.
     */
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(currentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }


    /**
     * Decodes the file at currentPhotoPath, so createImageFile must have run first.
     */
    private void setPic() {
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Decode the image file into a Bitmap
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(currentPhotoPath, bmOptions);
    }

}
