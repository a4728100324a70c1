/*
 * Stand-in for the ad SDK's banner size (com.google.ads.AdSize); the SDK is served by no registry.
 * AdHandle only passes it on to AdView, which shows nothing, so it holds nothing.
 */
package com.google.ads;

public class AdSize {
}
