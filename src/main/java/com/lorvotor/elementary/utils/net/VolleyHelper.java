/*
 * Percent-encodes URLs for Volley and builds started Volley request queues backed by a disk cache.
 * encodeUrl rebuilds the URL from its parsed parts, encoding the path, query and fragment
 * separately, and returns the input unchanged if any step throws. The newRequestQueue overloads
 * pass a null stack and a cache size of -1 to newRequestQueueWithCache to get defaults.
 */
package com.lorvotor.elementary.utils.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.support.annotation.NonNull;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.lorvotor.elementary.api.AppConfig;
import com.lorvotor.elementary.utils.LogUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class VolleyHelper {
    public static final String encodeUrl(@NonNull String baseUrl) {
        String url = baseUrl;
        try {
            URL rawUrl = new URL(url);
            // The whole URL is decoded first so that already-encoded path characters are not
            // encoded twice. The multi-argument URI constructor then quotes illegal characters and
            // toASCIIString escapes non-ASCII ones, so the path "/a b" becomes "/a%20b".
            URL jsonUrl = new URL(URLDecoder.decode(url, "UTF-8"));
            URI jsonUri = new URI(jsonUrl.getProtocol(), jsonUrl.getUserInfo(), jsonUrl.getHost(), jsonUrl.getPort(), jsonUrl.getPath(), null, null);
            String ref = rawUrl.getRef();
            // The query comes from the raw URL, not the decoded one, so an encoded "&" or "="
            // inside a value does not split it.
            url = jsonUri.toASCIIString() + encodeQuery(rawUrl.getQuery())
                    + (ref == null ? "" : new URI(null, null, URLDecoder.decode(ref, "UTF-8")).toASCIIString());
            LogUtils.debug("VolleyHelper","url == " + url);
        } catch (Exception e) {
            LogUtils.error("VolleyHelper","getUrlWithQueryString encoding URL", e);
        }
        return url;
    }

    private static String encodeQuery(String rawQuery) throws UnsupportedEncodingException {
        if (rawQuery == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder("?");
        // Limit -1 keeps trailing empty pairs, so "a=1&" becomes "?a=1&". Limit 2 on "=" keeps any
        // later "=" in the value, so "k=a=b" gives "k=a%3Db".
        String[] pairs = rawQuery.split("&", -1);
        for (int i = 0; i < pairs.length; i++) {
            if (i > 0) {
                sb.append('&');
            }
            String[] kv = pairs[i].split("=", 2);
            sb.append(encodeQueryPart(kv[0]));
            if (kv.length > 1) {
                sb.append('=').append(encodeQueryPart(kv[1]));
            }
        }
        return sb.toString();
    }

    private static String encodeQueryPart(String part) throws UnsupportedEncodingException {
        // Decoding and then encoding normalises each part: "x y", "x+y" and "x%20y" all come out
        // as "x%20y", because URLEncoder writes a space as "+" and that "+" is replaced here.
        return URLEncoder.encode(URLDecoder.decode(part, "UTF-8"), "UTF-8").replace("+", "%20");
    }

    public static RequestQueue newRequestQueueWithCache(@NonNull Context context, HttpStack stack, int diskCacheSize) {
        File cacheDir = new File(AppConfig.workDirs.get("WORK_DIR_OTHER_CACHE"));

        // Fallback agent if the package lookup fails; only HttpClientStack uses it.
        String userAgent = "volley/0";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (stack == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                stack = new HurlStack();
            } else {
                stack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
            }
        }

        BasicNetwork network = new BasicNetwork(stack);

        RequestQueue queue;
        // A value of -1 or below selects DiskBasedCache's own default size; any other value is the
        // cache limit in bytes.
        if (diskCacheSize<=-1){
            queue = new RequestQueue(new DiskBasedCache(cacheDir),network);
        } else {
            queue = new RequestQueue(new DiskBasedCache(cacheDir, diskCacheSize), network);
        }

        queue.start();

        return queue;
    }

    public static RequestQueue newRequestQueue(@NonNull Context context, HttpStack stack) {

        return newRequestQueueWithCache(context,stack,-1);

    }

    public static RequestQueue newRequestQueue(@NonNull Context context) {
        return newRequestQueue(context, null);
    }
}
