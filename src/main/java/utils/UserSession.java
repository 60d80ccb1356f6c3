package utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user and the organisation's settings, as the backend returned them at sign-in,
 * kept in shared preferences. Settings are read by key with a default when absent.
 */
public class UserSession {
    private static final long MAX_CLOCK_SKEW_MS = 10 * 60 * 1000L;
    private final SharedPreferences prefs;

    private UserSession(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("user_session", Context.MODE_PRIVATE);
    }

    public static UserSession getInstance(Context context) {
        return new UserSession(context);
    }

    /** Keeps a sign-in answer: {authToken, user, settings, serverTime}. */
    public void saveLogin(JSONObject login) {
        prefs.edit()
                .putString("authToken", login.optString("authToken"))
                .putString("user", login.optJSONObject("user").toString())
                .putString("settings", login.optJSONObject("settings").toString())
                .putLong("clockSkew", login.optLong("serverTime") - System.currentTimeMillis())
                .apply();
    }

    public boolean isLoggedIn() {
        return !getAuthToken().isEmpty();
    }

    public String getAuthToken() {
        return prefs.getString("authToken", "");
    }

    private JSONObject read(String key) {
        try {
            return new JSONObject(prefs.getString(key, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public JSONObject getSettings() {
        return read("settings");
    }

    public String getUserDetail(String key) {
        return read("user").optString(key);
    }

    public String getEmail() {
        return getUserDetail("email");
    }

    public String getString(String key) {
        return getSettings().optString(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getSettings().optBoolean(key, defaultValue);
    }

    public boolean isEnabled(String key) {
        return getBoolean(key, false);
    }

    /** A value inside one settings object, such as segmentSnippet.androidId; "" when absent. */
    public String getConfigValue(String key, String subKey) {
        JSONObject config = getSettings().optJSONObject(key);
        return config == null ? "" : config.optString(subKey);
    }

    /** The device clock was within ten minutes of the server's at sign-in. */
    public boolean isDeviceTimeValid() {
        return Math.abs(prefs.getLong("clockSkew", 0)) <= MAX_CLOCK_SKEW_MS;
    }

    public String getCurrencySymbol() {
        return getString("currencySymbol");
    }

    /** The organisation's currency, such as INR; null when it sets none. */
    public String getCurrencyCode() {
        return getSettings().optString("currencyCode", null);
    }

    /** The organisation's default payment gateway, such as cashfree or paytm. */
    public String getPaymentGateway() {
        return getString("paymentGateway");
    }

    public boolean hasServerPaymentConfig() {
        return getSettings().has("paymentConfig");
    }

    /** Gateway keys: {paytmMerchantId, payumoneyKey, ..., countryPG: {IN: {...}}}. */
    public JSONObject getPaymentGatewayConfig() {
        JSONObject config = getSettings().optJSONObject("paymentConfig");
        return config == null ? new JSONObject() : config;
    }

    public boolean isCountryPaymentGatewayEnabled() {
        return getPaymentGatewayConfig().has("countryPG");
    }

    /** The PayU South Africa alias the organisation's payments run under. */
    public String getAlias() {
        return getPaymentGatewayConfig().optString("payuzaAlias");
    }

    public String getCountry() {
        return getUserDetail("country");
    }

    public boolean hasCountry() {
        return !getCountry().isEmpty();
    }

    /** The user's country code, such as IN; null when the user has none. */
    public String getCountryCode() {
        String code = getUserDetail("countryCode");
        return code.isEmpty() ? null : code;
    }

    /** The signed-in user as JSON text. */
    public String getUserJson() {
        return prefs.getString("user", "{}");
    }

    /** Course-based organisations sell packages of courses rather than of books and assessments. */
    public boolean isCourseBased() {
        return getBoolean("isCourseBased", false);
    }

    /** The affiliate the user came through, JSON {affCode, type, days, timeStamp}; "" when none. */
    public String getAffiliateJson() {
        return prefs.getString("affiliate", "");
    }

    public void clearAffiliate() {
        prefs.edit().remove("affiliate").apply();
    }

    /** The organisation's pricing settings; empty when it has none. */
    public JSONObject getPricingInfo() {
        JSONObject pricing = getSettings().optJSONObject("pricing");
        return pricing == null ? new JSONObject() : pricing;
    }

    /** The discussions feed splits into All, Mine and Trending tabs. */
    public boolean isFeedTabsEnabled() {
        return isEnabled("feedTabs");
    }

    /** Where downloaded content is kept: the app's files folder, or a folder within it. */
    public String getStoragePath(String folder) {
        java.io.File files = com.galridex.applicationlevel.ApplicationLevel.getInstance().getApplication().getFilesDir();
        return folder.isEmpty() ? files.getPath() : new java.io.File(files, folder).getPath();
    }

    /** Marks when the user began reading a book; endReadingSession adds the time read to its total. */
    public void startReadingSession(String bookId, String title) {
        prefs.edit().putLong("readingSince_" + bookId, System.currentTimeMillis()).apply();
    }

    public void endReadingSession(String bookId, String title) {
        long since = prefs.getLong("readingSince_" + bookId, 0);
        if (since > 0) {
            prefs.edit()
                    .putLong("readingTime_" + bookId, prefs.getLong("readingTime_" + bookId, 0) + System.currentTimeMillis() - since)
                    .remove("readingSince_" + bookId)
                    .apply();
        }
    }

    /** The document (page) of a book read last on this device; "" when none. */
    public String getLastReadSection(String bookId) throws JSONException {
        return new JSONObject(prefs.getString("lastReadSections", "{}")).optString(bookId);
    }

    public void saveLastReadSection(String bookId, String sectionId) throws JSONException {
        JSONObject sections = new JSONObject(prefs.getString("lastReadSections", "{}")).put(bookId, sectionId);
        prefs.edit().putString("lastReadSections", sections.toString()).apply();
    }

    /** The item of a course the user opened last. */
    public void setCurrentItem(String courseId, String itemId) {
        prefs.edit().putString("currentItem_" + courseId, itemId).apply();
    }
}
