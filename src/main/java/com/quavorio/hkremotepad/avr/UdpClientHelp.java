package com.quavorio.hkremotepad.avr;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * UDP SSDP 组播报文的发送和接收
 * 发送的为标准 M-SEARCH 报文
 */
public class UdpClientHelp {
	// The ssdp.address system property points the search elsewhere, such as at this machine.
	private String IP = System.getProperty("ssdp.address", "239.255.255.250");
	private int port = 1900;
	private int localport = 12580;
	//ssdp标准报文
	private String sendMessage = "M-SEARCH * HTTP/1.1\r\n" +
							     "MX: 1\r\n" +
							     "HOST: 239.255.255.250:1900\r\n" +
							     "MAN: \"ssdp:discover\"\r\n" +
							     "ST: upnp:rootdevice\r\n\r\n";
	private Handler receiveHandler = null;
	private Handler sendHandler = null;
	/**
	 * Receive buffer shared by every reply; a datagram longer than 5120 bytes is cut to this
	 * length.
	 */
	private byte[] receiveBuffer = new byte[5120];
	private DatagramPacket datagramPacketRece = null;
	private DatagramPacket datagramPacketSend = null;
	private MulticastSocket multicastSocket;
	private InetAddress inetAddress = null;
	private Message msg = null;
	
	/**
	 * 构造方法
	 * @param receiveHandler
	 * @param sendHandler
	 */
	public UdpClientHelp(Handler receiveHandler,Handler sendHandler){
		this.receiveHandler = receiveHandler;
		this.sendHandler = sendHandler;
		datagramPacketRece = new DatagramPacket(receiveBuffer, receiveBuffer.length);
		try {
			inetAddress = InetAddress.getByName(IP);
			multicastSocket = new MulticastSocket(localport);
			// A receive blocks at most 6 s and then throws, which the receive loop reports as
			// RECEIVE_ERROR.
			multicastSocket.setSoTimeout(AVRHelp.RECEIVE_TIME_OUT);
			multicastSocket.setTimeToLive(4);
			if (inetAddress.isMulticastAddress()) {
				multicastSocket.joinGroup(inetAddress);
			}
			// Character length equals byte length here only because the request text is plain
			// ASCII.
			datagramPacketSend = new DatagramPacket(sendMessage.getBytes(), sendMessage.length(), inetAddress, port);
		} catch (IOException e) {
			AVRHelp.LogE(TAG, "UdpClientHelp", e.toString());
		}
	}
	/**
	 * 发送
	 */
	public void sendMessage(){
		if (sendHandler != null) {
			sendHandler.post(sendRunnable);
		}		
	}
	/**
	 * 接收
	 */
	public void receiveMessage(){
		if(receiveHandler != null){
			receiveHandler.post(receiveRunnable);
		}	
	}
	/**
	 * 停止发送和接收
	 */
	public void stop(){
		if (sendHandler != null) {
			sendHandler.removeCallbacks(sendRunnable);
			sendRunnable = null;
		}
		if(receiveHandler != null){
			receiveHandler.removeCallbacks(receiveRunnable);
			receiveRunnable = null;
		}	
	}

	/**
	 * 关闭socket
	 */
	public void close(){
		if(multicastSocket != null){
			try {
				// Leaves the group before closing the socket.
				if (inetAddress.isMulticastAddress()) {
					multicastSocket.leaveGroup(inetAddress);
				}
			} catch (IOException e) {
				AVRHelp.LogE(TAG, "close()", e.toString());
			}
			multicastSocket.disconnect();
			multicastSocket.close();
			multicastSocket = null;
		}
	}
	private Runnable receiveRunnable = new Runnable(){
		@Override
		public void run() {
			try {
				if(multicastSocket != null && !multicastSocket.isClosed()){
					multicastSocket.receive(datagramPacketRece);
					msg = receiveHandler.obtainMessage(AVRHelp.MSG_RECEIVE_REMARK);
					receiveHandler.removeMessages(AVRHelp.MSG_RECEIVE_REMARK);
					// The reply is delivered as RECEIVE_MSG with the reply text as obj.
					msg.what = AVRHelp.RECEIVE_MSG;
					// getLength() is this datagram's length, so text left in the shared buffer
					// from a longer earlier reply is not included.
					msg.obj = new String(datagramPacketRece.getData(), 0, datagramPacketRece.getLength());
					AVRHelp.LogD("------->receive HTTPMU M-Search message:" + "\r\n"+msg.obj);
					receiveHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				// Any failure, timeouts included, is reported to the receive handler as
				// RECEIVE_ERROR.
				Message msg = new Message();
				msg.what = AVRHelp.RECEIVE_ERROR;
				msg.obj = AVRHelp.RECEIVE_ERROR;
				receiveHandler.sendMessage(msg);
				AVRHelp.LogE(TAG, "receiveRunnable", e.toString());
			}
			// Reposts itself after every attempt, including a timeout, so receiving continues
			// until stop() removes it.
			receiveHandler.post(receiveRunnable);
		}		
	};
	
	private Runnable sendRunnable = new Runnable(){
		@Override
		public void run() {
			try {
				if(multicastSocket != null && !multicastSocket.isClosed()){
					AVRHelp.LogD("Send HTTPMU M-Search message");
					multicastSocket.send(datagramPacketSend);	
					sendHandler.sendEmptyMessage(AVRHelp.SEND_MSG);
					// Repeats every 5 s while the socket is open; each send reports SEND_MSG so the
					// send handler can count attempts.
					sendHandler.postDelayed(sendRunnable, AVRHelp.DELAYED_TIME);
				}				
			} catch (IOException e) {
				AVRHelp.LogE(TAG, "sendRunnable", e.toString());
			}
		}		
	};
	private final static String TAG = "UdpClientHelp";
	
}
