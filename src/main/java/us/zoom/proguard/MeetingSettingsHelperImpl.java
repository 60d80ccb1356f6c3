/*
 * Implements the SDK's meeting settings helper, adding no members.
 */
package us.zoom.proguard;

import us.zoom.sdk.MeetingSettingsHelper;

public class MeetingSettingsHelperImpl implements MeetingSettingsHelper {
}
