package com.belrozo.videobox.fragment;

/** The members grid of a chat's info shows at most this many cells, Add and Remove included. */
public final class BuddyGridConfig {
    public static final int MAX_ITEM_COUNT = 12;

    private BuddyGridConfig() {
    }
}
