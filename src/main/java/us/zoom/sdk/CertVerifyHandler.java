package us.zoom.sdk;

/** A server certificate that the engine could not verify. */
public interface CertVerifyHandler {
    String getCertIssuer();

    String getCertFingerprint();
}
