package us.zoom.sdk;

import us.zoom.core.interfaces.IListener;

/** Hears sign-in and sign-out results (0 is success) and expired identities. */
public interface ZoomSDKAuthenticationListener extends IListener {
    void onZoomSDKLoginResult(long result);

    void onZoomSDKLogoutResult(long result);

    void onZoomAuthIdentityExpired();

    void onZoomIdentityExpired();
}
