/*
 * Ad controls: show or hide, place at bottom or top, release.
 */
package com.renvavan.diamond;

public interface IAdsHandler {
	void showAds(boolean show);
	void addAdToBottom();
	void addAdToTop();
	void dispose();
}
