/*
 * Declares no members; it only stands as an I3DAvatarSettingContext.
 */
package us.zoom.proguard;

import us.zoom.sdk.I3DAvatarSettingContext;

public class Avatar3DSettingContextImpl implements I3DAvatarSettingContext {
}
