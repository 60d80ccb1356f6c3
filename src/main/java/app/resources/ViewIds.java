package app.resources;

/**
 * These fields are compile-time constants, so they can serve as case labels in a switch on an int,
 * which a non-constant field could not.
 */
public final class ViewIds {
    /**
     * txt_audience and rv_audience sit ahead of the rest, out of order. From add_audio onward,
     * names follow character order and values rise with them, for example add_audio 2131361939
     * then add_video 2131361954. By that order, txt_audience (2131367819) belongs between
     * txt_action (2131367808) and txt_audio_duration (2131367820).
     */
    public static final int txt_audience = 2131367819;
    /**
     * By value, rv_audience (2131366293) falls between rv_attachments (2131366292) and rv_channels
     * (2131366295) further down.
     */
    public static final int rv_audience = 2131366293;
    public static final int add_audio = 2131361939;
    public static final int add_video = 2131361954;
    public static final int audio_linear_progress_bar = 2131362128;
    public static final int audio_seekbar = 2131362129;
    /**
     * black_view (2131362184) and view_black (2131368162) use the same words but hold different
     * values.
     */
    public static final int black_view = 2131362184;
    public static final int btn_jumpToEnd = 2131362630;
    public static final int btn_notification = 2131362648;
    public static final int btn_submit = 2131362658;
    public static final int btn_upload = 2131362662;
    public static final int card_add = 2131362714;
    public static final int card_audio = 2131362716;
    public static final int card_channel_here = 2131362717;
    public static final int card_edt = 2131362720;
    public static final int card_image = 2131362721;
    public static final int card_image_attachments = 2131362722;
    public static final int card_join_now = 2131362723;
    public static final int card_link = 2131362724;
    /**
     * card_member_1 and card_member_2 are adjacent in value (2131362725 and 2131362726), like
     * iv_member_1/iv_member_2 and txt_initials_member_1/txt_initials_member_2. Each is still its
     * own constant.
     */
    public static final int card_member_1 = 2131362725;
    public static final int card_member_2 = 2131362726;
    public static final int card_members = 2131362727;
    public static final int card_mic = 2131362728;
    public static final int card_more_suggestions = 2131362730;
    public static final int card_other_attachments = 2131362731;
    public static final int card_reaction = 2131362733;
    public static final int card_user = 2131362734;
    public static final int card_user_pic = 2131362735;
    public static final int card_video = 2131362736;
    public static final int cbReportBlock = 2131362757;
    /**
     * divider has the same spelling as StyleIds.Divider apart from case, yet the values differ
     * (2131363280 against 2131886388), so the two are not interchangeable.
     */
    public static final int divider = 2131363280;
    /**
     * dp_progress1 to dp_progress4 hold four consecutive values, 2131363319 to 2131363322, and
     * dp_title follows at 2131363323.
     */
    public static final int dp_progress1 = 2131363319;
    public static final int dp_progress2 = 2131363320;
    public static final int dp_progress3 = 2131363321;
    public static final int dp_progress4 = 2131363322;
    public static final int dp_title = 2131363323;
    public static final int drawer_layout = 2131363332;
    public static final int edt_chat = 2131363447;
    /**
     * emoji_text here and txt_emoji further down are separate values, 2131363487 and 2131367885.
     */
    public static final int emoji_text = 2131363487;
    public static final int flow_files = 2131363680;
    public static final int flow_reactions = 2131363681;
    public static final int frame_channels_onboarding = 2131363712;
    public static final int frame_container = 2131363713;
    public static final int frame_drawer = 2131363714;
    public static final int frame_image = 2131363715;
    public static final int frame_mentions = 2131363717;
    public static final int frame_parent_message = 2131363719;
    public static final int frame_unread = 2131363721;
    public static final int headphone_anim = 2131363838;
    public static final int ib_add_reaction = 2131363869;
    public static final int ib_attach = 2131363871;
    public static final int ib_audio_room = 2131363872;
    /**
     * The ib_ group runs from 2131363869 to 2131363897 with gaps, for example ib_attach 2131363871
     * right after ib_add_reaction 2131363869, so neighbouring names do not imply neighbouring
     * values.
     */
    public static final int ib_back = 2131363873;
    public static final int ib_chat = 2131363875;
    public static final int ib_close = 2131363877;
    public static final int ib_close_drawer = 2131363878;
    public static final int ib_end_room = 2131363882;
    public static final int ib_exit = 2131363883;
    public static final int ib_info = 2131363885;
    public static final int ib_menu = 2131363888;
    public static final int ib_mic = 2131363889;
    public static final int ib_next = 2131363890;
    public static final int ib_play_pause = 2131363893;
    public static final int ib_prev = 2131363894;
    public static final int ib_record = 2131363895;
    public static final int ib_search = 2131363896;
    public static final int ib_send = 2131363897;
    public static final int ic_icon_top = 2131363911;
    public static final int ic_unread = 2131363915;
    public static final int iv_arrow = 2131364404;
    public static final int iv_chat_image = 2131364407;
    public static final int iv_close = 2131364408;
    public static final int iv_file_icon = 2131364421;
    public static final int iv_icon = 2131364422;
    public static final int iv_image = 2131364423;
    public static final int iv_link_cover = 2131364428;
    public static final int iv_member_1 = 2131364430;
    public static final int iv_member_2 = 2131364431;
    public static final int iv_mic = 2131364432;
    public static final int iv_select_unselect = 2131364442;
    public static final int iv_site_icon = 2131364443;
    public static final int iv_thumbnail = 2131364446;
    public static final int iv_user = 2131364450;
    public static final int linear_progress_bar = 2131364610;
    /**
     * llRoot (2131364685) and ll_root (2131364751) are distinct constants, so swapping one for the
     * other refers to a different identifier.
     */
    public static final int llRoot = 2131364685;
    public static final int ll_add_file = 2131364703;
    public static final int ll_bottom = 2131364709;
    public static final int ll_choose_from_lib = 2131364714;
    public static final int ll_empty_state = 2131364719;
    public static final int ll_header = 2131364721;
    public static final int ll_main = 2131364729;
    public static final int ll_message = 2131364732;
    public static final int ll_parent_message = 2131364741;
    public static final int ll_reply_in_thread = 2131364750;
    public static final int ll_root = 2131364751;
    /**
     * ll_send, ll_send_inner and ll_send_message are consecutive values, 2131364752 to 2131364754.
     */
    public static final int ll_send = 2131364752;
    public static final int ll_send_inner = 2131364753;
    public static final int ll_send_message = 2131364754;
    public static final int ll_take_photo = 2131364764;
    public static final int ll_top = 2131364766;
    public static final int ll_user = 2131364768;
    public static final int ll_welcome = 2131364771;
    public static final int ll_welcome_message = 2131364772;
    public static final int lottie_recording = 2131364794;
    public static final int mic_anim = 2131364916;
    public static final int nav_view = 2131365017;
    public static final int new_messages = 2131365051;
    /**
     * progress, progress_bar and linear_progress_bar are three distinct values: 2131366003,
     * 2131366019 and 2131364610.
     */
    public static final int progress = 2131366003;
    public static final int progress_bar = 2131366019;
    public static final int reload_progress_layout = 2131366182;
    public static final int rl_audio_recording = 2131366242;
    public static final int rl_channel = 2131366244;
    public static final int rl_header = 2131366249;
    public static final int rl_inner = 2131366250;
    public static final int rl_main = 2131366252;
    public static final int rl_message = 2131366253;
    public static final int rl_no_permission = 2131366254;
    public static final int rl_top = 2131366257;
    public static final int root_layout = 2131366271;
    public static final int rv_attachments = 2131366292;
    public static final int rv_channels = 2131366295;
    public static final int rv_entities = 2131366298;
    public static final int rv_files = 2131366300;
    public static final int rv_image_attachments = 2131366301;
    public static final int rv_members = 2131366302;
    /**
     * rv_message_suggestions (2131366303) comes before rv_messages (2131366304) because '_' sorts
     * before 's'. scroll_message_suggestions holds a different value, 2131366359.
     */
    public static final int rv_message_suggestions = 2131366303;
    public static final int rv_messages = 2131366304;
    public static final int rv_onboarding = 2131366305;
    public static final int rv_recent_files = 2131366310;
    public static final int rv_recent_media = 2131366311;
    public static final int rv_recent_reacitons = 2131366312;
    public static final int rv_replies = 2131366313;
    public static final int rv_replies_small = 2131366314;
    public static final int rv_report_block = 2131366315;
    public static final int rv_stage = 2131366317;
    public static final int scroll_message_suggestions = 2131366359;
    public static final int scroll_replies = 2131366360;
    public static final int shimmer_layout = 2131366489;
    public static final int shimmer_view_container = 2131366491;
    public static final int switch_notifications = 2131366743;
    public static final int tab_layout = 2131366760;
    public static final int tool_bar = 2131366930;
    public static final int tv_read_message = 2131367170;
    /**
     * tv_welcome_message_1 to tv_welcome_message_3 run from 2131367194 to 2131367196. They are
     * separate from welcome_message_1 to welcome_message_3 at the end of the class.
     */
    public static final int tv_welcome_message_1 = 2131367194;
    public static final int tv_welcome_message_2 = 2131367195;
    public static final int tv_welcome_message_3 = 2131367196;
    public static final int tv_welcome_title = 2131367197;
    public static final int txt_action = 2131367808;
    public static final int txt_audio_duration = 2131367820;
    public static final int txt_block_user = 2131367825;
    public static final int txt_channel = 2131367838;
    public static final int txt_channel_description = 2131367839;
    public static final int txt_channel_emoji = 2131367840;
    public static final int txt_channel_title = 2131367841;
    public static final int txt_copy_link_to_msg = 2131367852;
    public static final int txt_copy_text = 2131367853;
    public static final int txt_count = 2131367854;
    public static final int txt_course_name = 2131367860;
    public static final int txt_created_at = 2131367864;
    public static final int txt_date_header = 2131367870;
    public static final int txt_description = 2131367875;
    /**
     * txt_disable_replies, txt_disable_replies2 and txt_disable_replies_dot are consecutive
     * (2131367876 to 2131367878), and txt_disabled_label follows at 2131367879. This order shows
     * '2' sorting before '_', and '_' before 'd'.
     */
    public static final int txt_disable_replies = 2131367876;
    public static final int txt_disable_replies2 = 2131367877;
    public static final int txt_disable_replies_dot = 2131367878;
    public static final int txt_disabled_label = 2131367879;
    public static final int txt_duration = 2131367881;
    public static final int txt_email = 2131367884;
    public static final int txt_emoji = 2131367885;
    public static final int txt_entity = 2131367886;
    public static final int txt_file_name = 2131367890;
    public static final int txt_file_size = 2131367891;
    public static final int txt_initials = 2131367900;
    /**
     * txt_initials, txt_initials_member_1 and txt_initials_member_2 are consecutive values,
     * 2131367900 to 2131367902.
     */
    public static final int txt_initials_member_1 = 2131367901;
    public static final int txt_initials_member_2 = 2131367902;
    public static final int txt_join_date = 2131367910;
    public static final int txt_member_count = 2131367927;
    public static final int txt_message = 2131367930;
    public static final int txt_message_suggestion = 2131367931;
    public static final int txt_more = 2131367940;
    public static final int txt_muted = 2131367942;
    public static final int txt_name = 2131367945;
    public static final int txt_no_reply_permission = 2131367947;
    public static final int txt_participant_count = 2131367954;
    public static final int txt_reaction = 2131367963;
    public static final int txt_reactions_count = 2131367964;
    public static final int txt_recent_title = 2131367966;
    public static final int txt_replies = 2131367969;
    public static final int txt_replies_count = 2131367970;
    public static final int txt_reply_in_thread = 2131367971;
    public static final int txt_report_message = 2131367972;
    public static final int txt_report_user = 2131367973;
    public static final int txt_see_reactions = 2131367974;
    public static final int txt_site_description = 2131367979;
    public static final int txt_site_name = 2131367980;
    public static final int txt_site_title = 2131367981;
    public static final int txt_stage = 2131367984;
    public static final int txt_sub_text = 2131367985;
    public static final int txt_sub_title = 2131367986;
    public static final int txt_time = 2131367993;
    public static final int txt_title = 2131367995;
    public static final int txt_title_parent_message = 2131367998;
    public static final int txt_title_pip = 2131368000;
    public static final int txt_unblock = 2131368006;
    public static final int txt_unread_count = 2131368007;
    public static final int txt_unread_view = 2131368008;
    public static final int txt_video_duration = 2131368011;
    /**
     * un_read_message and un_read_pill_close are adjacent (2131368022 and 2131368023). They come
     * after every txt_ name because 'u' sorts after 't'.
     */
    public static final int un_read_message = 2131368022;
    public static final int un_read_pill_close = 2131368023;
    public static final int videoView = 2131368113;
    /**
     * viewPagerMain (2131368151) comes before view_black (2131368162) because 'P' sorts before
     * '_'.
     */
    public static final int viewPagerMain = 2131368151;
    public static final int view_black = 2131368162;
    public static final int view_mention = 2131368166;
    /**
     * view_pager (2131368173) is a separate value from viewPagerMain (2131368151).
     */
    public static final int view_pager = 2131368173;
    public static final int webview = 2131368226;
    /**
     * welcome_message_1 to welcome_message_3 are the highest values in the class, 2131368232 to
     * 2131368234.
     */
    public static final int welcome_message_1 = 2131368232;
    public static final int welcome_message_2 = 2131368233;
    public static final int welcome_message_3 = 2131368234;

}
