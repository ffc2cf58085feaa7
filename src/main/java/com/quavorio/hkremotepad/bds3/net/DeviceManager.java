/*
 * Finds receivers on the local network by UDP and then keeps a command link to one of them alive,
 * as a single shared instance. searchDevices quits any earlier search threads, then builds a send
 * thread, a receive thread and a UdpClientHelp that posts to both. Each search response is
 * classified by text match and passed to the UI handler set through setUIHandler, and the seventh
 * SEND_MSG tick ends the search. connectDevice runs the connect on the send thread, and
 * keepHeartConnected then starts a reply loop and a heartbeat, each on its own thread. The static
 * remoteIp, the block miss counter and sendCounts are shared across these threads, and status
 * replies are written into the static fields of Bds3State.
 */
package com.quavorio.hkremotepad.bds3.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.quavorio.hkremotepad.avr.AVRHelp;
import com.quavorio.hkremotepad.avr.AppMessage;
import com.quavorio.hkremotepad.avr.UdpClientHelp;
import com.quavorio.hkremotepad.bds3.function.model.Device;
import com.quavorio.hkremotepad.bds3.function.model.DeviceAVR;
import com.quavorio.hkremotepad.bds3.model.CommandObjectBds3;
import com.quavorio.hkremotepad.bds3.tool.Bds3State;
import com.quavorio.hkremotepad.bds3.tool.CommandFactory;
import com.quavorio.hkremotepad.bds3.tool.LogTool;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * 设备管理类，负责发起设备搜索、发指令、保持心跳等
 */
public class DeviceManager {
	/**
	 * Message code posted to searchDeviceHandler when the network check fails, and passed on
	 * unchanged to the UI handler so it can close its dialog.
	 */
	public static final int DISPLAY = 1;

    private static final String TAG = "DeviceManager";

    /**
     * Device address for the connect and the reply loop, set by connectDevice and cleared by
     * disconnect; while it is null or equals "demo", the reply loop neither reads nor reposts
     * itself.
     */
    public static String remoteIp;

    private static DeviceManager mDeviceManager;

	/**
	 * Receives every result meant for the screen: found devices, SUCCESS or ERROR, search
	 * completion and heartbeat loss. The DISPLAY and SEND_MSG_COMPLETED paths call it without a
	 * null check, so it must be set before searchDevices runs.
	 */
	private Handler mUIHandler;

	private Context mContext;

    private DeviceManager(Context context) {
		mContext = context.getApplicationContext();
    }

    /**
     * Only the application context of the first call's Context is kept, so no screen is held.
     * Later calls ignore their argument.
     */
    public static DeviceManager getInstance(Context context) {
        if (mDeviceManager == null) {
            mDeviceManager = new DeviceManager(context);
        }
        return mDeviceManager;
    }

	public void setUIHandler(Handler uiHandler) {
		this.mUIHandler = uiHandler;
	}

	public Handler getUIHandler() {
		return mUIHandler;
	}

    public void connectDevice(String ip) {
        // A null ip is ignored, and remoteIp then keeps its earlier value.
        if (sendHandler != null && ip != null) {
            remoteIp = ip;
            // Has no effect until searchDevices has created sendHandler. The connect then runs on
            // the send_msg thread after 200 ms and reports SUCCESS or, on failure, ERROR. A
            // search that timed out has quit that thread, so a new one is started.
            if (sendHandlerThread == null) {
                sendHandlerThread = new HandlerThread("send_msg");
                sendHandlerThread.start();
                sendHandler = new SendHandler(sendHandlerThread.getLooper());
            }
            // connectRunnable reads remoteIp only when it runs, so two calls within 200 ms both
            // connect to the second ip, and each call posts one more connect.
            sendHandler.postDelayed(connectRunnable, 200);
        }
    }

