package com.quavorio.hkremotepad;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The stand-in devices of stubs/DeviceStub.java, run as a process; every line it prints is kept
 * so that a test can wait for the command that reached a device.
 */
public class StubDevices {

	private final Process process;
	private final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();

	public StubDevices(String... args) throws IOException, InterruptedException {
		String[] command = new String[2 + args.length];
		command[0] = System.getProperty("java.home") + "/bin/java";
		command[1] = "stubs/DeviceStub.java";
		System.arraycopy(args, 0, command, 2, args.length);
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		Thread reader = new Thread() {
			public void run() {
				try {
					for (String line; (line = out.readLine()) != null;) {
						lines.add(line);
					}
				} catch (IOException e) {
					// the process ended
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		String first = lines.poll(60, TimeUnit.SECONDS);
		if (first == null || !first.startsWith("stub ready")) {
			process.destroy();
			throw new IOException("the stand-in did not start: " + first);
		}
	}

	/** Waits up to five seconds for the stand-in to print this line; false if it does not. */
	public boolean received(String line) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		for (String next; (next = lines.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
			if (next.equals(line)) {
				return true;
			}
		}
		return false;
	}

	/** The lines printed so far and not yet waited for. */
	public String drain() {
		StringBuilder all = new StringBuilder();
		for (String next; (next = lines.poll()) != null;) {
			all.append(next).append('\n');
		}
		return all.toString();
	}

	public void stop() throws InterruptedException {
		process.destroy();
		process.waitFor(10, TimeUnit.SECONDS);
	}
}
