/*
 * Singleton entry point that sets up the native SDK layer, authenticates the app with either an
 * app key and secret or a JWT, and hands out lazily created service objects once authentication
 * succeeds. initialize performs one-time native setup, registers sinks, and may skip
 * re-authentication when persisted preferences show the same key or token was already verified.
 * Otherwise it calls verifyApp, whose result arrives later through PTUI into onSDKAuth; onSDKAuth
 * persists or clears the verified state and reports to the initialize listener, which is held
 * through a soft reference. Login, logout, ZAK refresh and network events come in through PTUI
 * listeners and are fanned out to every registered authentication or network listener.
 * isInitialized reads the native auth result, so the service getters that check it return null
 * until authentication has reported success, and most public methods throw when called off the
 * main thread.
 */
package us.zoom.sdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.belrozo.cmmlib.AppContext;
import com.belrozo.cmmlib.Logger;
import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.confapp.CustomizeInfo;
import com.belrozo.videobox.mainboard.Mainboard;
import com.belrozo.videobox.ptapp.PTAppAPI4SDKSinkUI;
import com.belrozo.videobox.ptapp.PTUI;
import com.belrozo.videobox.ptapp.VerifyCertEvent;
import com.belrozo.videobox.ptapp.ZmPTApp;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Locale;

import us.zoom.core.data.ListenerList;
import us.zoom.core.helper.ZMLog;
import us.zoom.core.interfaces.IListener;
import us.zoom.internal.RTCConference;
import us.zoom.internal.helper.PrivacyDisclaimerActivity;
import us.zoom.internal.jni.helper.ZoomMeetingSDKMemoryStorageHelper;
import us.zoom.libtools.storage.PreferenceUtil;
import us.zoom.proguard.Avatar3DSettingContextImpl;
import us.zoom.proguard.InMeetingServiceImpl;
import us.zoom.proguard.ImageModelLoader;
import us.zoom.proguard.ImageModel;
import us.zoom.proguard.StringUtils;
import us.zoom.proguard.LoginStateHelper;
import us.zoom.proguard.SdkStartupHelper;
import us.zoom.proguard.ShareSourceHelperFactory;
import us.zoom.proguard.MainThreadHandler;
import us.zoom.proguard.LogMessageBuilder;
import us.zoom.proguard.AccountServiceImpl;
import us.zoom.proguard.SdkDelegate;
import us.zoom.proguard.SdkDelegateRegistry;
import us.zoom.proguard.SdkLocaleHelper;
import us.zoom.proguard.MeetingServiceImpl;
import us.zoom.proguard.ZoomUIServiceImpl;
import us.zoom.proguard.MeetingSettingsHelperImpl;
import us.zoom.proguard.SdkCallback;
import us.zoom.proguard.SdkCallbackRegistry;
import us.zoom.proguard.ThreadChecker;
import us.zoom.proguard.LoginTypeHelper;
import us.zoom.proguard.ProxyDialogSettings;
import us.zoom.proguard.ProxySettingHandlerImpl;
import us.zoom.proguard.LogMessageUtil;
import us.zoom.proguard.CertVerifyHandlerImpl;
import us.zoom.proguard.AppLifecycleMonitor;
import us.zoom.proguard.PreMeetingServiceImpl;

public final class ZoomSDK {
    private static final String TAG = ZoomSDK.class.getSimpleName();
    /**
     * Created on the first getInstance call; the constructor's PTUI registrations therefore happen
     * once for the life of the process.
     */
    private static ZoomSDK instance = null;
    /**
     * The four KEY_ suffixes are appended to the host package name by the getPreferenceKey
     * methods; together they record the last successful verification so a repeat initialize can
     * skip re-authentication.
     */
    private static final String KEY_IS_APP_VERIFIED = ".is_app_verified";
    private static final String KEY_LAST_VERIFIED_JWT_TOKEN = ".last_verified_jwt_token";
    private static final String KEY_LAST_VERIFIED_APP_KEY = ".last_verified_app_key";
    private static final String KEY_LAST_VERIFIED_APP_SECRET = ".last_verified_app_secret";
    private MeetingService mMeetingService;
    private MeetingSettingsHelper mMeetingSettingsHelper;
    private InMeetingService mInMeetingService;
    private PreMeetingService mPreMeetingService;
    private AccountService mAccountService;
    private ZoomUIService mZoomUIService;
    /**
     * Held softly, so the listener can be reclaimed under memory pressure; every use checks get()
     * for null and silently drops the callback in that case. It is replaced on each initialize
     * call that reaches verifyApp and cleared by uninitialize.
     */
    private SoftReference<ZoomSDKInitializeListener> mInitializeListener;
    /**
     * Holds the host without its scheme; setDomain and switchDomain store only the part after
     * "://".
     */
    private String mDomain = "zoom.us";
    /**
     * Callbacks are delivered by iterating a getAll() snapshot, and each entry is cast to
     * ZoomSDKAuthenticationListener.
     */
    private ListenerList mAuthenticationListener = new ListenerList();
    private ListenerList mNetworkConnectionListener = new ListenerList();
    /**
     * stopListenNetworkState unregisters this receiver and then nulls it, so a null value means
     * there is nothing to unregister.
     */
    private BroadcastReceiver mNetworkStateReceiver;
    /**
     * Set just before the native auth call and cleared in onSDKAuth or when that call fails to
     * start. While it is set, verifyApp ignores new requests and uninitialize returns without
     * doing anything.
     */
    private boolean mbVerifying = false;
    /**
     * Set by tryAutoLoginZoom and cleared either when that call returns a non-zero code or when
     * onSDKLoginReturn delivers a result.
     */
    private boolean mbLogining = false;
    private final static String ZOOM_BOX_APP_REDIRECT_URL = "http://localhost";
    private boolean mbAutoRetryVerifyApp = false;
    /**
     * Application context captured during initialize. It is used to unregister the network
     * receiver and to decide lifecycle-monitor unregistration in uninitialize.
     */
    private Context mContext;
    private String mAppKey;
    private String mAppSecret;
    private String mJwtToken;
    private Handler mHandler = new Handler();
    private ZoomSDKShareSourceHelper shareSourceHelper;
    private ZoomSDKVideoSourceHelper videoSourceHelper;
    private SmsService smsService;
    private I3DAvatarSettingContext m3DAvatarSettingContext;