    public void disconnect() {
        // Clearing remoteIp ends the reply loop: its next run sees null and does not post itself
        // again.
        remoteIp = null;
        block = 0;
        AVRHelp.close();
        closeHandler();
        // The quit loopers already drop anything queued on them, so these removals matter only
        // when disconnect runs before keepHeartConnected has ever built the threads.
        if (commandReceiveHandler != null) {
            commandReceiveHandler.removeCallbacks(receiveOrderRunnable);
        }
        if (alwaysHandler != null) {
            alwaysHandler.removeCallbacks(heartRunnable);
        }
    }

	/**
	 * 搜索设备
	 */
	public void searchDevices() {
		LogTool.e("searchDevices---begin");
		// Closes any earlier search and quits its threads first, and restarts the timeout count.
		// initClass then builds new threads, handlers and udpHelp, which must exist before
		// sending or receiving.
		closeUDP();
		closeSearchDeviceHandler();
		sendCounts = 0;// 搜索是否超时的标记
		LogTool.e("checkNetworkInfo---begin");
		// Without a network nothing is built or sent; only DISPLAY reaches the UI.
		if (Bds3Help.checkNetworkInfo(mContext)) {
			LogTool.e("checkNetworkInfo---end1");
			initClass();
			LogTool.e("initClass---end");
			LogTool.e("sendDeviceSearchMessage---begin");
			sendDeviceSearchMessage();
			LogTool.e("receiveMessage---begin");
			receiveMessage();
		} else {
			LogTool.e("checkNetworkInfo---end2");
			searchDeviceHandler.sendEmptyMessage(DISPLAY);
		}
	}

    /**
     * A null command is ignored, and an IOException is only logged, so callers never see whether
     * the send failed.
     */
    public void sendCommand(CommandObjectBds3 object) {
        if (object != null) {
            try {
                Bds3Help.sendMessage(object);
            } catch (IOException e) {
                Bds3Help.LogE("ControlAndsSourceActivity", "sendMessage:", e.toString());
            }
        }
    }

    /**
     * Meant to follow a successful connect with remoteIp set; otherwise the reply loop exits on
     * its first run. The reply loop and the heartbeat get separate new threads, and block is
     * zeroed so the miss count starts fresh before the first heartbeat.
     */
    public void keepHeartConnected() {
        commandHandlerThread = new HandlerThread("receive_msg");
        commandHandlerThread.start();
        commandReceiveHandler = new ReceiveHandler(commandHandlerThread.getLooper());
        commandReceiveHandler.post(receiveOrderRunnable);

        alwaysSendHandlerThread = new HandlerThread("always_send");
        alwaysSendHandlerThread.start();
        alwaysHandler = new AlwaysHandler(alwaysSendHandlerThread.getLooper());
        block = 0;
        alwaysHandler.post(heartRunnable);
    }

    /**
     * Sends five status queries one after another. The answers arrive through
     * receiveOrderRunnable, whose handleReceiveMsg stores them in Bds3State, so keepHeartConnected
     * must already be running for them to be read.
     */
    public void queryBds3State() {
        CommandObjectBds3 mute = CommandFactory.getQuery_statusCommandObject("mute");
        sendCommand(mute);
        CommandObjectBds3 playback = CommandFactory.getQuery_statusCommandObject("playback");
        sendCommand(playback);
        CommandObjectBds3 power = CommandFactory.getQuery_statusCommandObject("power");
        sendCommand(power);
        CommandObjectBds3 source = CommandFactory.getQuery_statusCommandObject("source");
        sendCommand(source);
        CommandObjectBds3 volume = CommandFactory.getQuery_statusCommandObject("volume");
        sendCommand(volume);
    }

	/**
	 * 初始化相关数据
	 */
	private void initClass() {
		// A thread is reused only while its field is non-null. searchDevices has just nulled both,
		// so each search gets fresh threads, while the handlers are always rebuilt on whatever
		// looper is current.
		if (receiveHandlerThread == null) {
			Log.d(TAG, "receiveHandlerThread");
			receiveHandlerThread = new HandlerThread("receive_msg");
			receiveHandlerThread.start();
		}
		receiveSearchDeviceHandler = new ReceiveDeviceSearchHandler(
				receiveHandlerThread.getLooper());
		if (sendHandlerThread == null) {
			Log.d(TAG, "sendHandlerThread");
			sendHandlerThread = new HandlerThread("send_msg");
			sendHandlerThread.start();
		}
		sendHandler = new SendHandler(sendHandlerThread.getLooper());
		// udpHelp is given the receive handler for responses and the send handler for send ticks,
		// so both must exist before this line.
		udpHelp = new UdpClientHelp(receiveSearchDeviceHandler, sendHandler);
	}

