/*
 * Builds CommandObjectBds3 values, each a triple of command name, zone and parameter, with one
 * static method per command, and offers string constants for query keys and source names. Every
 * method constructs a new object on each call, so a caller can change the one it gets without
 * touching any other. The zone is "Main Zone" for every command except the heartbeat and bye-bye
 * ones, which leave it empty. The parameter is empty except in source selection, status query and
 * the one-argument keyboard method, which pass the caller's string through. The class keeps no
 * state, so its methods can be called in any order.
 */
package com.quavorio.hkremotepad.bds3.tool;

import com.quavorio.hkremotepad.bds3.model.CommandObjectBds3;

public class CommandFactory {
	
	/**
	 * Query key strings, kept lowercase; they are ordinary values, so a caller that passes one as
	 * the para of a status query gets it copied unchanged.
	 */
	public static final String QUERY_power = "power";
	
	public static final String QUERY_mute = "mute";

	public static final String QUERY_volume = "volume";

	public static final String QUERY_source = "source";
	
	public static final String QUERY_playback = "playback";
	
	
	/**
	 * Source name strings for getSource_selectionCommandObject. Case and spacing are part of each
	 * value: SOURCE_HDMI_ARC holds a space rather than an underscore, and the AUX names mix
	 * underscores and digits.
	 */
	public static final String SOURCE_HDMI1 = "HDMI1";
	public static final String SOURCE_HDMI2 = "HDMI2";
	public static final String SOURCE_HDMI3 = "HDMI3";
	public static final String SOURCE_HDMI_ARC = "HDMI ARC";
	public static final String SOURCE_Bluetooth = "Bluetooth";
	public static final String SOURCE_DISC = "DISC";
	public static final String SOURCE_Radio = "Radio";
	public static final String SOURCE_Pandora = "Pandora";
	public static final String SOURCE_Picasa = "Picasa";
	public static final String SOURCE_YouTube = "YouTube";
	
	public static final String SOURCE_USB = "USB";
	public static final String SOURCE_Component = "Component";
	
	public static final String SOURCE_AUX_Optical1 = "AUX_Optical1";
	public static final String SOURCE_AUX_Optical2 = "AUX_Optical2";
	
	public static final String SOURCE_AUX_Coxial1 = "AUX_Coxial1";
	public static final String SOURCE_AUX_Stereo1 = "AUX_Stereo1";
	public static final String SOURCE_AUX_Stereo2 = "AUX_Stereo2";
	public static final String SOURCE_AUX = "AUX";
	
	
	/** 心跳包 **/
	public static CommandObjectBds3 getHeartCommandObject(){
		// Constructor arguments are name, zone and para in that order, matching the setName,
		// setZone and setPara fields the parser fills; here the zone is empty as well as the para.
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("heart-alive", "", "");
		return commandObjectBds3;
	}
	
	/** bye-bye **/
	public static CommandObjectBds3 getByeByeCommandObject(){
		// Same empty zone and para as the heartbeat; only the name differs.
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("bye-bye", "", "");
		return commandObjectBds3;
	}
	
	/** Eject **/
	public static CommandObjectBds3 getEjectCommandObject(){
		// Name strings in this class mix lowercase with dashes (eject, power-on), capitalised
		// words (Home, Play) and underscores (channel_minus, Top_menu). Each is stored exactly as
		// written, and the name is the only thing that tells most commands apart, so keep the
		// spelling when editing.
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("eject", "Main Zone", "");
		return commandObjectBds3;
	}
	
