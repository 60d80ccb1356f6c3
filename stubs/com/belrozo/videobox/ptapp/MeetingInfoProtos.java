/*
 * Stand-in for the meeting SDK's native meeting engine (outside code that can't be had here):
 * the meeting info the engine hands to the UI, as plain immutable values.
 */
package com.belrozo.videobox.ptapp;

import java.util.ArrayList;
import java.util.List;

public final class MeetingInfoProtos {
    private MeetingInfoProtos() {
    }

    public static class CountryCode {
        private final String id;
        private final String name;
        private final String code;

        public CountryCode(String id, String name, String code) {
            this.id = id;
            this.name = name;
            this.code = code;
        }

        /** The country's ISO code ("IN"). */
        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /** The dialling code ("+91"). */
        public String getCode() {
            return code;
        }
    }

    public static class MeetingInfoProto {
        private final long meetingNumber;
        private final String topic;
        private final List<CountryCode> callinCountryCodes;

        public MeetingInfoProto(long meetingNumber, String topic, List<CountryCode> callinCountryCodes) {
            this.meetingNumber = meetingNumber;
            this.topic = topic;
            this.callinCountryCodes = new ArrayList<>(callinCountryCodes);
        }

        public String getTopic() {
            return topic;
        }

        /** The countries with a dial-in number for this meeting. */
        public List<CountryCode> getCallinCountryCodesList() {
            return callinCountryCodes;
        }
    }
}