	/**
	 * 发送搜索设备的报文
	 */
	private void sendDeviceSearchMessage() {
		if (udpHelp != null) {
			udpHelp.sendMessage();
		}
	}

	/**
	 * 启动线程，接收响应的数据
	 */
	private void receiveMessage() {
		if (udpHelp != null) {
			udpHelp.receiveMessage();
		}
	}

	/**
	 * 关闭UDP发送线程、接收线程
	 */
	public void closeUDP() {
		// Resetting the count lets responses through again, since ReceiveDeviceSearchHandler drops
		// every response once sendCounts passes 6.
		sendCounts = 0;
		if (udpHelp != null) {
			udpHelp.stop();
			udpHelp.close();
			udpHelp = null;
		}
	}

	/**
	 * 关闭发送线程，关闭接收线程
	 *
	 */
	private void closeSearchDeviceHandler() {
		Log.e("dev", "........调用了 ....... closeSearchDeviceHandler");
		// Quitting a looper discards its queued messages, so a connectRunnable still waiting on
		// send_msg is lost. sendHandler itself is not cleared, which is why connectDevice checks
		// sendHandlerThread instead.
		if (sendHandlerThread != null) {
			sendHandlerThread.quit();
			sendHandlerThread = null;
		}
		if (receiveHandlerThread != null) {
			receiveHandlerThread.quit();
			receiveHandlerThread = null;
		}
	}

	/**
	 * 关闭控制命令的接收、发送线程
	 */
	private void closeCommandHandler() {
		Log.e("dev", "........调用了 ....... closeCommandHandler");
		// Called when the device says bye-bye. Unlike disconnect, it leaves remoteIp and block as
		// they are.
		if (commandHandlerThread != null) {
			commandHandlerThread.getLooper().quit();
			commandHandlerThread = null;
		}
		if (alwaysSendHandlerThread != null) {
			alwaysSendHandlerThread.getLooper().quit();
			alwaysSendHandlerThread = null;
		}
	}

	/**
	 * 解析设备返回的设备状态报文
	 *
	 * @param command
	 *            设备返回的状态命令
	 */
	private void handleReceiveMsg(CommandObjectBds3 command) {
		// Names match ignoring case, but para must equal "on" exactly, so "ON" counts as off. A
		// volume para must be a decimal integer: "35" stores VOLUME 35. Unknown names change
		// nothing.
		if (command.getName().equalsIgnoreCase("power")) {// 设备状态
			if (command.getPara().equals("on")) {
				Bds3State.IS_POWER_ON = true;
			} else {
				Bds3State.IS_POWER_ON = false;
			}

		} else if (command.getName().equalsIgnoreCase("volume")) {// 音量状态
			Bds3State.VOLUME = Integer.parseInt(command.getPara());

		} else if (command.getName().equalsIgnoreCase("mute")) {// 静音状态
			if (command.getPara().equals("on")) {
				Bds3State.IS_MUTE = true;
			} else {
				Bds3State.IS_MUTE = false;
			}

		} else if (command.getName().equalsIgnoreCase("source")) {// 音源状态
			Bds3State.CURRENT_SOURCE = command.getPara();

		} else if (command.getName().equalsIgnoreCase("playback")) {// 播放状态
			Bds3State.PLAYBACK = command.getPara();
		}

	}

