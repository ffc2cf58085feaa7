/*
 * Stand-in for the two devices that the app works, which this machine lacks: one disc system
 * (BDS) at 127.0.0.2 and one AV receiver at 127.0.0.3. Run it as `java stubs/DeviceStub.java
 * [--avr-model N]` (N defaults to 370; 171 gives the receiver's type 1 screen).
 *
 * It answers what the app sends and no more:
 *  - SSDP on UDP 127.0.0.1:1900: each M-SEARCH gets one reply per device;
 *  - HTTP on port 8080 of each device: /description.xml;
 *  - the command protocol on port 10025 of each device: POST HK_APP requests with an XML body.
 *    Each command is printed as a line; the device keeps its state (power, volume, mute, source,
 *    playback) and answers heart-alive, query-status and every change from that state.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts each device's description server and command socket, then answers SSDP searches on one
 * loopback socket; every command connection runs on its own thread, so handle is synchronized
 * because those threads share the device's zone state.
 */
public class DeviceStub {

	public static void main(String[] args) throws Exception {
		String avrModel = "370";
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--avr-model") && i + 1 < args.length) {
				avrModel = args[++i];
			}
		}
		Device bds = new Device("BDS", "127.0.0.2", "uuid:bds3-0001-stub",
				"Linux/3.0 UPnP/1.0 Harman Kardon BDS G3/1.0", "HK BDS 580", "BDS 580");
		Device avr = new Device("AVR", "127.0.0.3", "uuid:avr-0001-stub",
				"KNOS/3.2 UPnP/1.0 DMP/3.5", "HK AVR" + avrModel, "AVR " + avrModel);
		Device[] devices = { bds, avr };
		for (Device device : devices) {
			device.start();
		}
		// Listens by unicast on loopback only, whereas an SSDP search normally goes to a multicast
		// group on port 1900, which this socket never joins.
		DatagramSocket ssdp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 1900));
		System.out.println("stub ready: SSDP 127.0.0.1:1900, BDS 127.0.0.2, AVR 127.0.0.3 (model "
				+ avrModel + ")");
		byte[] buffer = new byte[2048];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			ssdp.receive(packet);
			String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
			// Any datagram containing M-SEARCH gets a reply from both devices at once, whatever
			// its ST and MX lines say, unlike SSDP devices, which answer only a matching ST and
			// wait a random delay of up to MX seconds.
			if (!request.contains("M-SEARCH")) {
				continue;
			}
			for (Device device : devices) {
				byte[] reply = device.searchReply().getBytes(StandardCharsets.US_ASCII);
				ssdp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
			}
		}
	}

	static class Device {
		final String kind, ip, usn, server, friendlyName, modelName;
		/** zone -> (state name -> value) */
		final Map<String, Map<String, String>> zones = new HashMap<>();

		Device(String kind, String ip, String usn, String server, String friendlyName, String modelName) {
			this.kind = kind;
			this.ip = ip;
			this.usn = usn;
			this.server = server;
			this.friendlyName = friendlyName;
			this.modelName = modelName;
		}

		String searchReply() {
			return "HTTP/1.1 200 OK\r\n" + "CACHE-CONTROL: max-age=1800\r\n" + "EXT:\r\n"
					+ "LOCATION: http://" + ip + ":8080/description.xml\r\n" + "SERVER: " + server + "\r\n"
					+ "ST: upnp:rootdevice\r\n" + "USN: " + usn + "::upnp:rootdevice\r\n\r\n";
		}

		void start() throws IOException {
			HttpServer http = HttpServer.create(new InetSocketAddress(ip, 8080), 0);
			http.createContext("/description.xml", exchange -> {
				byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<harman><avr>"
						+ "<friendlyName>" + friendlyName + "</friendlyName>"
						+ "<manufacturer>Harman Kardon</manufacturer>"
						+ "<manufacturerURL>http://www.avrvendor.example</manufacturerURL>"
						+ "<modelDescription>" + kind + "</modelDescription>"
						+ "<modelName>" + modelName + "</modelName></avr></harman>\n")
						.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/xml");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			http.start();
			ServerSocket server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(ip, 10025));
			Thread accept = new Thread(() -> {
				while (true) {
					try {
						Socket socket = server.accept();
						new Thread(() -> serve(socket)).start();
					} catch (IOException e) {
						return;
					}
				}
			});
			accept.start();
		}

		private static final Pattern FIELD = Pattern.compile("<(name|zone|para)>(.*?)</\\1>");
		private static final Pattern CONTENT_LENGTH = Pattern.compile("(?i)Content-Length:\\s*(\\d+)");

		void serve(Socket socket) {
			try (Socket s = socket) {
				InputStream in = s.getInputStream();
				OutputStream out = s.getOutputStream();
				while (true) {
					String header = readHeader(in);
					if (header == null) {
						return;
					}
					Matcher length = CONTENT_LENGTH.matcher(header);
					int size = length.find() ? Integer.parseInt(length.group(1)) : 0;
					byte[] body = in.readNBytes(size);
					if (body.length < size) {
						return;
					}
					Map<String, String> fields = new HashMap<>();
					Matcher m = FIELD.matcher(new String(body, StandardCharsets.UTF_8));
					while (m.find()) {
						fields.put(m.group(1), m.group(2));
					}
					String name = fields.getOrDefault("name", "");
					String zone = fields.getOrDefault("zone", "");
					String para = fields.getOrDefault("para", "");
					System.out.println(kind + " command: name=" + name + " zone=" + zone + " para=" + para);
					if (name.equals("bye-bye")) {
						return;
					}
					String reply = handle(name, zone.isEmpty() ? "Main Zone" : zone, para);
					if (reply != null) {
						out.write(reply.getBytes(StandardCharsets.UTF_8));
						out.flush();
					}
				}
			} catch (IOException e) {
				// the app closed the connection
			}
		}

		/** Applies one command to the zone's state; returns the reply, or null when none is due. */
		synchronized String handle(String name, String zone, String para) {
			Map<String, String> state = zones.computeIfAbsent(zone, z -> {
				Map<String, String> initial = new HashMap<>();
				initial.put("power", "on");
				initial.put("volume", "20");
				initial.put("mute", "off");
				initial.put("source", kind.equals("BDS") ? "DISC" : "Cable Sat");
				initial.put("playback", "stop");
				return initial;
			});
			String changed;
			switch (name.toLowerCase()) {
			case "heart-alive":
				return status("heart-alive", zone, "");
			case "query-status":
				return state.containsKey(para) ? status(para, zone, state.get(para)) : null;
			case "power-on":
				changed = set(state, "power", "on");
				break;
			case "power-off":
			case "sleep":
				changed = set(state, "power", "off");
				break;
			case "power-toggle":
				changed = set(state, "power", state.get("power").equals("on") ? "off" : "on");
				break;
			case "volume-up":
				changed = set(state, "volume", String.valueOf(Math.min(100, Integer.parseInt(state.get("volume")) + 1)));
				break;
			case "volume-down":
				changed = set(state, "volume", String.valueOf(Math.max(0, Integer.parseInt(state.get("volume")) - 1)));
				break;
			case "mute-on":
				changed = set(state, "mute", "on");
				break;
			case "mute-off":
				changed = set(state, "mute", "off");
				break;
			case "mute-toggle":
				changed = set(state, "mute", state.get("mute").equals("on") ? "off" : "on");
				break;
			case "source-selection":
				changed = set(state, "source", para);
				break;
			case "play":
			case "pause":
			case "stop":
				changed = set(state, "playback", name.toLowerCase());
				break;
			default:
				return null;
			}
			return status(changed, zone, state.get(changed));
		}

		private static String set(Map<String, String> state, String key, String value) {
			state.put(key, value);
			return key;
		}

		private static String status(String name, String zone, String para) {
			String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> <harman> <bds> <common> <status> <name>"
					+ name + "</name> <zone>" + zone + "</zone> <para>" + para
					+ "</para> </status> </common> </bds> </harman>";
			return "HTTP/1.1 200 OK\r\nContent-Length: " + body.length() + "\r\n\r\n" + body + "\r\n";
		}

		/** The request's header up to its blank line, or null at end of stream. */
		private static String readHeader(InputStream in) throws IOException {
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1) {
				header.write(c);
				String text = header.toString(StandardCharsets.US_ASCII);
				if (text.endsWith("\r\n\r\n")) {
					return text;
				}
			}
			return null;
		}
	}
}
