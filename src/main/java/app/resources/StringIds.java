/*
 * Holds named int constants that other code refers to by name. Every value here lies between
 * 2131820615 and 2131822677, a range that overlaps neither StyleIds nor ViewIds.
 */
package app.resources;

public final class StringIds {
    public static final int admin_only_message_label = 2131820615;
    public static final int app_name = 2131820649;
    public static final int block_user_ = 2131820695;
    public static final int block_user_message = 2131820696;
    public static final int blocked_accounts = 2131820697;
    public static final int blocked_success = 2131820698;
    public static final int comment_hidden_msg = 2131820787;
    public static final int dot = 2131821654;
    /**
     * nine_plus_unread and nine_plus_unread_pill differ by one (2131822114 and 2131822115), but
     * they are separate constants.
     */
    public static final int nine_plus_unread = 2131822114;
    public static final int nine_plus_unread_pill = 2131822115;
    public static final int post_hidden_msg = 2131822265;
    public static final int replies_disabled = 2131822363;
    public static final int un_block_user_ = 2131822566;
    public static final int unblock = 2131822570;
    public static final int unblock_them = 2131822571;
    public static final int unblock_user_message = 2131822572;
    public static final int unblocked_success = 2131822573;
    public static final int yes_block_them = 2131822675;
    public static final int yes_unblock_them = 2131822677;

}
