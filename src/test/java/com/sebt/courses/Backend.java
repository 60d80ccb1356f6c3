package com.sebt.courses;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** The backend stand-in on a free port, started once per sandbox; api_base_url points at it. */
public final class Backend {
    private static BackendServer server;

    private Backend() {
    }

    public static synchronized BackendServer start() throws Exception {
        if (server == null) {
            server = new BackendServer(Paths.get("stubs/backend"), 0);
            server.start();
        }
        System.setProperty("api_base_url", "http://localhost:" + server.port() + "/readerapi/");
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
