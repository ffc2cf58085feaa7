package com.quavorio.hkremotepad.bds3.net;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.quavorio.hkremotepad.bds3.tool.LogTool;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;

/**
 * UDP组播接收帮助类，用来接收网络内设备发出的SSDP消息
 * 
 */

public class DeviceIsOnlineUtil {
	private ReceiveDeviceSSDPHandler receiveDeviceSSDPHandler = null;
	private HandlerThread receiverHandlerThread = null;

	private MulticastSocket multicastSocket;
	/**
	 * Reused by every receive; its data is copied into a String right after each one, before the
	 * next receive overwrites it.
	 */
	private DatagramPacket datagramPacketRece = new DatagramPacket(new byte[5120], 5120);
	private InetAddress group;

	class ReceiveDeviceSSDPHandler extends Handler {
		public ReceiveDeviceSSDPHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Gets both datagram text and, on failure, the Integer error code; either one is only
		 * logged.
		 */
		@Override
		public void handleMessage(Message msg) {
			String string = msg.obj.toString();
			LogTool.e(string);
		}
	}

	public DeviceIsOnlineUtil() {
	}

	private void init() {
		try {
			group = InetAddress.getByName("239.255.255.250");
			if (multicastSocket == null) {
				// Created unbound so setReuseAddress takes effect before binding to 1900, letting
				// other listeners share the port.
				multicastSocket = new MulticastSocket(null);
				multicastSocket.setReuseAddress(true);
				multicastSocket.bind(new InetSocketAddress(1900));
			}
			multicastSocket.setTimeToLive(32);
			// Without traffic, receive throws after 10 s; the runnable reports that as an error
			// and loops.
			multicastSocket.setSoTimeout(10 * 1000);
			multicastSocket.joinGroup(group);
			multicastSocket.setLoopbackMode(false);

		} catch (Exception e) {
			// A failure here is only printed; start still runs, and the runnable then finds no
			// open socket and just logs and reposts.
			e.printStackTrace();
		}
	}

	/**
	 * 启动服务器
	 */
	public void start() {
		init();
		// The thread is started just below, before getLooper, which waits until its looper is
		// ready; calling start() again before stop() throws, since a thread starts only once.
		if (receiverHandlerThread == null) {
			receiverHandlerThread = new HandlerThread("receiverHandlerThread");
		}
		// stop() quits and drops the thread, so a start after it gets a new one.
		receiverHandlerThread.start();

		// Each thread started gets a handler of its own.
		receiveDeviceSSDPHandler = new ReceiveDeviceSSDPHandler(receiverHandlerThread.getLooper());
		receiveDeviceSSDPHandler.post(receiveRunnable);
		if (receiveDeviceSSDPHandler != null) {
			receiveDeviceSSDPHandler.post(receiveRunnable);
		}
	}

	/**
	 * 停止服务
	 */
	public void stop() {
		if (receiveDeviceSSDPHandler != null) {
			// Removes the queued posts. Closing the socket ends a receive already blocking, and
			// quitting the thread drops the post that follows it, so the runnable is kept for a
			// later start().
			receiveDeviceSSDPHandler.removeCallbacks(receiveRunnable);
		}
		if (multicastSocket != null) {
			multicastSocket.close();
			multicastSocket = null;
		}
		if (receiverHandlerThread != null) {
			receiverHandlerThread.quit();
			receiverHandlerThread = null;
		}
	}

	/**
	 * 接收组播消息，每次接收后重新投递自身
	 */
	private Runnable receiveRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				if (multicastSocket != null && !multicastSocket.isClosed()) {
					LogTool.e("receive M_Search--multicastSocket.receive--begin");
					multicastSocket.receive(datagramPacketRece);
					Message msg = receiveDeviceSSDPHandler.obtainMessage(Bds3Help.MSG_RECEIVE_REMARK);
					receiveDeviceSSDPHandler.removeMessages(Bds3Help.MSG_RECEIVE_REMARK);
					msg.what = Bds3Help.RECEIVE_MSG;
					msg.obj = new String(datagramPacketRece.getData(), 0, datagramPacketRece.getLength());
					LogTool.e("receive M_Search--1--" + msg.obj);
					receiveDeviceSSDPHandler.sendMessage(msg);
				} else {
					LogTool.e("receive M_Search--2--");
				}
			} catch (Exception e) {
				LogTool.e("receive M_Search--3--");
				Message msg = new Message();
				msg.what = Bds3Help.MSG_COUNT;
				msg.obj = Bds3Help.RECEIVE_ERROR;
				receiveDeviceSSDPHandler.sendMessage(msg);
				Bds3Help.LogE("UdpClientHelpBds3","receiveRunnable",e.toString());
			}
			receiveDeviceSSDPHandler.post(receiveRunnable);
		}

	};

}
