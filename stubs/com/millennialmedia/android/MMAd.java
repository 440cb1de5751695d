/* Stand-in for the ad network's ad type. */
package com.millennialmedia.android;

public interface MMAd {
}
