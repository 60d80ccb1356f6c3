package us.zoom.proguard;

import com.belrozo.videobox.ptapp.PhoneProtos;

import java.util.List;

public final class MeetingStateUtil {
    private MeetingStateUtil() {
    }

    /** Whether the changed options include the given bit. */
    public static boolean containsOption(List<PhoneProtos.CmmPBXFeatureOptionBit> options, int bit) {
        if (options == null) {
            return false;
        }
        for (PhoneProtos.CmmPBXFeatureOptionBit option : options) {
            if (option != null && option.getBit() == bit) {
                return true;
            }
        }
        return false;
    }
}
