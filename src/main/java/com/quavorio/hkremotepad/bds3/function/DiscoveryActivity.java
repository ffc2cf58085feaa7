/*
 * Lists BDS3 and AVR devices found on the local network, plus one demo entry of each type, and
 * opens a control screen for the device the user taps. DeviceManager reports finds and the end of
 * each search as messages on mHandler, which updates the devices list behind the adapter. A
 * runnable reposts itself every 500 ms to cycle a search tip and to check whether a repeat round
 * found anything. When a search ends with devices found, continueSearch starts another round and
 * rebuilds the list from the previous round's finds; a round with none shows a dialog instead. A
 * Wi-Fi reconnect also starts a new round, and AVR connections run on a worker thread that reports
 * back through the handler.
 */
package com.quavorio.hkremotepad.bds3.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quavorio.hkremotepad.R;
import com.quavorio.hkremotepad.avr.AVRHelp;
import com.quavorio.hkremotepad.avr.ui.ControlAndsSourceActivity;
import com.quavorio.hkremotepad.bds3.function.adapter.DiscoveryListViewAdapter;
import com.quavorio.hkremotepad.bds3.function.listener.DiscoveryListener;
import com.quavorio.hkremotepad.bds3.function.model.Device;
import com.quavorio.hkremotepad.bds3.function.model.DeviceAVR;
import com.quavorio.hkremotepad.bds3.net.Bds3Help;
import com.quavorio.hkremotepad.bds3.net.DeviceManager;
import com.quavorio.hkremotepad.bds3.tool.AppConfig;
import com.quavorio.hkremotepad.bds3.tool.Bds3State;
import com.quavorio.hkremotepad.bds3.tool.ErrorUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DiscoveryActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, DiscoveryListener{
	
	private ListView mDeviceListView;
	private TextView mTipTextView;
	private ImageButton mAboutImageButton;
	
	private DiscoveryListViewAdapter mListViewAdapter;
	
	private DeviceManager mDeviceManager;
	
	/**
	 * Selects which of the three search tips shows next; it runs 1, 2, 3 and then back to 1.
	 */
	private int mTipNum = 1;
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * Backing list for the adapter, and each change to it is followed by notifyDataSetChanged. A
	 * demo entry stays only until a real device of its type appears.
	 */
	private List<Device> devices = new ArrayList<Device>();
	/**
	 * Holds the IPs of discovered devices now shown and is used to skip repeat finds; demo entries
	 * are never added to it.
	 */
	private List<String> devicesIp = new ArrayList<String>();
	
	/**
	 * Devices found during the current repeat round, one per IP; continueSearch moves them into
	 * devices when the next round starts.
	 */
	private List<Device> newDevices = new ArrayList<Device>();
	private List<String> newDevicesIp = new ArrayList<String>();
	
	private String remoteIp = "";
	private Device deviceBDS3 = null;
    private DeviceAVR deviceAVR = null;

    /**
     * True once a device has replaced a demo, or a repeat round has found something. When a search
     * ends, it decides between showing the no-device dialog and searching again.
     */
    private boolean isDiscovery=false;
	/**
	 * False for the first round after onResume. While false, finds are not collected into
	 * newDevices and isNewDevice leaves isDiscovery unchanged.
	 */
	private boolean isRepeat=false;

	/**
	 * NO_DEVICE and NO_NETWORK show their dialogs, and HEART_STOP only clears the tip text.
	 */
	private void showErrorUtilDialog(int errirID, int tip, int content) {
		switch (errirID) {
		case ErrorUtil.NO_DEVICE:
			if(!isDiscovery){
				mHandler.removeCallbacks(mAutoDiscoveryUpdateUI);
				mTipTextView.setText("");
				ErrorUtil.showConfirmDialog(this, tip, content, this);
			}else{
				mHandler.removeCallbacks(mAutoDiscoveryUpdateUI);
				continueSearch();
			}
			break;
		case ErrorUtil.NO_NETWORK:
			
			mHandler.removeCallbacks(mAutoDiscoveryUpdateUI);
			mTipTextView.setText("");
			ErrorUtil.showNoNetworkDialog(this, tip, content, this);
			break;
		case ErrorUtil.HEART_STOP:
			mTipTextView.setText("");
			break;
		}
	}
	
	/**
	 * Picks the tablet or phone main screen from AppConfig.IS_PAD, which isPad sets in onCreate.
	 */
	protected void toMainActivity() {
		if (AppConfig.IS_PAD) {
			this.startActivity(new Intent(this, PadMainActivity.class));
		} else {
			this.startActivity(new Intent(this, MainActivity.class));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bds3_discovery_new);
		isPad();
		
		initView();
		initParam();
		initListen();
		
		// Must be set before onResume runs, because onResume uses it to disconnect and to search.
		this.mDeviceManager = DeviceManager.getInstance(this);
		
		IntentFilter mWIFIFilter = new IntentFilter();  
		mWIFIFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// A Wi-Fi connect restarts the search through continueSearch; the receiver is unregistered
		// in onDestroy.
		registerReceiver(mCheckWIFIReceiver, mWIFIFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Drops any earlier device connection each time this list becomes visible again.
		mDeviceManager.disconnect();
		
		Bds3State.IP = Bds3State.getIpAddress(this);
		
		// Each resume starts a fresh first round with only the two demo entries shown.
		this.isRepeat=false;
		refreshDemo();
		// The handler is set before searchDevices so that results of this round reach this screen.
		mDeviceManager.setUIHandler(mHandler);
		mDeviceManager.searchDevices();
		mHandler.removeCallbacks(mAutoDiscoveryUpdateUI);
		mHandler.postDelayed(mAutoDiscoveryUpdateUI, 500);
	}
	
	/**
	 * A device with no phone radio counts as a tablet; the static flag later picks the screen in
	 * toMainActivity.
	 */
	private void isPad() {
		TelephonyManager telephony = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		int type = telephony.getPhoneType();
		if (type == TelephonyManager.PHONE_TYPE_NONE) {
			AppConfig.IS_PAD = true;
		} else {
			AppConfig.IS_PAD = false;
		}
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    mHandler.removeCallbacks(mAutoDiscoveryUpdateUI);
	    mTipTextView.setText("");
	}
	
	private void initView() {
		mDeviceListView = findViewById(R.id.bds3_dicovery_listview_device);
		mTipTextView = findViewById(R.id.bds3_discovery_text_tip);
		mAboutImageButton = findViewById(R.id.bds3_discovery_btn_about);
		mAboutImageButton.setVisibility(View.GONE);
	}
	
	private void initParam() {
		
		String demo=getString(R.string.bds3_discover_device_demo);
		// The two demo entries are created once, and every later rebuild of the list reuses them.
		deviceBDS3 =new Device(demo,demo,"",0);
		deviceAVR =new DeviceAVR(demo,demo,demo,0);
		mListViewAdapter = new DiscoveryListViewAdapter(this, devices);
		mDeviceListView.setAdapter(mListViewAdapter);
		mListViewAdapter.setDevices(devices);
		
		addDemo();
	}

	private void addDemo() {//添加Demo设备
		devices.add(deviceBDS3);
		devices.add(deviceAVR);
		mListViewAdapter.notifyDataSetChanged();
	}
	
	private void initListen() {
		mDeviceListView.setOnItemClickListener(this);
		mAboutImageButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bds3_discovery_btn_about:
			Intent intent = new Intent();
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes devices directly, so the list order must match the adapter order.
		Device device =devices.get(position);
		// DeviceAVR is tested first because it is stored in a List<Device>, so it is also a Device
		// and would otherwise take the BDS3 path.
		if (device instanceof DeviceAVR){
			handleAVR(device);
		}else if (device instanceof Device){
			handleBDS3(device);
		}
	}

	/**
	 * Kept from the tapped AVR device so the handler can pass them on when the connection succeeds
	 * later.
	 */
	private String file;
	private int type;

	private void handleAVR(Device device) {
		this.remoteIp=device.ip;
		this.type=device.type;
		this.file=device.file;
		// The AVR demo opens the control screen at once, with the same extras and request code
		// CONNECT_CODE as a real connection.
		if (remoteIp.equalsIgnoreCase("demo")) {//AVR Demo启动逻辑
			Intent intent=new Intent(this,ControlAndsSourceActivity.class);//启动Demo模式界面
			intent.putExtra("remark",AVRHelp.CONNECT_CODE);
			intent.putExtra("type",type);
			intent.putExtra("fileName",file);
			this.startActivityForResult(intent,AVRHelp.CONNECT_CODE);
		} else {//AVR正常启动逻辑
			if (mHandler != null) {
				// Connects on a thread of its own, as the main thread may not use the network. The
				// result comes back on this handler as message 17 (connected) or ERROR (failed).
				new Thread(connectRunnable).start();
			}
		}
	}

	private void handleBDS3(Device device) {
		// Discovery stops before a BDS3 device is opened. Message SUCCESS later opens the main
		// screen.
		mDeviceManager.closeUDP();
		if (device.ip.equalsIgnoreCase("demo")){
			toMainActivity();
		}else{
			mDeviceManager.connectDevice(device.ip);
		}
	}
	
	private void createDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(this.getString(R.string.connect_msg));
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}
	
	private void dismissDialog() {
		// mProgressDialog stays null until a dialog has been created, so this may do nothing.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	private void createConnectRefused() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getString(R.string.connect_fail));
		// The OK button only closes the dialog, and the list is left as it is.
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Drops the demo entry of the new device's type and marks the search as having found
	 * something; removing a demo that is already gone does nothing.
	 */
	private void removeDemo(Device newDevice) {
		isDiscovery=true;
		if(newDevice instanceof DeviceAVR){
			boolean isRemove = devices.remove(deviceAVR);
			Log.e("abc","isRemove: ---------> "+isRemove);
		}else if(newDevice instanceof Device){
			boolean isRemove = devices.remove(deviceBDS3);
			Log.e("abc","isRemove: ---------> "+isRemove);
		}
	}

	@Override
	public void continueSearch() {
		if(isRepeat){
			if(newDevicesIp.size()>0){
				refreshDevice();
			}else{
				refreshDemo();
			}
		}
		this.isRepeat=true;
		newDevices.clear();
		newDevicesIp.clear();
		mDeviceManager.searchDevices();
		mHandler.removeCallbacks(mAutoDiscoveryUpdateUI);
		mHandler.postDelayed(mAutoDiscoveryUpdateUI, 500);
	}

	@Override
	public void noWIFIRefreshDevice() {
		refreshDemo();
	}

	/**
	 * Records a find for the current repeat round, once per IP; finds during the first round are
	 * ignored.
	 */
	private void addNewDevice(Device device){
		if(isRepeat){
			if(!newDevicesIp.contains(device.ip)){
				newDevicesIp.add(device.ip);
				newDevices.add(device);
			}
		}
	}

	/**
	 * Runs every 500 ms from the tip cycle. During repeat rounds, isDiscovery mirrors whether this
	 * round found anything, so an empty round leads to the no-device dialog when the search ends.
	 */
	private void isNewDevice(){
		if(isRepeat){
			if(newDevicesIp.size()==0){
				isDiscovery=false;
			}else{
				isDiscovery=true;
			}
		}
	}

	/**
	 * Rebuilds the list from newDevices, placing each in front, so they end up in reverse order
	 * ahead of any remaining demo. Example: newDevices [A (BDS3), B (AVR)] gives [A, AVR demo],
	 * then [B, A]. devicesIp is rebuilt alongside.
	 */
	private void refreshDevice(){
		devices.clear();
		devicesIp.clear();
		devices.add(deviceBDS3);
		devices.add(deviceAVR);
		for(Device device:newDevices){
			this.removeDemo(device);
			devicesIp.add(0, device.ip);
			devices.add(0, device);
		}
		mListViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Resets the list to the two demo entries and clears the found flag, so a search that ends
	 * with no finds shows the dialog.
	 */
	private void refreshDemo(){
		isDiscovery=false;
		devices.clear();
		devicesIp.clear();
		devices.add(deviceBDS3);
		devices.add(deviceAVR);
		mListViewAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mCheckWIFIReceiver);
		// A Wi-Fi reconnect while paused restarts the tip cycle, so it is removed here too.
		mHandler.removeCallbacks(mAutoDiscoveryUpdateUI);
		mDeviceManager.closeUDP();
		super.onDestroy();
	}
	
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Bds3Help.NOTIFY_MAIN_THREAD_UPDATE://发现BDS设备
				// A BDS3 find is recorded for the round, but it enters the list only if its IP is
				// not shown yet, where it replaces the BDS3 demo.
				Device device = (Device) msg.obj;
				addNewDevice(device);
				if (!devicesIp.contains(device.ip)) {
					removeDemo(device);
					devicesIp.add(0, device.ip);
					devices.add(0, device);
					mListViewAdapter.notifyDataSetChanged();
				}
				break;
			case DeviceManager.DISPLAY://无网络
				showErrorUtilDialog(ErrorUtil.NO_NETWORK, R.string.bds3_no_network_dialog_tip, R.string.bds3_no_network);
				break;
			case Bds3Help.SEND_MSG_COMPLETED://未发现设备
				showErrorUtilDialog(ErrorUtil.NO_DEVICE, R.string.bds3_no_device_dialog_tip,  R.string.bds3_no_device);
				break;
			case Bds3Help.SUCCESS:
				toMainActivity();
				break;
			case Bds3Help.HEART_STOP_ERROR:
				showErrorUtilDialog(ErrorUtil.HEART_STOP,R.string.bds3_heart_stop_tip,R.string.bds3_heart_stop_tip_content);
				break;
				case 4://AVR的ip地址
					// This local deviceAVR is the found device and hides the field; removeDemo
					// still removes the AVR demo held in the field.
					DeviceAVR deviceAVR = (DeviceAVR) msg.obj;
					addNewDevice(deviceAVR);
					if (!devicesIp.contains(deviceAVR.ip)) {
						devicesIp.add(0, deviceAVR.ip);
						devices.add(0, deviceAVR);
						removeDemo(deviceAVR);
						mListViewAdapter.notifyDataSetChanged();
					}
					break;
				case AVRHelp.ERROR://无法连接AVR
					// When the connection fails, the spinner closes, the user is told, and the AVR
					// connection is released.
					dismissDialog();
					createConnectRefused();
					AVRHelp.close();
					break;
				case 17://已连接AVR
					dismissDialog();
					// Uses the type and file that handleAVR saved when the device was tapped.
					Intent intent=new Intent(DiscoveryActivity.this,ControlAndsSourceActivity.class);
					intent.putExtra("remark",AVRHelp.CONNECT_CODE);
					intent.putExtra("type",type);
					intent.putExtra("fileName",file);
					startActivityForResult(intent,AVRHelp.CONNECT_CODE);
					break;
			}
		}
	};

	/**
	 * Reposts itself every 500 ms, so it keeps running until removeCallbacks is called in onPause,
	 * onDestroy or the error paths; each run also updates isDiscovery.
	 */
	Runnable mAutoDiscoveryUpdateUI = new Runnable() {
		@Override
		public void run() {
			switch (mTipNum) {
			case 1:
				mTipTextView.setText(R.string.bds3_discover_device_discovery_1);
				mTipNum++;
				break;
			case 2:
				mTipTextView.setText(R.string.bds3_discover_device_discovery_2);
				mTipNum++;
				break;
			case 3:
				mTipTextView.setText(R.string.bds3_discover_device_discovery_3);
				mTipNum = 1;
				break;

			default:
				break;
			}
			isNewDevice();
			mHandler.postDelayed(mAutoDiscoveryUpdateUI, 500);
		}
	};

	/**
	 * Reads remoteIp, which handleAVR set just before the thread started. An IOException from the
	 * connect becomes message ERROR; success becomes message 17.
	 */
	private Runnable connectRunnable=new Runnable(){
		@Override
		public void run() {
			try {
				AVRHelp.LogD("开始连接");
				AVRHelp.connectRemoteAVR(remoteIp);
				mHandler.sendEmptyMessage(17);
			} catch (IOException e) {
				AVRHelp.LogE("DiscoveryActivity", "connectRunnable", e.toString());
				mHandler.sendEmptyMessage(AVRHelp.ERROR);
			}
		}
	};

	private BroadcastReceiver mCheckWIFIReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {  
                NetworkInfo mNetworkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);  
                if (mNetworkInfo != null) {  
                    ConnectivityManager mConnectivityManager =  
                            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
                    // Checks the current Wi-Fi state rather than the broadcast alone, and restarts
                    // the search only once Wi-Fi is connected.
                    NetworkInfo.State wifiState = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();  
                    if (wifiState == NetworkInfo.State.CONNECTED) {
                    	continueSearch();
                    }  
                }  
            }  
        }  
    };
}
