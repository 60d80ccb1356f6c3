/*
 * Stand-in for the meeting SDK's native common library (outside code that can't be had here): the
 * engine's configuration store, one named store of key/value entries per app part, kept in the
 * host's shared preferences.
 */
package com.belrozo.cmmlib;

import android.content.Context;

public class AppContext {
    public static final String APP_NAME_CHAT = "chat";
    private static Context appContext;
    private final String name;

    public AppContext(String name) {
        this.name = name;
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public void setKeyValue(String key, String value, String appName) {
        appContext.getSharedPreferences("cmm_" + name, Context.MODE_PRIVATE).edit()
                .putString(appName + "." + key, value).apply();
    }
}
