package com.first.multiimageselector;

/**
 * Each field holds an int view id that must match the application's compiled resource table. A
 * value that drifts from that table makes view lookups find the wrong view or none. Names run in
 * alphabetical order and values rise with them, with gaps for ids not declared here.
 */
public final class IdResources {
    /**
     * Fields with an initializer are compile-time constants, and javac copies their values into
     * every class that uses them. Changing a value here takes effect only after those classes are
     * recompiled too.
     */
    public static final int action_bar = 2131230728;
    public static final int action_bar_activity_content = 2131230729;
    public static final int action_bar_container = 2131230730;
    public static final int action_bar_root = 2131230731;
    public static final int action_bar_spinner = 2131230732;
    public static final int action_bar_subtitle = 2131230733;
    public static final int action_bar_title = 2131230734;
    public static final int action_container = 2131230735;
    public static final int action_context_bar = 2131230736;
    public static final int action_divider = 2131230738;
    public static final int action_image = 2131230739;
    public static final int action_menu_divider = 2131230740;
    public static final int action_menu_presenter = 2131230741;
    public static final int action_mode_bar = 2131230742;
    public static final int action_mode_bar_stub = 2131230743;
    public static final int action_mode_close_button = 2131230744;
    public static final int action_text = 2131230745;
    public static final int actions = 2131230746;
    public static final int activity_chooser_view_content = 2131230747;
    public static final int add = 2131230748;
    public static final int alertTitle = 2131230750;
    public static final int async = 2131230756;
    public static final int blocking = 2131230773;
    public static final int bottom = 2131230781;
    /**
     * Blank final whose value is set only in the static block below. It is not a compile-time
     * constant, so callers read it at run time and cannot use it as a switch case label.
     */
    public static final int btn_back;
    public static final int buttonPanel = 2131230798;
    public static final int category_btn;
    public static final int checkbox = 2131230811;
    public static final int checkmark;
    public static final int chronometer = 2131230813;
    public static final int commit;
    public static final int content = 2131230823;
    public static final int contentPanel = 2131230824;
    public static final int cover;
    public static final int custom = 2131230829;
    public static final int customPanel = 2131230830;
    public static final int decor_content_parent = 2131230835;
    public static final int default_activity_button = 2131230836;
    public static final int edit_query = 2131230850;
    public static final int end = 2131230852;
    public static final int expand_activities_button = 2131230858;
    public static final int expanded_menu = 2131230859;
    public static final int footer;
    public static final int forever = 2131230885;
    public static final int grid;
    public static final int group_divider = 2131230890;
    public static final int home = 2131230892;
    public static final int icon = 2131230896;
    public static final int icon_group = 2131230897;
    public static final int image;
    public static final int image_grid;
    public static final int indicator;
    public static final int info = 2131230937;
    public static final int italic = 2131230940;
    public static final int left = 2131230958;
    public static final int line1 = 2131230960;
    public static final int line3 = 2131230961;
    public static final int listMode = 2131230962;
    public static final int list_item = 2131230963;
    public static final int mask;
    public static final int message = 2131230969;
    public static final int multiply = 2131230981;
    public static final int name;
    public static final int none = 2131230985;
    public static final int normal = 2131230986;
    public static final int notification_background = 2131230987;
    public static final int notification_main_column = 2131230988;
    public static final int notification_main_column_container = 2131230989;
    public static final int parentPanel = 2131231003;
    public static final int path;
    /**
     * Same name as StringResources.preview but a different value. Both are plain int, so passing
     * one where the other is expected compiles and fails only at run time.
     */
    public static final int preview;
    public static final int progress_circular = 2131231032;
    public static final int progress_horizontal = 2131231033;
    public static final int radio = 2131231034;
    public static final int right = 2131231044;
    public static final int right_icon = 2131231045;
    public static final int right_side = 2131231046;
    public static final int screen = 2131231052;
    public static final int scrollIndicatorDown = 2131231054;
    public static final int scrollIndicatorUp = 2131231055;
    public static final int scrollView = 2131231056;
    public static final int search_badge = 2131231058;
    public static final int search_bar = 2131231059;
    public static final int search_button = 2131231061;
    public static final int search_close_btn = 2131231062;
    public static final int search_edit_frame = 2131231063;
    public static final int search_go_btn = 2131231064;
    public static final int search_mag_icon = 2131231065;
    public static final int search_plate = 2131231067;
    public static final int search_src_text = 2131231068;
    public static final int search_voice_btn = 2131231069;
    public static final int select_dialog_listview = 2131231072;
    public static final int shortcut = 2131231080;
    public static final int size;
    public static final int spacer = 2131231092;
    public static final int split_action_bar = 2131231093;
    public static final int src_atop = 2131231096;
    public static final int src_in = 2131231097;
    public static final int src_over = 2131231098;
    public static final int start = 2131231100;
    public static final int submenuarrow = 2131231102;
    public static final int submit_area = 2131231103;
    public static final int tabMode = 2131231105;
    public static final int tag_transition_group = 2131231106;
    public static final int tag_unhandled_key_event_manager = 2131231107;
    public static final int tag_unhandled_key_listeners = 2131231108;
    public static final int text = 2131231109;
    public static final int text2 = 2131231110;
    public static final int textSpacerNoButtons = 2131231111;
    public static final int textSpacerNoTitle = 2131231112;
    public static final int time = 2131231118;
    public static final int title = 2131231120;
    public static final int titleDividerNoCustom = 2131231121;
    public static final int title_template = 2131231122;
    public static final int top = 2131231123;
    public static final int topPanel = 2131231124;
    public static final int uniform = 2131231160;
    public static final int up = 2131231162;
    public static final int wrap_content = 2131231173;

    static {
        // Each blank final above must be assigned exactly once here, or the class fails to
        // compile. These assignments run at class initialization, before any other class can read
        // the fields.
        btn_back = 2131230790;
        category_btn = 2131230800;
        checkmark = 2131230812;
        commit = 2131230821;
        cover = 2131230828;
        footer = 2131230884;
        grid = 2131230889;
        image = 2131230934;
        image_grid = 2131230935;
        indicator = 2131230936;
        mask = 2131230967;
        name = 2131230982;
        path = 2131231005;
        preview = 2131231026;
        size = 2131231085;
    }
}
