package com.quavorio.hkremotepad.avr;

import android.content.Context;

import com.quavorio.hkremotepad.bds3.model.CommandObjectBds3;
import com.quavorio.hkremotepad.bds3.tool.Bds3State;

/**
 * A command to or from an AV receiver. It is built as CommandObjectBds3 builds one, with this
 * phone's Wi-Fi address as the Host.
 */
public class CommandObject extends CommandObjectBds3 {

	/** A reply read from the receiver; AVRHelp.receiveMessage fills its fields. */
	CommandObject() {
	}

	public CommandObject(Context context, String name, String zone, String para) {
		setLocalIp(Bds3State.getIpAddress(context));
		setVersion(AVRHelp.VERSION);
		setBody(name, zone, para, true);
		setCommandHttpHeaderAndBody();
	}
}
