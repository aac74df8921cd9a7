package com.lorvotor.elementary.utils.net;

import android.support.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

public class UrlValidator {

	/**
	 * checks an String if it can create a valid URL;
	 * @param urlString
	 * @return returns true if String CANNOT be parsed into an URL-Object, false if the parse was successful;
	 */
	public static final boolean isInvalidUrl(@Nullable final String urlString) {
		// Null or empty input counts as invalid. Otherwise only java.net.URL's parse decides.
		if(!StringUtils.isEmpty(urlString)){
			try {
				new URL(urlString);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return true;
			}
			return false;
		}
		return true;
	}

}
