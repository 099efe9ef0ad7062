// Stand-in for CodePath's async HTTP client (see AsyncHttpClient): query parameter names and values.
package com.codepath.asynchttpclient;

import java.util.HashMap;

public class RequestParams extends HashMap<String, String> {
}
