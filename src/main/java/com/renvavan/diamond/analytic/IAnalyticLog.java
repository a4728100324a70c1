/*
 * Sends analytic events, either alone or with a text label.
 */
package com.renvavan.diamond.analytic;

public interface IAnalyticLog {
	void sendEvent(AnalyticEvent event);

	void sendEvent(AnalyticEvent event, String label);
}
