/* Stand-in for the ad network's request error. */
package com.millennialmedia.android;

public class MMException extends Exception {
	public static final int INVALID_REQUEST = 1;

	private final int code;

	public MMException(int code) {
		super("request failed with code " + code);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
