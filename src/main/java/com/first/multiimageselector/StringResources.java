package com.first.multiimageselector;

/**
 * String resource ids, handed to resource lookup to fetch text. Each value must match the compiled
 * table; otherwise the lookup returns another string or throws for an unknown id.
 */
public final class StringResources {
    public static final int abc_action_bar_home_description = 2131623950;
    public static final int abc_action_bar_up_description = 2131623951;
    public static final int abc_action_menu_overflow_description = 2131623952;
    public static final int abc_action_mode_done = 2131623953;
    public static final int abc_activity_chooser_view_see_all = 2131623954;
    public static final int abc_activitychooserview_choose_application = 2131623955;
    public static final int abc_capital_off = 2131623956;
    public static final int abc_capital_on = 2131623957;
    public static final int abc_font_family_body_1_material = 2131623958;
    public static final int abc_font_family_body_2_material = 2131623959;
    public static final int abc_font_family_button_material = 2131623960;
    public static final int abc_font_family_caption_material = 2131623961;
    public static final int abc_font_family_display_1_material = 2131623962;
    public static final int abc_font_family_display_2_material = 2131623963;
    public static final int abc_font_family_display_3_material = 2131623964;
    public static final int abc_font_family_display_4_material = 2131623965;
    public static final int abc_font_family_headline_material = 2131623966;
    public static final int abc_font_family_menu_material = 2131623967;
    public static final int abc_font_family_subhead_material = 2131623968;
    public static final int abc_font_family_title_material = 2131623969;
    public static final int abc_menu_alt_shortcut_label = 2131623970;
    public static final int abc_menu_ctrl_shortcut_label = 2131623971;
    public static final int abc_menu_delete_shortcut_label = 2131623972;
    public static final int abc_menu_enter_shortcut_label = 2131623973;
    public static final int abc_menu_function_shortcut_label = 2131623974;
    public static final int abc_menu_meta_shortcut_label = 2131623975;
    public static final int abc_menu_shift_shortcut_label = 2131623976;
    public static final int abc_menu_space_shortcut_label = 2131623977;
    public static final int abc_menu_sym_shortcut_label = 2131623978;
    public static final int abc_prepend_shortcut_label = 2131623979;
    public static final int abc_search_hint = 2131623980;
    public static final int abc_searchview_description_clear = 2131623981;
    public static final int abc_searchview_description_query = 2131623982;
    public static final int abc_searchview_description_search = 2131623983;
    public static final int abc_searchview_description_submit = 2131623984;
    public static final int abc_searchview_description_voice = 2131623985;
    public static final int abc_shareactionprovider_share_with = 2131623986;
    public static final int abc_shareactionprovider_share_with_application = 2131623987;
    public static final int abc_toolbar_collapse_description = 2131623988;
    /**
     * Blank final assigned in the static block. It is read at run time rather than copied into
     * callers, and it is not allowed as a switch case label.
     */
    public static final int action_done;
    /**
     * Initialized constants like this are inlined into using classes, so a changed value needs
     * those classes recompiled.
     */
    public static final int app_name = 2131624006;
    public static final int complete = 2131624044;
    public static final int folder_all;
    public static final int msg_amount_limit;
    public static final int msg_no_camera;
    public static final int photo_unit;
    /**
     * Blank final, assigned in the static block below.
     */
    public static final int preview;
    public static final int search_menu_title = 2131624162;
    public static final int status_bar_notification_info_overflow = 2131624165;
    public static final int tip_take_photo = 2131624171;

    static {
        // Each blank final gets exactly one assignment here; leaving one out or assigning one
        // twice is a compile error.
        action_done = 2131623993;
        folder_all = 2131624056;
        msg_amount_limit = 2131624081;
        msg_no_camera = 2131624082;
        photo_unit = 2131624128;
        preview = 2131624143;
    }
}