	/**
	 * 处理UDP搜索设备时返回的数据
	 *
	 * @param searchResponse
	 *            UDP返回的数据
	 */
	private void handleSearchReceiveMsg(String searchResponse) {
		// The getX calls parse the response and leave their results in appMessage's public fields,
		// which the branches below read.
		AppMessage appMessage = new AppMessage(searchResponse);
		// 解析报文，结果保存在appMessage的字段中
		appMessage.getUUID();
		appMessage.getURL();
		appMessage.getIP();
		// A device name is parsed only for a description.xml or dd.xml location; every other
		// response gets an empty fileName.
		if (appMessage.URL.contains("description.xml")
				|| appMessage.URL.contains("dd.xml")) {// 说明找到了的是av receiver或者是rabbit
			appMessage.getName();
		} else {
			appMessage.fileName = "";
		}
		appMessage.getType();
		// Lowercasing makes each signature check below case-insensitive, while the parsed fields
		// keep the original text.
		searchResponse = searchResponse.toLowerCase();

		// This check comes first, so a BDS G3 response is reported as a Device even if it
		// also matches the later branches.
		if (searchResponse.contains("harman kardon bds g3")) { // 在Model Name中找，可找到BDS3
			Device dev = new Device(appMessage.UUID, appMessage.ipAddress, appMessage.fileName,
					appMessage.type);

			// 给Handler发消息，让Handler进行相应的处理
			Message msg = new Message();
			// The UI receives the Device in msg.obj under NOTIFY_MAIN_THREAD_UPDATE.
			msg.what = Bds3Help.NOTIFY_MAIN_THREAD_UPDATE;
			msg.obj = dev;
            if (mUIHandler != null && msg != null) {
                mUIHandler.sendMessage(msg);
            }
		} else if (searchResponse.contains("knos/3.2 upnp/1.0 dmp/3.5")
				&& searchResponse.contains("8080/description.xml")) {
			// Server为KNOS/3.2 UPnP/1.0 DMP/3.5且LOCATION以8080/description.xml结尾，说明为AV Receiver
			DeviceAVR devAVR = new DeviceAVR(appMessage.UUID, appMessage.ipAddress, appMessage.fileName,
					appMessage.type);
			// 给Handler发消息，让Handler进行相应的处理
			Message msg = new Message();
			// Both receiver branches report a DeviceAVR under what value 4, so the UI does not
			// learn which of the two matched.
			msg.what = 4;
			msg.obj = devAVR;
            if (mUIHandler != null && msg != null) {
                mUIHandler.sendMessage(msg);
            }
		} else if (searchResponse
				.contains("posix, upnp/1.0, intel microstack/1.0.2777")
				&& searchResponse.contains("8080/dd.xml")) {
			// 两条同时满足，说明为兔子屏蔽器
			DeviceAVR devAVR = new DeviceAVR(appMessage.UUID, appMessage.ipAddress, appMessage.fileName,
					appMessage.type);
			// 给Handler发消息，让Handler进行相应的处理
			Message msg = new Message();
			msg.what = 4;
			msg.obj = devAVR;
            if (mUIHandler != null && msg != null) {
                mUIHandler.sendMessage(msg);
            }
		} else if (searchResponse
				.contains("urn:schemas-frontier-silicon-com:fs_reference:iptunnelling:1")) {

			// 收音机设备，暂不处理
			searchResponse.contains("8080/description.xml");
		}
	}

    /**
     * Quitting both loopers drops any reply read or heartbeat still queued on them. disconnect
     * calls this, including from heartRunnable on the always_send thread itself.
     */
    private void closeHandler() {
        if (commandHandlerThread != null) {
            commandHandlerThread.getLooper().quit();
            commandHandlerThread = null;
        }
        if (alwaysSendHandlerThread != null) {
            alwaysSendHandlerThread.getLooper().quit();
            alwaysSendHandlerThread = null;
        }
    }

