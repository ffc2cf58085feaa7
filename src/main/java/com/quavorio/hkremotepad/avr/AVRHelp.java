package com.quavorio.hkremotepad.avr;

import com.quavorio.hkremotepad.bds3.model.CommandObjectBds3;
import com.quavorio.hkremotepad.bds3.net.Bds3Help;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Bds3Help for the AV receiver screens. The connection is Bds3Help's, so both packages share one.
 */
public class AVRHelp extends Bds3Help {

	/**
	 * Reads the receiver's next reply as Bds3Help.receiveMessage does. Returns null at end of
	 * stream or when there is no connection.
	 */
	public static CommandObject receiveMessage() throws IOException, SAXException {
		CommandObjectBds3 reply = Bds3Help.receiveMessage();
		if (reply == null) {
			return null;
		}
		CommandObject command = new CommandObject();
		command.setName(reply.getName());
		command.setZone(reply.getZone());
		command.setPara(reply.getPara());
		return command;
	}
}
