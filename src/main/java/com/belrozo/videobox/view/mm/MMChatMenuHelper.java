package com.belrozo.videobox.view.mm;

/** The menus a chat app adds to a chat: its entries and the action one of them asks for. */
public class MMChatMenuHelper {
    public static class MenuEntry {
    }

    public static class MenuAction {
    }
}
