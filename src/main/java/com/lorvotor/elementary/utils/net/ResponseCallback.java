/*
 * Receives a request's outcome: onSuccess with a non-null body, onFailure with status and cause,
 * or onError with only a message.
 */
package com.lorvotor.elementary.utils.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.apache.http.Header;

public interface ResponseCallback {
	void onSuccess(int statusCode, Header[] headers, @NonNull String response);
    void onFailure(int statusCode, Header[] headers, @Nullable String responseString, Throwable throwable);
    void onError(@NonNull String message);
}
