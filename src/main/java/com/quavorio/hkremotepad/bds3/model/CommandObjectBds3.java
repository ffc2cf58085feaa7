/*
 * Builds the XML text of a device command and, for control commands, wraps it in a POST request
 * whose Host carries the local IP and CONNECT_PORT and whose Content-Length is the body's
 * character count. The three-argument constructor takes localIp from Bds3State.IP and version from
 * Bds3Help, builds a control body, then writes the full request into command. The one-argument
 * constructor puts a bare control body with empty zone and para into command, with no header.
 * getCommandByte and toString both return what command holds, so a default-constructed object
 * yields an empty command.
 */
package com.quavorio.hkremotepad.bds3.model;

import com.quavorio.hkremotepad.avr.AVRHelp;
import com.quavorio.hkremotepad.bds3.net.Bds3Help;
import com.quavorio.hkremotepad.bds3.tool.Bds3State;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * @Description: 命令对象,包括主机指令和技术指令
 */
public class CommandObjectBds3 {

	/**
	 * Read only by setCommandHttpHeaderAndBody, so set both this and version before calling it.
	 */
	private String localIp = "";
	private String version = "";

	private String body ="";
	
	private String command = "";
	
	private String name = "";
	private String zone = "";
	private String para = "";
	
	public CommandObjectBds3() {
	}

	public CommandObjectBds3(String host) {
		setBody(host);
	}
	
	public CommandObjectBds3(String name, String zone, String para) {
		this.localIp = Bds3State.IP;
		this.version = Bds3Help.VERSION;
		setBody(name, zone, para,true);
		setCommandHttpHeaderAndBody();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getPara() {
		return para;
	}

	public void setPara(String para) {
		this.para = para;
	}

	public String getLocalIp() {
		return localIp;
	}

	public void setLocalIp(String localIp) {
		this.localIp = localIp;
	}

	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}

	public String getBody() {
		return body;
	}

	/**
	 * Only fills body; the request in command keeps its old text until setCommandHttpHeaderAndBody
	 * runs again.
	 */
	public void setBody(String name,String zone,String para,boolean isControl) {
		// 生成命令主体
		this.body = getCommandBody(name, zone, para,isControl);
	}
	
	/**
	 * Writes the XML straight into command, not body, so it is sent as is without any header.
	 */
	public void setBody( String name) {
		// 生成命令主体
		this.command = getCommandBody(name, "", "",true);
	}
	
	public void setCommandHttpHeaderAndBody() {

		StringBuilder httpHeadeAndBody = new StringBuilder("");

		// http报头
		httpHeadeAndBody.append("POST HK_APP HTTP/1.1\r\n")
				.append("Host: ").append(this.localIp).append(":")
				.append(Bds3Help.CONNECT_PORT).append("\r\n")
				.append("User-Agent: Harman Kardon BDS Remote Controller/")
				.append(this.version).append("\r\n")
				.append("Content-Length: ").append(this.body.length())
				.append("\r\n").append("\r\n");

		// http报头添加body
		httpHeadeAndBody.append(this.body);

		this.command = httpHeadeAndBody.toString();
	}

	public byte[] getCommandByte() {
		AVRHelp.LogD("---->send command:"+"\r\n"+this.command);
		return this.command.getBytes();
	}

	/**
	 * isControl picks the element that wraps name, zone and para: control when true, status when
	 * false; the rest of the document is the same.
	 */
	public String getCommandBody(String name, String zone, String para,boolean isControl) {
		StringBuilder command = new StringBuilder("");
		// 检查是不是控制指令或其他指令
		if (isControl) {
			command.append(
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?> <harman> <bds> <common> <control> ")
					.append("<name>").append(name).append("</name> <zone>")
					.append(zone).append("</zone> <para>").append(para)
					.append("</para> </control> </common> </bds> </harman>");
		} else {
			command.append(
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?> <harman> <bds> <common> <status> ")
					.append("<name>").append(name).append("</name> <zone>")
					.append(zone).append("</zone> <para>").append(para)
					.append("</para> </status> </common> </bds> </harman>");
		}
		return command.toString();
	}

	/**
	 * Returns the first non-loopback address found, in interface and address enumeration order,
	 * which may be IPv6; returns null when none is found or the interfaces cannot be listed.
	 */
	public  String getLocalIpAddress() {    
		try 
		{        
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{            
				NetworkInterface intf = en.nextElement();            
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
				{                
					InetAddress inetAddress = enumIpAddr.nextElement();                
					if (!inetAddress.isLoopbackAddress()){
						return inetAddress.getHostAddress().toString();                
					}            
				}        
			}    
		}    
		catch (SocketException ex){        
		}    
		return null;   
	} 
	
	@Override
	public String toString() {
		return this.command;
	}

}
