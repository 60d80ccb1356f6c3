/*
 * Declares named int constants that other code refers to by name; all but not_set are compile-time
 * constants. Nothing here computes or checks their values.
 */
package resources;

/**
 * String resources.
 */
public final class StringResources {
    /**
     * As a static final int with a constant initializer, each such value is copied into the
     * classes that use it when they are compiled, so a change here only reaches them after they
     * are recompiled.
     */
    public static final int abc_action_bar_home_description = 2131820557;
    public static final int abc_action_bar_up_description = 2131820558;
    public static final int abc_action_menu_overflow_description = 2131820559;
    public static final int abc_action_mode_done = 2131820560;
    public static final int abc_activity_chooser_view_see_all = 2131820561;
    public static final int abc_activitychooserview_choose_application = 2131820562;
    public static final int abc_capital_off = 2131820563;
    public static final int abc_capital_on = 2131820564;
    public static final int abc_menu_alt_shortcut_label = 2131820565;
    public static final int abc_menu_ctrl_shortcut_label = 2131820566;
    public static final int abc_menu_delete_shortcut_label = 2131820567;
    public static final int abc_menu_enter_shortcut_label = 2131820568;
    public static final int abc_menu_function_shortcut_label = 2131820569;
    public static final int abc_menu_meta_shortcut_label = 2131820570;
    public static final int abc_menu_shift_shortcut_label = 2131820571;
    public static final int abc_menu_space_shortcut_label = 2131820572;
    public static final int abc_menu_sym_shortcut_label = 2131820573;
    public static final int abc_prepend_shortcut_label = 2131820574;
    public static final int abc_search_hint = 2131820575;
    public static final int abc_searchview_description_clear = 2131820576;
    public static final int abc_searchview_description_query = 2131820577;
    public static final int abc_searchview_description_search = 2131820578;
    public static final int abc_searchview_description_submit = 2131820579;
    public static final int abc_searchview_description_voice = 2131820580;
    public static final int abc_shareactionprovider_share_with = 2131820581;
    public static final int abc_shareactionprovider_share_with_application = 2131820582;
    public static final int abc_toolbar_collapse_description = 2131820583;
    public static final int copy = 2131820830;
    public static final int expand_button_title = 2131821799;
    /**
     * A blank final assigned in the static block, so it is not a constant variable: it cannot be a
     * switch case label, and each use reads the field at runtime, which first initializes this
     * class.
     */
    public static final int not_set;
    public static final int preference_copied = 2131822279;
    public static final int search_menu_title = 2131822425;
    public static final int status_bar_notification_info_overflow = 2131822488;
    public static final int summary_collapsed_preference_list = 2131822513;
    public static final int v7_preference_off = 2131822592;
    public static final int v7_preference_on = 2131822593;

    static {
        // Must be the only assignment; a blank static final has to be set exactly once before the
        // initializer ends, or compilation fails.
        not_set = 2131822148;
    }
}
