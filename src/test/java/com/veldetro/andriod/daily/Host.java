package com.veldetro.andriod.daily;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What Android itself does for the app and Robolectric leaves to the test: running the services
 * the app starts (one instance per service class), and letting the main looper and the
 * background threads go on until something has happened.
 */
public class Host {

	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private static int startId = 0;

	/** Runs every service start the app asked for since the last call, except those named. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices(Class<?>... skipped) throws Exception {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			if (java.util.Arrays.stream(skipped).anyMatch(c -> c.getName().equals(name)))
				continue;
			ServiceController<? extends Service> controller = services.get(name);
			if (controller == null || controller.get() == null) {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, controller);
			}
			controller.withIntent(intent).startCommand(0, ++startId);
		}
	}

	public static <T extends Service> T service(Class<T> serviceClass) {
		ServiceController<? extends Service> controller = services.get(serviceClass.getName());
		return controller == null ? null : serviceClass.cast(controller.get());
	}

	public static void reset() {
		services.clear();
	}

	/** Idles the main looper until the condition holds, at most 15 seconds. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}
}
