/*
 * Lists the receivers that answer an SSDP search on the local network and connects to the one the
 * user picks. connectDevice clears the list, starts a send thread and a receive thread, and builds
 * a UdpClientHelp over them. On the send side the helper repeats M-SEARCH and SendHandler counts
 * each send, ending the search after the seventh. ReceiveHandler parses each reply and passes it
 * to mainHandler on the UI thread, which adds each new IP to four parallel lists that back the
 * adapter and the item clicks. A click stops the search and runs connectRunnable on the send
 * thread. On success mainHandler quits both threads and opens the control screen, and onRestart or
 * a refresh builds the search again.
 */
package com.quavorio.hkremotepad.avr.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavorio.hkremotepad.R;
import com.quavorio.hkremotepad.avr.AVRHelp;
import com.quavorio.hkremotepad.avr.AppMessage;
import com.quavorio.hkremotepad.avr.UdpClientHelp;
import com.quavorio.hkremotepad.bds3.function.AboutActivity;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 搜索设备列表
 */
public class DiscoveryActivity extends Activity {
	private Context mContext;
	private Button demo_button = null;
	private TextView dicoverymode_textview = null;
	private TextView logo_textview = null;
	private UdpClientHelp udpHelp = null;
	private ReceiveHandler receiveHandler = null;
	private SendHandler sendHandler = null;
	private HandlerThread receiveHandlerThread = null;
	private HandlerThread sendHandlerThread = null;
	// 用于统计udp发送次数
	private int sendCounts = 0;
	// 以下数组用于显示设备列表
	private ArrayList<String> appMessageListUUID = new ArrayList<String>();
	/**
	 * appMessageListUUID, appMessageList, appMessageListIP and appMessageListType stay
	 * index-aligned: mainHandler adds to all four together and clears all four together, and an
	 * item click reads the same position from each.
	 */
	private ArrayList<String> appMessageList = new ArrayList<String>();
	private ArrayList<String> appMessageListIP = new ArrayList<String>();
	private ArrayList<Integer> appMessageListType = new ArrayList<Integer>();
	/**
	 * Reused by ReceiveHandler on the receive thread and by the error path, each time before it is
	 * handed to mainHandler.
	 */
	private Message message = new Message();
	private ListView dicovery_listview = null;
	private LayoutInflater inflater = null;
	private SSDPAdapter ssdpAdapter = null;
	private ProgressDialog progressDialog = null;
	/**
	 * remoteIp, type and file are set by an item click, then read by connectRunnable on the send
	 * thread and by case 17 on the UI thread.
	 */
	private String remoteIp = "";
	private AlertDialog.Builder builder = null;
	private String URL = "http://www.avrvendor.example";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setContentView(R.layout.discovery);
		findView();
		setListener();
		// 连接设备
		connectDevice();
	}
	
	
	/**
	 * Message 3 is only queued here and runs on the UI thread after this method returns, so
	 * initListView has already set ssdpAdapter by the time case 3 calls notifyDataSetChanged.
	 */
	private void connectDevice(){
		if (AVRHelp.checkNetworkInfo(DiscoveryActivity.this)) {
			mainHandler.sendEmptyMessage(3);
			initListView();
			initClass();
			sendMessage();
			receiveMessage();
		} else {
			// DISPLAY offers the wireless settings when there is no network.
			mainHandler.sendEmptyMessage(DISPLAY);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(TAG, "onRestart");
		// A search still running from before this screen was left is closed, so its socket is
		// not kept beside the new one.
		closeUDP();
		// If case 17 or a refresh quit the handler threads, initClass recreates them because it
		// rebuilds any thread field that is null.
		connectDevice();
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		closeUDP();
		closeHandler();
		// 关闭socket
		AVRHelp.close();
	}
	
	
	@Override
	public void onBackPressed() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// removeCallbacks only drops a connectRunnable that has not started; a connect already
			// blocking on the send thread keeps running.
			sendHandler.removeCallbacks(connectRunnable);
			// 关闭socket
			AVRHelp.close();
			progressDialog = null;
		}
		super.onBackPressed();
	}
	

	private void findView() {
		demo_button = findViewById(R.id.demo_button);
		dicovery_listview = findViewById(R.id.dicovery_listview);
		dicoverymode_textview = findViewById(R.id.dicoverymode_textview);
		logo_textview = findViewById(R.id.mark_textview);
	}

	private void setListener() {
		// DEMO模式
		demo_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DiscoveryActivity.this,
						ControlAndsSourceActivity.class);
				// Demo mode opens the control screen with the AVR170 layout and type 1, the same
				// type getType gives any name containing 170.
				intent.putExtra("remark", AVRHelp.DEMO_CODE);
				intent.putExtra("type", 1);
				String file = "AVR170";
				intent.putExtra("fileName", file);
				DiscoveryActivity.this.startActivityForResult(intent, AVRHelp.DEMO_CODE);
			}
		});

		dicoverymode_textview.setTypeface(AVRHelp.getTypeface(this));
		dicoverymode_textview.setText(R.string.dicoverymode);

		logo_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(URL));
				DiscoveryActivity.this.startActivity(intent);
			}
		});
	}

	private void initClass() {
		if (receiveHandlerThread == null) {
			Log.d(TAG, "receiveHandlerThread");
			receiveHandlerThread = new HandlerThread("receive_msg");
			receiveHandlerThread.start();
		}
		// New Handler objects are made on every call, even when a thread is reused, so the new
		// UdpClientHelp always posts onto the current handlers.
		receiveHandler = new ReceiveHandler(receiveHandlerThread.getLooper());
		if (sendHandlerThread == null) {
			Log.d(TAG, "sendHandlerThread");
			sendHandlerThread = new HandlerThread("send_msg");
			sendHandlerThread.start();
		}
		sendHandler = new SendHandler(sendHandlerThread.getLooper());
		// The constructor opens and joins the multicast socket at once; nothing is sent or
		// received until sendMessage and receiveMessage post the helper's runnables.
		udpHelp = new UdpClientHelp(receiveHandler, sendHandler);
	}
	
	private void createDialog(){
		// An existing dialog is reused: the ERROR case dismisses it without clearing the field, so
		// the next click shows the same instance again.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.connect_msg));
		progressDialog.setCancelable(true);
		// Back while connecting reaches this dialog, not onBackPressed, so the attempt that has
		// not started yet is cancelled here.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				sendHandler.removeCallbacks(connectRunnable);
				AVRHelp.close();
			}
		});
		progressDialog.show();
	}

	private void initListView() {
		ssdpAdapter = new SSDPAdapter(this);
		dicovery_listview.setAdapter(ssdpAdapter);
		dicovery_listview.setDivider(null);
		dicovery_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The search socket is closed before connecting; the lists are only appended to,
				// so position still picks the clicked device.
				closeUDP();
				createDialog();
				remoteIp = appMessageListIP.get(position);
				type = appMessageListType.get(position);
				file = appMessageList.get(position);
				if (sendHandler != null) {					
					// connectRunnable runs on the send thread 1000 ms later, which keeps the
					// blocking connect off the UI thread and leaves a second in which cancelling
					// the dialog can still remove it.
					sendHandler.postDelayed(connectRunnable, 1000);
				}				
			}
		});
	}

	private void sendMessage() {
		if (udpHelp != null) {
			udpHelp.sendMessage();
		}
	}

	private void receiveMessage() {
		if (udpHelp != null) {
			udpHelp.receiveMessage();
		}
	}

	private void closeUDP() {
		// Because the count is reset here, every stop, including the one SendHandler triggers
		// after its seventh send, starts the next search at 0.
		sendCounts = 0;
		if (udpHelp != null) {
			// stop nulls the helper's runnables, so a stopped helper is dropped and connectDevice
			// builds a new one.
			udpHelp.stop();
			udpHelp.close();
			udpHelp = null;
		}
	}

	private void closeHandler() {
		if (sendHandlerThread != null) {
			// quit ends the looper without running anything still queued on it.
			sendHandlerThread.quit();
			sendHandlerThread = null;
		}
		if (receiveHandlerThread != null) {
			receiveHandlerThread.quit();
			receiveHandlerThread = null;
		}
	}
	
	// 提示框
	private void createNo_Device_Dialog() {
		// builder is never cleared, so this dialog appears at most once per activity instance; its
		// button tears down the search, both handler threads and the AVRHelp connection.
		if (builder == null) {
			builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.dialog_note));
			builder.setPositiveButton(getResources().getString(R.string.dialog_byes),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					closeUDP();
					closeHandler();
					AVRHelp.close();
				}
			});
			builder.show();
		}

	}
	
	private void createConnectRefused(){
		// A local builder, unlike the no-device dialog, so each failed connection shows its own
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.connect_fail));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	/**
	 * 接收子activity返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case AVRHelp.CONNECT_CODE:
			// Coming back from a connected device screen (CONNECT_CODE) resets the send counter.
			// Demo mode uses DEMO_CODE and leaves it unchanged.
			sendCounts = 0;
			break;
		}
	}
	
	/**
	 * For a name such as AVR3700, neither 170 nor 270 is present and 370 matches, giving "AVR
	 * 370/3700"; a name with none of the three gives an empty label.
	 */
	private static String processName(String msg){
		String str = "";
		if(msg == null){
			return str;
		}
		if(msg.contains("170")){
			str = "AVR 170/1700";
		}else if(msg.contains("270")){
			str = "AVR 270/2700";
		}else if(msg.contains("370")){
			str = "AVR 370/3700";
		}
		return str;
	}
	
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// Returning true marks trackball events that no view handled as consumed.
		return true;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.info_menu, menu);
	    return true;
	}	
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean istrue = true;
		switch (item.getItemId()) {
		case R.id.menu_info:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.menu_refresh:
			refreshDevice();
			break;
		default:
			istrue = super.onOptionsItemSelected(item);
		}
		return istrue;
	}
	
	private void refreshDevice(){
		// Both threads are quit so initClass creates fresh ones; the old list is cleared by
		// message 3 inside connectDevice.
		closeUDP();
		closeHandler();
		sendCounts = 0;
		connectDevice();
	}
	
	private int type ;
	private String file ;
	private Runnable connectRunnable = new Runnable(){
		@Override
		public void run() {
			try {
				AVRHelp.LogD("开始连接");
				// Runs on the send thread; remoteIp comes from the clicked row.
				AVRHelp.connectRemoteAVR(remoteIp);
				// 17 means connected and ERROR means the connection failed.
				mainHandler.sendEmptyMessage(17);
			} catch (IOException e) {
				AVRHelp.LogE(TAG, "connectRunnable", e.toString());
				mainHandler.sendEmptyMessage(AVRHelp.ERROR);
			}
		}		
	};
	

	public class ReceiveHandler extends Handler {
		public ReceiveHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Errors skip the count check below and are always forwarded to mainHandler.
			if(msg.what != AVRHelp.RECEIVE_ERROR){
				//搜索机器UDP次数是否不超过6次
				if (sendCounts <= 6) {
					switch (msg.what) {
					//收到回复的报文,解析注意多台设备同时不同的返回的问题
					case AVRHelp.RECEIVE_MSG:
						String result = msg.obj.toString();
						// A search request heard on the group, such as this device's own M-SEARCH,
						// is not a device reply and is ignored.
						if(result.contains("M-SEARCH * HTTP/1.1")){
							return;
						}
						//解析回复的报文,显示到对应的  Listview  中
						AppMessage appMessage = new AppMessage(result);
						appMessage.getUUID();
						appMessage.getURL();
						appMessage.getIP();
						//需要对URL进行判断是否包含 description.xml
						if(appMessage.URL.contains("description.xml")){
							//解析得到name信息
							appMessage.getName();
						}else{
							// A fileName that is still empty after getType makes the check below
							// return, so that reply is not listed.
							appMessage.fileName = "";
						}
						appMessage.getType();
						if("".equals(appMessage.fileName)){
							return;
						}
						AVRHelp.LogD(appMessage.fileName);
						// Order matters: case 4 accepts only a four-entry list and reads the UUID,
						// IP and name by position.
						ArrayList<String> messageList = new ArrayList<String>();
						messageList.add(appMessage.UUID);
						messageList.add(appMessage.ipAddress);
						messageList.add(appMessage.fileName);
						messageList.add(String.valueOf(appMessage.type));
						message = mainHandler.obtainMessage(AVRHelp.MSG_UPDATE_REMARK);
						mainHandler.removeMessages(AVRHelp.MSG_UPDATE_REMARK);
						message.what = 4;
						message.obj = messageList;
						// Reaches the UI thread after 1000 ms, where case 4 checks the count again
						// and filters by IP.
						mainHandler.sendMessageDelayed(message, 1000);
						break;
					}
				}
			}else{
				// A new Message is built because the one being handled is still in dispatch and
				// cannot be sent again.
				message = new Message();
				message.what = AVRHelp.RECEIVE_ERROR;
				message.obj = AVRHelp.RECEIVE_ERROR;
				mainHandler.sendMessage(message);
			}
		}
	}

	public class SendHandler extends Handler {
		public SendHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AVRHelp.SEND_MSG:
				// Each send adds one; the seventh makes 7, which is above 6, so closeUDP stops the
				// search and resets the count to 0.
				sendCounts++;
				AVRHelp.LogE("sendCounts:" + sendCounts);
				if (sendCounts > 6) {
					closeUDP();
				}
				break;
			}
		}
	}

	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//收到设备字符串，判断该字符串是否已经存在，将有效的字符串添加到设备列表，刷新UI
			case 4:
				// Entries that arrive once the count has passed 6 are discarded.
				if (sendCounts <= 6) {
					@SuppressWarnings("unchecked")
					ArrayList<String> list = (ArrayList<String>) msg.obj;
					if(list != null && list.size() == 4){						
						String uuid = list.get(0);
						String ip = list.get(1);
						String name = list.get(2);						
						// The type is derived from the name: 170 gives 1, 270 or 370 gives 2,
						// anything else 1.
						int type = getType(name);
						// Only the first reply from an IP is listed, so repeat answers on later
						// search rounds are skipped and the four lists grow together.
						if(!appMessageListIP.contains(ip)){
							appMessageListUUID.add(uuid);
							appMessageList.add(name);
							appMessageListIP.add(ip);
							appMessageListType.add(type);
							ssdpAdapter.notifyDataSetChanged();
						}
					}
				} 
				break;
			//刷新UI，清空设备列表
			case 3:
				appMessageList.clear();
				appMessageListUUID.clear();
				appMessageListIP.clear();
				appMessageListType.clear();
				ssdpAdapter.notifyDataSetChanged();
				break;
			case DISPLAY:
				// The dialog cannot be cancelled; Yes opens the wireless settings and No only
				// dismisses it.
				new AlertDialog.Builder(DiscoveryActivity.this).setMessage(R.string.open_wifi).setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
				break;
			case AVRHelp.CONNECT_OK:
				AVRHelp.LogD("连接成功");
				break;
			case 17:
				if (progressDialog != null) {					
					progressDialog.dismiss();
					progressDialog = null;
				}
				// The threads are quit here, so onRestart's connectDevice must create them again.
				closeHandler();
				Intent intent = new Intent(DiscoveryActivity.this,ControlAndsSourceActivity.class);
				intent.putExtra("remark", AVRHelp.CONNECT_CODE);
				// type and file come from the clicked row, so the control screen gets the layout
				// for that device.
				intent.putExtra("type", type);
				intent.putExtra("fileName", file);
				DiscoveryActivity.this.startActivityForResult(intent, AVRHelp.CONNECT_CODE);
				break;
			case AVRHelp.ERROR:
				if (progressDialog != null) {					
					// The field is kept, so createDialog reuses this dialog on the next attempt.
					progressDialog.dismiss();
				}
				createConnectRefused();
				// 关闭socket
				AVRHelp.close();
				break;
			case 41:
				closeUDP();
				break;
			case AVRHelp.RECEIVE_ERROR:
				ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);    
				// A receive timeout while Wi-Fi is connected leaves the list as it is; only a
				// Wi-Fi state other than CONNECTED clears the list and shows the no-device dialog.
				NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();  
				if(wifi != NetworkInfo.State.CONNECTED){
					appMessageList.clear();
					appMessageListUUID.clear();
					appMessageListIP.clear();
					appMessageListType.clear();
					ssdpAdapter.notifyDataSetChanged();
					createNo_Device_Dialog();
				}
				break;
			}
		}
	};
	
	class ViewHolder {
		TextView tv;
		TextView ip;
	}

	class SSDPAdapter extends BaseAdapter {
		SSDPAdapter(Context context){
			// Stores the context in the activity's field and sets the activity's inflater, which
			// getView uses for every row.
			DiscoveryActivity.this.mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public synchronized int getCount() {
			int count = 0 ;
			if(appMessageList != null){
				count = appMessageList.size();
			}
			return count;
		}

		@Override
		public synchronized Object getItem(int position) {
			Object object = null;
			// A position outside the list returns null instead of throwing.
			if(appMessageList != null && appMessageList.size() > 0){
				if (position >= 0 && position < appMessageList.size()) {
					object = appMessageList.get(position);
				}
			}
			return object;
		}

		@Override
		public synchronized long getItemId(int position) {
			return position;
		}

		@Override
		public synchronized View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.ssdpitem, null);
				viewHolder.tv = convertView.findViewById(R.id.ssdp_tv);
				viewHolder.ip = convertView.findViewById(R.id.ssdp_ip_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv.setTypeface(AVRHelp.getTypeface(DiscoveryActivity.this));
			 //格式化设备名称并显示到 textView
			String name = processName(appMessageList.get(position));
			viewHolder.tv.setText(name);
			if (appMessageList.contains(appMessageList.get(position))){
				viewHolder.ip.setTypeface(AVRHelp.getTypeface(DiscoveryActivity.this));
				viewHolder.ip.setText(appMessageListIP.get(position));
			}
			// The IP text is filled in, but the view is always hidden, so only the name is
			// visible.
			viewHolder.ip.setVisibility(View.GONE);
			return convertView;
		}
	}
	
	private int getType(String name){
		// A null name, or a name without a known model number, gets type 1.
		int type = 1;
		if(name == null){
			return type;
		}
		if(name.contains("170") ){
			type = 1;
		}else if(name.contains("270")){
			type = 2;
		}else if(name.contains("370")){
			type = 2;
		}
		return type;
	}
	
	
	public static final String TAG = "DiscoveryActivity";
	public static final int DISPLAY = 1;
}
