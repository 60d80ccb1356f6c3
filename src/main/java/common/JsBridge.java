package common;

import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.webkit.JavascriptInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * What a payment page may ask of the app, exposed to its script: the UPI apps that can pay a
 * upi:// link, opening one of them, and whether back asks before leaving the payment.
 */
public class JsBridge {

    public interface PaymentCallbacks {
        List<ResolveInfo> queryUpiApps(String url);

        String getAppLabel(ApplicationInfo applicationInfo);

        void openUpiApp(String packageName, String url);

        void setBackPressConfirm(Boolean backPressConfirm);
    }

    private final PaymentCallbacks callbacks;

    public JsBridge(PaymentCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** The apps that can open the link, as JSON [{packageName, appName}]. */
    @JavascriptInterface
    public String getUpiApps(String url) throws JSONException {
        JSONArray apps = new JSONArray();
        for (ResolveInfo info : callbacks.queryUpiApps(url)) {
            apps.put(new JSONObject()
                    .put("packageName", info.activityInfo.packageName)
                    .put("appName", callbacks.getAppLabel(info.activityInfo.applicationInfo)));
        }
        return apps.toString();
    }

    @JavascriptInterface
    public void openUpiApp(String packageName, String url) {
        callbacks.openUpiApp(packageName, url);
    }

    @JavascriptInterface
    public void setBackPressConfirm(boolean confirm) {
        callbacks.setBackPressConfirm(confirm);
    }
}
