package happy;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.rules.ExternalResource;

import happyserver.Main;

/** Runs the replacement server (stubs/server) in-process, on a fresh data folder, around a test. */
public class ServerRule extends ExternalResource {
	public Main server;

	@Override
	protected void before() throws Throwable {
		Path dir = Files.createTempDirectory("happy-server");
		server = Main.start(dir);
	}

	@Override
	protected void after() {
		// a room the test left open would reconnect to the next test's server as the same guest
		if (happy.application.AppStatus.chatRoom != null) happy.application.AppStatus.chatRoom.release();
		try {
			server.stop();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
