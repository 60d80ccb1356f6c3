/*
 * Stand-in for the meeting SDK's native common library (outside code that can't be had here): the
 * engine's clock.
 */
package com.belrozo.cmmlib;

public final class CmmTime {
    private CmmTime() {
    }

    /** Now, in milliseconds. */
    public static long getMMNow() {
        return System.currentTimeMillis();
    }
}
