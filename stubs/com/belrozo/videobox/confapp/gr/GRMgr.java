/*
 * Stand-in for the meeting SDK's native meeting engine (outside code that can't be had here):
 * the webinar backstage ("green room") manager; this stand-in's user never is in it.
 */
package com.belrozo.videobox.confapp.gr;

public class GRMgr {
    private static final GRMgr instance = new GRMgr();

    public static GRMgr getInstance() {
        return instance;
    }

    public boolean isInGR() {
        return false;
    }
}
