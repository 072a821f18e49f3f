/*
 * Keeps one ServiceController per service class name across calls, and drops them whenever the
 * Robolectric application changes, so a test never reuses a service left by an earlier test.
 * runStartedServices drains the start requests Robolectric has recorded and delivers each one to
 * its controller with a rising start id. service hands the live instance to tests. startServer and
 * stopServer point the application's server settings and the JVM proxy port at a local
 * ContentServer and away again. waitFor polls a condition while letting the main looper run.
 */
package com.veldetro.andriod.daily;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * What Android itself does for the app and Robolectric leaves to the test: running the services
 * the app starts (one instance per service class), and letting the main looper and the
 * background threads go on until something has happened.
 */
public class Host {

	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * Shared by all services and never reset, so start ids keep rising across tests.
	 */
	private static int startId = 0;
	// The application the services above run in; each test has its own
	private static Object owner;

	private static void forgetOtherTests() {
		// Compared by identity: each test gets a new application object, and a change of object is
		// what marks a new test.
		if (owner != RuntimeEnvironment.getApplication())
			services.clear();
		owner = RuntimeEnvironment.getApplication();
	}

	/** Runs every service start the app asked for since the last call, except those named. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices(Class<?>... skipped) throws Exception {
		forgetOtherTests();
		// Idling first lets posted main-thread work make its startService calls before the queue
		// is drained.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent() != null ? intent.getComponent().getClassName()
					: RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0).serviceInfo.name;
			if (java.util.Arrays.stream(skipped).anyMatch(c -> c.getName().equals(name)))
				continue;
			ServiceController<? extends Service> controller = services.get(name);
			// A controller is rebuilt only when missing or when its service object is gone.
			// Otherwise onCreate runs once per class, and later requests reach only
			// onStartCommand.
			if (controller == null || controller.get() == null) {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, controller);
			}
			// Flags are 0 and the id is the next counter value, e.g. the third request ever
			// delivered gets id 3.
			controller.withIntent(intent).startCommand(0, ++startId);
		}
	}

	public static <T extends Service> T service(Class<T> serviceClass) {
		forgetOtherTests();
		ServiceController<? extends Service> controller = services.get(serviceClass.getName());
		// Null when that service has not been started since the application last changed.
		return controller == null ? null : serviceClass.cast(controller.get());
	}

	/**
	 * Starts the content server stand-in on root and points the app at it: the application's
	 * setters, and the JVM's proxy for the code that has no setter. Stop it with stopServer.
	 */
	public static ContentServer startServer(File root) throws IOException {
		ContentServer server = new ContentServer(root);
		// Only the proxy port is set here; SocketHttpRequester goes through the proxy only when
		// http.proxyHost is also set.
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		VeldetroApplication.getInstance().setStrJsonIPServer(server.url("api.daily.example"));
		VeldetroApplication.getInstance().setStrResServer(server.url("res.daily.example"));
		return server;
	}

	public static void stopServer(ContentServer server) {
		server.stop();
		System.setProperty("http.proxyPort", "9");
	}

	/** The live threads of one kind, e.g. a service's worker thread. */
	public static Set<Thread> threads(Class<? extends Thread> kind) {
		// A snapshot of all live threads, filtered by runtime class, subclasses included.
		return Thread.getAllStackTraces().keySet().stream().filter(kind::isInstance).collect(Collectors.toSet());
	}

	/** Idles the main looper until the condition holds, at most 15 seconds. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// 300 rounds of a 50 ms sleep give the 15 second bound. The looper is idled each round so
		// that callbacks that background threads post to the main thread get delivered.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// A final idle and check means a condition met during the last sleep still returns true; a
		// timeout returns false rather than throwing.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}
}
