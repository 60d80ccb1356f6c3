/*
 * Implements ZoomUIService and declares no members of its own.
 */
package us.zoom.proguard;

import us.zoom.sdk.ZoomUIService;

public class ZoomUIServiceImpl implements ZoomUIService {
}
