// Stand-in for CodePath's async HTTP client (see AsyncHttpClient): header names and values.
package com.codepath.asynchttpclient;

import java.util.HashMap;

public class RequestHeaders extends HashMap<String, String> {
}
