/*
 * Opens a URL given as text; the implementation decides how.
 */
package com.renvavan.diamond;

public interface IExternalLink {
	void openLink(String url);
}
