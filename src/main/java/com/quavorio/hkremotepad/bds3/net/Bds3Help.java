package com.quavorio.hkremotepad.bds3.net;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.quavorio.hkremotepad.bds3.model.CommandObjectBds3;
import com.quavorio.hkremotepad.bds3.tool.LogTool;
import com.quavorio.hkremotepad.bds3.tool.SaxParserCommandBds3;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.xml.sax.SAXException;

/**
 * Holds one static TCP connection to the device, the state built from its replies, message codes
 * and debug-gated logging. connectRemoteAVR opens the socket on CONNECT_PORT, sendMessage writes a
 * command's bytes, and receiveMessage reads, queues the XML lines through splitReceiveMessage and
 * parses one per call in paserCommand. Each parsed reply's name and para are stored in commandMain
 * or commandZone2, which command maps by zone name; updateCommand writes there too and printMap
 * reads it. close drops queued replies and releases the streams and socket; all of this state is
 * static and shared by every caller.
 */
public class Bds3Help {

	// 延迟时间
	public static final int DELAYED_TIME = 5 * 1000;
	// 接收超时
	public static final int RECEIVE_TIME_OUT = 6 * 1000;
	// 发送消息完成
	public static final int SEND_MSG_COMPLETED = 1001;
	// 接收的心跳包错误次数
	public static final int HEART_MAX_ERROR_NUMBER = 3;
	// 接收消息 心跳包错误
	public static final int HEART_STOP_ERROR = 0X33;
	// 更新UI,通知主线程
	public static final int NOTIFY_MAIN_THREAD_UPDATE = 1004;
	// 通知次数
	public static final int NOTIFY_MAIN_THREAD_COUNT = 3;

	/**
	 * Log tag for all the Log helpers below, which log only while IS_DEBUG is true.
	 */
	private static final String KEY = "avr_debug";
	// 是否是调试模式
	public static final boolean IS_DEBUG = true;

	public static final String VERSION = "1.0";
	
	// 成功连接码
	public static final int CONNECT_OK = 0x12;
	// 发送主页面数据连接
	public static final int CONNECT_OK_MAIN_SEND = 0x13;
	// 接收主页面数据连接
	public static final int CONNECT_OK_MAIN_RECEIVE = 0x14;
	// 开始连接
	public static final int CONNECT_CODE = 9;
	// demo码
	public static final int DEMO_CODE = 8;

	public static final int SUCCESS = 0x3F9;
	// 失败命令
	public static final int ERROR = 0x10;
	// 发送消息
	public static final int SEND_MSG = 0x01;
	// 接收消息
	public static final int RECEIVE_MSG = 0x02;
	// 更新UI
	public static final int MSG_UPDATE_REMARK = 0x05;
	// 更新接收到的消息
	public static final int MSG_RECEIVE_REMARK = 0x07;
	// 获取Message的数量
	public static final int MSG_COUNT = 0x06;
	// 通讯接收Message错误码
	public static final int RECEIVE_ERROR = 0x06;
	//更新主UI
	public static final int UPDATE_MAIN_UI = 0x27;
	//更新ZONE2UI
	public static final int UPDATE_ZONE2_UI = 0x28;
	
	// 接收消息成功(收取机器发出的Alive消息)
	public static final int RECEIVE_ALIVE_OK = 0x20;
	// 接收消息失败(收取机器发出的Alive消息)
	public static final int RECEIVE_ALIVE_NO = 0x21;

	// Main电源返回消息码
	public static final int RECEIVE_POWER_OK = 0x15;
	// Zone2电源返回消息码
	public static final int RECEIVE_POWER_ZONE2_OK = 0x22;
	// Main音量返回消息码
	public static final int RECEIVE_VOLUME_OK = 0x16;
	// Zone2音量返回消息码
	public static final int RECEIVE_VOLUME_ZONE2_OK = 0x23;
	// Main静音返回消息码
	public static final int RECEIVE_MUTE_OK = 0x17;
	// Zone2静音返回消息码
	public static final int RECEIVE_MUTE_ZONE2_OK = 0x24;
	// Main播放返回消息码
	public static final int RECEIVE_PLAYBACK_OK = 0x18;
	// Zone2播放返回消息码
	public static final int RECEIVE_PLAYBACK_ZONE2_OK = 0x25;
	// Main音源输入返回消息码
	public static final int RECEIVE_SOURCE_OK = 0x19;
	// Zone2音源输入返回消息码
	public static final int RECEIVE_SOURCE_ZONE2_OK = 0x26;

	public static final String ON = "on";
	public static final String OFF = "off";

	// 可用端口
	public static final int CONNECT_PORT = 10025;

	/**
	 * Set by connectRemoteAVR and reset to null by close; while null, sendMessage writes nothing
	 * and receiveMessage returns null.
	 */
	private static Socket socket = null;

