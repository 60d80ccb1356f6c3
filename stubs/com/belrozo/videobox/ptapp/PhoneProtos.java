/*
 * Stand-in for the meeting SDK's native phone (PBX) engine (outside code that can't be had here):
 * the message classes of its calls, as plain values.
 */
package com.belrozo.videobox.ptapp;

public final class PhoneProtos {
    private PhoneProtos() {
    }

    /** One PBX feature option of the account and whether it is on. */
    public static class CmmPBXFeatureOptionBit {
        private final int bit;
        private final boolean action;

        public CmmPBXFeatureOptionBit(int bit, boolean action) {
            this.bit = bit;
            this.action = action;
        }

        public int getBit() {
            return bit;
        }

        public boolean getAction() {
            return action;
        }
    }

    /** A party of an SMS conversation. */
    public static class PBXMessageContact {
        private final String phoneNumber;

        public PBXMessageContact(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }
    }
}
