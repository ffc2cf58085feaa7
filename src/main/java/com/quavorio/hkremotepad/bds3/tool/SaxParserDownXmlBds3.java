/*
 * Downloads a device description XML from a URL and reads it into a DescriptionXmlBds3. The
 * constructor converts the URL string up front and throws MalformedURLException for a bad one.
 * getInputStream opens a connection with a five-second connect timeout. parse registers
 * android.sax listeners under harman/avr for friendlyName, manufacturer, manufacturerURL,
 * modelDescription and modelName, then streams the download through them and returns the filled
 * object.
 */
package com.quavorio.hkremotepad.bds3.tool;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.quavorio.hkremotepad.bds3.model.DescriptionXmlBds3;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.xml.sax.SAXException;

public class SaxParserDownXmlBds3 {

	private URL feedUrl = null;
	
	public SaxParserDownXmlBds3(String feedUrl) throws MalformedURLException{
		this.feedUrl = new URL(feedUrl);
	}
	
	/**
	 * Each call opens a new connection; the caller owns the returned stream and must close it, as
	 * parse does.
	 */
	public InputStream getInputStream() throws IOException{
		URLConnection connection = feedUrl.openConnection();
		// The value is in milliseconds and applies to establishing the connection, not to reading
		// the response.
		connection.setConnectTimeout(5000);
		
		return connection.getInputStream();
	}
	
	public DescriptionXmlBds3 parse() throws IOException, SAXException{
		final DescriptionXmlBds3 descriptionXml = new DescriptionXmlBds3();
		RootElement root = new RootElement("harman");
		Element item = root.getChild("avr");
		// The end listener on avr does nothing; values are stored as each child element closes.
		item.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
			}
		});
		item.getChild("friendlyName").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				// setFirendName receives the friendlyName text.
				descriptionXml.setFirendName(body);
			}
		});
		item.getChild("manufacturer").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				descriptionXml.setManufacturer(body);
			}
		});
		item.getChild("manufacturerURL").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				descriptionXml.setManufacturerURL(body);
			}
		});
		item.getChild("modelDescription").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				descriptionXml.setModelDescription(body);
			}
		});
		item.getChild("modelName").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				descriptionXml.setModelName(body);
			}
		});
  		// Download and parse both run on the calling thread. On Android, the main thread refuses
  		// network access, so call this from a background thread. The stream is closed however the
  		// parse ends.
  		InputStream in = this.getInputStream();
  		try {
  			Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
  		} finally {
  			in.close();
  		}
		// Fields whose elements are absent stay as the no-argument constructor left them; an
		// IOException or SAXException reaches the caller after the stream is closed.
		return descriptionXml;
	}
}
