/*
 * Drives one screen under Robolectric for inspection rather than for assertions. run() starts the
 * local backend and, when asked, stores a sign-in through UserSession so the app opens signed in.
 * It then builds the chosen activity with string extras and lets the main looper run for the wait
 * time. Finally it prints the texts printTexts finds, any activity the screen started, and a PNG
 * of the decor view.
 */
package com.sebt.courses;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import network.ApiClient;
import utils.UserSession;

/**
 * Starts the app here, in Robolectric (README): the backend stand-in, then the launcher
 * activity or -Dactivity=CLASS with -Dextras="KEY=VALUE;...", after signing in as
 * -Dlogin=EMAIL:PASSWORD if given. Prints the screen's visible texts and writes
 * target/screen-NAME.png. Left out of the test run; `-Dtest=AppHost` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        Backend.start();
        String login = System.getProperty("login", "");
        if (!login.isEmpty()) {
            Map<String, String> params = new HashMap<>();
            params.put("email", login.substring(0, login.indexOf(':')));
            params.put("password", login.substring(login.indexOf(':') + 1));
            // Saves the login response the way the app does, so the activity starts with a token
            // and settings.
            UserSession.getInstance(RuntimeEnvironment.getApplication())
                    .saveLogin(new JSONObject(ApiClient.post("users/login", params).getBody()));
        }
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.sebt.courses")
                : new Intent().setClassName("com.sebt.courses", name);
        // Each pair is split at its first '=' and put as a string; a piece without '=', such as an
        // empty trailing one, is skipped, so "a=1;b=x=y;" gives a→1 and b→x=y.
        for (String pair : System.getProperty("extras", "").split(";")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs wait/50 rounds, so the default 1500 ms gives 30 rounds of sleeping and draining the
        // main looper, which lets background replies post back.
        for (int i = 0; i < Integer.getInteger("wait", 1500) / 50; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + type.getName() + " ==");
        printTexts(root);
        // peek leaves the started intent in place rather than consuming it.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            System.out.println("-> started " + next.getComponent());
        }
        // Sized from the laid-out decor view; drawing the view onto this canvas produces the
        // screenshot.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = "target/screen-" + type.getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    private static void printTexts(View view) {
        // Skips a hidden view's whole subtree, since nothing inside it is on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
