package com.ericsson.android.indoormaps;

import com.ericsson.android.indoormaps.remote.MapRemoteClient;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.rules.ExternalResource;

/**
 * Runs the map server's stand-in (stubs/MapServer.java) as a process on a free loopback port and
 * points MapRemoteClient at it; as a class rule, around a test class.
 */
public final class StubServer extends ExternalResource {

	private final String dataDir;
	private Process process;

	/**
	 * The stand-in's address, as given to MapRemoteClient.setServerUrl.
	 */
	public String url;

	/**
	 * A stand-in on stubs/data.
	 */
	public StubServer() {
		this("stubs/data");
	}

	public StubServer(String dataDir) {
		this.dataDir = dataDir;
	}

	/**
	 * Starts the stand-in on the given data folder and waits (up to 60 s) until it accepts.
	 */
	public static StubServer start(String dataDir) throws IOException, InterruptedException {
		StubServer server = new StubServer(dataDir);
		server.before();
		return server;
	}

	@Override
	protected void before() throws IOException, InterruptedException {
		int port;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/MapServer.java", dataDir, String.valueOf(port))
				.redirectErrorStream(true)
				.redirectOutput(new File("target/stub-server-" + port + ".log"))
				.start();
		for (int i = 0; i < 600; i++) {
			try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
				url = "http://127.0.0.1:" + port;
				MapRemoteClient.setServerUrl(url);
				return;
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
	@Override
	protected void after() {
		process.destroy();
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void stop() {
		after();
	}
}
