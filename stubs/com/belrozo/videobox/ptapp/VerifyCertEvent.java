/*
 * Stand-in for the meeting SDK's native app engine (outside code that can't be had here): a server
 * certificate that the engine could not verify and asks the user about.
 */
package com.belrozo.videobox.ptapp;

public class VerifyCertEvent {
    public CertItem cert_item_;

    public static class CertItem {
        public String issuer_;
        public String fingerprint_;
    }
}