    /**
     * Attached to PTUI by verifyApp just before each native auth call and forwards the native
     * result code to onSDKAuth.
     */
    private PTUI.ISDKAuthListener mSDKAuthListener = new PTUI.ISDKAuthListener() {
        @Override
        public void onSDKAuth(int err) {
            ZoomSDK.this.onSDKAuth(err);
        }
    };

    /**
     * Registered once in the constructor; only onPTAppEvent does any work.
     */
    private PTUI.IPTUIListener mPTUIListener = new PTUI.IPTUIListener() {
        @Override
        public void onDataNetworkStatusChanged(boolean connected) {
        }

        @Override
        public void onPTAppCustomEvent(int wParam, long lParam) {
        }

        @Override
        public void onPTAppEvent(int wParam, long lParam) {
            // The long payload is narrowed to int before mapping, because mappingLoginResult only
            // compares against small integer codes.
            int ret = (int) lParam;
            // wParam 0 routes to the login callback and 1 to the logout callback; any other value
            // is ignored. Both pass through mappingLoginResult, so for example a native 1001
            // reaches listeners as 2.
            switch (wParam) {
                case 0:
                    onSDKLoginReturn(mappingLoginResult(ret));
                    break;
                case 1:
                    onSDKLogoutReturn(mappingLoginResult(ret));
                    break;
            }
        }
    };