	/** 电源开**/
	public static CommandObjectBds3 getPowerOnCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("power-on", "Main Zone", "");
		return commandObjectBds3;
	}
	
	/** 电源关**/
	public static CommandObjectBds3 getPowerOffCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("power-off", "Main Zone", "");
		return commandObjectBds3;
	}
	
	/** 电源 sleep**/
	public static CommandObjectBds3 getPowerSleepCommandObject(){
		// The stored name is "sleep", not "power-sleep" as the method name might suggest.
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("sleep", "Main Zone", "");
		return commandObjectBds3;
	}
	
	/** 电源开关**/
	public static CommandObjectBds3 getPower_toggleCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("power-toggle", "Main Zone", "");
		return commandObjectBds3;
	}

	/** Home**/
	public static CommandObjectBds3 getHomeCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("Home", "Main Zone", "");
		return commandObjectBds3;
	}
	
	/** 设置source**/
	public static CommandObjectBds3 getSource_selectionCommandObject(String source){
		// source is copied into para as given, with no check against the SOURCE_ constants; an
		// empty string gives the same para as the commands that take no parameter.
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("source-selection", "Main Zone", source);
		return commandObjectBds3;
	}
	
	/** 音量+**/
	public static CommandObjectBds3 getVolume_upCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("volume-up", "Main Zone", "");
		return commandObjectBds3;
	}
	
	/** 音量- **/
	public static CommandObjectBds3 getVolume_downCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("volume-down", "Main Zone", "");
		return commandObjectBds3;
	}
	
	/** mute on **/
	public static CommandObjectBds3 getMute_onCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("mute-on", "Main Zone", "");
		return commandObjectBds3;
	}
	
	/*** mute off **/
	public static CommandObjectBds3 getMute_offCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("mute-off", "Main Zone", "");
		return commandObjectBds3;
	}
	
	/**  mute_toggle **/
	public static CommandObjectBds3 getMute_toggleCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("mute-toggle", "Main Zone", "");
		return commandObjectBds3;
	}

	
	/** play **/
	public static CommandObjectBds3 getPlayCommandObject(){
		// Play and Pause are separate commands, each a fixed capitalised name with no parameter.
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("Play", "Main Zone", "");
		return commandObjectBds3;
	}

	/** pause **/
	public static CommandObjectBds3 getPauseCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("Pause", "Main Zone", "");
		return commandObjectBds3;
	}

	/** next **/
	public static CommandObjectBds3 getNextCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("Next", "Main Zone", "");
		return commandObjectBds3;
	}

	/** previous **/
	public static CommandObjectBds3 getPreviousCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("Previous", "Main Zone", "");
		return commandObjectBds3;
	}

	/** forward **/
	public static CommandObjectBds3 getForwardCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("Forward", "Main Zone", "");
		return commandObjectBds3;
	}
	
	/** reverse **/
	public static CommandObjectBds3 getReverseCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("Reverse", "Main Zone", "");
		return commandObjectBds3;
	}	
	
	/** up **/
	public static CommandObjectBds3 getUpCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("Up", "Main Zone", "");
		return commandObjectBds3;
	}	

	/** down **/
	public static CommandObjectBds3 getDownCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("Down", "Main Zone", "");
		return commandObjectBds3;
	}	

	/** channel_minus **/
	public static CommandObjectBds3 getCHLeftCommandObject(){
		// The method is named CHLeft but the stored name is channel_minus, and
		// getCHRightCommandObject likewise stores channel_plus; trace these commands by the
		// string, not the method name.
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("channel_minus", "Main Zone", "");
		return commandObjectBds3;
	}	
	
	/** channel_plus **/
	public static CommandObjectBds3 getCHRightCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("channel_plus", "Main Zone", "");
		return commandObjectBds3;
	}	
	
	/** left **/
	public static CommandObjectBds3 getLeftCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("Left", "Main Zone", "");
		return commandObjectBds3;
	}	

	/** right**/
	public static CommandObjectBds3 getRightCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("Right", "Main Zone", "");
		return commandObjectBds3;
	}	
	
	/** back**/
	public static CommandObjectBds3 getBackCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("Back", "Main Zone", "");
		return commandObjectBds3;
	}	
	
	/** options**/
	public static CommandObjectBds3 getOptionsCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("Options", "Main Zone", "");
		return commandObjectBds3;
	}	
	
	/** settings**/
	public static CommandObjectBds3 getSettingsCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("Settings", "Main Zone", "");
		return commandObjectBds3;
	}	
	
	/** ok**/
	public static CommandObjectBds3 getOkCommandObject(){
		// Stored as "Ok", with a capital O and a lowercase k.
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("Ok", "Main Zone", "");
		return commandObjectBds3;
	}	
	
	/** query-status**/
	public static CommandObjectBds3 getQuery_statusCommandObject(String para){
		// para names what to query and goes in unchanged; passing QUERY_volume, for example,
		// yields name query-status, zone Main Zone and para volume.
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("query-status", "Main Zone", para);
		return commandObjectBds3;
	}	
	
	/** keyboard**/
	public static CommandObjectBds3 getKeyboardCommandObject(String para){
		// Same command name as the no-argument overload below, differing only in para; calling
		// this with "" gives the same triple as getKeyboardCommandObject().
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("keyboard", "Main Zone", para);
		return commandObjectBds3;
	}	
	
	/** keyboard**/
	public static CommandObjectBds3 getKeyboardCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("keyboard", "Main Zone", "");
		return commandObjectBds3;
	}	
	
	
	/** program**/
	public static CommandObjectBds3 getProgramCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("Program", "Main Zone", "");
		return commandObjectBds3;
	}	
	
	/** bookmark**/
	public static CommandObjectBds3 getBookmarkCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("bookmark", "Main Zone", "");
		return commandObjectBds3;
	}	
	
	/** bookmark_mode**/
	public static CommandObjectBds3 getBookmarkModeCommandObject(){
		// A separate name from bookmark; the two strings differ only by the _mode suffix.
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("bookmark_mode", "Main Zone", "");
		return commandObjectBds3;
	}	
	
	/** thumbnail**/
	public static CommandObjectBds3 getThumbnailCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("thumbnail", "Main Zone", "");
		return commandObjectBds3;
	}	
	
	/** zoom**/
	public static CommandObjectBds3 getZoomCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("Zoom", "Main Zone", "");
		return commandObjectBds3;
	}	
	
	/** stop**/
	public static CommandObjectBds3 getStopCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("Stop", "Main Zone", "");
		return commandObjectBds3;
	}	
	
	/** replay**/
	public static CommandObjectBds3 getReplayCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("replay", "Main Zone", "");
		return commandObjectBds3;
	}	
	
	/** repeat**/
	public static CommandObjectBds3 getRepeatCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("repeat", "Main Zone", "");
		return commandObjectBds3;
	}	
	
	/** repeat_AB**/
	public static CommandObjectBds3 getRepeatABCommandObject(){
		// Starts with a capital R, while repeat above is lowercase, so they are different names.
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("Repeat_AB", "Main Zone", "");
		return commandObjectBds3;
	}	
	
	/** popup**/
	public static CommandObjectBds3 getPopupCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("popup", "Main Zone", "");
		return commandObjectBds3;
	}	
	
	/** display**/
	public static CommandObjectBds3 getDisplayCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("display", "Main Zone", "");
		return commandObjectBds3;
	}	
	
	/** top_menu**/
	public static CommandObjectBds3 getTop_menuCommandObject(){
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("Top_menu", "Main Zone", "");
		return commandObjectBds3;
	}	
	
	/** surround**/
	public static CommandObjectBds3 getSurroundCommandObject(){
		// Last of the fixed-name commands; a new command takes a new method of the same shape with
		// its own name string.
		CommandObjectBds3 commandObjectBds3 = new CommandObjectBds3("surround", "Main Zone", "");
		return commandObjectBds3;
	}	
}
