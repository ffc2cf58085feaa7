/*
 * Single callback reporting a long hold, passed an int id.
 */
package com.quavorio.hkremotepad.bds3.function.listener;

public interface LongHoldButtonListener {
	void onLongHold(int id);
}
