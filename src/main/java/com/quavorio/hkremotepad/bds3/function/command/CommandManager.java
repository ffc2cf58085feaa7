/*
 * Turns each remote-control action into a command object built by CommandFactory and passes it to
 * the shared DeviceManager to send. Callers go through getInstance, which also stores their
 * context for the next call that needs one. Most methods take the same two steps and differ only
 * in which factory call they make. The source-selection methods all pass a fixed label to one
 * factory method. openHarmanView alone does not reach the device: it opens a configured web
 * address in a viewer app.
 */
package com.quavorio.hkremotepad.bds3.function.command;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quavorio.hkremotepad.bds3.model.CommandObjectBds3;
import com.quavorio.hkremotepad.bds3.net.DeviceManager;
import com.quavorio.hkremotepad.bds3.tool.AppConfig;
import com.quavorio.hkremotepad.bds3.tool.CommandFactory;

public class CommandManager {
	/**
	 * Set once in the constructor. Later getInstance calls with other contexts do not replace it.
	 */
	private DeviceManager mDeviceManager;
	/**
	 * Overwritten on every getInstance call. Only openHarmanView reads it, so it starts from
	 * whichever caller came last.
	 */
	private Context mContext;
	private static CommandManager mCommandManager;

	/**
	 * Creates the single instance lazily on the first call. Each call hands it the caller's
	 * context, so no finished screen is kept or started from. No locking is done here; the
	 * callers shown all run on the UI thread.
	 */
	public static CommandManager getInstance(Context context) {
		// First call: the field is null, so a new instance is built. Every later call keeps that
		// instance and passes only the context through.
		mCommandManager = mCommandManager != null ? mCommandManager
				: new CommandManager(context);
		// Done even on the first call, where it repeats the constructor's assignment, so both
		// paths leave mContext pointing at the current caller.
		mCommandManager.mContext = context;
		return mCommandManager;
	}

	/**
	 * DeviceManager is looked up once, with the first context, and reused for every command.
	 */
	private CommandManager(Context context) {
		this.mContext = context;
		mDeviceManager = DeviceManager.getInstance(context);
	}

	public void sendByeByeCommand() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getByeByeCommandObject();
		// The built object goes straight to DeviceManager.sendCommand. Nothing is returned, so
		// callers get no result or error from this layer.
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendPopUP() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getPopupCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendDisplay() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getDisplayCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendTopMenu() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getTop_menuCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendSurround() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getSurroundCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendCHLeft() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getCHLeftCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendCHRight() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getCHRightCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	/**
	 * Each volume press is one step up or down. No level is tracked here.
	 */
	public void sendVolUP() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getVolume_upCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendVolDown() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getVolume_downCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	/**
	 * Mute is sent as an explicit off or on command. This class keeps no mute state, so the caller
	 * decides which one to send.
	 */
	public void sendOffMute() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getMute_offCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendOnMute() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getMute_onCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendReplay() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getReplayCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendPrevious() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getPreviousCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendNext() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getNextCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	/**
	 * Fast forward and fast reverse each use their own factory call. This class keeps no speed or
	 * direction state between presses.
	 */
	public void sendFastForward() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getForwardCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendFastReverse() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getReverseCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendPlay() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getPlayCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	/**
	 * Plain repeat and A-B repeat are separate commands, and neither keeps state here.
	 */
	public void sendRepeat() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getRepeatCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendRepeatAB() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getRepeatABCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendHome() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getHomeCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendBack() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getBackCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendOptions() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getOptionsCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	/**
	 * The four direction commands and OK below are built the same way, one factory call each.
	 */
	public void sendUP() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getUpCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendDown() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getDownCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendLeft() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getLeftCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendRight() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getRightCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendOK() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getOkCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendProgram() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getProgramCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendBookmark() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getBookmarkCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendBookmarkMode() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getBookmarkModeCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendThumbmail() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getThumbnailCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendZoom() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getZoomCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	/**
	 * Source selection: this and the methods below pass a fixed label to
	 * getSource_selectionCommandObject. The label text is the only thing that tells the sources
	 * apart, so editing its spelling or case changes the command that is sent.
	 */
	public void sendDisc() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getSource_selectionCommandObject("DISC");
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendUSB() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getSource_selectionCommandObject("USB");
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendBluetooth() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getSource_selectionCommandObject("Bluetooth");
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendYoutube() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getSource_selectionCommandObject("YouTube");
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendPandora() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getSource_selectionCommandObject("Pandora");
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendPicasa() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getSource_selectionCommandObject("Picasa");
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendComp() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getSource_selectionCommandObject("Component");
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendAUX() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getSource_selectionCommandObject("AUX");
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendRadio() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getSource_selectionCommandObject("Radio");
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	/**
	 * The HDMI inputs differ only by the digit at the end of the label, "HDMI1" to "HDMI3".
	 */
	public void sendHdmi3() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getSource_selectionCommandObject("HDMI3");
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendHdmi2() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getSource_selectionCommandObject("HDMI2");
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendHdmi1() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getSource_selectionCommandObject("HDMI1");
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendPause() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getPauseCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendStop() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getStopCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendEjectClick() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getEjectCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	/**
	 * A short press builds the sleep command, not power off. The power screen sends this from its
	 * click listener.
	 */
	public void sendPowerClick() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getPowerSleepCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	/**
	 * A long press builds the power-off command. The power screen's long-click listener returns
	 * true, so this is the only command sent for that gesture.
	 */
	public void sendPowerLongClick() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getPowerOffCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void sendTVClick() {
	}

	/**
	 * The given text is passed to the factory, which builds the keyboard command from it.
	 */
	public void sendKeyboard(String str) {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getKeyboardCommandObject(str);
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	/**
	 * Builds the keyboard command with no text, through the factory's no-argument overload.
	 */
	public void sendKeyboard() {
		CommandObjectBds3 commandObjectBds3 = CommandFactory.getKeyboardCommandObject();
		mDeviceManager.sendCommand(commandObjectBds3);
	}

	public void openHarmanView() {
		// The address comes from AppConfig.HARMAN_URI, and Uri.parse does not check that it is
		// valid.
		Uri harmanUri = Uri.parse(AppConfig.HARMAN_URI);
		Intent web = new Intent(Intent.ACTION_VIEW, harmanUri);
		// Starts from the last caller's context. If no installed app handles ACTION_VIEW for this
		// address, startActivity throws ActivityNotFoundException, and this method does not catch
		// it.
		mContext.startActivity(web);
	}
}
