/*
 * Answers certificate questions through the CertVerifyHandler interface by reading the wrapped
 * event's certificate item on each call.
 */
package us.zoom.proguard;

import com.belrozo.videobox.ptapp.VerifyCertEvent;

import us.zoom.sdk.CertVerifyHandler;

public class CertVerifyHandlerImpl implements CertVerifyHandler {
    private final VerifyCertEvent event;

    public CertVerifyHandlerImpl(VerifyCertEvent event) {
        this.event = event;
    }

    @Override
    public String getCertIssuer() {
        // A null event or certificate item throws NullPointerException here.
        return event.cert_item_.issuer_;
    }

    @Override
    public String getCertFingerprint() {
        return event.cert_item_.fingerprint_;
    }
}
