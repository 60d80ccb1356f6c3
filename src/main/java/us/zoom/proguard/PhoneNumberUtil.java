package us.zoom.proguard;

import java.util.List;

public final class PhoneNumberUtil {
    private PhoneNumberUtil() {
    }

    /** A non-empty list of phone numbers: digits with an optional leading +, 3 to 15 of them. */
    public static boolean isValidNumberList(List<String> numbers) {
        if (numbers == null || numbers.isEmpty()) {
            return false;
        }
        for (String number : numbers) {
            if (number == null || !number.replace(" ", "").replace("-", "").matches("\\+?\\d{3,15}")) {
                return false;
            }
        }
        return true;
    }

    /** The permissions a phone call over the internet needs that the app doesn't hold yet. */
    public static String[] getMissingPermissions(androidx.fragment.app.Fragment fragment) {
        java.util.List<String> missing = new java.util.ArrayList<>();
        if (androidx.core.content.ContextCompat.checkSelfPermission(fragment.requireContext(),
                android.Manifest.permission.RECORD_AUDIO) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            missing.add(android.Manifest.permission.RECORD_AUDIO);
        }
        return missing.toArray(new String[0]);
    }

    /** A call over the internet to the number; without a phone plan, the device's dialer takes it. */
    public static void callSipNumber(String number, String displayName) {
        us.zoom.libtools.utils.ZmMimeTypeUtils.dialNumber(com.belrozo.videobox.VideoBoxApplication.getNonNullInstance(), number);
    }
}
