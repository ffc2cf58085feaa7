/*
 * Checks three parts of the app's device protocol against servers the test runs itself on loopback
 * addresses. AppMessage turns an SSDP reply into a UUID, URL, host, name and screen type, and
 * fetches the name over HTTP from the reply's Location. CommandObjectBds3 and CommandObject render
 * a command as a raw HTTP POST with an XML body. AVRHelp reads status replies from a connection it
 * opened, returning each one in order and nothing when a read holds no XML.
 */
package com.quavorio.hkremotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quavorio.hkremotepad.avr.AVRHelp;
import com.quavorio.hkremotepad.avr.AppMessage;
import com.quavorio.hkremotepad.avr.CommandObject;
import com.quavorio.hkremotepad.bds3.model.CommandObjectBds3;
import com.quavorio.hkremotepad.bds3.net.Bds3Help;
import com.quavorio.hkremotepad.bds3.tool.Bds3State;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that discovery and control rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestBase {

	@Test
	public void appMessageReadsAnSsdpReplyAndItsDescription() throws Exception {
		// Port 0 lets the system choose a free port, which is read back below so that the Location
		// in the reply points at this server.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/description.xml", exchange -> {
			byte[] body = "<harman><avr><friendlyName>HK AVR270</friendlyName><modelName>AVR 270</modelName></avr></harman>"
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		try {
			String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/description.xml";
			AppMessage message = new AppMessage("HTTP/1.1 200 OK\r\nLocation: " + url
					+ "\r\nSERVER: KNOS/3.2 UPnP/1.0 DMP/3.5\r\nUSN: uuid:abc-1::upnp:rootdevice\r\n\r\n");
			// The getters are called for their effect, since the asserts read the public fields
			// they fill. getName takes friendlyName from the description served at URL, and
			// getType works from the name that gives.
			message.getUUID();
			message.getURL();
			message.getIP();
			message.getName();
			message.getType();
			// The UUID is the USN text between "uuid:" and "::", here "abc-1".
			assertEquals("abc-1", message.UUID);
			assertEquals(url, message.URL);
			assertEquals("127.0.0.1", message.ipAddress);
			assertEquals("HK AVR270", message.fileName);
			assertEquals(2, message.type);
			// Only fileName changes here, so the type follows the name alone: "HK AVR270" gave 2,
			// and "HK AVR171" gives 1.
			message.fileName = "HK AVR171";
			message.getType();
			assertEquals(1, message.type);
			// A location without a port still gives the host.
			AppMessage noPort = new AppMessage("HTTP/1.1 200 OK\r\nLOCATION: http://10.0.0.9/dd.xml\r\n\r\n");
			noPort.getURL();
			noPort.getIP();
			assertEquals("10.0.0.9", noPort.ipAddress);
		} finally {
			// Stopping in finally frees the port even when an assert above fails.
			http.stop(0);
		}
	}

	@Test
	public void commandsAreHttpPostsWithAnXmlBody() {
		Bds3State.IP = "127.0.0.1";
		String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> <harman> <bds> <common> <control> "
				+ "<name>source-selection</name> <zone>Main Zone</zone> <para>USB</para> </control> </common> </bds> </harman>";
		// Host carries Bds3State.IP and port 10025. Content-Length is the body's length in chars,
		// which equals its byte count because this XML is all ASCII.
		assertEquals("POST HK_APP HTTP/1.1\r\nHost: 127.0.0.1:10025\r\n"
				+ "User-Agent: Harman Kardon BDS Remote Controller/1.0\r\nContent-Length: " + body.length()
				+ "\r\n\r\n" + body, new CommandObjectBds3("source-selection", "Main Zone", "USB").toString());
		// The receiver's command is the same, with this phone's Wi-Fi address as the Host.
		Bds3State.IP = Bds3State.getIpAddress(RuntimeEnvironment.getApplication());
		// Bds3State.IP is set first because the expected string takes its Host from that field.
		assertEquals(new CommandObjectBds3("volume-up", "Zone 2", "").toString(),
				new CommandObject(RuntimeEnvironment.getApplication(), "volume-up", "Zone 2", "").toString());
	}

	@Test
	public void aStatusReplyIsReadFromItsXmlLine() throws Exception {
		try (ServerSocket device = new ServerSocket()) {
			// The listener is bound before connectRemoteAVR, so the connection waits in the
			// backlog until the accept below. Try-with-resources closes both sockets even when an
			// assert fails.
			device.bind(new InetSocketAddress("127.0.0.4", Bds3Help.CONNECT_PORT));
			AVRHelp.connectRemoteAVR("127.0.0.4");
			try (Socket peer = device.accept()) {
				OutputStream out = peer.getOutputStream();
				out.write(("HTTP/1.1 200 OK\r\nContent-Length: 150\r\n\r\n<?xml version=\"1.0\" encoding=\"UTF-8\"?> "
						+ "<harman> <bds> <common> <status> <name>mute</name> <zone>Zone 2</zone> <para>on</para> "
						+ "</status> </common> </bds> </harman>\r\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
				CommandObject reply = AVRHelp.receiveMessage();
				assertEquals("mute", reply.getName());
				assertEquals("Zone 2", reply.getZone());
				assertEquals("on", reply.getPara());
				// Besides returning the reply, receiveMessage records the status by zone and name,
				// and printMap reads it back from there.
				assertEquals("on", Bds3Help.printMap("Zone 2", "mute"));
				// A read with no XML line gives nothing, not the last reply again.
				out.write("HTTP/1.1 200 OK\r\n".getBytes(StandardCharsets.UTF_8));
				out.flush();
				assertNull(AVRHelp.receiveMessage());
				// Replies that arrive together are each returned, in order.
				String status = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> <harman> <bds> <common> <status> <name>%s</name> "
						+ "<zone>Main Zone</zone> <para>%s</para> </status> </common> </bds> </harman>\r\n";
				// Both replies go out in one write, so one read may hold both. The next two calls
				// still give power first, then volume.
				out.write((String.format(status, "power", "on") + String.format(status, "volume", "12")).getBytes(StandardCharsets.UTF_8));
				out.flush();
				assertEquals("power", AVRHelp.receiveMessage().getName());
				assertEquals("12", AVRHelp.receiveMessage().getPara());
			}
		}
	}
}
