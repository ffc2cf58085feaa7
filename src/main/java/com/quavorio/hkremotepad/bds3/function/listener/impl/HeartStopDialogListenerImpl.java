/*
 * Returns to DiscoveryActivity when the dialog's button is clicked.
 */
package com.quavorio.hkremotepad.bds3.function.listener.impl;

import android.content.Context;
import android.content.Intent;

import com.quavorio.hkremotepad.bds3.function.DiscoveryActivity;
import com.quavorio.hkremotepad.bds3.function.listener.HeartStopDialogListener;

public class HeartStopDialogListenerImpl implements HeartStopDialogListener {

	private Context mContext;

	public HeartStopDialogListenerImpl(Context context) {
		this.mContext = context;
	}

	@Override
	public void onHeartStopClick() {
		// FLAG_ACTIVITY_CLEAR_TOP means that if a DiscoveryActivity is already in the task, the
		// activities above it are cleared rather than a new copy being stacked.
		Intent intent = new Intent(mContext, DiscoveryActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
	}
}
