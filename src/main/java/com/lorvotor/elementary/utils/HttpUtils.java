package com.lorvotor.elementary.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.model.Session;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.a.a;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Requests of the second-generation screens, over OkHttp. Each request carries the signed-in
 * account's access token as the query parameter "token" (none when signed out). The server answers
 * {err, msg, data}: an answer whose err is not 0 goes to the error callback with msg, as does a
 * failed request or a status other than 2xx; any other answer is parsed with Gson into the
 * callback's type argument (String gets the body as it is). Callbacks run on the main thread.
 */
public class HttpUtils {

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Gson gson = new Gson();

    static {
        client.setConnectTimeout(5, TimeUnit.SECONDS);
        client.setReadTimeout(10, TimeUnit.SECONDS);
    }

    /** GET with the params in the query string; params may be null. */
    public static <T> void get(String url, Map<String, String> params, a<T> callback) {
        HttpUrl.Builder builder = withToken(url);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        send(new Request.Builder().url(builder.build()).get().build(), callback);
    }

    /** POST with the params as a form body; params may be null. */
    public static <T> void post(String url, Map<String, String> params, a<T> callback) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue() != null ? entry.getValue() : "");
            }
        }
        send(new Request.Builder().url(withToken(url).build()).post(form.build()).build(), callback);
    }

    private static HttpUrl.Builder withToken(String url) {
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        Session session = Application.getInstance().getSession();
        if (session != null && session.access_token != null) {
            builder.addQueryParameter("token", session.access_token);
        }
        return builder;
    }

    private static <T> void send(final Request request, final a<T> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request failed, IOException e) {
                deliverError(request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + body);
                    }
                    final T result = parse(body, callback);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.a(result);
                        }
                    });
                } catch (Exception e) {
                    deliverError(request, e, callback);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T parse(String body, a<T> callback) throws IOException {
        JsonElement json = null;
        try {
            json = JsonParser.parseString(body);
        } catch (RuntimeException notJson) {
            // left null: only a String callback takes a body that is not JSON
        }
        if (json != null && json.isJsonObject()) {
            JsonObject wrapper = json.getAsJsonObject();
            if (wrapper.has("err") && wrapper.get("err").isJsonPrimitive() && wrapper.get("err").getAsInt() != 0) {
                JsonElement msg = wrapper.get("msg");
                throw new IOException(msg != null && !msg.isJsonNull() ? msg.getAsString() : "err " + wrapper.get("err"));
            }
        }
        if (callback.type == String.class) {
            return (T) body;
        }
        if (json == null) {
            throw new IOException("not JSON: " + body);
        }
        return (T) gson.fromJson(json, callback.type);
    }

    private static <T> void deliverError(final Request request, final Exception e, final a<T> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.a(request, e);
            }
        });
    }
}
