package com.sebt.courses;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.BindException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** The backend stand-in on the port that api_base_url names, started once per test JVM. */
public final class Backend {
    private static BackendServer server;

    private Backend() {
    }

    public static synchronized BackendServer start() throws Exception {
        if (server == null) {
            try {
                server = new BackendServer(Paths.get("stubs/backend"), 8080);
                server.start();
            } catch (BindException e) {
                // another Robolectric sandbox of this JVM already serves the port
            }
        }
        return server;
    }

    /** Runs the main looper until the condition holds, as background work posts back to it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
