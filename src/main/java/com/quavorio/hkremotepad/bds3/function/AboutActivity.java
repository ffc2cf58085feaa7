/*
 * Shows a static about screen from the bds3_about layout and holds no state or logic.
 */
package com.quavorio.hkremotepad.bds3.function;

import android.app.Activity;
import android.os.Bundle;

import com.quavorio.hkremotepad.R;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bds3_about);
	}
	
}
