/*
 * Stand-in for the ad SDK's ad request (com.google.ads.AdRequest); the SDK is served by no registry.
 * AdView loads nothing, so the request only chains the call AdHandle makes.
 */
package com.google.ads;

public class AdRequest {

	public AdRequest addTestDevice(String deviceId) {
		return this;
	}
}
