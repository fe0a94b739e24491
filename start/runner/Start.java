/*
 * Runs the Session test class through JUnit as a plain program and hands it all its settings as
 * system properties, which must be set before runClasses starts; afterwards it prints each
 * failure's trace, stops the server and exits with status 0 on success or 1 otherwise.
 */
package runner;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import eventserver.EventServer;

/**
 * The program's start: Android is the host that loads this app, and here Robolectric plays it.
 * Starts the stand-in event server on a free 127.0.0.1 port, points the app's server setting at it
 * and runs {@link Session}, which launches the launcher activity and plays the user's steps.
 *
 * Usage: Start [steps-file] (no file, or "-": the steps come from standard input). Screens are saved
 * as PNG files into the folder named by the system property start.screens (default target/screens).
 */
public class Start {

	public static void main(String[] args) throws Exception {
		// Port 0 lets the server choose any free port, so the port actually bound is read back
		// with getPort for the URL.
		EventServer server = EventServer.start(0);
		System.setProperty("api_base_url", "http://127.0.0.1:" + server.getPort() + "/");
		System.setProperty("start.steps", args.length > 0 ? args[0] : "-");
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.out.println("event server: http://127.0.0.1:" + server.getPort() + "/");
		Result result = JUnitCore.runClasses(Session.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("failed: " + failure.getTrace());
		}
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