	private static OutputStream output = null;
	private static InputStream input = null;

	public static String firendName = "";

	/**
	 * Whole text of the latest read, and the single XML line taken from the queue for the next
	 * parse.
	 */
	private static String receiveMsg = "";
	private static String spitMsg = "";
	/** XML lines read and not yet returned, oldest first. */
	private static ConcurrentLinkedQueue<String> spitMsgs = new ConcurrentLinkedQueue<String>();

	/**
	 * Maps "Main Zone" and "Zone 2" to the commandMain and commandZone2 instances themselves, so a
	 * put into either inner map is seen through command as well.
	 */
	public static HashMap<String, HashMap<String, String>> command = new HashMap<String, HashMap<String, String>>();

	public static HashMap<String, String> commandMain = new HashMap<String, String>();
	public static HashMap<String, String> commandZone2 = new HashMap<String, String>();

	
	public static Typeface typeface = null;
	
	
	public static void LogI(String msg) {
		if (Bds3Help.IS_DEBUG)
			Log.i(KEY, msg);
	}

	public static void LogD(String msg) {
		if (Bds3Help.IS_DEBUG)
			Log.d(KEY, msg);
	}

	public static void LogE(String className, String methodName, String MsgName){
		if (Bds3Help.IS_DEBUG)
			Log.e(KEY, className + "------------->" + methodName + ":" + MsgName);
	}
	
	public static void LogE(String msg) {
		if (Bds3Help.IS_DEBUG)
			Log.e(KEY, msg);
	}
	

	/**
	 * True only when the Wi-Fi network's state is CONNECTED; other network types are not
	 * considered.
	 */
	public static boolean checkNetworkInfo(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		return wifi == NetworkInfo.State.CONNECTED;
	}

	/**
	 * 连接远程服务器的AVR机器
	 * 
	 * @param remoteIp
	 * @throws IOException
	 */
	public static void connectRemoteAVR(String remoteIp) throws IOException {
		// A blank address leaves any current connection as it is; a null one throws from trim().
		if (!"".equals(remoteIp.trim())) {
			socket = new Socket();
			// Reads block at most 60 s, after which receiveMessage throws SocketTimeoutException;
			// the connect itself is limited to 15 s below.
			socket.setSoTimeout(60000);
			InetSocketAddress socketAddress = new InetSocketAddress(
					InetAddress.getByName(remoteIp), CONNECT_PORT);
			if (socket != null) {
				socket.connect(socketAddress, 1000 * 15);
				output = socket.getOutputStream();
				input = socket.getInputStream();
			}

		}
	}

	/**
	 * 发送消息到目标服务器
	 * 
	 * @param command
	 * @throws IOException
	 */
	public static void sendMessage(CommandObjectBds3 command) throws IOException {
		// A null command or a missing connection makes this return without writing or throwing.
		byte[] buffer = null;
		if (command != null) {
			buffer = command.getCommandByte();
			LogTool.e(command.toString());
		}
		if (output != null && buffer != null) {
			output.write(buffer);
			output.flush();
		}

	}

	/**
	 * 接收目标服务器新消息
	 * 
	 * @throws IOException
	 * @throws SAXException
	 */
	public static CommandObjectBds3 receiveMessage() throws IOException, SAXException {
		// Does a single read of up to 5 KB, unless replies that arrived together are still waiting:
		// those are returned first, one per call. A reply split across reads is not joined.
		// Returns null at end of stream, when a read holds no XML line, or when there is no
		// connection.
		byte[] buffer = new byte[5 * 1024];
		int length = 0;
		CommandObjectBds3 command = null;
		if (input != null) {
			// While earlier replies wait, no read happens: length 0 gives an empty receiveMsg, so
			// splitReceiveMessage only takes the next queued line.
			length = spitMsgs.isEmpty() ? input.read(buffer) : 0;
			if (length == -1) {
				command = null;
			} else {
				receiveMsg = new String(buffer, 0, length);
				LogD("receiveMsg =" + receiveMsg.toString());
				splitReceiveMessage();
				command = paserCommand();
			}
		} else {
			command = null;
		}
		return command;
	}

	/**
	 * 截取接收的消息内容
	 */
	public static void splitReceiveMessage() {
		// Every line that starts with the XML declaration is queued; spitMsg takes the oldest, or
		// is left empty when none waits, so no reply is parsed twice.
		if (receiveMsg.length() > 0) {
			// Example: a read holding a status line, a header line, then two XML lines A and B
			// queues A and B; A is parsed on this call and B on the next one without reading.
			String[] msg = receiveMsg.split("\r\n");
			int len = msg.length;
			for (int index = 0; index < len; index++) {
				if (msg[index].startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")) {
					spitMsgs.add(msg[index]);
				}
			}
		}
		String oldest = spitMsgs.poll();
		spitMsg = oldest != null ? oldest : "";
	}

