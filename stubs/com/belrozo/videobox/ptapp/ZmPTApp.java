/*
 * Stand-in for the meeting SDK's native app engine (outside code that can't be had here): the
 * process-wide entry to the engine's parts. The messenger is loaded, signed in as the seed's user,
 * from the seed file that the system property "videobox.engine.seed" names (by default
 * messenger_seed.json beside ZoomMessenger in stubs/).
 */
package com.belrozo.videobox.ptapp;

import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ZmPTApp {
    private static final ZmPTApp instance = new ZmPTApp();
    private ZoomMessenger messenger;

    public static ZmPTApp getInstance() {
        return instance;
    }

    public synchronized ZoomMessenger getZoomMessenger() {
        if (messenger == null) {
            String path = System.getProperty("videobox.engine.seed",
                    "stubs/com/belrozo/videobox/ptapp/mm/messenger_seed.json");
            try {
                messenger = new ZoomMessenger(new JSONObject(
                        new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new IllegalStateException("messenger seed " + path, e);
            }
        }
        return messenger;
    }
}
