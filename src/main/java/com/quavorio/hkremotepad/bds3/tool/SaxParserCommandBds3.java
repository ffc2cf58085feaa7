/*
 * Parses a command reply held as an XML string into a CommandObjectBds3. The constructor stores
 * the text, and getInputStream wraps its bytes in a fresh stream on each call. parse registers
 * android.sax listeners on the path harman/bds/common/status, copies the text of its name, zone
 * and para children into one new object, and returns that object after the whole document is read.
 */
package com.quavorio.hkremotepad.bds3.tool;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.quavorio.hkremotepad.bds3.model.CommandObjectBds3;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class SaxParserCommandBds3 {

	private String stringXml;
	
	public SaxParserCommandBds3(String stringXml){
		this.stringXml = stringXml;
	}
	
	public InputStream getInputStream(){
		return new ByteArrayInputStream(stringXml.getBytes());
	}
	
	public CommandObjectBds3 parse() throws IOException, SAXException{
		final CommandObjectBds3 commandObject = new CommandObjectBds3();
		RootElement root = new RootElement("harman");
		// Elements outside this exact path are ignored; a missing child leaves the matching field
		// as the no-argument constructor set it.
		Element item = root.getChild("bds").getChild("common").getChild("status");
		item.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
			}
		});
		item.getChild("name").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				commandObject.setName(body);
			}
		});
		item.getChild("zone").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				commandObject.setZone(body);
			}
		});
		item.getChild("para").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				commandObject.setPara(body);
			}
		});
		
  		// Malformed XML makes parse throw SAXException. If several status elements appear, the
  		// last text for each child wins, because every listener writes into the same object.
  		Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, root.getContentHandler());

		return commandObject;
	}
}
