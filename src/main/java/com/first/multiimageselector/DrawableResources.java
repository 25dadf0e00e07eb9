package com.first.multiimageselector;

/**
 * Holds integer drawable IDs as static fields, listed in name order with values ascending by one
 * and gaps where no name is listed here. Fields with an initializer are compile-time constants, so
 * javac copies their values into every class that reads them. After editing one, recompile all
 * users, or they keep the old number.
 */
public final class DrawableResources {
    /**
     * Values must stay distinct. Two names sharing a number could not be told apart by any caller
     * comparing IDs.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165195;
    public static final int abc_action_bar_item_background_material = 2131165196;
    public static final int abc_btn_borderless_material = 2131165197;
    public static final int abc_btn_check_material = 2131165198;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165199;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165200;
    public static final int abc_btn_colored_material = 2131165201;
    public static final int abc_btn_default_mtrl_shape = 2131165202;
    public static final int abc_btn_radio_material = 2131165203;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165204;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165205;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165206;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165207;
    public static final int abc_cab_background_internal_bg = 2131165208;
    public static final int abc_cab_background_top_material = 2131165209;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165210;
    public static final int abc_control_background_material = 2131165211;
    public static final int abc_dialog_material_background = 2131165212;
    public static final int abc_edit_text_material = 2131165213;
    public static final int abc_ic_ab_back_material = 2131165214;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165215;
    public static final int abc_ic_clear_material = 2131165216;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165217;
    public static final int abc_ic_go_search_api_material = 2131165218;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165219;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165220;
    public static final int abc_ic_menu_overflow_material = 2131165221;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165222;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165223;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165224;
    public static final int abc_ic_search_api_material = 2131165225;
    public static final int abc_ic_star_black_16dp = 2131165226;
    public static final int abc_ic_star_black_36dp = 2131165227;
    public static final int abc_ic_star_black_48dp = 2131165228;
    public static final int abc_ic_star_half_black_16dp = 2131165229;
    public static final int abc_ic_star_half_black_36dp = 2131165230;
    public static final int abc_ic_star_half_black_48dp = 2131165231;
    public static final int abc_ic_voice_search_api_material = 2131165232;
    public static final int abc_item_background_holo_dark = 2131165233;
    public static final int abc_item_background_holo_light = 2131165234;
    public static final int abc_list_divider_material = 2131165235;
    public static final int abc_list_divider_mtrl_alpha = 2131165236;
    public static final int abc_list_focused_holo = 2131165237;
    public static final int abc_list_longpressed_holo = 2131165238;
    public static final int abc_list_pressed_holo_dark = 2131165239;
    public static final int abc_list_pressed_holo_light = 2131165240;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165241;
    public static final int abc_list_selector_background_transition_holo_light = 2131165242;
    public static final int abc_list_selector_disabled_holo_dark = 2131165243;
    public static final int abc_list_selector_disabled_holo_light = 2131165244;
    public static final int abc_list_selector_holo_dark = 2131165245;
    public static final int abc_list_selector_holo_light = 2131165246;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165247;
    public static final int abc_popup_background_mtrl_mult = 2131165248;
    public static final int abc_ratingbar_indicator_material = 2131165249;
    public static final int abc_ratingbar_material = 2131165250;
    public static final int abc_ratingbar_small_material = 2131165251;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165252;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165253;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165254;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165255;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165256;
    public static final int abc_seekbar_thumb_material = 2131165257;
    public static final int abc_seekbar_tick_mark_material = 2131165258;
    public static final int abc_seekbar_track_material = 2131165259;
    public static final int abc_spinner_mtrl_am_alpha = 2131165260;
    public static final int abc_spinner_textfield_background_material = 2131165261;
    public static final int abc_switch_thumb_material = 2131165262;
    public static final int abc_switch_track_mtrl_alpha = 2131165263;
    public static final int abc_tab_indicator_material = 2131165264;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165265;
    public static final int abc_text_cursor_material = 2131165266;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131165267;
    public static final int abc_text_select_handle_left_mtrl_light = 2131165268;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131165269;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131165270;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131165271;
    public static final int abc_text_select_handle_right_mtrl_light = 2131165272;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165273;
    public static final int abc_textfield_default_mtrl_alpha = 2131165274;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165275;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165276;
    public static final int abc_textfield_search_material = 2131165277;
    public static final int abc_vector_test = 2131165278;
    public static final int action_btn = 2131165279;
    /**
     * Values jump from 2131165279 to 2131165283. The numbers in between have no name in this
     * class, so adding a name in a gap must not reuse a value already listed.
     */
    public static final int asv = 2131165283;
    public static final int asy = 2131165284;
    public static final int btn_back = 2131165311;
    /**
     * These three are blank finals. Java requires each to be assigned exactly once before class
     * initialization ends, which the static block does. Readers get the value at run time through
     * field access, so changing it needs only this class rebuilt.
     */
    public static final int btn_selected;
    public static final int btn_unselected;
    /**
     * 2131165320 sits between btn_unselected (2131165316) and default_error (2131165322), so the
     * ascending order holds across the blank finals.
     */
    public static final int default_check = 2131165320;
    public static final int default_check_s = 2131165321;
    public static final int default_error;
    public static final int ic_menu_back = 2131165354;
    public static final int notification_action_background = 2131165388;
    public static final int notification_bg = 2131165389;
    public static final int notification_bg_low = 2131165390;
    public static final int notification_bg_low_normal = 2131165391;
    public static final int notification_bg_low_pressed = 2131165392;
    public static final int notification_bg_normal = 2131165393;
    public static final int notification_bg_normal_pressed = 2131165394;
    public static final int notification_icon_background = 2131165395;
    public static final int notification_template_icon_bg = 2131165396;
    public static final int notification_template_icon_low_bg = 2131165397;
    public static final int notification_tile_bg = 2131165398;
    public static final int notify_panel_notification_icon_bg = 2131165399;
    public static final int selector_indicator = 2131165406;
    public static final int text_indicator = 2131165410;
    public static final int tooltip_frame_dark = 2131165412;
    public static final int tooltip_frame_light = 2131165413;

    // Assigned at class init so these are not compile-time constants
    static {
        // 2131165315 and 2131165316 fall between btn_back (2131165311) and default_check
        // (2131165320). This keeps one number per name in the sequence. Reading these fields
        // triggers class initialization first, so callers never see them unset.
        btn_selected = 2131165315;
        btn_unselected = 2131165316;
        // 2131165322 follows default_check_s (2131165321) by one. Moving this assignment out of
        // the static block, or assigning twice, would not compile.
        default_error = 2131165322;
    }
}
