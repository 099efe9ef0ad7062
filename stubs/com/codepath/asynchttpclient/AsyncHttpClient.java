// Stand-in for CodePath's async HTTP client, which the registry here does not serve: only the
// members that VolkyPost calls. okhttp3 does the HTTP work and calls the handler on its own thread.
package com.codepath.asynchttpclient;

import com.codepath.asynchttpclient.callback.TextHttpResponseHandler;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class AsyncHttpClient {
    private static final OkHttpClient okHttpClient = new OkHttpClient();

    public void get(String url, TextHttpResponseHandler handler) {
        send(new Request.Builder().url(url), handler);
    }

    /** Sends body by POST; params go into the query string, headers onto the request. */
    public void post(String url, RequestHeaders headers, RequestParams params, RequestBody body, TextHttpResponseHandler handler) {
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.addQueryParameter(param.getKey(), param.getValue());
        }
        Request.Builder request = new Request.Builder().url(query.build()).post(body);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        send(request, handler);
    }

    private void send(Request.Builder request, TextHttpResponseHandler handler) {
        okHttpClient.newCall(request.build()).enqueue(handler);
    }
}
