package com.ericsson.android.indoormaps;

import com.ericsson.android.indoormaps.remote.MapRemoteClient;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Runs the map server's stand-in (stubs/MapServer.java) as a process on a free loopback port and
 * points MapRemoteClient at it.
 */
public final class StubServer {

	private final Process process;

	/**
	 * The stand-in's address, as given to MapRemoteClient.setServerUrl.
	 */
	public final String url;

	private StubServer(Process process, String url) {
		this.process = process;
		this.url = url;
	}

	/**
	 * Starts the stand-in on stubs/data.
	 */
	public static StubServer start() throws IOException, InterruptedException {
		return start("stubs/data");
	}

	/**
	 * Starts the stand-in on the given data folder and waits (up to 60 s) until it accepts.
	 */
	public static StubServer start(String dataDir) throws IOException, InterruptedException {
		int port;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/MapServer.java", dataDir, String.valueOf(port))
				.redirectErrorStream(true)
				.redirectOutput(new File("target/stub-server-" + port + ".log"))
				.start();
		for (int i = 0; i < 600; i++) {
			try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
				String url = "http://127.0.0.1:" + port;
				MapRemoteClient.setServerUrl(url);
				return new StubServer(process, url);
			} catch (IOException notYet) {
				if (!process.isAlive()) {
					break;
				}
				Thread.sleep(100);
			}
		}
		process.destroyForcibly();
		throw new IOException("The map server stand-in did not start on port " + port);
	}

	/**
	 * Stops the stand-in and waits for it to end.
	 */
	public void stop() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}
}
