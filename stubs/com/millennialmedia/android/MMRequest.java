package com.millennialmedia.android;

/** Stand-in for the ad network's request. */
public class MMRequest {
}
