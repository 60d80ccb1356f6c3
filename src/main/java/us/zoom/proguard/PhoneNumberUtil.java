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
}
