/* Stand-in for the ad network's SDK entry point. */
package com.millennialmedia.android;

import android.content.Context;

public class MMSDK {
	public static void initialize(Context context) {
	}

	public static int getDefaultAdId() {
		return 0x4d4d0001;
	}
}