    // ==================== 对信息进行循环接受 ====================
    private Runnable receiveOrderRunnable = new Runnable() {
        @Override
        public void run() {
            // 处理接收信息
            try {
                if (remoteIp != null && !remoteIp.equalsIgnoreCase("demo")) {
                    Bds3Help.LogD("wait for receiving............");
                    CommandObjectBds3 command = Bds3Help.receiveMessage();
                    if (command != null) {
                        String commandName = command.getName();
                        Log.i("debug", "CommandObject");
                        LogTool.e("receiver-->" + command.toString());
                        // heartHandler is bound to the looper of the thread that built this
                        // instance, so block is reset there, not on this reply thread.
                        if ("heart-alive".equals(commandName)) {
                            Log.i("debug", "heart-alive");
                            heartHandler.sendEmptyMessage(Bds3Help.RECEIVE_ALIVE_OK);
                        } else if ("bye-bye".equals(commandName)) {
                            heartHandler.sendEmptyMessage(Bds3Help.RECEIVE_ALIVE_NO);
                        } else {
                            handleReceiveMsg(command);
                        }
                    }
                    // The loop keeps going by posting itself again onto commandReceiveHandler's
                    // thread. An IOException skips this post, which ends receiving until
                    // keepHeartConnected runs again.
                    commandReceiveHandler.post(receiveOrderRunnable);
                }
            } catch (IOException e) {
                Bds3Help.LogE("ControlAndsSourceActivity", "receiveOrderRunnable()", e.toString());
            } catch (SAXException e) {
                Bds3Help.LogE("ControlAndsSourceActivity", "receiveOrderRunnable()", e.toString());
                // A malformed reply is dropped, and the next one is read.
                commandReceiveHandler.post(receiveOrderRunnable);
            }
        }
    };

    /**
     * Four threads in all: send_msg and the first receive_msg serve the search and the connect,
     * while the second receive_msg and always_send carry the command link. The two threads named
     * receive_msg are separate objects.
     */
    private HandlerThread alwaysSendHandlerThread = null;
    private HandlerThread receiveHandlerThread = null;
    private HandlerThread sendHandlerThread = null;
    private HandlerThread commandHandlerThread = null;

    private UdpClientHelp udpHelp = null;
    private ReceiveDeviceSearchHandler receiveSearchDeviceHandler = null;
    private SendHandler sendHandler = null;


    /**
     * Runs on the search receive thread. Responses after the seventh send tick are dropped, and
     * responses containing the M-SEARCH request line are skipped.
     */
    class ReceiveDeviceSearchHandler extends Handler {

        public ReceiveDeviceSearchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Bds3Help.RECEIVE_MSG:
                    if (sendCounts <= 6) {
                        String searchResponse = msg.obj.toString();
                        if (!searchResponse.contains("M-SEARCH * HTTP/1.1")) {
                            handleSearchReceiveMsg(searchResponse);
                        }
                    }
                    break;
                // Passes the network-error signal from the receive thread to searchDeviceHandler,
                // which forwards it to the UI.
                case Bds3Help.RECEIVE_ERROR:
                    Message mess = new Message();
                    mess.what = Bds3Help.RECEIVE_ERROR;
                    mess.obj = Bds3Help.RECEIVE_ERROR;
                    searchDeviceHandler.sendMessage(mess);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Number of SEND_MSG ticks in the current search; it is written on send_msg and read on the
     * search receive thread.
     */
    private int sendCounts = 0;

