package com.belrozo.videobox.model;

import java.io.Serializable;

import us.zoom.business.buddy.IBuddyExtendInfo;

/** A contact's phone numbers, as the phone book has them. */
public class ZmBuddyExtendInfo implements IBuddyExtendInfo, Serializable {
    private final String[] normalizedPhoneNumbers;

    public ZmBuddyExtendInfo(String... normalizedPhoneNumbers) {
        this.normalizedPhoneNumbers = normalizedPhoneNumbers;
    }

    /** The index-th number; null if there is none. */
    public String getNormalizedPhoneNumber(int index) {
        return normalizedPhoneNumbers != null && index >= 0 && index < normalizedPhoneNumbers.length
                ? normalizedPhoneNumbers[index] : null;
    }
}
