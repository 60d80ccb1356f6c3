/*
 * Stand-in for the meeting SDK's native common library (outside code that can't be had here): the
 * engine's logger; it keeps its level and writes nothing.
 */
package com.belrozo.cmmlib;

public class Logger {
    private static final Logger instance = new Logger();
    private int level;

    public static Logger getInstance() {
        return instance;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
