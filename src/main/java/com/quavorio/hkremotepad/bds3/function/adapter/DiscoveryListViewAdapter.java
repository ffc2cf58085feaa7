/*
 * Shows a list of Device objects in an Android list view, one row per device, each showing the
 * device name in a bold font loaded from the app's assets. The adapter keeps the list it is given
 * by reference. setDevices swaps in a new list, and the caller then calls notifyDataSetChanged so
 * the rows refresh.
 */
package com.quavorio.hkremotepad.bds3.function.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavorio.hkremotepad.R;
import com.quavorio.hkremotepad.bds3.function.model.Device;

import java.util.List;

public class DiscoveryListViewAdapter extends BaseAdapter {

	private List<Device> list;
	private Context mContext;

	public DiscoveryListViewAdapter(Context context, List<Device> devices) {
		this.list = devices;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position is its id, so ids follow list order rather than the device.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (list == null || list.size() == 0) {
			return null;
		}
		Device device = list.get(position);
		// The font is looked up by its file name in the assets folder, and that file must ship
		// with the app.
		Typeface faceLight = Typeface.createFromAsset(mContext.getAssets(), "HelveticaNeueLTStd-Bd_0.otf");
		// A recycled row is reused as it is, and a new one is inflated only when the list has none
		// to give.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bds3_discovery_list_item, null);
		}
		TextView nameTextView = convertView.findViewById(R.id.discovery_item_device_name);
		nameTextView.setTypeface(faceLight);
		nameTextView.setText(device.getDeviceName());
		return convertView;
	}

	/**
	 * Example: "HKAVR3700" becomes "AVR3700" after the prefix is cut and then "AVR 3700". Null
	 * gives "", and names without the "HK" then "AVR" start come back unchanged.
	 */
	@SuppressWarnings("unused")
	private static String processName(String name) {
		if (name == null) {
			return "";
		}
		if (name.startsWith("HK")) {
			String subName = name.substring(name.indexOf("HK") + 2).trim();
			System.out.println(subName);
			if (subName.startsWith("AVR")) {
				return subName.substring(0, 3) + " " + subName.substring(3);
			}
		}
		return name;
	}

	public void setDevices(List<Device> list) {
		this.list = list;
	}
}
