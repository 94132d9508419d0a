/*
 * Two button callbacks: sharing, and opening driving statistics.
 */
package com.renvevel.aiproforremote.appinterface;

/** Clicks of DrivingDisplayBar. */
public interface DrivingDisplayBarInt {
	void onBtnShared();

	void onBtnDrivingStatistics();
}
