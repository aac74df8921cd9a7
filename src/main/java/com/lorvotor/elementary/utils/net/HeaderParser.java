/*
 * Builds Apache HTTP headers from a flat name/value array, and reads pagination links from a named
 * response header. parsePagelizeUrls expects a value such as "<url>;rel=prev,<url>;rel=next" and
 * returns the text found between "<" and the rel marker.
 */
package com.lorvotor.elementary.utils.net;

import android.support.annotation.NonNull;

import com.lorvotor.elementary.modelAdapter.kuaikan.PagelizeUrls;
import com.lorvotor.elementary.utils.StringUtil;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class HeaderParser {

	/**
	 * @param headerArgs a String-Array that will be parsed into the resulting Header[]
	 * @return if headerArgs didnt contain any valid argument-pairs, an empty Header-Array will be returned.
	 */
	public static Header[] buildHeaders(String[] headerArgs) {
		// An odd length means a name has no value, so nothing is built:
		// {"Accept","json","X-Id","7"} yields two headers, but three strings yield none.
		if (headerArgs == null || headerArgs.length % 2 != 0) {
			//handle error
			return new Header[0];
		}
		Header[] headers = new Header[headerArgs.length / 2];
		for (int i = 0, y = 0; i < headers.length; ++i) {
			headers[i] = new BasicHeader(headerArgs[y++],headerArgs[y++]);
		}
		return headers;
	}

	public static PagelizeUrls parsePagelizeUrls(@NonNull Header[] headers, @NonNull String headername) {
		// The first matching header that gives a result wins. A match with three or more comma
		// parts, or with one part that has neither marker, is skipped and the search goes on. If
		// no header gives a result, the method throws.
		for (Header header : headers) {
			if (StringUtil.cleanString(header.getName()).equalsIgnoreCase(headername)) {
				String[] values = header.getValue().split(",");
				if (values.length == 1) {
					if (values[0].contains(">;rel=prev")) {
						return new PagelizeUrls(StringUtil.extractBetween(StringUtil.cleanString(values[0].toString()), "<", ">;rel=prev"),null);
					} else if (values[0].contains(">;rel=next")) {
						return new PagelizeUrls(null, StringUtil.extractBetween(StringUtil.cleanString(values[0].toString()), "<", ">;rel=next"));
					}
				} else if (values.length == 2) {
					return new PagelizeUrls(StringUtil.extractBetween(StringUtil.cleanString(values[0].toString()), "<", ">;rel=prev"), StringUtil.extractBetween(StringUtil.cleanString(values[1].toString()), "<", ">;rel=next"));
				}
			}
		}
		throw new RuntimeException("header from server did not contain any extra url-info");
	}


}
