/*
 * Declares two callbacks, continueSearch and noWIFIRefreshDevice, with no arguments or results.
 */
package com.quavorio.hkremotepad.bds3.function.listener;

public interface DiscoveryListener {
	void continueSearch();

	void noWIFIRefreshDevice();
	
}
