/*
 * Implements SmsService and declares no members of its own.
 */
package us.zoom.sdk;

public class SmsServiceImpl implements SmsService {
}
