/* Stand-in for the ad network's request. */
package com.millennialmedia.android;

public class MMRequest {
}
