package com.first.multiimageselector;

/**
 * Layout ids passed to inflation. Values must match the compiled resource table and stay inside
 * the layout range, apart from the string range used by StringResources.
 */
public final class LayoutResources {
    public static final int abc_action_bar_title_item = 2131427340;
    public static final int abc_action_bar_up_container = 2131427341;
    public static final int abc_action_menu_item_layout = 2131427342;
    public static final int abc_action_menu_layout = 2131427343;
    public static final int abc_action_mode_bar = 2131427344;
    public static final int abc_action_mode_close_item_material = 2131427345;
    public static final int abc_activity_chooser_view = 2131427346;
    public static final int abc_activity_chooser_view_list_item = 2131427347;
    public static final int abc_alert_dialog_button_bar_material = 2131427348;
    public static final int abc_alert_dialog_material = 2131427349;
    public static final int abc_alert_dialog_title_material = 2131427350;
    public static final int abc_cascading_menu_item_layout = 2131427351;
    public static final int abc_dialog_title_material = 2131427352;
    public static final int abc_expanded_menu_layout = 2131427353;
    public static final int abc_list_menu_item_checkbox = 2131427354;
    public static final int abc_list_menu_item_icon = 2131427355;
    public static final int abc_list_menu_item_layout = 2131427356;
    public static final int abc_list_menu_item_radio = 2131427357;
    public static final int abc_popup_menu_header_item_layout = 2131427358;
    public static final int abc_popup_menu_item_layout = 2131427359;
    public static final int abc_screen_content_include = 2131427360;
    public static final int abc_screen_simple = 2131427361;
    public static final int abc_screen_simple_overlay_action_mode = 2131427362;
    public static final int abc_screen_toolbar = 2131427363;
    public static final int abc_search_dropdown_item_icons_2line = 2131427364;
    public static final int abc_search_view = 2131427365;
    public static final int abc_select_dialog_material = 2131427366;
    public static final int abc_tooltip = 2131427367;
    /**
     * Set in the static block, so callers read it at run time and cannot use it as a switch case
     * label. The initialized entries are inlined into callers and need those callers rebuilt when
     * changed.
     */
    public static final int activity_default;
    public static final int cmp_customer_actionbar = 2131427390;
    public static final int fragment_multi_image;
    public static final int list_item_camera;
    public static final int list_item_folder;
    public static final int list_item_image;
    public static final int notification_action = 2131427431;
    public static final int notification_action_tombstone = 2131427432;
    public static final int notification_template_custom_big = 2131427433;
    public static final int notification_template_icon_group = 2131427434;
    public static final int notification_template_part_chronometer = 2131427435;
    public static final int notification_template_part_time = 2131427436;
    public static final int select_dialog_item_material = 2131427443;
    public static final int select_dialog_multichoice_material = 2131427444;
    public static final int select_dialog_singlechoice_material = 2131427445;
    public static final int support_simple_spinner_dropdown_item = 2131427447;

    static {
        // Exactly one assignment per blank final, run when the class is first initialized.
        activity_default = 2131427369;
        fragment_multi_image = 2131427408;
        list_item_camera = 2131427424;
        list_item_folder = 2131427425;
        list_item_image = 2131427426;
    }
}
