/*
 * Stand-in for the meeting SDK's native meeting engine (outside code that can't be had here):
 * the engine's message classes the meeting chat reads.
 */
package com.belrozo.videobox.confapp;

public final class ConfAppProtos {
    private ConfAppProtos() {
    }

    /** The meeting's DLP verdict on a chat text: 1 send, 2 ask first, 3 blocked. */
    public static class DLPCheckResult {
        private final int level;

        public DLPCheckResult(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }
    }
}
