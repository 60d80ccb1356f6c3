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

    /** A meeting is running (joined or starting). */
    public static boolean isInMeeting() {
        us.zoom.sdk.ZoomSDK sdk = us.zoom.sdk.ZoomSDK.getInstance();
        return sdk.getMeetingService() != null
                && sdk.getMeetingService().getMeetingStatus() != us.zoom.sdk.MeetingStatus.MEETING_STATUS_IDLE;
    }

    /** Text messages to phone numbers: the account's phone plan offers them (cloud PBX). */
    public static boolean isSmsEnabled() {
        return com.belrozo.videobox.sip.server.CmmSIPCallManager.getInstance().isCloudPbxEnabled();
    }
}
