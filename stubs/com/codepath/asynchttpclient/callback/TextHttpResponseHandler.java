// Stand-in for CodePath's async HTTP client (see AsyncHttpClient): hands okhttp3's answer on as text.
package com.codepath.asynchttpclient.callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class TextHttpResponseHandler implements Callback {

    /** A 2xx answer. */
    public abstract void onSuccess(int statusCode, Headers headers, String response);

    /** Any other answer, or statusCode 0 and no headers when no answer came. */
    public abstract void onFailure(int statusCode, Headers headers, String response, Throwable throwable);

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try (ResponseBody body = response.body()) {
            String text = body.string();
            if (response.isSuccessful()) {
                onSuccess(response.code(), response.headers(), text);
            } else {
                onFailure(response.code(), response.headers(), text, null);
            }
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        onFailure(0, null, null, e);
    }
}
