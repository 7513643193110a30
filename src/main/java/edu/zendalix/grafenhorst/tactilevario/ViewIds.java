/*
 * Holds integer constants for view ids, one per name, which RecordFlightActivity passes to
 * findViewById through getCachedView. RecordFlightActivity reads recording_view_flipper,
 * stop_search_fab and stop_record_fab; each value must equal the id that view carries in the
 * inflated layout, or the lookup finds nothing.
 */
package edu.zendalix.grafenhorst.tactilevario;

/**
 * Has no state and no methods; it only encloses Id, so callers write ViewIds.Id.name.
 */
public final class ViewIds {
    /**
     * Every field is a compile-time constant, so javac copies the values into the classes that
     * read them; a changed value takes effect there only after those classes are recompiled as
     * well.
     */
    public static final class Id {
        /**
         * Names are in ASCII order. The uppercase names ALT to SYM therefore come before the
         * lowercase ones, because 'Z' (90) sorts before 'a' (97). '_' (95) sorts after uppercase
         * letters and digits but before lowercase letters, so listMode precedes list_item and
         * text2 precedes textSpacerNoButtons.
         */
        public final static int ALT = 0x7f090000;
        /**
         * Each value is one more than the one before it, for example ALT 0x7f090000 and then CTRL
         * 0x7f090001. The upper 0x7f09 part is the same for every entry, and the low byte tells
         * entries apart.
         */
        public final static int CTRL = 0x7f090001;
        public final static int FUNCTION = 0x7f090002;
        public final static int META = 0x7f090003;
        public final static int SHIFT = 0x7f090004;
        public final static int SYM = 0x7f090005;
        public final static int about = 0x7f090006;
        public final static int action_bar = 0x7f090007;
        public final static int action_bar_activity_content = 0x7f090008;
        public final static int action_bar_container = 0x7f090009;
        public final static int action_bar_root = 0x7f09000a;
        public final static int action_bar_spinner = 0x7f09000b;
        public final static int action_bar_subtitle = 0x7f09000c;
        public final static int action_bar_title = 0x7f09000d;
        public final static int action_container = 0x7f09000e;
        public final static int action_context_bar = 0x7f09000f;
        public final static int action_divider = 0x7f090010;
        public final static int action_image = 0x7f090011;
        public final static int action_menu_divider = 0x7f090012;
        public final static int action_menu_presenter = 0x7f090013;
        public final static int action_mode_bar = 0x7f090014;
        public final static int action_mode_bar_stub = 0x7f090015;
        public final static int action_mode_close_button = 0x7f090016;
        public final static int action_text = 0x7f090017;
        public final static int actions = 0x7f090018;
        public final static int activity_chooser_view_content = 0x7f090019;
        public final static int add = 0x7f09001a;
        public final static int alertTitle = 0x7f09001b;
        public final static int all = 0x7f09001c;
        public final static int always = 0x7f09001d;
        public final static int async = 0x7f09001e;
        public final static int auto = 0x7f09001f;
        public final static int barrier = 0x7f090020;
        public final static int beginning = 0x7f090021;
        public final static int blocking = 0x7f090022;
        public final static int bottom = 0x7f090023;
        public final static int buttonPanel = 0x7f090024;
        public final static int center = 0x7f090025;
        public final static int center_horizontal = 0x7f090026;
        public final static int center_vertical = 0x7f090027;
        public final static int chains = 0x7f090028;
        public final static int checkbox = 0x7f090029;
        public final static int chronometer = 0x7f09002a;
        public final static int clip_horizontal = 0x7f09002b;
        public final static int clip_vertical = 0x7f09002c;
        public final static int collapseActionView = 0x7f09002d;
        public final static int container = 0x7f09002e;
        public final static int content = 0x7f09002f;
        public final static int contentPanel = 0x7f090030;
        public final static int coordinator = 0x7f090031;
        public final static int currently_recording_layout = 0x7f090032;
        public final static int custom = 0x7f090033;
        public final static int customPanel = 0x7f090034;
        public final static int decor_content_parent = 0x7f090035;
        public final static int default_activity_button = 0x7f090036;
        public final static int demo_mode_start = 0x7f090037;
        public final static int design_bottom_sheet = 0x7f090038;
        public final static int design_menu_item_action_area = 0x7f090039;
        public final static int design_menu_item_action_area_stub = 0x7f09003a;
        public final static int design_menu_item_text = 0x7f09003b;
        public final static int design_navigation_view = 0x7f09003c;
        public final static int dimensions = 0x7f09003d;
        public final static int direct = 0x7f09003e;
        public final static int disableHome = 0x7f09003f;
        public final static int edit_query = 0x7f090040;
        public final static int end = 0x7f090041;
        public final static int enterAlways = 0x7f090042;
        public final static int enterAlwaysCollapsed = 0x7f090043;
        public final static int exitUntilCollapsed = 0x7f090044;
        public final static int expand_activities_button = 0x7f090045;
        public final static int expanded_menu = 0x7f090046;
        public final static int fill = 0x7f090047;
        public final static int fill_horizontal = 0x7f090048;
        public final static int fill_vertical = 0x7f090049;
        public final static int filled = 0x7f09004a;
        public final static int first_rating_stars = 0x7f09004b;
        public final static int fixed = 0x7f09004c;
        public final static int forever = 0x7f09004d;
        public final static int ghost_view = 0x7f09004e;
        public final static int gone = 0x7f09004f;
        public final static int group_divider = 0x7f090050;
        public final static int help_menu_item = 0x7f090051;
        public final static int help_rating_icon = 0x7f090052;
        public final static int home = 0x7f090053;
        public final static int homeAsUp = 0x7f090054;
        public final static int icon = 0x7f090055;
        public final static int icon_group = 0x7f090056;
        public final static int ifRoom = 0x7f090057;
        public final static int image = 0x7f090058;
        public final static int info = 0x7f090059;
        public final static int invisible = 0x7f09005a;
        public final static int italic = 0x7f09005b;
        public final static int item_touch_helper_previous_elevation = 0x7f09005c;
        public final static int labeled = 0x7f09005d;
        public final static int largeLabel = 0x7f09005e;
        public final static int left = 0x7f09005f;
        public final static int line1 = 0x7f090060;
        public final static int line3 = 0x7f090061;
        public final static int listMode = 0x7f090062;
        public final static int list_item = 0x7f090063;
        public final static int main_record_layout = 0x7f090064;
        public final static int main_recording = 0x7f090065;
        public final static int main_recording_text = 0x7f090066;
        public final static int main_root = 0x7f090067;
        public final static int main_send_layout = 0x7f090068;
        public final static int masked = 0x7f090069;
        public final static int message = 0x7f09006a;
        public final static int middle = 0x7f09006b;
        public final static int mini = 0x7f09006c;
        public final static int mtrl_child_content_container = 0x7f09006d;
        public final static int mtrl_internal_children_alpha_tag = 0x7f09006e;
        public final static int multiply = 0x7f09006f;
        public final static int navigation_header_container = 0x7f090070;
        public final static int negative_rating_text = 0x7f090071;
        public final static int never = 0x7f090072;
        public final static int none = 0x7f090073;
        public final static int normal = 0x7f090074;
        public final static int notification_background = 0x7f090075;
        public final static int notification_main_column = 0x7f090076;
        public final static int notification_main_column_container = 0x7f090077;
        public final static int outline = 0x7f090078;
        public final static int packed = 0x7f090079;
        public final static int parallax = 0x7f09007a;
        public final static int parent = 0x7f09007b;
        public final static int parentPanel = 0x7f09007c;
        public final static int parent_matrix = 0x7f09007d;
        public final static int percent = 0x7f09007e;
        public final static int pin = 0x7f09007f;
        public final static int positiv_rating_text = 0x7f090080;
        public final static int progress_circular = 0x7f090081;
        public final static int progress_horizontal = 0x7f090082;
        public final static int questionnaire_cancel_button = 0x7f090083;
        public final static int questionnaire_layout = 0x7f090084;
        public final static int questionnaire_menu_item = 0x7f090085;
        public final static int questionnaire_recycler = 0x7f090086;
        public final static int radio = 0x7f090087;
        public final static int rating_layout = 0x7f090088;
        public final static int rating_text = 0x7f090089;
        public final static int record_fab = 0x7f09008a;
        public final static int record_progress = 0x7f09008b;
        public final static int recording_text_view = 0x7f09008c;
        /**
         * RecordFlightActivity casts the view with this id to ViewFlipper both in onCreate and in
         * its ACL receiver. The layout element must therefore be a ViewFlipper, or those casts
         * throw ClassCastException. Both places get the same stored view from getCachedView.
         */
        public final static int recording_view_flipper = 0x7f09008d;
        public final static int right = 0x7f09008e;
        public final static int right_icon = 0x7f09008f;
        public final static int right_side = 0x7f090090;
        public final static int save_button = 0x7f090091;
        public final static int save_image_matrix = 0x7f090092;
        public final static int save_non_transition_alpha = 0x7f090093;
        public final static int save_scale_type = 0x7f090094;
        public final static int screen = 0x7f090095;
        public final static int screen_settings_icon = 0x7f090096;
        public final static int scroll = 0x7f090097;
        public final static int scrollIndicatorDown = 0x7f090098;
        public final static int scrollIndicatorUp = 0x7f090099;
        public final static int scrollView = 0x7f09009a;
        public final static int scrollable = 0x7f09009b;
        public final static int search_badge = 0x7f09009c;
        public final static int search_bar = 0x7f09009d;
        public final static int search_button = 0x7f09009e;
        public final static int search_close_btn = 0x7f09009f;
        public final static int search_edit_frame = 0x7f0900a0;
        public final static int search_go_btn = 0x7f0900a1;
        public final static int search_mag_icon = 0x7f0900a2;
        public final static int search_plate = 0x7f0900a3;
        public final static int search_src_text = 0x7f0900a4;
        public final static int search_voice_btn = 0x7f0900a5;
        public final static int searching_layout = 0x7f0900a6;
        public final static int searching_text = 0x7f0900a7;
        public final static int select_dialog_listview = 0x7f0900a8;
        public final static int selected = 0x7f0900a9;
        public final static int send_fab = 0x7f0900aa;
        public final static int send_progress_bar = 0x7f0900ab;
        public final static int shortcut = 0x7f0900ac;
        public final static int showCustom = 0x7f0900ad;
        public final static int showHome = 0x7f0900ae;
        public final static int showTitle = 0x7f0900af;
        public final static int smallLabel = 0x7f0900b0;
        public final static int snackbar_action = 0x7f0900b1;
        public final static int snackbar_text = 0x7f0900b2;
        public final static int snap = 0x7f0900b3;
        public final static int spacer = 0x7f0900b4;
        public final static int split_action_bar = 0x7f0900b5;
        public final static int spread = 0x7f0900b6;
        public final static int spread_inside = 0x7f0900b7;
        public final static int src_atop = 0x7f0900b8;
        public final static int src_in = 0x7f0900b9;
        public final static int src_over = 0x7f0900ba;
        public final static int standard = 0x7f0900bb;
        public final static int start = 0x7f0900bc;
        /**
         * Looked up in onCreate and cast to FloatingActionButton. If recording_layout has no view
         * with this value, findViewById yields null and the setOnClickListener call that follows
         * throws NullPointerException.
         */
        public final static int stop_record_fab = 0x7f0900bd;
        /**
         * Same rule as stop_record_fab. A click on this view reports result code 2
         * (RESULT_FIRST_USER + 1) to the caller, while stop_record_fab reports 1.
         */
        public final static int stop_search_fab = 0x7f0900be;
        public final static int stop_search_text = 0x7f0900bf;
        public final static int stretch = 0x7f0900c0;
        public final static int submenuarrow = 0x7f0900c1;
        public final static int submit_area = 0x7f0900c2;
        public final static int tabMode = 0x7f0900c3;
        public final static int tag_transition_group = 0x7f0900c4;
        public final static int text = 0x7f0900c5;
        public final static int text2 = 0x7f0900c6;
        public final static int textSpacerNoButtons = 0x7f0900c7;
        public final static int textSpacerNoTitle = 0x7f0900c8;
        public final static int text_input_password_toggle = 0x7f0900c9;
        public final static int textinput_counter = 0x7f0900ca;
        public final static int textinput_error = 0x7f0900cb;
        public final static int textinput_helper_text = 0x7f0900cc;
        public final static int time = 0x7f0900cd;
        public final static int title = 0x7f0900ce;
        public final static int titleDividerNoCustom = 0x7f0900cf;
        public final static int title_template = 0x7f0900d0;
        public final static int top = 0x7f0900d1;
        public final static int topPanel = 0x7f0900d2;
        public final static int touch_outside = 0x7f0900d3;
        public final static int transition_current_scene = 0x7f0900d4;
        public final static int transition_layout_save = 0x7f0900d5;
        public final static int transition_position = 0x7f0900d6;
        public final static int transition_scene_layoutid_cache = 0x7f0900d7;
        public final static int transition_transform = 0x7f0900d8;
        public final static int uniform = 0x7f0900d9;
        public final static int unlabeled = 0x7f0900da;
        public final static int up = 0x7f0900db;
        public final static int useLogo = 0x7f0900dc;
        public final static int view_offset_helper = 0x7f0900dd;
        public final static int visible = 0x7f0900de;
        public final static int withText = 0x7f0900df;
        public final static int wrap = 0x7f0900e0;
        /**
         * Last entry, at 0x7f0900e1 (225), so counting from zero the table holds 226 ids with no
         * gaps. The values are pairwise distinct, and getCachedView depends on that: it keys its
         * map by the int alone, so two names sharing one value would return the same cached view.
         */
        public final static int wrap_content = 0x7f0900e1;
    }
}
