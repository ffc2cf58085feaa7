/*
 * Directional-pad callbacks: clicks for four directions and OK, plus long holds for the four
 * directions, each given an id.
 */
package com.quavorio.hkremotepad.bds3.function.listener;

public interface CircleLayoutListener {
	void onRightClick(int id);

	void onLeftClick(int id);

	void onUpClick(int id);

	void onDownClick(int id);

	void onOKClick(int id);

	void onUpLongHold(int id);

	void onDownLongHold(int id);

	void onLeftLongHold(int id);

	void onRightLongHold(int id);
}
