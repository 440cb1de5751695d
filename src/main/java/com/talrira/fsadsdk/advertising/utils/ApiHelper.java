/*
 * Builds the startup request URL from its parts. Each string is URL-encoded as UTF-8, with null
 * treated as empty, and the two counts are appended as plain numbers.
 */
package com.talrira.fsadsdk.advertising.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApiHelper {

	/**
	 * Builds the GET url of the startup request; additionalParams is appended
	 * as given (it starts with '&').
	 */
	public static String getStartUpRequestUrl(String baseAddress,
			String packageName, String countryName, String appVersionName,
			String platformName, int startCount, int currentVersionStartCount,
			String additionalParams) throws UnsupportedEncodingException {
		// baseAddress is used as a prefix with nothing in between, so a base ending in '/'
		// produces ".../api/startup_request?...". additionalParams is not encoded.
		return baseAddress + "api/startup_request?package_name=" + encode(packageName)
				+ "&locale=" + encode(countryName)
				+ "&version=" + encode(appVersionName)
				+ "&platform=" + encode(platformName)
				+ "&startCount=" + startCount
				+ "&currentversionstartcount=" + currentVersionStartCount
				+ additionalParams;
	}

	private static String encode(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}
}
