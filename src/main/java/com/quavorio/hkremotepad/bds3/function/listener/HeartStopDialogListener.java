/*
 * Single no-argument callback, onHeartStopClick, fired by a dialog click.
 */
package com.quavorio.hkremotepad.bds3.function.listener;

public interface HeartStopDialogListener {
	
	void onHeartStopClick();
	
}