    /**
     * Attached by addAuthenticationListener and detached by removeAuthenticationListener. Each
     * callback posts its work to the main-thread handler, so the activity launch and the listener
     * calls always run on the main thread.
     */
    private PTUI.ILoginDisclaimerShowListener mLoginDisclaimerListener = new PTUI.ILoginDisclaimerShowListener() {
        @Override
        public void onShowLoginDisclaimerDialog(CustomizeInfo customizeInfo) {
            MainThreadHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Sets type 1 on the info before handing it to the disclaimer activity, which
                    // is started from the global application context rather than from an activity.
                    customizeInfo.setType(1);
                    PrivacyDisclaimerActivity.show(VideoBoxApplication.getGlobalContext(), customizeInfo);
                }
            });
        }

        @Override
        public void onShowAgeGatingDialog() {
            // This callback and the two after it bypass mappingLoginResult and report fixed codes
            // (13, 100 and 12) directly as login results; they also clear mbLogining through
            // onSDKLoginReturn.
            MainThreadHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    onSDKLoginReturn(13L);
                }
            });
        }

        @Override
        public void onShowSignToJoinOption() {
            MainThreadHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    onSDKLoginReturn(100L);
                }
            });
        }

        @Override
        public void onMultiFactorAuthRequest() {
            MainThreadHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    onSDKLoginReturn(12L);
                }
            });
        }
    };

    /**
     * Only refresh failures 1001, 1134 and 1141 are acted on: the SDK logs out if a session exists
     * and then tells authentication listeners the identity expired. Any other code is ignored.
     */
    private PTUI.INotifyZAKListener mNotifyZAKListener = new PTUI.INotifyZAKListener() {
        @Override
        public void notifyZAKRefreshFailed(int resultCode) {
            switch (resultCode) {
                case 1001:
                case 1134:
                case 1141:
                    if (isLoggedIn()) {
                        logoutZoom();
                    }
                    onZoomIdentityExpired(resultCode);
                    break;
            }
        }
    };

    /**
     * PTUI keeps a single network listener slot; this forwarder is placed in it while at least one
     * app network listener is registered and removed when the last one goes.
     */
    private PTUI.INetworkConnectionListener mPTNetworkConnectionListener = new PTUI.INetworkConnectionListener() {
        @Override
        public void onProxySettingNotification(String host, int port) {
            ZoomSDK.this.onProxySettingNotification(host, port);
        }

        @Override
        public void onSSLCertVerifyNotification(VerifyCertEvent event) {
            ZoomSDK.this.onSSLCertVerifyNotification(event);
        }
    };

    /**
     * Added to the sink on every initialize call. The VideoConf-destroyed notification is
     * forwarded only if the meeting service has already been created.
     */
    private PTAppAPI4SDKSinkUI.IPTAppAPI4SDKSinkUIListener mIPTAppAPI4SDKSinkUIListener = new PTAppAPI4SDKSinkUI.IPTAppAPI4SDKSinkUIListener() {
        @Override
        public void Notify_AuthTokenExpiredNotification() {
            ZoomSDK.this.onZoomAuthIdentityExpired();
        }

        @Override
        public void Notify_VideoConfInstanceDestroyed() {
            if (mMeetingService != null) {
                mMeetingService.notifyVideoConfInstanceDestroyed();
            }
        }
    };

    /**
     * True once the one-time native setup in initialize has run, and reset by uninitialize. This
     * is separate from isInitialized, which reflects the native auth result.
     */
    private boolean mIsInitSDK;

    /**
     * Private, so it is reached only through getInstance.
     */
    private ZoomSDK() {
        PTUI.getInstance().addPTUIListener(mPTUIListener);
        PTUI.getInstance().addINotifyZAKListener(mNotifyZAKListener);
    }

    /**
     * Strips trailing slashes one per recursive call, then prefixes https only when neither http
     * nor https is present. For example, "host//" loses both slashes over two calls and then gets
     * the https prefix. Null and empty input come back unchanged; a bare scheme such as "https://"
     * names no host and comes back empty.
     */
    private String formatDomain(String domain) {
        if (domain == null || domain.length() == 0) {
            return domain;
        }
        if (domain.endsWith("/")) {
            domain = domain.substring(0, domain.length() - 1);
            return formatDomain(domain);
        }
        if (domain.equals("http:") || domain.equals("https:")) {
            return "";
        }
        if (!domain.startsWith("http://") && !domain.startsWith("https://")) {
            domain = LogMessageUtil.concat("https://", domain);
        }
        return domain;
    }

    /**
     * The main-thread check runs before the null check, so a call from another thread throws even
     * when the instance already exists.
     */
    public synchronized static ZoomSDK getInstance() {
        if (!ThreadChecker.isMainThread()) {
            throw new IllegalThreadStateException("getInstance is not called from main thread");
        }
        if (instance == null) {
            instance = new ZoomSDK();
        }
        return instance;
    }

    private byte[] getPasswordByteArrayWithClearance(final String pwd) {
        char[] chs = new char[pwd.length()];
        pwd.getChars(0, pwd.length(), chs, 0);
        byte[] chs_data = StringUtils.toByteArray(chs);
        return chs_data;
    }

    /**
     * Turns native auth errors into initialize result codes: 124 becomes 5, 3112 becomes 4, and
     * 3023, 3024 and 3025 become 6, 7 and 8; anything else becomes 100. onSDKAuth calls it only
     * for those five codes.
     */
    private int mappingError(int error) {
        int sdk_error = 100;

        switch (error) {
            case 124:
                sdk_error = 5;
                break;
            case 3112:
                sdk_error = 4;
                break;
            case 3023:
                sdk_error = 6;
                break;
            case 3024:
                sdk_error = 7;
                break;
            case 3025:
                sdk_error = 8;
                break;

        }
        return sdk_error;

    }

    /**
     * Linear lookup from native login codes to listener codes. For example, 0 stays 0, 407 becomes
     * 5, 1006 becomes 10, and an unlisted code such as 9999 becomes 100.
     */
    private int mappingLoginResult(int sdk_error) {

        int ret = 100;
        if (0 == sdk_error) {
            ret = 0;
        } else if (2104 == sdk_error) {
            ret = 1;
        } else if (1001 == sdk_error) {
            ret = 2;
        } else if (1002 == sdk_error) {
            ret = 3;
        } else if (1019 == sdk_error) {
            ret = 4;
        } else if (407 == sdk_error) {
            ret = 5;
        } else if (1050 == sdk_error) {
            ret = 6;
        } else if (3084 == sdk_error) {
            ret = 7;
        } else if (3085 == sdk_error) {
            ret = 8;
        } else if (3086 == sdk_error) {
            ret = 9;
        } else if (1006 == sdk_error) {
            ret = 10;
        }


        return ret;
    }

    private void onProxySettingNotification(String host, int port) {
        // A null or empty snapshot delivers nothing. Otherwise each listener gets its own new
        // handler object carrying the same host and port.
        IListener[] listeners = mNetworkConnectionListener.getAll();
        if (null != listeners) {
            for (IListener listener : listeners) {
                NetworkConnectionListener l = (NetworkConnectionListener) listener;
                ProxySettingHandlerImpl proxySettingHelper = new ProxySettingHandlerImpl();
                proxySettingHelper.setProxyHost(host);
                proxySettingHelper.setProxyPort(port);
                l.onProxySettingNotification(proxySettingHelper);
            }
        }
    }

    /**
     * Receives the asynchronous auth result. On success it persists the verified flag, token and
     * key, stores null for the secret, reports (0, 0) and stops the network receiver. Codes 124
     * and 3112 report a mapped code and return. Codes 3023 to 3025 clear the saved values, report,
     * and then stop the receiver. Any other code reports 3 with the raw code and returns.
     */
    private void onSDKAuth(int err) {
        // Cleared first, so a listener reacting to the result can call verifyApp again without
        // being ignored.
        mbVerifying = false;
        if (0 == err) {
            PreferenceUtil.saveBooleanValue(getPreferenceKeyIsAppVerified(), true);
            PreferenceUtil.saveStringValue(getPreferenceKeyLastVerifiedJwtToken(), mJwtToken);
            PreferenceUtil.saveStringValue(getPreferenceKeyLastVerifiedAppKey(), mAppKey);
            PreferenceUtil.saveStringValue(getPreferenceKeyLastVerifiedAppSecret(), null);

            if (mInitializeListener != null && mInitializeListener.get() != null)
                mInitializeListener.get().onZoomSDKInitializeResult(0, 0);
        } else {
            switch (err) {
                case 124:
                case 3112:
                    if (mInitializeListener != null && mInitializeListener.get() != null)
                        mInitializeListener.get().onZoomSDKInitializeResult(mappingError(err), err);
                    // Returns before stopListenNetworkState, leaving any registered network
                    // receiver in place; the default branch does the same.
                    return;
                case 3023:
                case 3024:
                case 3025:
                    // clear the saved last verified values.
                    PreferenceUtil.saveBooleanValue(getPreferenceKeyIsAppVerified(), false);
                    PreferenceUtil.saveStringValue(getPreferenceKeyLastVerifiedJwtToken(), null);
                    PreferenceUtil.saveStringValue(getPreferenceKeyLastVerifiedAppKey(), null);
                    PreferenceUtil.saveStringValue(getPreferenceKeyLastVerifiedAppSecret(), null);

                    if (mInitializeListener != null && mInitializeListener.get() != null)
                        mInitializeListener.get().onZoomSDKInitializeResult(mappingError(err), err);
                    break;
                default:
                    if (mInitializeListener != null && mInitializeListener.get() != null)
                        mInitializeListener.get().onZoomSDKInitializeResult(3, err);
                    return;
            }
        }
        // Reached only after success or after a 3023, 3024 or 3025 result.
        stopListenNetworkState();
    }

    private void onSDKLogoutReturn(long errCode) {
        IListener[] listeners = mAuthenticationListener.getAll();
        if (null != listeners) {
            for (IListener listener : listeners) {
                ZoomSDKAuthenticationListener l = (ZoomSDKAuthenticationListener) listener;
                l.onZoomSDKLogoutResult(errCode);
            }
        }
    }

    /**
     * Public because the disclaimer callbacks and PTUI events both report through it. Clearing
     * mbLogining lets tryAutoLoginZoom start another attempt.
     */
    public void onSDKLoginReturn(long errCode) {
        mbLogining = false;

        IListener[] listeners = mAuthenticationListener.getAll();
        if (null != listeners) {
            for (IListener listener : listeners) {
                ZoomSDKAuthenticationListener l = (ZoomSDKAuthenticationListener) listener;
                l.onZoomSDKLoginResult(errCode);
            }
        }
    }

    private void onSSLCertVerifyNotification(VerifyCertEvent e) {
        // Events without a certificate item are dropped. Each listener receives its own
        // CertVerifyHandlerImpl that wraps the same event.
        if (null != e && null != e.cert_item_) {
            IListener[] listeners = mNetworkConnectionListener.getAll();
            if (null != listeners) {
                for (IListener listener : listeners) {
                    NetworkConnectionListener l = (NetworkConnectionListener) listener;
                    CertVerifyHandlerImpl certVerifyHelper = new CertVerifyHandlerImpl(e);
                    l.onSSLCertVerifyNotification(certVerifyHelper);
                }
            }
        }
    }

    /**
     * Unlike onZoomIdentityExpired, this notifies the initialize listener as well as every
     * authentication listener.
     */
    private void onZoomAuthIdentityExpired() {
        IListener[] listeners = mAuthenticationListener.getAll();
        if (null != listeners) {
            for (IListener listener : listeners) {
                ZoomSDKAuthenticationListener l = (ZoomSDKAuthenticationListener) listener;
                l.onZoomAuthIdentityExpired();
            }
        }

        if (mInitializeListener != null && mInitializeListener.get() != null)
            mInitializeListener.get().onZoomAuthIdentityExpired();
    }

    /**
     * The error code is not forwarded; listeners receive a call with no arguments.
     */
    private void onZoomIdentityExpired(long error) {
        IListener[] listeners = mAuthenticationListener.getAll();
        if (null != listeners) {
            for (IListener listener : listeners) {
                ZoomSDKAuthenticationListener l = (ZoomSDKAuthenticationListener) listener;
                l.onZoomIdentityExpired();
            }
        }
    }

    /**
     * Relies on mContext having been set by initialize. Nulling the field makes a second call a
     * no-op.
     */
    private void stopListenNetworkState() {
        if (mNetworkStateReceiver != null) {
            mContext.unregisterReceiver(mNetworkStateReceiver);
            mNetworkStateReceiver = null;
        }
    }

    /**
     * Credentials are acceptable when both appKey and appSecret are non-empty, or when jwtToken is
     * non-empty. For example, key "k" with an empty secret and an empty token reports 2. This
     * early report and return happen only while a live initialize listener exists.
     */
    private void verifyApp(String appKey, String appSecret, String jwtToken, boolean bAutoRetry) {
        if (((TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) && TextUtils.isEmpty(jwtToken)) && mInitializeListener != null && mInitializeListener.get() != null) {
            mInitializeListener.get().onZoomSDKInitializeResult(2, 0);
            return;
        }
        // A call made while a verification is pending returns silently; the caller only ever sees
        // the pending request's result.
        if (mbVerifying) {
            return;
        }
        // Attached before the native call so the result, whenever it comes, reaches onSDKAuth.
        PTUI.getInstance().addSDKAuthListener(mSDKAuthListener);
        mbAutoRetryVerifyApp = bAutoRetry;
        mbVerifying = true;
        // A false return means authentication never started, so the flag is reset and result 1 is
        // reported. A true return means the result will arrive later through onSDKAuth.
        if (!ZmPTApp.getInstance().getSdkApp().sdk_Auth(appKey, appSecret, jwtToken)) {
            mbVerifying = false;
            if (mInitializeListener != null && mInitializeListener.get() != null) {
                mInitializeListener.get().onZoomSDKInitializeResult(1, 0);
            }
        }
    }

    /**
     * Also attaches the disclaimer listener to PTUI on every add; removeAuthenticationListener
     * detaches it again.
     */
    public void addAuthenticationListener(ZoomSDKAuthenticationListener listener) {
        mAuthenticationListener.add(listener);
        PTUI.getInstance().addLoginDisclaimerShowListener(mLoginDisclaimerListener);
    }

    public void addNetworkConnectionListener(NetworkConnectionListener listener) {
        mNetworkConnectionListener.add(listener);
        // Installs the single PTUI forwarder; removeNetworkConnectionListener clears it once the
        // list is empty.
        PTUI.getInstance().setNetworkConnectionListener(mPTNetworkConnectionListener);
    }

    public String generateSSOLoginURL(String strRedirectURl) {
        if (!ThreadChecker.isMainThread()) {
            throw new IllegalThreadStateException("generateSSOLoginURL is not called from main thread");
        }

        // Returns null when authentication has not succeeded or when the redirect URL is empty.
        if (!isInitialized()) {
            return null;
        }

        if (TextUtils.isEmpty(strRedirectURl)) {
            return null;
        }

        return ZmPTApp.getInstance().getSdkApp().generateSSOLoginURL(strRedirectURl);
    }

    public I3DAvatarSettingContext get3DAvatarSettings() {
        if (!isInitialized()) {
            return null;
        }
        // Created once after authentication and then reused.
        if (null == m3DAvatarSettingContext) {
            m3DAvatarSettingContext = new Avatar3DSettingContextImpl();
        }

        return m3DAvatarSettingContext;
    }

    public AccountService getAccountService() {
        if (!isInitialized()) {
            return null;
        }

        // Requires both a successful authentication and a login. A cached instance is still
        // withheld while the user is logged out.
        if (!LoginStateHelper.isLoggedIn()) {
            return null;
        }

        if (mAccountService == null) {
            mAccountService = new AccountServiceImpl();
        }

        return mAccountService;
    }

    public String getDomain() {
        // Host only, with no scheme, for example "zoom.us" before any domain is set.
        return mDomain;
    }

    public InMeetingService getInMeetingService() {
        if (!isInitialized()) {
            return null;
        }

        // Created on first request after authentication and cached for later calls.
        if (mInMeetingService == null) {
            mInMeetingService = new InMeetingServiceImpl();
        }
        return mInMeetingService;
    }

    public MeetingService getMeetingService() {
        if (!isInitialized()) {
            return null;
        }

        if (mMeetingService == null) {
            mMeetingService = new MeetingServiceImpl(this);
        }
        return mMeetingService;
    }

    public MeetingSettingsHelper getMeetingSettingsHelper() {
        if (!isInitialized()) {
            return null;
        }
        if (mMeetingSettingsHelper == null) {
            mMeetingSettingsHelper = new MeetingSettingsHelperImpl();
        }
        return mMeetingSettingsHelper;
    }

    public PreMeetingService getPreMeetingService() {
        if (!isInitialized()) {
            return null;
        }

        if (!LoginStateHelper.isLoggedIn()) {
            return null;
        }

        // Follows the same gating as getAccountService: authenticated and logged in, with one
        // cached instance.
        if (mPreMeetingService == null) {
            mPreMeetingService = new PreMeetingServiceImpl(this);
        }
        return mPreMeetingService;
    }

    /**
     * Keys are prefixed with the package name of the SDK's context (the host's).
     */
    public String getPreferenceKeyIsAppVerified() {
        return VideoBoxApplication.getGlobalContext().getPackageName() + KEY_IS_APP_VERIFIED;
    }

    public String getPreferenceKeyLastVerifiedAppKey() {
        return VideoBoxApplication.getGlobalContext().getPackageName() + KEY_LAST_VERIFIED_APP_KEY;
    }

    public String getPreferenceKeyLastVerifiedAppSecret() {
        return VideoBoxApplication.getGlobalContext().getPackageName() + KEY_LAST_VERIFIED_APP_SECRET;
    }

    public String getPreferenceKeyLastVerifiedJwtToken() {
        return VideoBoxApplication.getGlobalContext().getPackageName() + KEY_LAST_VERIFIED_JWT_TOKEN;
    }

    public Locale getSdkLocale(Context context) {
        return SdkLocaleHelper.getLocale(context);
    }

    public ZoomSDKShareSourceHelper getShareSourceHelper() {
        // Unlike the service getters, this one does not check authentication and works before
        // initialize.
        if (shareSourceHelper == null) {
            shareSourceHelper = ShareSourceHelperFactory.create();
        }
        return shareSourceHelper;
    }

    public SmsService getSmsService() {
        if (!isInitialized()) {
            return null;
        }

        if (smsService == null) {
            smsService = new SmsServiceImpl();
        }
        return smsService;
    }

    public String getVersion(Context context) {
        // The context is only checked for null; the returned string does not depend on it.
        if (null == context) {
            throw new NullPointerException("argument context is null");
        }
        return "5.12.8.9901";
    }

    public ZoomSDKVideoSourceHelper getVideoSourceHelper() {
        // Like getShareSourceHelper, this does not check authentication.
        if (this.videoSourceHelper == null) {
            this.videoSourceHelper = new ZoomSDKVideoSourceHelper();
        }
        return this.videoSourceHelper;
    }

    public ZoomUIService getZoomUIService() {
        if (!isInitialized()) {
            return null;
        }

        if (mZoomUIService == null) {
            mZoomUIService = new ZoomUIServiceImpl();
        }

        return mZoomUIService;
    }

    public boolean handleSSOLoginURIProtocol(String strURLProtocol) {
        if (!ThreadChecker.isMainThread()) {
            throw new IllegalThreadStateException("handleSSOLoginURIProtocol is not called from main thread");
        }

        // Returns false when authentication has not succeeded, when a user is already logged in,
        // or when the URL is empty; otherwise the native handler decides.
        if (!isInitialized()) {
            return false;
        }

        if (isLoggedIn()) {
            return false;
        }

        if (TextUtils.isEmpty(strURLProtocol)) {
            return false;
        }

        return ZmPTApp.getInstance().getSdkApp().handleSSOLoginURIProtocol(strURLProtocol);
    }

    public boolean hasRawDataLicense() {
        if (!ThreadChecker.isMainThread()) {
            throw new IllegalThreadStateException("hasRawDataLicense is not called from main thread");
        }

        // One-element array used as an out parameter for the stored flag.
        boolean[] notSelLicense = new boolean[1];
        boolean result = ZoomMeetingSDKMemoryStorageHelper.getInstance().readBoolean(6006, notSelLicense);
        // A failed read returns false even if a default license exists. After a successful read, a
        // default license returns true regardless of the stored value.
        if (!result) {
            return false;
        }
        if (ZoomMeetingSDKMemoryStorageHelper.getInstance().hasDefaultRawDataLicense()) {
            return true;
        }
        return notSelLicense[0];
    }

    public void initialize(Context context, final ZoomSDKInitializeListener listener, final ZoomSDKInitParams initParams) {
        if (null == context) {
            throw new NullPointerException("context cannot be null");
        }
        if (null == initParams) {
            throw new NullPointerException("ZoomSDKInitParams cannot be null");
        }
        // Key and secret are required to be non-null only when no JWT is given. They are not
        // checked for emptiness here; verifyApp handles empty values.
        if (TextUtils.isEmpty(initParams.jwtToken)) {
            if (null == initParams.appKey) {
                throw new NullPointerException("appKey cannot be null");
            }
            if (null == initParams.appSecret) {
                throw new NullPointerException("appSecret cannot be null");
            }
        }
        if (null == listener) {
            throw new NullPointerException("listener cannot be null");
        }

        if (!ThreadChecker.isMainThread()) {
            throw new IllegalThreadStateException("initialize is not called from main thread");
        }

        ZMLog.i(TAG, LogMessageBuilder.create("initialize context is ").append(context.toString()).toString());
        // Setup is gated on the auth result rather than on mIsInitSDK, so it runs again on any
        // call made before authentication has succeeded, for example after a failed verification.
        if (!isInitialized()) {
            // An unsupported device is reported as 99 before any state is touched.
            if (!isDeviceSupported(context)) {
                listener.onZoomSDKInitializeResult(99, 0);
                return;
            }

            // Keeps the application context, so the singleton does not hold an activity.
            mContext = context.getApplicationContext();
            if (mContext == null) {
                throw new NullPointerException("call getApplicationContext() from the input context returns null");
            }
            VideoBoxApplication.setZoomSDKApplicationContext(mContext);
            // Each raw-data stream switches to heap mode independently. These flags are only ever
            // set to true here.
            if (initParams.audioRawDataMemoryMode == ZoomSDKRawDataMemoryMode.ZoomSDKRawDataMemoryModeHeap) {
                RTCConference.getInstance().setAudioRawDataUseHeap(true);
            }
            if (initParams.videoRawDataMemoryMode == ZoomSDKRawDataMemoryMode.ZoomSDKRawDataMemoryModeHeap) {
                RTCConference.getInstance().setVideoRawDataUseHeap(true);
            }
            if (initParams.shareRawDataMemoryMode == ZoomSDKRawDataMemoryMode.ZoomSDKRawDataMemoryModeHeap) {
                RTCConference.getInstance().setShareRawDataUseHeap(true);
            }
            AppContext.initialize(mContext);
            // The language is passed as the enum ordinal. A null appLocal gives 0, the same value
            // as the enum's first constant.
            int app_terminal_language = 0;
            if (null != initParams.appLocal) {
                app_terminal_language = initParams.appLocal.ordinal();
            }
            // Delegates and callbacks are registered before initializeForSDK starts the native
            // layer.
            SdkDelegateRegistry.register(new SdkDelegate());
            SdkCallbackRegistry.register(new SdkCallback());
            VideoBoxApplication.initializeForSDK(mContext, initParams.enableLog, initParams.logSize, app_terminal_language, initParams.enableGenerateDump);
            Logger.getInstance().setLevel(1);

            SdkStartupHelper.getInstance().start();
            PreferenceUtil.saveBooleanValue("PIP_mode_enabled", false);
            mIsInitSDK = true;
        }

        // Runs on every call, including repeats and calls that skip setup.
        ZmPTApp.getInstance().getSdkApp().setPTAppAPI4SDKSnk(PTAppAPI4SDKSinkUI.getInstance());
        PTAppAPI4SDKSinkUI.getInstance().addListener(mIPTAppAPI4SDKSinkUIListener);

        // Repeat-call short-circuit: it needs a successful auth result, the persisted verified
        // flag, and either the same key or the same token. For example, after key "a" was
        // verified, calling again with key "a" reports (0, 0) without re-authenticating.
        boolean isVerified = PreferenceUtil.readBooleanValue(getPreferenceKeyIsAppVerified(), false);

        String lastJwtToken = PreferenceUtil.readStringValue(getPreferenceKeyLastVerifiedJwtToken(), null);
        String lastAppKey = PreferenceUtil.readStringValue(getPreferenceKeyLastVerifiedAppKey(), null);
        if (isInitialized() && isVerified && (StringUtils.isSameString(initParams.appKey, lastAppKey)
                || StringUtils.isSameString(initParams.jwtToken, lastJwtToken))) {
            Log.w(TAG, "initialized twice!!!");
            listener.onZoomSDKInitializeResult(0, 0);
            return;
        }
        // The listener is stored only on the verifying path; the short-circuit path above reports
        // to it directly.
        mInitializeListener = new SoftReference<ZoomSDKInitializeListener>(listener);
        // The domain is applied before verifyApp, so native auth runs against it. A null or empty
        // domain keeps the current one.
        setDomain(initParams.domain);
        verifyApp(initParams.appKey, initParams.appSecret, initParams.jwtToken, initParams.autoRetryVerifyApp);

        // Image loader registration is best effort; any exception is logged and initialization
        // carries on.
        try {
            Glide glide = Glide.get(context);
            if (null != glide) {
                Registry registry = glide.getRegistry();
                if (null != registry) {
                    registry.append(ImageModel.class, InputStream.class, new ImageModelLoader.Factory());
                }
            }
        } catch (Exception e) {
            ZMLog.e(TAG, e.toString());
        }

        // The lifecycle monitor is registered only when the application context really is an
        // Application, matching the instanceof check in uninitialize.
        if (context.getApplicationContext() instanceof Application) {
            AppLifecycleMonitor.getInstance().register((Application) context.getApplicationContext());
        } else {
            ZMLog.i(TAG, "initialize context is not application");
        }
    }

    public boolean isDeviceSupported(Context context) {
        if (null == context) {
            throw new NullPointerException("argument context is null");
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = am.getDeviceConfigurationInfo();
        // reqGlEsVersion packs the major version in the upper 16 bits, so 0x20000 means OpenGL ES
        // 2.0; anything lower is rejected.
        boolean supportsEs20 = (configurationInfo.reqGlEsVersion >= 0x20000);
        if (!supportsEs20) {
            Log.w(TAG, LogMessageBuilder.create("isDeviceSupported, GLES version is too low: ").append(String.format(Locale.US, "0x%05x", configurationInfo.reqGlEsVersion)).toString());
            return false;
        }

        String abi = Build.CPU_ABI;
        // Exact "armeabi" and any "armeabi-v6" prefix are rejected. "armeabi-v7a" passes because
        // the first test is an exact match.
        if (abi.equals("armeabi") || abi.startsWith("armeabi-v6")) {
            Log.w(TAG, "isDeviceSupported, CPU ABI is not supported: " + abi);
            return false;
        }

        return true;
    }

    public boolean isInitialized() {
        if (!ThreadChecker.isMainThread()) {
            throw new IllegalThreadStateException("isInitialized is not called from main thread");
        }

        // True only after native authentication has reported success, not merely after initialize
        // has run.
        return ZmPTApp.getInstance().getSdkApp().getSdkAuthResult() == 0;
    }

    public boolean isLoggedIn() {
        if (!isInitialized()) {
            return false;
        }
        return LoginStateHelper.isLoggedIn();
    }

    public boolean logoutZoom() {
        if (!ThreadChecker.isMainThread()) {
            throw new IllegalThreadStateException("logoutZoom is not called from main thread");
        }

        if (!isInitialized()) {
            return false;
        }

        // Returns true once logout has been requested; the outcome arrives later through the
        // logout callback.
        ZmPTApp.getInstance().getLoginApp().logout(0);
        return true;
    }

    public void removeAuthenticationListener(ZoomSDKAuthenticationListener listener) {
        mAuthenticationListener.remove(listener);
        PTUI.getInstance().removeLoginDisclaimerShowListener(mLoginDisclaimerListener);
    }

    public void removeNetworkConnectionListener(NetworkConnectionListener listener) {
        mNetworkConnectionListener.remove(listener);

        // Once the last listener is removed, the PTUI slot is cleared so network events stop being
        // forwarded.
        if (mNetworkConnectionListener.size() == 0) {
            PTUI.getInstance().setNetworkConnectionListener(null);
        }
    }

    public void setDomain(String domain) {
        if (!ThreadChecker.isMainThread()) {
            throw new IllegalThreadStateException("setDomain is not called from main thread");
        }

        // Null, empty or bare-scheme input leaves the current domain untouched.
        domain = formatDomain(domain);
        if (domain != null && domain.length() > 0) {
            mDomain = domain.split("://")[1];
            AppContext context = new AppContext("config");
            context.setKeyValue("conf.webserver", domain, AppContext.APP_NAME_CHAT);

            ZmPTApp.getInstance().getSdkApp().configZoomDomain(domain);
        }
    }

    public void setSdkLocale(Context context, Locale locale) {
        SdkLocaleHelper.setLocale(context, locale);
    }

    public void setShowProxyServerDialogImmediatelyIfNeeded(boolean bImmediately) {
        ProxyDialogSettings.getInstance().setShowImmediatelyIfNeeded(bImmediately);
    }

    /**
     * Unlike setDomain, this reports success, requires an initialized Mainboard, updates mDomain
     * only when the native switch succeeds, and does not write the config key.
     */
    public boolean switchDomain(String domain, boolean force) {
        if (!ThreadChecker.isMainThread()) {
            throw new IllegalThreadStateException("switchDomain is not called from main thread");
        }

        domain = formatDomain(domain);
        if (TextUtils.isEmpty(domain)) {
            return false;
        }

        Mainboard m = Mainboard.getMainboard();
        if (m == null || !m.isInitialized()) {
            return false;
        }

        boolean ret = ZmPTApp.getInstance().getSdkApp().switchDomain(domain, force);
        if (ret) {
            mDomain = domain.split("://")[1];
        }

        return ret;
    }

    /**
     * Returns 1 before authentication and 101 while a login is pending. Login type 100 uses the
     * local token and 101 uses SSO; any other type leaves 101. A zero result keeps mbLogining set
     * until onSDKLoginReturn arrives.
     */
    public int tryAutoLoginZoom() {
        if (!ThreadChecker.isMainThread()) {
            throw new IllegalThreadStateException("tryAutoLoginZoom is not called from main thread");
        }

        if (!isInitialized()) {
            return 1;
        }

        if (mbLogining) {
            return 101;
        }

        mbLogining = true;

        int ret = 101;
        if (LoginTypeHelper.getLoginType() == 100) {
            ret = ZmPTApp.getInstance().getLoginApp().loginZoomWithLocalTokenForType(100);
        } else if (LoginTypeHelper.getLoginType() == 101) {
            ret = ZmPTApp.getInstance().getLoginApp().loginSSOWithLocalToken();
        }

        if (ret != 0) {
            mbLogining = false;
        }

        return ret;
    }

    public void uninitialize() {
        if (!ThreadChecker.isMainThread()) {
            throw new IllegalThreadStateException("unInitialize is not called from main thread");
        }

        // Returns silently when setup never ran, when verification is pending, or when a meeting
        // is not idle, so the caller cannot tell whether teardown happened.
        if (!mIsInitSDK) {
            return;
        }

        if (mbVerifying) {
            return;
        }

        // getMeetingService returns null before authentication, in which case the meeting-status
        // check is skipped.
        if (ZoomSDK.getInstance().getMeetingService() != null && ZoomSDK.getInstance().getMeetingService().getMeetingStatus() != MeetingStatus.MEETING_STATUS_IDLE) {
            return;
        }

        // Teardown resets only the native application, the lifecycle monitor, the listener and the
        // flag. Cached service objects and PTUI registrations are left in place.
        VideoBoxApplication.unInitializeForSDK();
        if (mContext instanceof Application) {
            AppLifecycleMonitor.getInstance().unregister((Application) mContext);
        }
        mInitializeListener = null;
        mIsInitSDK = false;
    }
}
