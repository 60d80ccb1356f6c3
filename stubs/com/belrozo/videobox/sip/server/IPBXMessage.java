/*
 * Stand-in for the meeting SDK's native phone engine (outside code that can't be had here): one
 * SMS/MMS of a PBX conversation, in memory.
 */
package com.belrozo.videobox.sip.server;

import com.belrozo.videobox.ptapp.PhoneProtos;

import java.util.ArrayList;
import java.util.List;

public class IPBXMessage {
    private final String id;
    private final String text;
    private final String fromNumber;
    private final List<String> images;
    private final List<PhoneProtos.PBXMessageContact> contacts = new ArrayList<>();

    IPBXMessage(String id, String text, String fromNumber, List<String> recipients, List<String> images) {
        this.id = id;
        this.text = text;
        this.fromNumber = fromNumber;
        this.images = images == null ? new ArrayList<>() : new ArrayList<>(images);
        for (String number : recipients) {
            contacts.add(new PhoneProtos.PBXMessageContact(number));
        }
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    /** The other parties of the conversation. */
    public List<PhoneProtos.PBXMessageContact> getContacts() {
        return contacts;
    }
}
