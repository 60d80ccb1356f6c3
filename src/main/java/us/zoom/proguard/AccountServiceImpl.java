/*
 * Declares no members; it only marks itself as an AccountService.
 */
package us.zoom.proguard;

import us.zoom.sdk.AccountService;

public class AccountServiceImpl implements AccountService {
}