	/**
	 * 解析XML消息
	 * 
	 * @throws IOException
	 * @throws SAXException
	 */
	public static CommandObjectBds3 paserCommand() throws IOException, SAXException {

		CommandObjectBds3 reply = null;
		// 解析收取到消息
		if (spitMsg.length() > 0) {
			// The parser's reply supplies zone, name and para; a reply for a zone other than the
			// two known ones is returned but not stored.
			SaxParserCommandBds3 spcBds3 = new SaxParserCommandBds3(spitMsg);
			reply = spcBds3.parse();
			String zone = reply.getZone();
			if ("Main Zone".equals(zone)) {
				Bds3Help.commandMain.put(reply.getName(), reply.getPara());
				Bds3Help.command.put(zone, Bds3Help.commandMain);
			} else if ("Zone 2".equals(zone)) {
				Bds3Help.commandZone2.put(reply.getName(), reply.getPara());
				Bds3Help.command.put(zone, Bds3Help.commandZone2);
			}
		}
		return reply;

	}

	/**
	 * Logs every zone and its name/para pairs at debug level.
	 */
	public static void printMap() {
		Set<Map.Entry<String, HashMap<String, String>>> sets = command.entrySet();
		Iterator<Map.Entry<String, HashMap<String, String>>> iterator1 = sets
				.iterator();
		while (iterator1.hasNext()) {
			Map.Entry<String, HashMap<String, String>> entry1 = iterator1.next();

			LogD(entry1.getKey() + "-------");

			Set<Map.Entry<String, String>> sets2 = entry1.getValue().entrySet();

			Iterator<Map.Entry<String, String>> iterator2 = sets2.iterator();
			while (iterator2.hasNext()) {
				Map.Entry<String, String> entry2 = iterator2.next();
				LogD(entry2.getKey() + "---->" + entry2.getValue());
			}
		}
	}
	
	/**
	 * Returns the para stored for key in zone, or an empty string when either is absent; map keys
	 * are unique, so at most one zone and one entry match.
	 */
	public static String printMap(String zone,String key) {
		String value =  "";
		
		Set<Map.Entry<String, HashMap<String, String>>> sets = command.entrySet();
		Iterator<Map.Entry<String, HashMap<String, String>>> iterator1 = sets
				.iterator();
		while (iterator1.hasNext()) {
			Map.Entry<String, HashMap<String, String>> entry1 = iterator1.next();
			if(!entry1.getKey().equals(zone)){
				continue;
			}
			
			Set<Map.Entry<String, String>> sets2 = entry1.getValue().entrySet();

			Iterator<Map.Entry<String, String>> iterator2 = sets2.iterator();
			while (iterator2.hasNext()) {
				Map.Entry<String, String> entry2 = iterator2.next();
				if(entry2.getKey().equals(key)){
					value = entry2.getValue();
					break;
				}
				
			}
		}
		
		return value;
	}
	
	/**
	 * Stores a value the same way paserCommand does, so local changes show through printMap;
	 * unknown zones are ignored.
	 */
	public static void updateCommand(String zone, String key,String value) {
		if ("Main Zone".equals(zone)) {
			commandMain.put(key, value);
			command.put(zone, commandMain);
		} else if ("Zone 2".equals(zone)) {
			commandZone2.put(key, value);
			command.put(zone, commandZone2);
		}
	}

	/**
	 * 释放资源
	 */
	public static void close() {
		// Replies of the closed connection are not returned on the next one.
		spitMsgs.clear();
		// Closes output, input and socket in that order; if one close throws, the rest are skipped
		// and the error is only logged.
		try {
			if (output != null) {
				output.close();
				output = null;
			}
			if (input != null) {
				input.close();
				input = null;
			}

			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (IOException e) {
			LogE("Bds3Help","close",e.toString());
		}

	}

	/**
	 * 获取AVR的连接类型
	 * 
	 * @param type
	 */
	public static boolean avrType(int type) {
		// True only for type 1.
		return 1 == type ? true : false;
	}
	
	/**
	 * 获取字体
	 * 
	 * @param context
	 */
	public static Typeface getTypeface(Context context) {
		// Loaded from assets once; later calls return the cached face whatever context they pass.
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), "avr.ttf");
		}
		return typeface;
	}
	
	
	/**
	 * 是否处于连接成功状态
	 */
	public static boolean isConnected() {
		boolean isConnected = false;
		// Socket.isConnected stays true after the peer closes, so this turns false only once
		// close() drops the socket.
		if (socket != null) {
			isConnected = socket.isConnected();
		}
		return isConnected;
	}

	/**
	 * 是否是demo
	 * @param selectKey
	 */
	public static boolean isDemo(int selectKey) {
		// True only for DEMO_CODE, which is 8.
		return DEMO_CODE == selectKey ? true : false;
	}
	
}
