package com.lorvotor.elementary.utils.net;

import com.loopj.android.http.AsyncHttpClient;

/**
 * The app's asynchronous HTTP client: loopj's AsyncHttpClient, whose callbacks arrive on the
 * calling thread's looper.
 */
public class HttpClient extends AsyncHttpClient {
}
