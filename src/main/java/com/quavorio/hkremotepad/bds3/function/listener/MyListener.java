/*
 * Single no-argument callback, onUpEventScroll, declared public though interface methods already
 * are.
 */
package com.quavorio.hkremotepad.bds3.function.listener;

public interface MyListener {
	public void onUpEventScroll();
}
