/*
 * Exercises the meeting SDK's public facade the way a host app calls it, under Robolectric:
 * initialize and its listener results, its parameter and thread checks, domain handling and
 * authentication listeners. Every test works on the singleton from ZoomSDK.getInstance, so SDK and
 * engine state can carry from one test into the next. Results the SDK posts to the main looper
 * only arrive once that looper is idled. A @Before hook gives the emulated device OpenGL ES 2.0
 * before each test; with that in place, a well-formed initialize is expected to end in the licence
 * refusal 6/3023.
 */
package com.sebt.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.belrozo.videobox.SimpleActivity;
import com.belrozo.videobox.ptapp.PTUI;
import com.belrozo.videobox.ptapp.ZmPTApp;
import com.belrozo.videobox.fragment.IMThreadsFragment;
import com.belrozo.videobox.view.mm.MMContentMessageAnchorInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import us.zoom.libtools.storage.PreferenceUtil;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKAuthenticationListener;
import us.zoom.sdk.ZoomSDKInitParams;
import us.zoom.sdk.ZoomSDKInitializeListener;
import us.zoom.uicommon.activity.ZMActivity;

/** The meeting SDK's facade as a host app uses it, against the engine and licence stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MeetingSdkTest {

    /** The README's host example: initialize the SDK, show its answer, open an SDK screen. */
    public static class HostActivity extends ZMActivity implements ZoomSDKInitializeListener {
        /**
         * Holds the initialize result as text; the enclosing test class reads this private field
         * directly, which Java allows for a nested class.
         */
        private TextView status;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A bare TextView becomes the whole content view, so the activity needs no layout
            // resource.
            status = new TextView(this);
            setContentView(status);
            ZoomSDKInitParams params = new ZoomSDKInitParams();
            params.appKey = "host-app-key";
            params.appSecret = "host-app-secret";
            params.domain = "meet.example.com";
            // Called from onCreate, so it runs on the main thread, which initialize requires (see
            // the off-main-thread test); the activity serves as both the Context and the listener.
            ZoomSDK.getInstance().initialize(this, this, params);
        }

        @Override
        public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
            // Set before the screen is opened, so the status text is in place whether or not the
            // started activity ever runs.
            status.setText("SDK initialize: " + errorCode + " (" + internalErrorCode + ")");
            // The test expects no fragment to be shown here: startFromAnchor records an Intent for
            // SimpleActivity that names IMThreadsFragment and carries the buddy id and this anchor
            // in its fragmentArgs bundle.
            IMThreadsFragment.startFromAnchor(this, new MMContentMessageAnchorInfo(
                    "ben@chat.example.com", "ben-1", 1765000000000L, false));
        }

        @Override
        public void onZoomAuthIdentityExpired() {
        }
    }

    /**
     * Records each result as "error/internal" in arrival order, so one toString comparison checks
     * both the codes and how many callbacks came; for example, two refusals read [6/3023, 6/3023].
     */
    static class Results implements ZoomSDKInitializeListener {
        final List<String> results = new ArrayList<>();

        @Override
        public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
            results.add(errorCode + "/" + internalErrorCode);
        }

        @Override
        public void onZoomAuthIdentityExpired() {
        }
    }

    /**
     * Robolectric's application context, used for initialize, for system services and for the
     * preference store.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void openGlEs2Device() {
        // 0x20000 is OpenGL ES 2.0 in the reqGlEsVersion encoding (major version in the high 16
        // bits, minor in the low 16). A test that needs an older device lowers it after this hook
        // has run.
        setGlEsVersion(0x20000);
    }

    private void setGlEsVersion(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        // Robolectric's ActivityManager shadow hands this ConfigurationInfo to any code that asks
        // for the device configuration, so the SDK sees the version set here.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    /**
     * Leaves every other parameter unset and accepts null for key or secret, so the null checks in
     * initialize can be reached one at a time.
     */
    private static ZoomSDKInitParams keyAndSecret(String key, String secret) {
        ZoomSDKInitParams params = new ZoomSDKInitParams();
        params.appKey = key;
        params.appSecret = secret;
        return params;
    }

    @Test
    public void hostAppInitializesTheSdkAndOpensItsScreen() {
        // setup() runs create, start and resume, so onCreate has already called initialize by the
        // time get() returns.
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Runs the callbacks queued on the main looper, including the listener call that writes
        // the status, before the text is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("SDK initialize: 6 (3023)", host.status.getText().toString());
        // Robolectric records started activities instead of launching them; the next one is the
        // screen opened from onZoomSDKInitializeResult.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SimpleActivity.class.getName(), intent.getComponent().getClassName());
        // The screen it names is the chat thread screen's own (tested with it); opening it here
        // would sync the shared engine stand-in before other tests.
        assertEquals(IMThreadsFragment.class.getName(), intent.getStringExtra("fragmentClass"));
        // The fragment's arguments travel as a nested Bundle; the anchor goes in as a Serializable
        // and is read back with a cast.
        Bundle args = intent.getBundleExtra("fragmentArgs");
        assertEquals("ben@chat.example.com", args.getString("buddyId"));
        assertEquals("ben-1", ((MMContentMessageAnchorInfo) args.getSerializable("anchorMsg")).getMsgGuid());
    }

    @Test
    public void initializeIsRefusedByTheLicenceStandIn() {
        ZoomSDK sdk = ZoomSDK.getInstance();
        Results listener = new Results();
        // The first call finds nothing stored; after the looper runs, the listener holds exactly
        // one refusal.
        sdk.initialize(context, listener, keyAndSecret("key-1", "secret-1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[6/3023]", listener.results.toString());

        // Kept values of a past verification don't pass the check; the refusal clears them.
        PreferenceUtil.saveBooleanValue(context.getPackageName() + ".is_app_verified", true);
        PreferenceUtil.saveStringValue(sdk.getPreferenceKeyLastVerifiedAppKey(), "key-1");
        sdk.initialize(context, listener, keyAndSecret("key-1", "secret-1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[6/3023, 6/3023]", listener.results.toString());
        // Reading with a default of true only passes if the flag was rewritten as false, not
        // merely removed; the stored app key reads with a default of null, so removal and a null
        // value both pass.
        assertFalse(PreferenceUtil.readBooleanValue(sdk.getPreferenceKeyIsAppVerified(), true));
        assertNull(PreferenceUtil.readStringValue(sdk.getPreferenceKeyLastVerifiedAppKey(), null));
        // After a refusal the SDK counts as not initialized: each service getter returns null,
        // tryAutoLoginZoom answers 1, logoutZoom answers false and no SSO URL is built.
        assertFalse(sdk.isInitialized());
        assertNull(sdk.getMeetingService());
        assertNull(sdk.getInMeetingService());
        assertNull(sdk.getAccountService());
        assertNull(sdk.getZoomUIService());
        assertFalse(sdk.hasRawDataLicense());
        assertEquals(1, sdk.tryAutoLoginZoom());
        assertFalse(sdk.logoutZoom());
        assertNull(sdk.generateSSOLoginURL("host://sso"));

        // On a device without OpenGL ES 2.0 initialize stops first.
        setGlEsVersion(0x10001);
        // 0x10001 is version 1.1. The listener is reused, so the new 99/0 is appended as the third
        // entry. The lowered version lasts only until the @Before hook of the next test.
        sdk.initialize(context, listener, keyAndSecret("key-1", "secret-1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[6/3023, 6/3023, 99/0]", listener.results.toString());
    }

    @Test
    public void eachMissingParameterIsNamedAndOffTheMainThreadIsRejected() throws Exception {
        ZoomSDK sdk = ZoomSDK.getInstance();
        Results listener = new Results();
        ZoomSDKInitParams noSecret = keyAndSecret("key", null);
        ZoomSDKInitParams noKey = keyAndSecret(null, "secret");
        // A JWT with neither key nor secret gets past the appKey and appSecret checks: with a null
        // listener the message below names the listener, and off the main thread it names the
        // thread.
        ZoomSDKInitParams jwt = keyAndSecret(null, null);
        jwt.jwtToken = "header.payload.signature";
        // Each of these calls lacks exactly one thing, so the message shows which check caught it.
        assertThrows(NullPointerException.class, "context cannot be null", () -> sdk.initialize(null, listener, jwt));
        assertThrows(NullPointerException.class, "ZoomSDKInitParams cannot be null", () -> sdk.initialize(context, listener, null));
        assertThrows(NullPointerException.class, "appKey cannot be null", () -> sdk.initialize(context, listener, noKey));
        assertThrows(NullPointerException.class, "appSecret cannot be null", () -> sdk.initialize(context, listener, noSecret));
        assertThrows(NullPointerException.class, "listener cannot be null", () -> sdk.initialize(context, null, jwt));
        // Empty (not null) credentials reach the listener as code 2.
        sdk.initialize(context, listener, keyAndSecret("key", ""));
        // No idle is needed: unlike the licence refusal, this result is already recorded when
        // initialize returns.
        assertEquals("[2/0]", listener.results.toString());

        List<Throwable> offMain = new ArrayList<>();
        // Runs four calls on a plain thread and collects what each throws; a call that returned
        // normally would leave the list short of four.
        Thread worker = new Thread(() -> {
            for (Runnable call : new Runnable[]{ZoomSDK::getInstance, () -> sdk.initialize(context, listener, jwt),
                    () -> sdk.setDomain("meet.example.com"), () -> sdk.initialize(context, listener, noKey)}) {
                try {
                    call.run();
                } catch (Throwable t) {
                    offMain.add(t);
                }
            }
        });
        worker.start();
        worker.join();
        assertEquals(4, offMain.size());
        assertEquals("getInstance is not called from main thread", offMain.get(0).getMessage());
        assertEquals("initialize is not called from main thread", offMain.get(1).getMessage());
        // setDomain rejects the thread with IllegalThreadStateException rather than with a named
        // message like the first two calls.
        assertTrue(offMain.get(2) instanceof IllegalThreadStateException);
        // The parameter checks come first, off the main thread too.
        assertEquals("appKey cannot be null", offMain.get(3).getMessage());
        // Still only the 2/0 from the empty secret: neither initialize on the worker thread
        // reached the listener.
        assertEquals(1, listener.results.size());
    }

    /**
     * The AssertionError thrown by fail() is caught by the same catch, so a call that throws
     * nothing fails on the type check, and t.toString() then shows the missing message.
     */
    private static void assertThrows(Class<? extends Throwable> type, String message, Runnable call) {
        try {
            call.run();
            fail(message);
        } catch (Throwable t) {
            assertTrue(t.toString(), type.isInstance(t));
            assertEquals(message, t.getMessage());
        }
    }

    @Test
    public void domainRules() {
        ZoomSDK sdk = ZoomSDK.getInstance();
        // Clears what initialize calls in earlier tests left behind, so the refused switch further
        // down does not depend on test order.
        sdk.uninitialize();
        // Trailing slashes are dropped from the stored domain; with no scheme given, the SSO URL
        // built from it uses https and percent-encodes the redirect URI.
        sdk.setDomain("meet.example.com//");
        assertEquals("meet.example.com", sdk.getDomain());
        assertEquals("https://meet.example.com/sso/login?redirect_uri=host%3A%2F%2Fsso",
                ZmPTApp.getInstance().getSdkApp().generateSSOLoginURL("host://sso"));
        // A given scheme is stripped from the stored domain but kept for URLs: here http produces
        // an http SSO URL.
        sdk.setDomain("http://intranet.example.org/");
        assertEquals("intranet.example.org", sdk.getDomain());
        assertTrue(ZmPTApp.getInstance().getSdkApp().generateSSOLoginURL("x").startsWith("http://intranet.example.org/"));
        // Null, empty and a bare scheme keep the domain.
        sdk.setDomain(null);
        sdk.setDomain("");
        sdk.setDomain("https://");
        assertEquals("intranet.example.org", sdk.getDomain());
        assertTrue(ZmPTApp.getInstance().getSdkApp().generateSSOLoginURL("x").startsWith("http://intranet.example.org/"));

        // A switch needs the engine started, which initialize does even when the licence refuses.
        assertFalse(sdk.switchDomain("other.example.com", true));
        ZoomSDKInitParams params = keyAndSecret("key", "secret");
        params.domain = "meet.example.com";
        // initialize applies params.domain itself, which replaces the domain set earlier, even
        // though the licence check refuses the call.
        sdk.initialize(context, new Results(), params);
        assertEquals("meet.example.com", sdk.getDomain());
        // switchDomain refuses a bare scheme, much as setDomain ignores one, and it trims a
        // trailing slash the same way.
        assertFalse(sdk.switchDomain("https://", true));
        assertTrue(sdk.switchDomain("other.example.com/", true));
        assertEquals("other.example.com", sdk.getDomain());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listenersHearTheEngine() {
        ZoomSDK sdk = ZoomSDK.getInstance();
        List<String> heard = new ArrayList<>();
        ZoomSDKAuthenticationListener auth = new ZoomSDKAuthenticationListener() {
            @Override
            public void onZoomSDKLoginResult(long result) {
                heard.add("login " + result);
            }

            @Override
            public void onZoomSDKLogoutResult(long result) {
                heard.add("logout " + result);
            }

            @Override
            public void onZoomAuthIdentityExpired() {
            }

            @Override
            public void onZoomIdentityExpired() {
            }
        };
        sdk.addAuthenticationListener(auth);
        // The second add of the same listener must not register it again; the expected list holds
        // each event once.
        sdk.addAuthenticationListener(auth);

        // Sign-out in the engine reaches the listeners once each, its result mapped (0: success).
        ZmPTApp.getInstance().getLoginApp().logout(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A raw engine event; with arguments 0 and 1001 it reaches the listener as a login result
        // of 2.
        PTUI.getInstance().sinkPTAppEvent(0, 1001);
        assertEquals("[logout 0, login 2]", heard.toString());

        sdk.removeAuthenticationListener(auth);
        // After removal, a further engine event reaches no one, so the list stays at two entries.
        PTUI.getInstance().sinkPTAppEvent(1, 0);
        assertEquals(2, heard.size());
    }
}