    /**
     * Besides counting ticks, its looper also runs connectRunnable, which connectDevice posts
     * here.
     */
    class SendHandler extends Handler {
        public SendHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Bds3Help.SEND_MSG:
                    // Each send tick adds one. On the 7th tick the UI gets SEND_MSG_COMPLETED and both
                    // search threads quit.
                    sendCounts++;
                    Bds3Help.LogE("sendCounts:" + sendCounts);
                    if (sendCounts > 6) {
                        // On this path the UI gets SEND_MSG_COMPLETED without a null check on
                        // mUIHandler.
                        mUIHandler.sendEmptyMessage(Bds3Help.SEND_MSG_COMPLETED);
                        closeSearchDeviceHandler();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private ReceiveHandler commandReceiveHandler = null;

    /**
     * It has no handleMessage; it only carries receiveOrderRunnable onto its thread.
     */
    class ReceiveHandler extends Handler {

        public ReceiveHandler(Looper looper) {
            super(looper);
        }

    }

    /**
     * 处理接收的应用层消息的Handler
     *
     */
    private Handler searchDeviceHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Message mess = new Message();

            switch (msg.what) {
                case Bds3Help.RECEIVE_ERROR:// 检测到网络错误
                    ConnectivityManager conMan = (ConnectivityManager) mContext
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                    mess.what = Bds3Help.RECEIVE_ERROR;
                    if (mUIHandler != null && mess != null) {
                        mUIHandler.sendMessage(mess);
                    }
                    break;

                case DISPLAY:// 关闭对话框
                    mUIHandler.sendEmptyMessage(DISPLAY);
                    break;

                case Bds3Help.ERROR:// 连接失败
                    // The Bds3Help link is closed before ERROR is reported, so the UI never sees a
                    // half-open connection.
                    Bds3Help.close();
                    mess = new Message();
                    mess.what = Bds3Help.ERROR;
                    if (mUIHandler != null && mess != null) {
                        mUIHandler.sendMessage(mess);
                    }
                    break;

                // A CONNECT_OK message is only logged and never forwarded to the UI.
                case Bds3Help.CONNECT_OK:
                    Bds3Help.LogD("连接成功");
                    break;

                case Bds3Help.SUCCESS:// 连接完成
                    mess = new Message();
                    mess.what = Bds3Help.SUCCESS;
                    if (mUIHandler != null && mess != null) {
                        mUIHandler.sendMessage(mess);
                    }
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * SUCCESS is sent only when connectRemoteAVR returns without an IOException. Either result
     * goes through searchDeviceHandler on its looper.
     */
    private Runnable connectRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                Bds3Help.LogD("开始连接");
                Bds3Help.connectRemoteAVR(remoteIp);
                searchDeviceHandler.sendEmptyMessage(Bds3Help.SUCCESS);
            } catch (IOException e) {
                Bds3Help.LogE("DiscoveryActivity", "connectRunnable", e.toString());
                searchDeviceHandler.sendEmptyMessage(Bds3Help.ERROR);
            }
        }
    };

    /**
     * Heartbeats sent since the last heart-alive reply; heartRunnable raises it and heartHandler
     * zeroes it.
     */
    private int block = 0;
    private AlwaysHandler alwaysHandler = null;

    /**
     * Like ReceiveHandler, it only carries heartRunnable onto always_send.
     */
    class AlwaysHandler extends Handler {
        public AlwaysHandler(Looper looper) {
            super(looper);
        }

    }

    // 每10秒发送一次心跳，连续3次未收到回应则断开连接
    private Runnable heartRunnable = new Runnable() {
        public void run() {
            // Trace with no replies: the first run sets block to 1 and sends, and the run 10 s
            // later sets 2 and sends. The run at 20 s sees 3 and disconnects without sending. A
            // heart-alive reply before that restarts the count at 0.
            block++;
            Bds3Help.LogD("send hart_alive commmand............" + Thread.currentThread().getId());
            Bds3Help.LogD("Bds3Help.isConnected()---> " + Bds3Help.isConnected());
            if (block > 2) {
                AVRHelp.close();
                // Quits this very thread's looper, so no heartbeat is reposted on this path.
                disconnect();
                if (mUIHandler != null) {
                    mUIHandler.sendEmptyMessage(Bds3Help.HEART_STOP_ERROR);
                }

            } else {
                sendCommand(CommandFactory.getHeartCommandObject());
                alwaysHandler.postDelayed(heartRunnable, 1000 * 10);
            }
        }

    };

    /**
     * bye-bye zeroes block and closes the link and both command threads, but remoteIp stays set.
     */
    private Handler heartHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Bds3Help.RECEIVE_ALIVE_OK:
                    block = 0;
                    break;
                case Bds3Help.RECEIVE_ALIVE_NO:
                    block = 0;
                    Bds3Help.close();
                    closeCommandHandler();
                    break;
                default:
                    break;

            }
        }

    };

}
