package cn.teltaren.xxt;

import backend.Backend;

import cn.teltaren.xxt.manager.HttpManager;

import java.io.IOException;

import static org.junit.Assert.fail;

/** Starts the backend replacement once per test JVM and points the app's server setting at it. */
public final class TestBackend {

	private static Backend backend;

	public static synchronized Backend get() {
		if (backend == null) {
			try {
				backend = Backend.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty(HttpManager.SERVER_PROPERTY, backend.url());
		return backend;
	}

	/** Runs the main looper until the condition holds (background requests land through it). */
	public static void await(java.util.function.BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("condition not reached in time");
	}

	private TestBackend() {
	}
}
