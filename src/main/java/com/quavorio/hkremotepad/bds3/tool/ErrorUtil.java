/*
 * Shows the three modal alert dialogs of the discovery flow and hands each button press to a
 * DiscoveryListener or to a new activity. Each full dialog method builds its dialog with
 * AlertDialog.Builder, makes it non-cancelable, and shows it inside a try block, so a failure to
 * show, for instance when the context is already being destroyed, is logged instead of thrown.
 * Each shorter overload fills in a default title string resource and delegates to the full
 * version.
 */
package com.quavorio.hkremotepad.bds3.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.quavorio.hkremotepad.R;
import com.quavorio.hkremotepad.bds3.function.DiscoveryActivity;
import com.quavorio.hkremotepad.bds3.function.listener.DiscoveryListener;

public class ErrorUtil {
	
	public final static int NO_DEVICE = 1;
	public final static int NO_NETWORK = 2;
	public final static int HEART_STOP = 3;
	
	/**
	 * discoveryListener must be non-null, since the confirm button calls continueSearch on it
	 * after dismissing the dialog.
	 */
	public static void showConfirmDialog(final Context context, final int titleID, final int contentID, final DiscoveryListener discoveryListener) {
		AlertDialog.Builder builder = new  AlertDialog.Builder(context);
		builder.setTitle(titleID);
        builder.setIcon(android.R.drawable.ic_menu_more);
		builder.setMessage(contentID);
		builder.setPositiveButton(R.string.bds3_no_device_dialog_btn_confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				discoveryListener.continueSearch();
			}
		});
		
		try {
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false); 
			// builder.show() builds and displays a dialog from the builder's settings, so setting
			// cancelable on the builder first keeps Back from closing it and leaves the button as
			// the only way out.
			builder.setCancelable(false);
			builder.show();
		} catch (Exception e) {
			// Any failure while building or showing is logged here and not rethrown; the listener
			// is then never called.
			Log.e("eric", "Dialog show 显示前程序已经调用destory()...");
		}
	}
	
	public static void showConfirmDialog(final Context context, final int contentID, final DiscoveryListener discoveryListener) {
		showConfirmDialog(context, R.string.bds3_no_device_dialog_tip, contentID, discoveryListener);
	}
	
	public static void showHeartStopDialog(final Context context, final int titleID, final int contentID) {
		AlertDialog.Builder builder = new  AlertDialog.Builder(context);
		builder.setTitle(titleID);
        builder.setIcon(android.R.drawable.ic_menu_info_details);
		builder.setMessage(contentID);
		builder.setPositiveButton(R.string.bds3_heart_stop_dialog_btn_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent itent = new Intent(context, DiscoveryActivity.class);
				// With FLAG_ACTIVITY_CLEAR_TOP, if a DiscoveryActivity is already in the task, the
				// activities above it are finished rather than a second copy being stacked on top.
				itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(itent);
			}
		});
		
		try {
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			builder.setCancelable(false);
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showHeartStopDialog(final Context context, final int contentID) {
		showHeartStopDialog(context, R.string.bds3_heart_stop_tip, contentID);
	}
	
	public static void showNoNetworkDialog(final Context context, final int titleID, final int contentID, final DiscoveryListener discoveryListener) {
		AlertDialog.Builder builder = new  AlertDialog.Builder(context);
		builder.setTitle(titleID);
		builder.setMessage(contentID);
		builder.setIcon(android.R.drawable.ic_menu_info_details);
		builder.setPositiveButton(R.string.bds3_no_network_dialog_btn_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Both buttons call noWIFIRefreshDevice, so the listener hears of the choice
				// either way; Yes also opens the system Wi-Fi settings screen after that call.
				discoveryListener.noWIFIRefreshDevice();
				context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
		builder.setNegativeButton(R.string.bds3_no_network_dialog_btn_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				discoveryListener.noWIFIRefreshDevice();
			}
		});
		
		try {
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			builder.setCancelable(false);
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showNoNetworkDialog(final Context context, final int contentID, final DiscoveryListener discoveryListener) {
		showNoNetworkDialog(context, R.string.bds3_no_network_dialog_tip, contentID, discoveryListener);
	}
}
