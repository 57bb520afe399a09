/*
 * Declares named int keys, grouped into six nested holder classes. Each class covers its own
 * numeric band, and no two bands overlap: the lowest is 2130771968 in AnimRes and the highest is
 * 2131625057 in StringRes. Most fields are constant variables initialised where they are declared,
 * and javac copies their literal values into every class that reads them. A smaller set in each
 * nested class are blank finals filled by that class's static block; they are read at run time and
 * set when the nested class is first initialised. No code here reads another field, so the classes
 * share no state and need no call order.
 */
package pt.fraunhofer.omron;

/**
 * Final, and it holds only static nested classes. With no declared constructor, javac still adds a
 * public no-argument one, so an instance can be created but carries no fields of its own. Callers
 * reach a key through a qualified name such as AppResources.StringRes.yes.
 */
public final class AppResources {
    /**
     * String keys, from 2131623946 (abc_action_bar_home_description) to 2131625057 (yes). The
     * values climb down the list but are not contiguous, so a key has to be read by its name and
     * never derived by adding an offset to a neighbour.
     */
    public final static class StringRes {
        /**
         * A constant variable: any use elsewhere compiles to the literal 2131623946, not to a
         * field read. Changing this number without recompiling every class that reads it leaves
         * those classes holding the old value.
         */
        public static final int abc_action_bar_home_description = 2131623946;
        public static final int abc_action_bar_up_description = 2131623947;
        public static final int abc_action_menu_overflow_description = 2131623948;
        public static final int abc_action_mode_done = 2131623949;
        public static final int abc_activity_chooser_view_see_all = 2131623950;
        public static final int abc_activitychooserview_choose_application = 2131623951;
        public static final int abc_capital_off = 2131623952;
        public static final int abc_capital_on = 2131623953;
        /**
         * The twelve abc_font_family_ keys take the unbroken run 2131623954 to 2131623965. They
         * follow the alphabetical order of their names (body_1, body_2, button, caption, display_1
         * to display_4, headline, menu, subhead, title), not any size order.
         */
        public static final int abc_font_family_body_1_material = 2131623954;
        public static final int abc_font_family_body_2_material = 2131623955;
        public static final int abc_font_family_button_material = 2131623956;
        public static final int abc_font_family_caption_material = 2131623957;
        public static final int abc_font_family_display_1_material = 2131623958;
        public static final int abc_font_family_display_2_material = 2131623959;
        public static final int abc_font_family_display_3_material = 2131623960;
        public static final int abc_font_family_display_4_material = 2131623961;
        public static final int abc_font_family_headline_material = 2131623962;
        public static final int abc_font_family_menu_material = 2131623963;
        public static final int abc_font_family_subhead_material = 2131623964;
        public static final int abc_font_family_title_material = 2131623965;
        public static final int abc_search_hint = 2131623966;
        public static final int abc_searchview_description_clear = 2131623967;
        public static final int abc_searchview_description_query = 2131623968;
        public static final int abc_searchview_description_search = 2131623969;
        public static final int abc_searchview_description_submit = 2131623970;
        public static final int abc_searchview_description_voice = 2131623971;
        public static final int abc_shareactionprovider_share_with = 2131623972;
        public static final int abc_shareactionprovider_share_with_application = 2131623973;
        public static final int abc_toolbar_collapse_description = 2131623974;
        /**
         * The numbering skips here. abc_toolbar_collapse_description is 2131623974, this is
         * 2131623976, and no field in this class holds 2131623975, so a gap between neighbours is
         * normal.
         */
        public static final int accept_picture = 2131623976;
        public static final int action_image_element = 2131623982;
        /**
         * The two activity_sc_ entries are adjacent at 2131624017 and 2131624018, yet they sit 35
         * above action_image_element (2131623982), another gap in the sequence.
         */
        public static final int activity_sc_action_button_linear_layout_sliding_activity_label = 2131624017;
        public static final int activity_sc_write_text_message_activity_label = 2131624018;
        public static final int add_appointment = 2131624041;
        public static final int add_contact_option = 2131624042;
        public static final int add_reminder = 2131624050;
        public static final int add_schedules = 2131624051;
        public static final int agenda_app_label = 2131624053;
        public static final int agenda_appointment_activity_label = 2131624054;
        public static final int agenda_day_selection_zoom_in_activity_label = 2131624055;
        public static final int agenda_list_appointments_activity_label = 2131624056;
        /**
         * Printing this field yields the digits 2131624069; the int carries no text of its own,
         * only a number that is unique within this class.
         */
        public static final int app_name = 2131624069;
        public static final int applications_label = 2131624072;
        public static final int appointment = 2131624073;
        public static final int appointment_at_time = 2131624074;
        public static final int appointment_ends = 2131624075;
        public static final int appointment_location_view = 2131624076;
        public static final int appointment_name_view = 2131624077;
        public static final int appointment_no_name = 2131624078;
        public static final int appointment_starts = 2131624079;
        public static final int appointment_with = 2131624080;
        /**
         * The five data_type keys run from 2131624083 to 2131624087, and the three onclick keys
         * from 2131624088 to 2131624090. Within each run the order is alphabetical, so
         * calendar_day, calendar_month and calendar_week come before no_type and numbers.
         */
        public static final int arrows_previous_next_view_data_type_calendar_day = 2131624083;
        public static final int arrows_previous_next_view_data_type_calendar_month = 2131624084;
        public static final int arrows_previous_next_view_data_type_calendar_week = 2131624085;
        public static final int arrows_previous_next_view_data_type_no_type = 2131624086;
        public static final int arrows_previous_next_view_data_type_numbers = 2131624087;
        public static final int arrows_previous_next_view_onclick_default = 2131624088;
        public static final int arrows_previous_next_view_onclick_next_arrow = 2131624089;
        public static final int arrows_previous_next_view_onclick_previous_arrow = 2131624090;
        /**
         * avatar is declared here as 2131624093 and again in IdRes as 2131296390. The same simple
         * name in two nested classes refers to different values, so a call site must name the
         * class. Static-importing both classes makes an unqualified avatar ambiguous, and any use
         * of it fails to compile.
         */
        public static final int avatar = 2131624093;
        /**
         * back also appears in IdRes, as 2131296392; this string key is 2131624095, and the two
         * are unrelated numbers.
         */
        public static final int back = 2131624095;
        public static final int battery_image = 2131624098;
        /**
         * A blank final, so it is not a constant and javac cannot inline it. The static block
         * below assigns it 2131624102, and each read goes to this field at run time, first
         * triggering initialisation of StringRes. Unlike the neighbouring constants, it cannot
         * serve as a switch case label or as an annotation element value.
         */
        public static final int bluetooth_dialog;
        /**
         * Also a blank final, set to 2131624104 below. Its neighbours bluetooth_dialog
         * (2131624102) and bpm_dia (2131624105) leave 2131624103 held by no field here.
         */
        public static final int bpm_connect;
        /**
         * bpm_dia through bpm_systolic_upper are six consecutive keys, 2131624105 to 2131624110.
         * The short forms and the _upper forms are separate entries with separate values.
         */
        public static final int bpm_dia = 2131624105;
        public static final int bpm_diastolic_upper = 2131624106;
        public static final int bpm_instruction_a = 2131624107;
        public static final int bpm_instruction_b = 2131624108;
        public static final int bpm_sys = 2131624109;
        public static final int bpm_systolic_upper = 2131624110;
        /**
         * button_continue also exists in IdRes as 2131296431; this string key is 2131624111.
         */
        public static final int button_continue = 2131624111;
        /**
         * The seven calendar_ day keys are consecutive, 2131624113 to 2131624119, but sorted by
         * name: fri, mon, sat, sun, thu, tue, wed. Adding 1 to calendar_mon (2131624114) gives
         * calendar_sat, not the next weekday, so week order has to be written out field by field.
         */
        public static final int calendar_fri = 2131624113;
        public static final int calendar_mon = 2131624114;
        public static final int calendar_sat = 2131624115;
        public static final int calendar_sun = 2131624116;
        public static final int calendar_thu = 2131624117;
        public static final int calendar_tue = 2131624118;
        public static final int calendar_wed = 2131624119;
        public static final int call_link = 2131624122;
        /**
         * cancel here is the constant 2131624137. IdRes has its own cancel, a blank final set to
         * 2131296446, so the two share a name and nothing else.
         */
        public static final int cancel = 2131624137;
        public static final int change_view_option = 2131624161;
        public static final int choose_device = 2131624167;
        public static final int choose_repetition_text = 2131624172;
        /**
         * This prefix group runs without gaps from 2131624180 to 2131624194: enable, install and
         * update each have a button, text and title key. common_open_on_phone and the two sign-in
         * button keys follow at 2131624195 to 2131624197.
         */
        public static final int common_google_play_services_enable_button = 2131624180;
        public static final int common_google_play_services_enable_text = 2131624181;
        public static final int common_google_play_services_enable_title = 2131624182;
        public static final int common_google_play_services_install_button = 2131624183;
        public static final int common_google_play_services_install_text = 2131624184;
        public static final int common_google_play_services_install_title = 2131624185;
        public static final int common_google_play_services_notification_channel_name = 2131624186;
        public static final int common_google_play_services_notification_ticker = 2131624187;
        public static final int common_google_play_services_unknown_issue = 2131624188;
        public static final int common_google_play_services_unsupported_text = 2131624189;
        public static final int common_google_play_services_update_button = 2131624190;
        public static final int common_google_play_services_update_text = 2131624191;
        public static final int common_google_play_services_update_title = 2131624192;
        public static final int common_google_play_services_updating_text = 2131624193;
        public static final int common_google_play_services_wear_update_text = 2131624194;
        public static final int common_open_on_phone = 2131624195;
        public static final int common_signin_button_text = 2131624196;
        public static final int common_signin_button_text_long = 2131624197;
        /**
         * confirm is 2131624202 and connect is 2131624204; neighbours in name order can still be
         * two apart in value.
         */
        public static final int confirm = 2131624202;
        public static final int connect = 2131624204;
        public static final int contact_action = 2131624207;
        public static final int contact_recipient = 2131624209;
        public static final int contacts_select_contact = 2131624211;
        /**
         * The base creating_glp_calendar key (2131624213) is followed directly by its three
         * _exception_ variants at 2131624214 to 2131624216. They stay together because they share
         * the prefix in sorted order.
         */
        public static final int creating_glp_calendar = 2131624213;
        public static final int creating_glp_calendar_exception_internet = 2131624214;
        public static final int creating_glp_calendar_exception_play_services = 2131624215;
        public static final int creating_glp_calendar_exception_unexpected = 2131624216;
        /**
         * define_roundedimageview (2131624230) sits far from the library_roundedimageview_ group,
         * which starts at 2131624549, because placement follows the full name rather than a shared
         * word inside it.
         */
        public static final int define_roundedimageview = 2131624230;
        public static final int delete = 2131624231;
        public static final int delete_appointment = 2131624233;
        /**
         * delete_instances_dialog_all and _one are 2131624237 and 2131624238, and _no_sync
         * completes the trio at 2131624239. The modify_instances_ keys further down repeat this
         * layout, with an extra bare entry in front.
         */
        public static final int delete_instances_dialog_all = 2131624237;
        public static final int delete_instances_dialog_one = 2131624238;
        public static final int delete_instances_no_sync = 2131624239;
        public static final int descr_image = 2131624244;
        /**
         * The dialog_ string keys are sparse: dialog_countdown_default_message is 2131624250,
         * dialog_icon 2131624261 and dialog_title 2131624292, with other values between them taken
         * by no field here.
         */
        public static final int dialog_countdown_default_message = 2131624250;
        public static final int dialog_icon = 2131624261;
        public static final int dialog_ignore = 2131624262;
        public static final int dialog_message = 2131624272;
        public static final int dialog_read = 2131624285;
        public static final int dialog_retry = 2131624286;
        public static final int dialog_save_changes = 2131624287;
        public static final int dialog_title = 2131624292;
        /**
         * discard_appointment_dialog (2131624295) and edit_appointment (2131624308) are 13 apart.
         */
        public static final int discard_appointment_dialog = 2131624295;
        public static final int edit_appointment = 2131624308;
        public static final int element_icon = 2131624314;
        public static final int empty_state = 2131624326;
        /**
         * endByDate (2131624329) sorts before end_day_text (2131624330) because the capital B
         * compares lower than the underscore. Mixed-case names therefore do not follow a purely
         * lowercase reading order.
         */
        public static final int endByDate = 2131624329;
        public static final int end_day_text = 2131624330;
        public static final int enter_date = 2131624333;
        public static final int enter_description_title = 2131624334;
        public static final int enter_location_title = 2131624336;
        public static final int enter_time = 2131624338;
        /**
         * A blank final given 2131624339 in the static block, one above enter_time (2131624338)
         * and three below every_weekday (2131624342). Its callers read the field at run time
         * instead of a baked-in literal.
         */
        public static final int error;
        public static final int every_weekday = 2131624342;
        public static final int example_contact_name_string = 2131624343;
        public static final int example_day_friday = 2131624344;
        public static final int example_day_thursday = 2131624345;
        public static final int example_day_wednesday = 2131624346;
        public static final int example_long_text = 2131624347;
        /**
         * example_number_1 to example_number_9 occupy 2131624348 to 2131624356, so here the key
         * equals 2131624347 plus the digit; for example, 5 gives 2131624352. The fields hold those
         * large numbers, not 1 to 9, and the pattern is a fact of these literals, not a rule the
         * declarations enforce.
         */
        public static final int example_number_1 = 2131624348;
        public static final int example_number_2 = 2131624349;
        public static final int example_number_3 = 2131624350;
        public static final int example_number_4 = 2131624351;
        public static final int example_number_5 = 2131624352;
        public static final int example_number_6 = 2131624353;
        public static final int example_number_7 = 2131624354;
        public static final int example_number_8 = 2131624355;
        public static final int example_number_9 = 2131624356;
        public static final int example_text = 2131624357;
        /**
         * exclamation (2131624358) closes this run, and favorite_transition jumps to 2131624385, a
         * gap of 27.
         */
        public static final int exclamation = 2131624358;
        public static final int favorite_transition = 2131624385;
        /**
         * finalizer_common is 2131624388, and first, second and third follow at 2131624389 to
         * 2131624391. The alphabetical order here happens to match the ordinal order.
         */
        public static final int finalizer_common = 2131624388;
        public static final int finalizer_first = 2131624389;
        public static final int finalizer_second = 2131624390;
        public static final int finalizer_third = 2131624391;
        public static final int general_label = 2131624402;
        /**
         * glp_keyboard_not_enabled and glp_keyboard_not_selected are neighbours, 2131624406 and
         * 2131624407.
         */
        public static final int glp_keyboard_not_enabled = 2131624406;
        public static final int glp_keyboard_not_selected = 2131624407;
        public static final int header_icon = 2131624449;
        /**
         * insert_number_activity, next at 2131624490, shares its name with
         * LayoutRes.insert_number_activity (2131427449), which is a different key.
         */
        public static final int insert_name = 2131624489;
        public static final int insert_number_activity = 2131624490;
        public static final int intake_schedules = 2131624493;
        /**
         * The eleven invalid_ keys run unbroken from 2131624497 to 2131624507, so every number
         * inside that run is already taken by one of them.
         */
        public static final int invalid_birth_date_invalid = 2131624497;
        public static final int invalid_birth_date_old = 2131624498;
        public static final int invalid_email_address_dialog_text = 2131624499;
        public static final int invalid_emergency_dialog_text = 2131624500;
        public static final int invalid_input_dialog_text = 2131624501;
        public static final int invalid_input_value = 2131624502;
        public static final int invalid_name = 2131624503;
        public static final int invalid_name_dialog_text = 2131624504;
        public static final int invalid_phone_dialog_text = 2131624505;
        public static final int invalid_text_length_dialog_text = 2131624506;
        public static final int invalid_text_plain_text = 2131624507;
        public static final int invite_contacts_option = 2131624508;
        /**
         * The nine library_roundedimageview_ keys fill 2131624549 to 2131624557 in name order:
         * author, authorWebsite, isOpenSource, libraryDescription, libraryName, libraryVersion,
         * libraryWebsite, licenseId, repositoryLink.
         */
        public static final int library_roundedimageview_author = 2131624549;
        public static final int library_roundedimageview_authorWebsite = 2131624550;
        public static final int library_roundedimageview_isOpenSource = 2131624551;
        public static final int library_roundedimageview_libraryDescription = 2131624552;
        public static final int library_roundedimageview_libraryName = 2131624553;
        public static final int library_roundedimageview_libraryVersion = 2131624554;
        public static final int library_roundedimageview_libraryWebsite = 2131624555;
        public static final int library_roundedimageview_licenseId = 2131624556;
        public static final int library_roundedimageview_repositoryLink = 2131624557;
        /**
         * loading is 2131624572. The layout, id and drawable classes each declare a
         * loading_spinner, as 2131427466, 2131296786 and 2131231374, and none can equal a string
         * key because the bands do not overlap.
         */
        public static final int loading = 2131624572;
        public static final int location_text = 2131624579;
        public static final int messages_send_option = 2131624608;
        /**
         * modify_instances_dialog (2131624619) precedes _all, _one and _no_sync at 2131624620 to
         * 2131624622.
         */
        public static final int modify_instances_dialog = 2131624619;
        public static final int modify_instances_dialog_all = 2131624620;
        public static final int modify_instances_dialog_one = 2131624621;
        public static final int modify_instances_no_sync = 2131624622;
        /**
         * monthly (2131624624) and mover_total_meter_label (2131624628) are four apart.
         */
        public static final int monthly = 2131624624;
        public static final int mover_total_meter_label = 2131624628;
        public static final int name_transition = 2131624638;
        /**
         * network_3G and network_4G are 2131624647 and 2131624648; the digits in the names play no
         * part in the values.
         */
        public static final int network_3G = 2131624647;
        public static final int network_4G = 2131624648;
        public static final int network_image = 2131624649;
        public static final int next = 2131624650;
        public static final int no = 2131624652;
        /**
         * A block of no_ keys starts here, running 2131624661 to 2131624664 before the
         * no_network_coverage group begins at 2131624669.
         */
        public static final int no_appointment_week = 2131624661;
        public static final int no_calendar_available_dialog_text = 2131624662;
        public static final int no_calendar_configured = 2131624663;
        public static final int no_contacts_with_email_available_dialog_text = 2131624664;
        /**
         * The bare no_network_coverage key is 2131624669. Its five suffixed variants
         * (airplane_mode, locked, pin_required, puk_required, sim_absent) take 2131624670 to
         * 2131624674.
         */
        public static final int no_network_coverage = 2131624669;
        public static final int no_network_coverage_airplane_mode = 2131624670;
        public static final int no_network_coverage_locked = 2131624671;
        public static final int no_network_coverage_pin_required = 2131624672;
        public static final int no_network_coverage_puk_required = 2131624673;
        public static final int no_network_coverage_sim_absent = 2131624674;
        /**
         * no_reminder_date_in_past and no_reminder_schedule_in_past are 2131624680 and 2131624681,
         * and no_sd_card_text follows at 2131624682.
         */
        public static final int no_reminder_date_in_past = 2131624680;
        public static final int no_reminder_schedule_in_past = 2131624681;
        public static final int no_sd_card_text = 2131624682;
        /**
         * notification_appointment_activity_label (2131624691) and number_invited_contacts
         * (2131624695) are four apart.
         */
        public static final int notification_appointment_activity_label = 2131624691;
        public static final int number_invited_contacts = 2131624695;
        /**
         * A blank final set to 2131624699 in the static block. With the next two blank finals and
         * the constants at 2131624701 and 2131624703, it forms the unbroken run 2131624699 to
         * 2131624703. Blank and constant entries therefore interleave by name, not by kind.
         */
        public static final int omron_add;
        /**
         * A blank final, assigned 2131624700.
         */
        public static final int omron_bp;
        /**
         * A constant (2131624701), although the fields on both sides are blank finals. A switch
         * over these keys could use this one as a case label, but not its neighbours.
         */
        public static final int omron_notification_activity_label = 2131624701;
        /**
         * A blank final, assigned 2131624702.
         */
        public static final int omron_scale;
        /**
         * A constant, 2131624703, and the last of the five-key run.
         */
        public static final int omron_weight = 2131624703;
        /**
         * A blank final assigned 2131624711. With option_done (2131624712), option_none
         * (2131624713) and the blank final option_postpone (2131624714), it forms four consecutive
         * keys.
         */
        public static final int option_dismiss;
        public static final int option_done = 2131624712;
        public static final int option_none = 2131624713;
        /**
         * A blank final assigned 2131624714, one above option_none.
         */
        public static final int option_postpone;
        public static final int photo_transition = 2131624733;
        /**
         * preference_agenda_calendars and its _error_dialog variant are 2131624762 and 2131624763,
         * and preference_agenda_name skips to 2131624765.
         */
        public static final int preference_agenda_calendars = 2131624762;
        public static final int preference_agenda_calendars_error_dialog = 2131624763;
        public static final int preference_agenda_name = 2131624765;
        /**
         * previous is 2131624834, which is 69 above preference_agenda_name (2131624765).
         */
        public static final int previous = 2131624834;
        /**
         * remind_before is 2131624848, and its five variants follow by name at 2131624849 to
         * 2131624853: _10_minutes, _1_hour, _30_minutes, _never, _on_time. _10_minutes precedes
         * _1_hour because the character 0 compares below the underscore, and no value encodes an
         * interval. IdRes has its own remind_before, 2131296958.
         */
        public static final int remind_before = 2131624848;
        public static final int remind_before_10_minutes = 2131624849;
        public static final int remind_before_1_hour = 2131624850;
        public static final int remind_before_30_minutes = 2131624851;
        public static final int remind_before_never = 2131624852;
        public static final int remind_before_on_time = 2131624853;
        public static final int reminder_no_schedules = 2131624854;
        public static final int reminder_repeated_schedule = 2131624855;
        public static final int reminder_text = 2131624856;
        public static final int reminders = 2131624857;
        /**
         * The repeat_ keys run from 2131624859 to 2131624867 in name order, with repeat_text
         * (2131624864) falling between repeat_quarter_day and repeat_tri_weekly. Nothing here
         * orders them by interval.
         */
        public static final int repeat_bi_weekly = 2131624859;
        public static final int repeat_daily = 2131624860;
        public static final int repeat_monthly_day = 2131624861;
        public static final int repeat_never = 2131624862;
        public static final int repeat_quarter_day = 2131624863;
        public static final int repeat_text = 2131624864;
        public static final int repeat_tri_weekly = 2131624865;
        public static final int repeat_weekly = 2131624866;
        public static final int repeat_yearly = 2131624867;
        /**
         * rm_fav_label is 2131624873, and save_appointment jumps to 2131624892.
         */
        public static final int rm_fav_label = 2131624873;
        public static final int save_appointment = 2131624892;
        public static final int save_appointment_exit_dialog_text = 2131624893;
        public static final int save_button_label = 2131624894;
        /**
         * saving (2131624897) and saving_picture_text (2131624898) sit directly before the
         * scale_instruction_ pair.
         */
        public static final int saving = 2131624897;
        public static final int saving_picture_text = 2131624898;
        /**
         * scale_instruction_e is a constant at 2131624899, while its sibling scale_instruction_f
         * is a blank final at 2131624900. Of the two, only _e can appear as a case label.
         */
        public static final int scale_instruction_e = 2131624899;
        /**
         * A blank final, assigned 2131624900 in the static block; schedules_number follows at
         * 2131624901.
         */
        public static final int scale_instruction_f;
        public static final int schedules_number = 2131624901;
        /**
         * search here is 2131624903, while IdRes.search is 2131297015.
         */
        public static final int search = 2131624903;
        public static final int search_menu_title = 2131624904;
        public static final int search_results = 2131624905;
        public static final int searching = 2131624906;
        /**
         * show_password (2131624933) and skip (2131624937) are four apart.
         */
        public static final int show_password = 2131624933;
        public static final int skip = 2131624937;
        public static final int spinner_content_description = 2131624957;
        public static final int start_day_text = 2131624959;
        public static final int start_end_date_appointment_dialog_text = 2131624960;
        public static final int status_bar_notification_info_overflow = 2131624963;
        public static final int system_label = 2131624985;
        public static final int take_photo = 2131624986;
        public static final int take_picture_again = 2131624987;
        /**
         * The text_ keys run 2131624991 to 2131624999 but skip 2131624993, between
         * text_delete_appointment_dialog_rec (2131624992) and text_no_contacts_dialog
         * (2131624994).
         */
        public static final int text_delete_appointment_dialog = 2131624991;
        public static final int text_delete_appointment_dialog_rec = 2131624992;
        public static final int text_no_contacts_dialog = 2131624994;
        public static final int text_no_matches_found = 2131624995;
        public static final int text_no_network = 2131624996;
        public static final int text_no_number = 2131624997;
        public static final int text_no_voice_app = 2131624998;
        public static final int text_speech_recognition = 2131624999;
        /**
         * The int is 2131625001; no duration is stored in it, whatever the name says.
         */
        public static final int three_step_spinner_blink_time = 2131625001;
        /**
         * time (2131625003) is followed by time_am, time_picker_separator and time_pm at
         * 2131625004 to 2131625006, so the separator sorts between am and pm. IdRes declares its
         * own time, as 2131297155.
         */
        public static final int time = 2131625003;
        public static final int time_am = 2131625004;
        public static final int time_picker_separator = 2131625005;
        public static final int time_pm = 2131625006;
        public static final int title_reminder = 2131625010;
        public static final int title_transition = 2131625011;
        public static final int view_appointments_option = 2131625032;
        public static final int view_day_option = 2131625033;
        public static final int view_week_option = 2131625036;
        public static final int wireless_image = 2131625053;
        /**
         * yearly_plain (2131625055), years_old (2131625056) and yes (2131625057) are the three
         * highest keys in the file. 2131625057 is still 15858590 below Integer.MAX_VALUE, and no
         * field here is zero or negative.
         */
        public static final int yearly_plain = 2131625055;
        public static final int years_old = 2131625056;
        public static final int yes = 2131625057;

        static {
            // The first of nine assignments, one for each field declared above without an
            // initialiser. Leaving one out or assigning one twice fails compilation. The block
            // runs once, when StringRes is initialised.
            bluetooth_dialog = 2131624102;
            // 2131624104 lies between bluetooth_dialog (2131624102) and bpm_dia (2131624105), so
            // the assigned values keep the same name-order numbering as the initialised fields.
            bpm_connect = 2131624104;
            // 2131624339 fits just above enter_time's 2131624338.
            error = 2131624339;
            // With the next two statements, these are three of the five keys from 2131624699 to
            // 2131624703. Each statement assigns an independent literal, so reordering them inside
            // the block changes nothing.
            omron_add = 2131624699;
            // 2131624700, one above the previous assignment.
            omron_bp = 2131624700;
            // 2131624702, which skips 2131624701 because the constant declared between these two
            // fields already holds it.
            omron_scale = 2131624702;
            // 2131624711, one below option_done.
            option_dismiss = 2131624711;
            // 2131624714, one above option_none (2131624713).
            option_postpone = 2131624714;
            // 2131624900 lies between scale_instruction_e (2131624899) and schedules_number
            // (2131624901). No statement in the block reads another field, so the block has no
            // order dependency.
            scale_instruction_f = 2131624900;
        }
    }

    /**
     * Layout keys, from 2131427328 to 2131427578. This band lies above every IdRes value (at most
     * 2131297260) and below every StringRes value (from 2131623946). Eight fields are blank
     * finals.
     */
    public final static class LayoutRes {
        /**
         * The abc_ entries start the band at 2131427328 and run unbroken to
         * abc_select_dialog_material at 2131427353.
         */
        public static final int abc_action_bar_title_item = 2131427328;
        public static final int abc_action_bar_up_container = 2131427329;
        public static final int abc_action_menu_item_layout = 2131427330;
        public static final int abc_action_menu_layout = 2131427331;
        public static final int abc_action_mode_bar = 2131427332;
        public static final int abc_action_mode_close_item_material = 2131427333;
        public static final int abc_activity_chooser_view = 2131427334;
        public static final int abc_activity_chooser_view_list_item = 2131427335;
        public static final int abc_alert_dialog_button_bar_material = 2131427336;
        public static final int abc_alert_dialog_material = 2131427337;
        public static final int abc_alert_dialog_title_material = 2131427338;
        public static final int abc_dialog_title_material = 2131427339;
        public static final int abc_expanded_menu_layout = 2131427340;
        public static final int abc_list_menu_item_checkbox = 2131427341;
        public static final int abc_list_menu_item_icon = 2131427342;
        public static final int abc_list_menu_item_layout = 2131427343;
        public static final int abc_list_menu_item_radio = 2131427344;
        public static final int abc_popup_menu_header_item_layout = 2131427345;
        public static final int abc_popup_menu_item_layout = 2131427346;
        public static final int abc_screen_content_include = 2131427347;
        public static final int abc_screen_simple = 2131427348;
        public static final int abc_screen_simple_overlay_action_mode = 2131427349;
        public static final int abc_screen_toolbar = 2131427350;
        public static final int abc_search_dropdown_item_icons_2line = 2131427351;
        public static final int abc_search_view = 2131427352;
        public static final int abc_select_dialog_material = 2131427353;
        /**
         * action_button_linear_layout is 2131427354 here and 2131296294 in IdRes; the two share a
         * name only. activity_enhanced_list then skips to 2131427356.
         */
        public static final int action_button_linear_layout = 2131427354;
        public static final int activity_enhanced_list = 2131427356;
        /**
         * activity_header here is a constant (2131427357), while IdRes.activity_header is a blank
         * final (2131296316). The two differ in value and in whether callers inline them.
         */
        public static final int activity_header = 2131427357;
        /**
         * activity_splash_screen is 2131427367, ten above activity_header.
         */
        public static final int activity_splash_screen = 2131427367;
        /**
         * agenda_activity_dayselectionzoom through agenda_manage_recurrence form the unbroken run
         * 2131427368 to 2131427378. The four zoom variants sort by the word after the shared
         * prefix, so fourdays comes before ninedays.
         */
        public static final int agenda_activity_dayselectionzoom = 2131427368;
        public static final int agenda_dayselectionzoomfourdays = 2131427369;
        public static final int agenda_dayselectionzoomninedays = 2131427370;
        public static final int agenda_dayselectionzoomsixdayshorizontal = 2131427371;
        public static final int agenda_dayselectionzoomsixdaysvertical = 2131427372;
        public static final int agenda_fragment_agendamain = 2131427373;
        public static final int agenda_fragment_appointment = 2131427374;
        public static final int agenda_fragment_listappointments = 2131427375;
        public static final int agenda_fragment_week = 2131427376;
        public static final int agenda_manage_appointment = 2131427377;
        public static final int agenda_manage_recurrence = 2131427378;
        /**
         * contact_list_item (2131427385) comes before contacts_detail_item (2131427386) because
         * the underscore compares below the letter s.
         */
        public static final int contact_list_item = 2131427385;
        public static final int contacts_detail_item = 2131427386;
        /**
         * date_dialog is 2131427387, and details_add_item jumps to 2131427402, 15 higher.
         */
        public static final int date_dialog = 2131427387;
        public static final int details_add_item = 2131427402;
        public static final int details_avatar_item = 2131427403;
        public static final int details_detail_item = 2131427404;
        /**
         * dialog_activity (2131427405) and enhanced_list_section_header (2131427409) are four
         * apart.
         */
        public static final int dialog_activity = 2131427405;
        public static final int enhanced_list_section_header = 2131427409;
        /**
         * The flat_ group runs 2131427417 to 2131427421, with flat_meter first because m sorts
         * before o.
         */
        public static final int flat_meter = 2131427417;
        public static final int flat_option_action_list_element = 2131427418;
        public static final int flat_option_icon_list_element = 2131427419;
        public static final int flat_option_icon_sub_lable_element = 2131427420;
        public static final int flat_option_toggle_list_element = 2131427421;
        /**
         * hour_dialog is 2131427447, and insert_number_activity follows at 2131427449. The latter
         * shares its name with StringRes.insert_number_activity (2131624490).
         */
        public static final int hour_dialog = 2131427447;
        public static final int insert_number_activity = 2131427449;
        /**
         * list_item here is 2131427463, while IdRes.list_item is 2131296780.
         */
        public static final int list_item = 2131427463;
        public static final int list_item_card = 2131427464;
        /**
         * loading_spinner is 2131427466 in this class; the same name holds 2131296786 in IdRes and
         * 2131231374 in DrawableRes.
         */
        public static final int loading_spinner = 2131427466;
        /**
         * navigation_arrows and navigation_arrows_primary are 2131427489 and 2131427490.
         */
        public static final int navigation_arrows = 2131427489;
        public static final int navigation_arrows_primary = 2131427490;
        /**
         * The notification_ layout keys start at 2131427492. After
         * notification_media_cancel_action (2131427496) the numbering jumps to 2131427499, so no
         * field here holds 2131427497 or 2131427498.
         */
        public static final int notification_action = 2131427492;
        public static final int notification_action_tombstone = 2131427493;
        public static final int notification_activity = 2131427494;
        public static final int notification_media_action = 2131427495;
        public static final int notification_media_cancel_action = 2131427496;
        /**
         * The four big_media keys (2131427499 to 2131427502) are followed by custom_big,
         * icon_group, lines_media, media, media_custom and the two part_ keys, up to 2131427509.
         */
        public static final int notification_template_big_media = 2131427499;
        public static final int notification_template_big_media_custom = 2131427500;
        public static final int notification_template_big_media_narrow = 2131427501;
        public static final int notification_template_big_media_narrow_custom = 2131427502;
        public static final int notification_template_custom_big = 2131427503;
        public static final int notification_template_icon_group = 2131427504;
        public static final int notification_template_lines_media = 2131427505;
        public static final int notification_template_media = 2131427506;
        public static final int notification_template_media_custom = 2131427507;
        public static final int notification_template_part_chronometer = 2131427508;
        public static final int notification_template_part_time = 2131427509;
        /**
         * The first of eight blank finals, which the static block fills with 2131427510 to
         * 2131427517. That is exactly the range between notification_template_part_time
         * (2131427509) and option_dialog (2131427518). Being non-constant, each read triggers
         * LayoutRes initialisation, and none can be a case label.
         */
        public static final int omron_bpm_chart;
        /**
         * A blank final, assigned 2131427511.
         */
        public static final int omron_bpm_instruction;
        /**
         * A blank final, assigned 2131427512.
         */
        public static final int omron_bpm_measure;
        /**
         * A blank final, assigned 2131427513.
         */
        public static final int omron_connect;
        /**
         * A blank final, assigned 2131427514.
         */
        public static final int omron_device_row_item;
        /**
         * A blank final, assigned 2131427515, which starts the second group of four after the
         * first four.
         */
        public static final int omron_scale_chart;
        /**
         * A blank final, assigned 2131427516.
         */
        public static final int omron_scale_instruction;
        /**
         * A blank final, assigned 2131427517, the last number before option_dialog.
         */
        public static final int omron_scale_measure;
        /**
         * option_dialog (2131427518) resumes the constant entries right after the eight blank
         * finals.
         */
        public static final int option_dialog = 2131427518;
        /**
         * recurrence_activity and recurrence_schedules_activity are 2131427527 and 2131427528.
         */
        public static final int recurrence_activity = 2131427527;
        public static final int recurrence_schedules_activity = 2131427528;
        public static final int sc_action_button_linear_layout_sliding_activity = 2131427529;
        public static final int sc_write_text_activity = 2131427530;
        /**
         * scrolling_list (2131427531) has an IdRes counterpart of the same name, 2131297014, and
         * scrolling_list_header_footer follows at 2131427532.
         */
        public static final int scrolling_list = 2131427531;
        public static final int scrolling_list_header_footer = 2131427532;
        /**
         * The three select_dialog_ keys are 2131427534 to 2131427536, and spinner_item then jumps
         * to 2131427568.
         */
        public static final int select_dialog_item_material = 2131427534;
        public static final int select_dialog_multichoice_material = 2131427535;
        public static final int select_dialog_singlechoice_material = 2131427536;
        public static final int spinner_item = 2131427568;
        /**
         * status_bar and status_bar_layout are 2131427569 and 2131427570.
         */
        public static final int status_bar = 2131427569;
        public static final int status_bar_layout = 2131427570;
        public static final int support_simple_spinner_dropdown_item = 2131427576;
        public static final int tooltip = 2131427577;
        /**
         * views_separator, at 2131427578, is the highest layout key.
         */
        public static final int views_separator = 2131427578;

        static {
            // These eight statements fill 2131427510 to 2131427517 in order. Each field declared
            // above without an initialiser must be assigned exactly once in this block.
            omron_bpm_chart = 2131427510;
            // 2131427511, directly above the previous value.
            omron_bpm_instruction = 2131427511;
            // 2131427512.
            omron_bpm_measure = 2131427512;
            // 2131427513, which ends the first half of the run.
            omron_connect = 2131427513;
            // 2131427514.
            omron_device_row_item = 2131427514;
            // 2131427515.
            omron_scale_chart = 2131427515;
            // 2131427516.
            omron_scale_instruction = 2131427516;
            // 2131427517, one below option_dialog's 2131427518.
            omron_scale_measure = 2131427517;
        }
    }

    /**
     * View id keys, from 2131296273 to 2131297260. This class has 29 blank finals, more than any
     * other nested class, each assigned in its static block; the rest are constants.
     */
    public final static class IdRes {
        /**
         * action is 2131296273, and action0 to action2 follow at 2131296274 to 2131296276, so a
         * digit suffix is not the value.
         */
        public static final int action = 2131296273;
        public static final int action0 = 2131296274;
        public static final int action1 = 2131296275;
        public static final int action2 = 2131296276;
        /**
         * actionButton1 to actionButton5 take 2131296277 to 2131296281, and actionButtonCancel is
         * 2131296283, skipping 2131296282. These camel-case names sort before action_bar
         * (2131296286) because B compares below the underscore.
         */
        public static final int actionButton1 = 2131296277;
        public static final int actionButton2 = 2131296278;
        public static final int actionButton3 = 2131296279;
        public static final int actionButton4 = 2131296280;
        public static final int actionButton5 = 2131296281;
        public static final int actionButtonCancel = 2131296283;
        public static final int action_bar = 2131296286;
        public static final int action_bar_activity_content = 2131296287;
        public static final int action_bar_container = 2131296288;
        public static final int action_bar_root = 2131296289;
        public static final int action_bar_spinner = 2131296290;
        public static final int action_bar_subtitle = 2131296291;
        public static final int action_bar_title = 2131296292;
        /**
         * action_button_1 (2131296293) is a separate key from actionButton1 (2131296277); the two
         * spellings do not alias.
         */
        public static final int action_button_1 = 2131296293;
        public static final int action_button_linear_layout = 2131296294;
        public static final int action_button_linear_layout_root = 2131296295;
        public static final int action_button_linear_layout_sliding = 2131296296;
        public static final int action_container = 2131296297;
        public static final int action_context_bar = 2131296298;
        public static final int action_divider = 2131296299;
        public static final int action_image = 2131296300;
        public static final int action_item = 2131296301;
        public static final int action_menu_divider = 2131296302;
        public static final int action_menu_presenter = 2131296303;
        public static final int action_mode_bar = 2131296304;
        public static final int action_mode_bar_stub = 2131296305;
        public static final int action_mode_close_button = 2131296306;
        public static final int action_text = 2131296307;
        public static final int actions = 2131296308;
        public static final int activity_chooser_view_content = 2131296314;
        /**
         * A blank final set to 2131296316. LayoutRes.activity_header is a separate constant,
         * 2131427357.
         */
        public static final int activity_header;
        public static final int add = 2131296319;
        public static final int add_field_container = 2131296320;
        public static final int add_field_icon = 2131296321;
        public static final int add_field_text = 2131296322;
        /**
         * A blank final, 2131296325, between add_field_text (2131296322) and adjust_height
         * (2131296328).
         */
        public static final int add_measure;
        public static final int adjust_height = 2131296328;
        public static final int adjust_width = 2131296329;
        public static final int alertTitle = 2131296334;
        public static final int alt_action = 2131296347;
        public static final int am_pm = 2131296349;
        public static final int answer = 2131296352;
        public static final int appointment_data = 2131296365;
        public static final int appointment_delete = 2131296366;
        public static final int appointment_edit = 2131296367;
        public static final int appointment_end = 2131296368;
        public static final int appointment_name_text = 2131296369;
        public static final int appointment_remind_text = 2131296370;
        public static final int appointment_repetition_text = 2131296371;
        public static final int appointment_start = 2131296372;
        /**
         * arrows_container (2131296375) and arrows_previous_next_calendar_date (2131296376) are
         * adjacent.
         */
        public static final int arrows_container = 2131296375;
        public static final int arrows_previous_next_calendar_date = 2131296376;
        public static final int async = 2131296385;
        public static final int attendees = 2131296386;
        public static final int attendees_layout = 2131296387;
        public static final int attendees_text = 2131296388;
        public static final int auto = 2131296389;
        /**
         * The avatar id is 2131296390, with avatar_layout next at 2131296391; StringRes.avatar is
         * 2131624093.
         */
        public static final int avatar = 2131296390;
        public static final int avatar_layout = 2131296391;
        public static final int back = 2131296392;
        public static final int background = 2131296393;
        public static final int battery = 2131296397;
        public static final int battery_percentage = 2131296400;
        public static final int blocking = 2131296404;
        /**
         * btn_next_arrow and btn_previous_arrow are 2131296411 and 2131296412, ordered by name.
         */
        public static final int btn_next_arrow = 2131296411;
        public static final int btn_previous_arrow = 2131296412;
        public static final int button = 2131296414;
        /**
         * buttonPad0 to buttonPad9 are consecutive, 2131296415 to 2131296424, so here buttonPad n
         * equals 2131296415 plus n; buttonPad7, for example, is 2131296422. This holds only
         * because of these literals.
         */
        public static final int buttonPad0 = 2131296415;
        public static final int buttonPad1 = 2131296416;
        public static final int buttonPad2 = 2131296417;
        public static final int buttonPad3 = 2131296418;
        public static final int buttonPad4 = 2131296419;
        public static final int buttonPad5 = 2131296420;
        public static final int buttonPad6 = 2131296421;
        public static final int buttonPad7 = 2131296422;
        public static final int buttonPad8 = 2131296423;
        public static final int buttonPad9 = 2131296424;
        public static final int buttonPanel = 2131296425;
        /**
         * button_backspace is 2131296426 and button_cardinal is 2131296428, two apart.
         */
        public static final int button_backspace = 2131296426;
        public static final int button_cardinal = 2131296428;
        public static final int button_confirm = 2131296429;
        public static final int button_container = 2131296430;
        public static final int button_continue = 2131296431;
        public static final int button_star = 2131296432;
        public static final int buttonsLayout = 2131296433;
        public static final int buttonsPanel = 2131296434;
        public static final int buttons_container = 2131296435;
        public static final int calendar_week_root_layout = 2131296437;
        public static final int call_button = 2131296439;
        /**
         * A blank final given 2131296446 below; cancel_action (2131296447) is a constant one above
         * it.
         */
        public static final int cancel;
        public static final int cancel_action = 2131296447;
        public static final int cancel_button = 2131296449;
        public static final int center = 2131296456;
        public static final int change_view_options_activity_root = 2131296463;
        /**
         * A blank final, 2131296464, between change_view_options_activity_root (2131296463) and
         * check_item (2131296465).
         */
        public static final int chart;
        public static final int check_item = 2131296465;
        public static final int checkbox = 2131296466;
        public static final int chronometer = 2131296469;
        public static final int clamp = 2131296472;
        public static final int confirmation = 2131296482;
        /**
         * A blank final, 2131296483, right after the constant confirmation (2131296482).
         */
        public static final int confirmation_button;
        public static final int contact_check = 2131296491;
        public static final int contact_number = 2131296492;
        /**
         * A blank final, 2131296493, one above contact_number (2131296492);
         * container_contact_and_number then skips to 2131296497.
         */
        public static final int container;
        public static final int container_contact_and_number = 2131296497;
        public static final int container_numbers = 2131296502;
        public static final int contentPanel = 2131296508;
        public static final int content_container = 2131296509;
        /**
         * countDownIcon (2131296512) sorts before countdownTime (2131296513) because the capital D
         * compares below the lowercase d.
         */
        public static final int countDownIcon = 2131296512;
        public static final int countdownTime = 2131296513;
        public static final int countdownTimer = 2131296514;
        public static final int custom = 2131296517;
        public static final int customPanel = 2131296518;
        public static final int dark = 2131296521;
        public static final int dataPanel = 2131296522;
        public static final int date = 2131296523;
        public static final int day = 2131296527;
        /**
         * day0 to day8 alternate with their _container keys. dayN is 2131296528 plus 2N and its
         * container is one more: day3 is 2131296534 and day3_container 2131296535. dayM and dayP
         * follow at 2131296546 and 2131296547.
         */
        public static final int day0 = 2131296528;
        public static final int day0_container = 2131296529;
        public static final int day1 = 2131296530;
        public static final int day1_container = 2131296531;
        public static final int day2 = 2131296532;
        public static final int day2_container = 2131296533;
        public static final int day3 = 2131296534;
        public static final int day3_container = 2131296535;
        public static final int day4 = 2131296536;
        public static final int day4_container = 2131296537;
        public static final int day5 = 2131296538;
        public static final int day5_container = 2131296539;
        public static final int day6 = 2131296540;
        public static final int day6_container = 2131296541;
        public static final int day7 = 2131296542;
        public static final int day7_container = 2131296543;
        public static final int day8 = 2131296544;
        public static final int day8_container = 2131296545;
        public static final int dayM = 2131296546;
        public static final int dayP = 2131296547;
        public static final int day_display_names = 2131296548;
        /**
         * days_first_row, days_second_row and days_third_row are 2131296549 to 2131296551.
         */
        public static final int days_first_row = 2131296549;
        public static final int days_second_row = 2131296550;
        public static final int days_third_row = 2131296551;
        public static final int decor_content_parent = 2131296554;
        public static final int default_activity_button = 2131296555;
        public static final int description = 2131296559;
        /**
         * A blank final, 2131296572, between description (2131296559) and dialogContainer
         * (2131296575).
         */
        public static final int device_list;
        public static final int dialogContainer = 2131296575;
        public static final int dialogIcon = 2131296576;
        public static final int dialogMessage = 2131296577;
        public static final int dialogMessageSub = 2131296578;
        public static final int dialogTitle = 2131296579;
        public static final int divider = 2131296588;
        public static final int edit_icon = 2131296592;
        public static final int edit_query = 2131296593;
        /**
         * The ordinal separators are spread by name, not by position: eighth is 2131296594,
         * eleventh 2131296596, fifth 2131296626, first 2131296632 and twelfth 2131297197. Their
         * values give no ordinal order.
         */
        public static final int eighth_separator = 2131296594;
        public static final int element_content = 2131296595;
        public static final int eleventh_separator = 2131296596;
        public static final int email = 2131296597;
        public static final int empty_list_view = 2131296600;
        public static final int end_appointment_text = 2131296603;
        public static final int end_date = 2131296604;
        public static final int end_padder = 2131296605;
        public static final int end_separator = 2131296606;
        public static final int error_ok = 2131296611;
        public static final int events_recycler_view = 2131296612;
        public static final int expand_activities_button = 2131296615;
        public static final int expanded_menu = 2131296616;
        /**
         * A blank final, 2131296617, one above expanded_menu (2131296616).
         */
        public static final int fadeview;
        public static final int favorite = 2131296622;
        public static final int field_name = 2131296624;
        public static final int field_value = 2131296625;
        public static final int fifth_separator = 2131296626;
        public static final int first_option = 2131296631;
        public static final int first_separator = 2131296632;
        public static final int first_vertical_separator = 2131296633;
        /**
         * A blank final, 2131296638. It sorts after first_vertical_separator (2131296633) because
         * l comes after i.
         */
        public static final int flSearch;
        public static final int forever = 2131296643;
        public static final int fourth_separator = 2131296644;
        public static final int fourth_vertical_separator = 2131296645;
        public static final int from_num_messages = 2131296653;
        public static final int goLiveLogo = 2131296666;
        /**
         * header_day0 to header_day2 follow the day pattern on a smaller scale, 2131296684 to
         * 2131296689, with each container one above its day.
         */
        public static final int header_day0 = 2131296684;
        public static final int header_day0_container = 2131296685;
        public static final int header_day1 = 2131296686;
        public static final int header_day1_container = 2131296687;
        public static final int header_day2 = 2131296688;
        public static final int header_day2_container = 2131296689;
        /**
         * The four header separators skip 2131296690 and then run 2131296691 to 2131296694, again
         * in name order: first, fourth, second, third.
         */
        public static final int header_first_separator = 2131296691;
        public static final int header_fourth_separator = 2131296692;
        public static final int header_second_separator = 2131296693;
        public static final int header_third_separator = 2131296694;
        public static final int home = 2131296700;
        public static final int hourM = 2131296704;
        public static final int hourP = 2131296705;
        public static final int hours = 2131296706;
        public static final int hybrid = 2131296708;
        public static final int icon = 2131296709;
        public static final int icon_group = 2131296711;
        public static final int icon_only = 2131296712;
        public static final int image = 2131296716;
        public static final int img = 2131296723;
        public static final int info = 2131296730;
        /**
         * The first of four blank finals, 2131296733 to 2131296736. instructionIv2 sorts after
         * instructionIv and before instructionTv because names compare character by character.
         */
        public static final int instructionIv;
        /**
         * A blank final, 2131296734.
         */
        public static final int instructionIv2;
        /**
         * A blank final, 2131296735.
         */
        public static final int instructionTv;
        /**
         * A blank final, 2131296736; internal_spinner then resumes the constants at 2131296739.
         */
        public static final int instructionTv2;
        public static final int internal_spinner = 2131296739;
        public static final int italic = 2131296742;
        public static final int item_text = 2131296743;
        public static final int item_touch_helper_previous_elevation = 2131296744;
        /**
         * ivLoadSearch (2131296745) and ivLoading (2131296746) are both blank finals. S compares
         * below i, so ivLoadSearch comes first.
         */
        public static final int ivLoadSearch;
        /**
         * A blank final, 2131296746; label follows at 2131296748.
         */
        public static final int ivLoading;
        public static final int label = 2131296748;
        public static final int layoutPasswordOption = 2131296759;
        public static final int light = 2131296770;
        public static final int line1 = 2131296771;
        public static final int line3 = 2131296772;
        public static final int linearLayout1 = 2131296774;
        public static final int linearLayout2 = 2131296775;
        public static final int list = 2131296777;
        public static final int listMode = 2131296778;
        public static final int list_header_title = 2131296779;
        public static final int list_item = 2131296780;
        public static final int list_item_content = 2131296781;
        /**
         * loadingSpinner (2131296784) and loading_spinner (2131296786) are distinct ids whose
         * names differ only by case and an underscore.
         */
        public static final int loadingSpinner = 2131296784;
        public static final int loading_spinner = 2131296786;
        public static final int location = 2131296788;
        public static final int location_layout = 2131296790;
        public static final int location_text = 2131296792;
        public static final int main_text = 2131296799;
        public static final int media_actions = 2131296803;
        public static final int message = 2131296808;
        public static final int meter_label = 2131296814;
        /**
         * minuteM, minuteP and minutes are 2131296838 to 2131296840; the capital letters sort
         * before the lowercase s.
         */
        public static final int minuteM = 2131296838;
        public static final int minuteP = 2131296839;
        public static final int minutes = 2131296840;
        public static final int mirror = 2131296841;
        /**
         * month, monthM and monthP are 2131296846 to 2131296848.
         */
        public static final int month = 2131296846;
        public static final int monthM = 2131296847;
        public static final int monthP = 2131296848;
        public static final int multiply = 2131296850;
        public static final int name = 2131296852;
        public static final int network = 2131296859;
        public static final int network_data = 2131296860;
        public static final int neutral = 2131296865;
        /**
         * A blank final, 2131296866, one above the constant neutral (2131296865).
         */
        public static final int neutral_button;
        /**
         * A blank final, 2131296869; StringRes.next is 2131624650.
         */
        public static final int next;
        public static final int ninth_separator = 2131296873;
        public static final int no_items_view = 2131296878;
        public static final int none = 2131296881;
        public static final int normal = 2131296882;
        /**
         * notificationContainer through notificationLargeImage (2131296887 to 2131296889) come
         * before notification_background (2131296890), because uppercase letters compare below the
         * underscore.
         */
        public static final int notificationContainer = 2131296887;
        public static final int notificationIcon = 2131296888;
        public static final int notificationLargeImage = 2131296889;
        public static final int notification_background = 2131296890;
        public static final int notification_main_column = 2131296891;
        public static final int notification_main_column_container = 2131296892;
        public static final int number = 2131296895;
        public static final int parentPanel = 2131296913;
        public static final int passwordCheckBox = 2131296915;
        /**
         * A blank final, 2131296933, between passwordCheckBox (2131296915) and progressBar
         * (2131296942).
         */
        public static final int popup_layout;
        public static final int progressBar = 2131296942;
        public static final int progressBarBackground = 2131296943;
        public static final int progress_circular = 2131296944;
        public static final int progress_horizontal = 2131296945;
        public static final int question = 2131296946;
        public static final int radio = 2131296950;
        public static final int radioGroup = 2131296951;
        public static final int recurrence = 2131296953;
        public static final int rejection = 2131296956;
        public static final int remind_before = 2131296958;
        public static final int reminder_container = 2131296959;
        public static final int repeat = 2131296963;
        /**
         * repetitionStartDate, repetitionTime and repetitionType are 2131296965 to 2131296967.
         */
        public static final int repetitionStartDate = 2131296965;
        public static final int repetitionTime = 2131296966;
        public static final int repetitionType = 2131296967;
        public static final int right_icon = 2131296972;
        public static final int right_image = 2131296973;
        public static final int right_side = 2131296974;
        public static final int right_text = 2131296975;
        /**
         * Four blank finals, 2131296977 to 2131296980, followed directly by the constant
         * rlRectangle at 2131296981. The five rl names form one run that mixes both kinds.
         */
        public static final int rlChartContainer;
        /**
         * A blank final, 2131296978.
         */
        public static final int rlEmptyState;
        /**
         * A blank final, 2131296979.
         */
        public static final int rlImage;
        /**
         * A blank final, 2131296980, one below rlRectangle.
         */
        public static final int rlList;
        public static final int rlRectangle = 2131296981;
        public static final int satellite = 2131296996;
        /**
         * A blank final, 2131296997; save_date is 2131296999, and no field here holds the number
         * between them.
         */
        public static final int save;
        public static final int save_date = 2131296999;
        public static final int schedule_list = 2131297003;
        public static final int screen = 2131297007;
        public static final int scrollIndicatorDown = 2131297010;
        public static final int scrollIndicatorUp = 2131297011;
        public static final int scrollView = 2131297012;
        public static final int scrolling_list = 2131297014;
        /**
         * The search id is 2131297015 and begins twelve consecutive search_ keys, ending with
         * search_voice_btn at 2131297026.
         */
        public static final int search = 2131297015;
        public static final int search_badge = 2131297016;
        public static final int search_bar = 2131297017;
        public static final int search_button = 2131297018;
        public static final int search_close_btn = 2131297019;
        public static final int search_edit_frame = 2131297020;
        public static final int search_go_btn = 2131297021;
        public static final int search_list = 2131297022;
        public static final int search_mag_icon = 2131297023;
        public static final int search_plate = 2131297024;
        public static final int search_src_text = 2131297025;
        public static final int search_voice_btn = 2131297026;
        public static final int second_label = 2131297030;
        public static final int second_separator = 2131297032;
        public static final int second_vertical_separator = 2131297033;
        public static final int secondary_text = 2131297035;
        public static final int select_dialog_listview = 2131297036;
        public static final int seventh_separator = 2131297054;
        public static final int shortcut = 2131297063;
        public static final int sixth_separator = 2131297071;
        public static final int spacer = 2131297081;
        public static final int splash = 2131297086;
        public static final int split_action_bar = 2131297087;
        /**
         * src_atop, src_in and src_over are 2131297088 to 2131297090.
         */
        public static final int src_atop = 2131297088;
        public static final int src_in = 2131297089;
        public static final int src_over = 2131297090;
        public static final int standard = 2131297091;
        public static final int start_appointment_text = 2131297095;
        public static final int start_date = 2131297096;
        public static final int status_bar_fragment = 2131297100;
        public static final int status_bar_information_container = 2131297101;
        public static final int status_bar_latest_event_content = 2131297102;
        public static final int status_bar_linear_layout = 2131297103;
        public static final int status_bar_root_layout = 2131297104;
        public static final int subLabel = 2131297110;
        public static final int sub_text = 2131297111;
        public static final int submenuarrow = 2131297112;
        public static final int submit_area = 2131297113;
        /**
         * tabMode (2131297122) and tableLayout1 (2131297124) are two apart.
         */
        public static final int tabMode = 2131297122;
        public static final int tableLayout1 = 2131297124;
        public static final int tag_transition_group = 2131297125;
        public static final int tenth_separator = 2131297127;
        public static final int terrain = 2131297128;
        public static final int text = 2131297129;
        public static final int text2 = 2131297130;
        public static final int textSpacerNoButtons = 2131297131;
        public static final int textSpacerNoTitle = 2131297132;
        public static final int text_display = 2131297139;
        public static final int text_wrapper = 2131297146;
        public static final int third_separator = 2131297150;
        public static final int third_vertical_separator = 2131297151;
        /**
         * time here is 2131297155. timeLabel, timeLayout, timeWarningLabel and time_picker follow
         * up to 2131297159, with the camel-case names first because uppercase letters compare
         * below the underscore.
         */
        public static final int time = 2131297155;
        public static final int timeLabel = 2131297156;
        public static final int timeLayout = 2131297157;
        public static final int timeWarningLabel = 2131297158;
        public static final int time_picker = 2131297159;
        public static final int title = 2131297162;
        /**
         * titleDividerNoCustom (2131297163) and title_template (2131297165) leave 2131297164 held
         * by no field here.
         */
        public static final int titleDividerNoCustom = 2131297163;
        public static final int title_template = 2131297165;
        public static final int titlesLayout = 2131297167;
        public static final int toggle = 2131297168;
        public static final int toggleOption = 2131297169;
        public static final int toolbar = 2131297171;
        public static final int topPanel = 2131297173;
        /**
         * tvDate begins a run from 2131297185 to 2131297195 that mixes blank finals (tvDate,
         * tvDiastolic, tvHour, tvSystolic, tvWeight, tvWeightUnit) with the five tvLabel
         * constants, ordered by name.
         */
        public static final int tvDate;
        /**
         * A blank final, 2131297186.
         */
        public static final int tvDiastolic;
        /**
         * A blank final, 2131297187, one below the constant tvLabelDia.
         */
        public static final int tvHour;
        /**
         * The tvLabel constants, 2131297188 to 2131297192, can be inlined by callers, while the tv
         * fields around them cannot.
         */
        public static final int tvLabelDia = 2131297188;
        public static final int tvLabelDiastolic = 2131297189;
        public static final int tvLabelSys = 2131297190;
        public static final int tvLabelSystolic = 2131297191;
        public static final int tvLabelWeight = 2131297192;
        /**
         * A blank final, 2131297193, one above tvLabelWeight.
         */
        public static final int tvSystolic;
        /**
         * A blank final, 2131297194.
         */
        public static final int tvWeight;
        /**
         * A blank final, 2131297195; twelfth_separator follows at 2131297197.
         */
        public static final int tvWeightUnit;
        public static final int twelfth_separator = 2131297197;
        public static final int uniform = 2131297201;
        public static final int unit = 2131297202;
        public static final int up = 2131297206;
        public static final int value_label = 2131297219;
        public static final int view_flipper = 2131297224;
        public static final int weeks = 2131297244;
        public static final int wide = 2131297247;
        public static final int wireless = 2131297253;
        public static final int wrap_content = 2131297255;
        public static final int write_text = 2131297256;
        public static final int write_text_small = 2131297257;
        /**
         * year, yearM and yearP close the class at 2131297258 to 2131297260, and 2131297260 is the
         * highest id.
         */
        public static final int year = 2131297258;
        public static final int yearM = 2131297259;
        public static final int yearP = 2131297260;

        static {
            // The first of 29 assignments, one for each blank final declared above; leaving one
            // out or assigning one twice is a compile error. The block runs when IdRes is first
            // initialised, for example on the first read of any of these 29 fields.
            activity_header = 2131296316;
            // 2131296325, three above add_field_text.
            add_measure = 2131296325;
            // 2131296446, one below cancel_action.
            cancel = 2131296446;
            // 2131296464.
            chart = 2131296464;
            // 2131296483.
            confirmation_button = 2131296483;
            // 2131296493.
            container = 2131296493;
            // 2131296572.
            device_list = 2131296572;
            // 2131296617.
            fadeview = 2131296617;
            // 2131296638.
            flSearch = 2131296638;
            // These four statements assign 2131296733 to 2131296736 in order.
            instructionIv = 2131296733;
            instructionIv2 = 2131296734;
            instructionTv = 2131296735;
            instructionTv2 = 2131296736;
            // 2131296745 and 2131296746 for the two iv fields.
            ivLoadSearch = 2131296745;
            ivLoading = 2131296746;
            // 2131296866 and, next, 2131296869.
            neutral_button = 2131296866;
            next = 2131296869;
            // 2131296933.
            popup_layout = 2131296933;
            // These four statements assign 2131296977 to 2131296980.
            rlChartContainer = 2131296977;
            rlEmptyState = 2131296978;
            rlImage = 2131296979;
            rlList = 2131296980;
            // 2131296997.
            save = 2131296997;
            // These six statements assign values from 2131297185 to 2131297195, skipping the five
            // numbers that the tvLabel constants already hold.
            tvDate = 2131297185;
            tvDiastolic = 2131297186;
            tvHour = 2131297187;
            tvSystolic = 2131297193;
            tvWeight = 2131297194;
            tvWeightUnit = 2131297195;
        }
    }

    /**
     * Drawable keys, from 2131230726 to 2131231485. Nine fields are blank finals set in the static
     * block.
     */
    public final static class DrawableRes {
        /**
         * The abc_ entries occupy the start of the band, from 2131230726 to abc_vector_test at
         * 2131230808.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
        public static final int abc_action_bar_item_background_material = 2131230727;
        public static final int abc_btn_borderless_material = 2131230728;
        public static final int abc_btn_check_material = 2131230729;
        public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
        public static final int abc_btn_colored_material = 2131230732;
        public static final int abc_btn_default_mtrl_shape = 2131230733;
        public static final int abc_btn_radio_material = 2131230734;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
        public static final int abc_cab_background_internal_bg = 2131230739;
        public static final int abc_cab_background_top_material = 2131230740;
        public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
        public static final int abc_control_background_material = 2131230742;
        public static final int abc_dialog_material_background = 2131230743;
        public static final int abc_edit_text_material = 2131230744;
        public static final int abc_ic_ab_back_material = 2131230745;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
        public static final int abc_ic_clear_material = 2131230747;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
        public static final int abc_ic_go_search_api_material = 2131230749;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
        public static final int abc_ic_menu_overflow_material = 2131230752;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
        public static final int abc_ic_search_api_material = 2131230756;
        public static final int abc_ic_star_black_16dp = 2131230757;
        public static final int abc_ic_star_black_36dp = 2131230758;
        public static final int abc_ic_star_black_48dp = 2131230759;
        public static final int abc_ic_star_half_black_16dp = 2131230760;
        public static final int abc_ic_star_half_black_36dp = 2131230761;
        public static final int abc_ic_star_half_black_48dp = 2131230762;
        public static final int abc_ic_voice_search_api_material = 2131230763;
        public static final int abc_item_background_holo_dark = 2131230764;
        public static final int abc_item_background_holo_light = 2131230765;
        public static final int abc_list_divider_mtrl_alpha = 2131230766;
        public static final int abc_list_focused_holo = 2131230767;
        public static final int abc_list_longpressed_holo = 2131230768;
        public static final int abc_list_pressed_holo_dark = 2131230769;
        public static final int abc_list_pressed_holo_light = 2131230770;
        public static final int abc_list_selector_background_transition_holo_dark = 2131230771;
        public static final int abc_list_selector_background_transition_holo_light = 2131230772;
        public static final int abc_list_selector_disabled_holo_dark = 2131230773;
        public static final int abc_list_selector_disabled_holo_light = 2131230774;
        public static final int abc_list_selector_holo_dark = 2131230775;
        public static final int abc_list_selector_holo_light = 2131230776;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230777;
        public static final int abc_popup_background_mtrl_mult = 2131230778;
        public static final int abc_ratingbar_indicator_material = 2131230779;
        public static final int abc_ratingbar_material = 2131230780;
        public static final int abc_ratingbar_small_material = 2131230781;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131230782;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230783;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230784;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131230785;
        public static final int abc_scrubber_track_mtrl_alpha = 2131230786;
        public static final int abc_seekbar_thumb_material = 2131230787;
        public static final int abc_seekbar_tick_mark_material = 2131230788;
        public static final int abc_seekbar_track_material = 2131230789;
        public static final int abc_spinner_mtrl_am_alpha = 2131230790;
        public static final int abc_spinner_textfield_background_material = 2131230791;
        public static final int abc_switch_thumb_material = 2131230792;
        public static final int abc_switch_track_mtrl_alpha = 2131230793;
        public static final int abc_tab_indicator_material = 2131230794;
        public static final int abc_tab_indicator_mtrl_alpha = 2131230795;
        public static final int abc_text_cursor_material = 2131230796;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131230797;
        public static final int abc_text_select_handle_left_mtrl_light = 2131230798;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131230799;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131230800;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131230801;
        public static final int abc_text_select_handle_right_mtrl_light = 2131230802;
        public static final int abc_textfield_activated_mtrl_alpha = 2131230803;
        public static final int abc_textfield_default_mtrl_alpha = 2131230804;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131230805;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131230806;
        public static final int abc_textfield_search_material = 2131230807;
        public static final int abc_vector_test = 2131230808;
        /**
         * action_button_linear_layout_border is 2131230809, and the agenda_ keys jump to
         * 2131230821.
         */
        public static final int action_button_linear_layout_border = 2131230809;
        public static final int agenda_calendar_appointment = 2131230821;
        public static final int agenda_calendar_appointment_grey = 2131230822;
        public static final int agenda_calendar_current_day_normal = 2131230823;
        public static final int agenda_calendar_day_divider = 2131230824;
        public static final int alarm_background_circle = 2131230825;
        public static final int answer_button_selector = 2131230826;
        public static final int background_circle = 2131230845;
        public static final int background_circle_p = 2131230846;
        public static final int background_circle_selector = 2131230847;
        /**
         * The battery_charging_animation_ keys run 2131230848 to 2131230857, with _when_empty last
         * because e follows a. The percentage in each name is not part of the value.
         */
        public static final int battery_charging_animation_when_at_10_percent = 2131230848;
        public static final int battery_charging_animation_when_at_20_percent = 2131230849;
        public static final int battery_charging_animation_when_at_30_percent = 2131230850;
        public static final int battery_charging_animation_when_at_40_percent = 2131230851;
        public static final int battery_charging_animation_when_at_50_percent = 2131230852;
        public static final int battery_charging_animation_when_at_60_percent = 2131230853;
        public static final int battery_charging_animation_when_at_70_percent = 2131230854;
        public static final int battery_charging_animation_when_at_80_percent = 2131230855;
        public static final int battery_charging_animation_when_at_90_percent = 2131230856;
        public static final int battery_charging_animation_when_empty = 2131230857;
        /**
         * The common_ drawable keys run unbroken from 2131230868 to 2131230886.
         */
        public static final int common_full_open_on_phone = 2131230868;
        public static final int common_google_signin_btn_icon_dark = 2131230869;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230870;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230871;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230872;
        public static final int common_google_signin_btn_icon_disabled = 2131230873;
        public static final int common_google_signin_btn_icon_light = 2131230874;
        public static final int common_google_signin_btn_icon_light_focused = 2131230875;
        public static final int common_google_signin_btn_icon_light_normal = 2131230876;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230877;
        public static final int common_google_signin_btn_text_dark = 2131230878;
        public static final int common_google_signin_btn_text_dark_focused = 2131230879;
        public static final int common_google_signin_btn_text_dark_normal = 2131230880;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230881;
        public static final int common_google_signin_btn_text_disabled = 2131230882;
        public static final int common_google_signin_btn_text_light = 2131230883;
        public static final int common_google_signin_btn_text_light_focused = 2131230884;
        public static final int common_google_signin_btn_text_light_normal = 2131230885;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230886;
        public static final int contact_button_selector = 2131230887;
        /**
         * date_button, date_button_selected and date_button_selector are 2131230888 to 2131230890.
         */
        public static final int date_button = 2131230888;
        public static final int date_button_selected = 2131230889;
        public static final int date_button_selector = 2131230890;
        public static final int details_add_background_selector = 2131230897;
        public static final int dialog = 2131230898;
        /**
         * fhp0000 to fhp0027 are 28 consecutive keys, 2131230913 to 2131230940. The zero-padded
         * suffix keeps name order equal to numeric order, so fhpNNNN equals 2131230913 plus NNNN;
         * fhp0010, for example, is 2131230923.
         */
        public static final int fhp0000 = 2131230913;
        public static final int fhp0001 = 2131230914;
        public static final int fhp0002 = 2131230915;
        public static final int fhp0003 = 2131230916;
        public static final int fhp0004 = 2131230917;
        public static final int fhp0005 = 2131230918;
        public static final int fhp0006 = 2131230919;
        public static final int fhp0007 = 2131230920;
        public static final int fhp0008 = 2131230921;
        public static final int fhp0009 = 2131230922;
        public static final int fhp0010 = 2131230923;
        public static final int fhp0011 = 2131230924;
        public static final int fhp0012 = 2131230925;
        public static final int fhp0013 = 2131230926;
        public static final int fhp0014 = 2131230927;
        public static final int fhp0015 = 2131230928;
        public static final int fhp0016 = 2131230929;
        public static final int fhp0017 = 2131230930;
        public static final int fhp0018 = 2131230931;
        public static final int fhp0019 = 2131230932;
        public static final int fhp0020 = 2131230933;
        public static final int fhp0021 = 2131230934;
        public static final int fhp0022 = 2131230935;
        public static final int fhp0023 = 2131230936;
        public static final int fhp0024 = 2131230937;
        public static final int fhp0025 = 2131230938;
        public static final int fhp0026 = 2131230939;
        public static final int fhp0027 = 2131230940;
        /**
         * The flat_ drawable keys run 2131230941 to 2131230955, ordered by name.
         */
        public static final int flat_btn_confirmation_selector = 2131230941;
        public static final int flat_btn_error_selector = 2131230942;
        public static final int flat_btn_neutral_selector = 2131230943;
        public static final int flat_btn_reject_selector = 2131230944;
        public static final int flat_radio_btn = 2131230945;
        public static final int flat_radio_btn_c = 2131230946;
        public static final int flat_radio_btn_inner_c = 2131230947;
        public static final int flat_radio_btn_inner_p = 2131230948;
        public static final int flat_radio_btn_outer_c = 2131230949;
        public static final int flat_radio_btn_outer_n = 2131230950;
        public static final int flat_radio_btn_p = 2131230951;
        public static final int flat_round_btn_back_selector = 2131230952;
        public static final int flat_round_btn_back_transp_selector = 2131230953;
        public static final int flat_round_btn_confirmation_selector = 2131230954;
        public static final int flat_round_btn_neutral_selector = 2131230955;
        public static final int googleg_disabled_color_18 = 2131230963;
        public static final int googleg_standard_color_18 = 2131230964;
        public static final int ic_add_appointment = 2131230992;
        /**
         * A blank final, 2131230993, between ic_add_appointment (2131230992) and ic_add_contact
         * (2131230994).
         */
        public static final int ic_add_bloodpressure;
        public static final int ic_add_contact = 2131230994;
        public static final int ic_add_schedule_large = 2131230999;
        /**
         * A blank final, 2131231000, one above ic_add_schedule_large (2131230999).
         */
        public static final int ic_add_weight;
        public static final int ic_animated_speaker_on = 2131231013;
        public static final int ic_arrow_back = 2131231014;
        public static final int ic_arrow_left = 2131231017;
        public static final int ic_arrow_next = 2131231018;
        public static final int ic_arrow_right = 2131231020;
        public static final int ic_back = 2131231024;
        public static final int ic_background = 2131231025;
        public static final int ic_backspace = 2131231026;
        public static final int ic_backspace_p = 2131231027;
        public static final int ic_backspace_selector = 2131231028;
        /**
         * The ic_battery_ keys sort as text: ic_battery_10 is 2131231031, ic_battery_100 is
         * 2131231032 and ic_battery_20 is 2131231033, so stepping through the values does not give
         * rising percentages. The _charging_ set repeats this from 2131231041 to 2131231051.
         */
        public static final int ic_battery_10 = 2131231031;
        public static final int ic_battery_100 = 2131231032;
        public static final int ic_battery_20 = 2131231033;
        public static final int ic_battery_30 = 2131231034;
        public static final int ic_battery_40 = 2131231035;
        public static final int ic_battery_50 = 2131231036;
        public static final int ic_battery_60 = 2131231037;
        public static final int ic_battery_70 = 2131231038;
        public static final int ic_battery_80 = 2131231039;
        public static final int ic_battery_90 = 2131231040;
        public static final int ic_battery_charging_10 = 2131231041;
        public static final int ic_battery_charging_100 = 2131231042;
        public static final int ic_battery_charging_20 = 2131231043;
        public static final int ic_battery_charging_30 = 2131231044;
        public static final int ic_battery_charging_40 = 2131231045;
        public static final int ic_battery_charging_50 = 2131231046;
        public static final int ic_battery_charging_60 = 2131231047;
        public static final int ic_battery_charging_70 = 2131231048;
        public static final int ic_battery_charging_80 = 2131231049;
        public static final int ic_battery_charging_90 = 2131231050;
        public static final int ic_battery_charging_empty = 2131231051;
        public static final int ic_battery_empty = 2131231052;
        public static final int ic_bloodpressure_large = 2131231053;
        /**
         * A blank final, 2131231054, between ic_bloodpressure_large (2131231053) and ic_call
         * (2131231055).
         */
        public static final int ic_bp_omron_reminder;
        public static final int ic_call = 2131231055;
        public static final int ic_camera = 2131231062;
        public static final int ic_check = 2131231069;
        public static final int ic_check_empty = 2131231070;
        public static final int ic_check_large = 2131231071;
        /**
         * A blank final, 2131231073, two above ic_check_large (2131231071) and one below ic_daily
         * (2131231074).
         */
        public static final int ic_cross;
        public static final int ic_daily = 2131231074;
        public static final int ic_delete = 2131231076;
        public static final int ic_delete_large = 2131231077;
        public static final int ic_edit = 2131231082;
        public static final int ic_edit_icon = 2131231083;
        public static final int ic_favourite = 2131231089;
        public static final int ic_favourite_large = 2131231090;
        /**
         * A blank final, 2131231123. The constants around it, ic_favourite_large (2131231090) and
         * ic_launcher_bloodpressure (2131231144), are 54 apart.
         */
        public static final int ic_history;
        public static final int ic_launcher_bloodpressure = 2131231144;
        public static final int ic_launcher_weight = 2131231164;
        public static final int ic_messages = 2131231174;
        public static final int ic_micro = 2131231176;
        public static final int ic_monthly = 2131231177;
        public static final int ic_next = 2131231183;
        public static final int ic_off = 2131231186;
        /**
         * The lettered keys ending _a, _b, _d, _e and _f take 2131231187 to 2131231191 without a
         * gap, because no _c is declared. _d and _f are blank finals.
         */
        public static final int ic_omron_a = 2131231187;
        public static final int ic_omron_b = 2131231188;
        /**
         * A blank final, 2131231189.
         */
        public static final int ic_omron_d;
        public static final int ic_omron_e = 2131231190;
        /**
         * A blank final, 2131231191, one below ic_on (2131231192).
         */
        public static final int ic_omron_f;
        public static final int ic_on = 2131231192;
        public static final int ic_options = 2131231194;
        public static final int ic_picker_less = 2131231199;
        public static final int ic_picker_plus = 2131231200;
        public static final int ic_placeholder = 2131231201;
        public static final int ic_placeholder_list = 2131231204;
        public static final int ic_play = 2131231205;
        /**
         * A blank final, 2131231218, just below ic_reminder_agenda (2131231219).
         */
        public static final int ic_reminder;
        public static final int ic_reminder_agenda = 2131231219;
        public static final int ic_rounded_arrow = 2131231223;
        public static final int ic_save = 2131231227;
        public static final int ic_search = 2131231228;
        /**
         * ic_search_01 to _08 are 2131231229 to 2131231236, and the _small_ set is 2131231237 to
         * 2131231244, followed by ic_search_small_full at 2131231245. Within each set, the key is
         * the set's first value plus the suffix minus one.
         */
        public static final int ic_search_01 = 2131231229;
        public static final int ic_search_02 = 2131231230;
        public static final int ic_search_03 = 2131231231;
        public static final int ic_search_04 = 2131231232;
        public static final int ic_search_05 = 2131231233;
        public static final int ic_search_06 = 2131231234;
        public static final int ic_search_07 = 2131231235;
        public static final int ic_search_08 = 2131231236;
        public static final int ic_search_small_01 = 2131231237;
        public static final int ic_search_small_02 = 2131231238;
        public static final int ic_search_small_03 = 2131231239;
        public static final int ic_search_small_04 = 2131231240;
        public static final int ic_search_small_05 = 2131231241;
        public static final int ic_search_small_06 = 2131231242;
        public static final int ic_search_small_07 = 2131231243;
        public static final int ic_search_small_08 = 2131231244;
        public static final int ic_search_small_full = 2131231245;
        public static final int ic_send = 2131231246;
        public static final int ic_settings = 2131231250;
        /**
         * The cellular keys 0 to 4 are 2131231257 to 2131231261, and the wifi keys 0 to 4 are
         * 2131231262 to 2131231266; here the digit does match the offset from each set's first
         * value.
         */
        public static final int ic_signal_cellular_0 = 2131231257;
        public static final int ic_signal_cellular_1 = 2131231258;
        public static final int ic_signal_cellular_2 = 2131231259;
        public static final int ic_signal_cellular_3 = 2131231260;
        public static final int ic_signal_cellular_4 = 2131231261;
        public static final int ic_signal_wifi_0 = 2131231262;
        public static final int ic_signal_wifi_1 = 2131231263;
        public static final int ic_signal_wifi_2 = 2131231264;
        public static final int ic_signal_wifi_3 = 2131231265;
        public static final int ic_signal_wifi_4 = 2131231266;
        public static final int ic_speaker_off = 2131231273;
        public static final int ic_speaker_on_pre_anim = 2131231275;
        /**
         * ic_spinner_large_a to _h take 2131231280 to 2131231287, and the small set takes
         * 2131231288 to 2131231295, eight letters each.
         */
        public static final int ic_spinner_large_a = 2131231280;
        public static final int ic_spinner_large_b = 2131231281;
        public static final int ic_spinner_large_c = 2131231282;
        public static final int ic_spinner_large_d = 2131231283;
        public static final int ic_spinner_large_e = 2131231284;
        public static final int ic_spinner_large_f = 2131231285;
        public static final int ic_spinner_large_g = 2131231286;
        public static final int ic_spinner_large_h = 2131231287;
        public static final int ic_spinner_small_a = 2131231288;
        public static final int ic_spinner_small_b = 2131231289;
        public static final int ic_spinner_small_c = 2131231290;
        public static final int ic_spinner_small_d = 2131231291;
        public static final int ic_spinner_small_e = 2131231292;
        public static final int ic_spinner_small_f = 2131231293;
        public static final int ic_spinner_small_g = 2131231294;
        public static final int ic_spinner_small_h = 2131231295;
        public static final int ic_usecurrentlocation = 2131231305;
        public static final int ic_weekly = 2131231312;
        /**
         * A blank final, 2131231313, one above ic_weekly (2131231312).
         */
        public static final int ic_weight_large;
        public static final int launcher_favourite_button = 2131231364;
        public static final int launcher_favourite_button_selected = 2131231365;
        public static final int launcher_favourite_image_normal = 2131231366;
        public static final int launcher_favourite_image_selected = 2131231367;
        public static final int light_background_color_drawable = 2131231372;
        public static final int list_divider = 2131231373;
        public static final int loading_spinner = 2131231374;
        public static final int loading_spinner_small = 2131231375;
        public static final int mark_check = 2131231376;
        public static final int medium_background_color_drawable = 2131231377;
        public static final int mover_background_circle_diary = 2131231381;
        /**
         * The notification_ drawable keys run unbroken from 2131231387 to 2131231402, including
         * notify_panel_notification_icon_bg at the end.
         */
        public static final int notification_action_background = 2131231387;
        public static final int notification_bg = 2131231388;
        public static final int notification_bg_low = 2131231389;
        public static final int notification_bg_low_normal = 2131231390;
        public static final int notification_bg_low_pressed = 2131231391;
        public static final int notification_bg_normal = 2131231392;
        public static final int notification_bg_normal_pressed = 2131231393;
        public static final int notification_icon_background = 2131231394;
        public static final int notification_list_backgroud_selected = 2131231395;
        public static final int notification_list_item_selector = 2131231396;
        public static final int notification_shape = 2131231397;
        public static final int notification_shape_white = 2131231398;
        public static final int notification_template_icon_bg = 2131231399;
        public static final int notification_template_icon_low_bg = 2131231400;
        public static final int notification_tile_bg = 2131231401;
        public static final int notify_panel_notification_icon_bg = 2131231402;
        public static final int picture_crop_area = 2131231412;
        public static final int question_button = 2131231415;
        public static final int question_button_selected = 2131231416;
        public static final int question_button_selector = 2131231417;
        public static final int scroll_thumb = 2131231432;
        public static final int scrolling_list_item_selected = 2131231433;
        public static final int scrolling_list_item_selector = 2131231434;
        public static final int search_small_spinner = 2131231435;
        public static final int search_spinner = 2131231436;
        public static final int selector_circle_avatar = 2131231437;
        public static final int selector_fallrisk_filled = 2131231438;
        public static final int semi_circular_progressbar_background = 2131231439;
        public static final int semi_circular_progressbar_negative = 2131231440;
        public static final int semi_circular_progressbar_positive = 2131231441;
        public static final int spinner = 2131231455;
        public static final int spinner_item_selector = 2131231456;
        public static final int spinner_selected = 2131231457;
        public static final int spinner_selector = 2131231458;
        /**
         * splash_screen_fhp is 2131231459 and is not part of the fhp0000 run.
         */
        public static final int splash_screen_fhp = 2131231459;
        public static final int statusbar_logo = 2131231460;
        public static final int tooltip_frame_dark = 2131231470;
        public static final int tooltip_frame_light = 2131231471;
        public static final int touchable_overlay_background = 2131231472;
        public static final int wheel_picker_center = 2131231480;
        public static final int window_background = 2131231484;
        /**
         * wireless_connecting_animation, at 2131231485, is the highest drawable key.
         */
        public static final int wireless_connecting_animation = 2131231485;

        static {
            // The first of nine assignments, matching the nine drawable fields declared without an
            // initialiser; each must be assigned here exactly once.
            ic_add_bloodpressure = 2131230993;
            // 2131231000.
            ic_add_weight = 2131231000;
            // 2131231054.
            ic_bp_omron_reminder = 2131231054;
            // 2131231073.
            ic_cross = 2131231073;
            // 2131231123, the value furthest from both of its constant neighbours.
            ic_history = 2131231123;
            // 2131231189 and, two statements on, 2131231191 fill the lettered run.
            ic_omron_d = 2131231189;
            ic_omron_f = 2131231191;
            // 2131231218.
            ic_reminder = 2131231218;
            // 2131231313.
            ic_weight_large = 2131231313;
        }
    }

    /**
     * Dimension keys, from 2131165184 to 2131165516, with four blank finals. The ints are keys,
     * not measurements.
     */
    public final static class DimenRes {
        /**
         * The abc_ entries start at 2131165184 and continue without a gap to
         * abc_text_size_title_material_toolbar at 2131165257.
         */
        public static final int abc_action_bar_content_inset_material = 2131165184;
        public static final int abc_action_bar_content_inset_with_nav = 2131165185;
        public static final int abc_action_bar_default_height_material = 2131165186;
        public static final int abc_action_bar_default_padding_end_material = 2131165187;
        public static final int abc_action_bar_default_padding_start_material = 2131165188;
        public static final int abc_action_bar_elevation_material = 2131165189;
        public static final int abc_action_bar_icon_vertical_padding_material = 2131165190;
        public static final int abc_action_bar_overflow_padding_end_material = 2131165191;
        public static final int abc_action_bar_overflow_padding_start_material = 2131165192;
        public static final int abc_action_bar_progress_bar_size = 2131165193;
        public static final int abc_action_bar_stacked_max_height = 2131165194;
        public static final int abc_action_bar_stacked_tab_max_width = 2131165195;
        public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165196;
        public static final int abc_action_bar_subtitle_top_margin_material = 2131165197;
        public static final int abc_action_button_min_height_material = 2131165198;
        public static final int abc_action_button_min_width_material = 2131165199;
        public static final int abc_action_button_min_width_overflow_material = 2131165200;
        public static final int abc_alert_dialog_button_bar_height = 2131165201;
        public static final int abc_button_inset_horizontal_material = 2131165202;
        public static final int abc_button_inset_vertical_material = 2131165203;
        public static final int abc_button_padding_horizontal_material = 2131165204;
        public static final int abc_button_padding_vertical_material = 2131165205;
        public static final int abc_cascading_menus_min_smallest_width = 2131165206;
        public static final int abc_config_prefDialogWidth = 2131165207;
        public static final int abc_control_corner_material = 2131165208;
        public static final int abc_control_inset_material = 2131165209;
        public static final int abc_control_padding_material = 2131165210;
        public static final int abc_dialog_fixed_height_major = 2131165211;
        public static final int abc_dialog_fixed_height_minor = 2131165212;
        public static final int abc_dialog_fixed_width_major = 2131165213;
        public static final int abc_dialog_fixed_width_minor = 2131165214;
        public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165215;
        public static final int abc_dialog_list_padding_top_no_title = 2131165216;
        public static final int abc_dialog_min_width_major = 2131165217;
        public static final int abc_dialog_min_width_minor = 2131165218;
        public static final int abc_dialog_padding_material = 2131165219;
        public static final int abc_dialog_padding_top_material = 2131165220;
        public static final int abc_dialog_title_divider_material = 2131165221;
        public static final int abc_disabled_alpha_material_dark = 2131165222;
        public static final int abc_disabled_alpha_material_light = 2131165223;
        public static final int abc_dropdownitem_icon_width = 2131165224;
        public static final int abc_dropdownitem_text_padding_left = 2131165225;
        public static final int abc_dropdownitem_text_padding_right = 2131165226;
        public static final int abc_edit_text_inset_bottom_material = 2131165227;
        public static final int abc_edit_text_inset_horizontal_material = 2131165228;
        public static final int abc_edit_text_inset_top_material = 2131165229;
        public static final int abc_floating_window_z = 2131165230;
        public static final int abc_list_item_padding_horizontal_material = 2131165231;
        public static final int abc_panel_menu_list_width = 2131165232;
        public static final int abc_progress_bar_height_material = 2131165233;
        public static final int abc_search_view_preferred_height = 2131165234;
        public static final int abc_search_view_preferred_width = 2131165235;
        public static final int abc_seekbar_track_background_height_material = 2131165236;
        public static final int abc_seekbar_track_progress_height_material = 2131165237;
        public static final int abc_select_dialog_padding_start_material = 2131165238;
        public static final int abc_switch_padding = 2131165239;
        public static final int abc_text_size_body_1_material = 2131165240;
        public static final int abc_text_size_body_2_material = 2131165241;
        public static final int abc_text_size_button_material = 2131165242;
        public static final int abc_text_size_caption_material = 2131165243;
        public static final int abc_text_size_display_1_material = 2131165244;
        public static final int abc_text_size_display_2_material = 2131165245;
        public static final int abc_text_size_display_3_material = 2131165246;
        public static final int abc_text_size_display_4_material = 2131165247;
        public static final int abc_text_size_headline_material = 2131165248;
        public static final int abc_text_size_large_material = 2131165249;
        public static final int abc_text_size_medium_material = 2131165250;
        public static final int abc_text_size_menu_header_material = 2131165251;
        public static final int abc_text_size_menu_material = 2131165252;
        public static final int abc_text_size_small_material = 2131165253;
        public static final int abc_text_size_subhead_material = 2131165254;
        public static final int abc_text_size_subtitle_material_toolbar = 2131165255;
        public static final int abc_text_size_title_material = 2131165256;
        public static final int abc_text_size_title_material_toolbar = 2131165257;
        public static final int action_button_linear_layout_border_drawable_top = 2131165258;
        public static final int action_button_linear_layout_padding_bottom = 2131165259;
        public static final int action_button_linear_layout_padding_top = 2131165260;
        public static final int action_buttons_separation_margin = 2131165261;
        public static final int activity_horizontal_margin = 2131165262;
        public static final int activity_horizontal_padding = 2131165263;
        public static final int activity_vertical_margin = 2131165264;
        public static final int activity_vertical_padding = 2131165265;
        /**
         * This field holds 2131165266; the 4dp in its name is not its value.
         * arrows_previous_next_element_button_height then jumps to 2131165272.
         */
        public static final int activity_vertical_padding_reduced_4dp = 2131165266;
        public static final int arrows_previous_next_element_button_height = 2131165272;
        public static final int arrows_previous_next_element_button_width = 2131165273;
        /**
         * The btn_ and button_ keys run 2131165276 to 2131165287, with btn_ first because t sorts
         * before u.
         */
        public static final int btn_base_corner_radius = 2131165276;
        public static final int btn_base_elevation = 2131165277;
        public static final int btn_flat_drawable_padding = 2131165278;
        public static final int btn_flat_margin_vertical = 2131165279;
        public static final int btn_flat_min_height = 2131165280;
        public static final int btn_square_drawable_padding = 2131165281;
        public static final int btn_square_margin_horizontal = 2131165282;
        public static final int button_flat_height = 2131165283;
        public static final int button_flat_square_height = 2131165284;
        public static final int button_height = 2131165285;
        public static final int button_square_margin_padding = 2131165286;
        public static final int buttons_corner_radius = 2131165287;
        public static final int calendar_day_name_initial_text_size = 2131165288;
        public static final int calendar_day_zoom_text_view_size = 2131165289;
        public static final int calendar_day_zoomed_in_text_size = 2131165290;
        public static final int calendar_item_header_day_padding = 2131165291;
        public static final int circular_seek_bar_center_drawable = 2131165298;
        public static final int compat_button_inset_horizontal_material = 2131165299;
        public static final int compat_button_inset_vertical_material = 2131165300;
        public static final int compat_button_padding_horizontal_material = 2131165301;
        public static final int compat_button_padding_vertical_material = 2131165302;
        public static final int compat_control_corner_material = 2131165303;
        public static final int compound_header_input_padding = 2131165304;
        public static final int contact_photo_height = 2131165305;
        public static final int contact_photo_width = 2131165306;
        public static final int contacts_grid_vertical_spacing = 2131165307;
        public static final int date_time_margins_sides = 2131165308;
        public static final int date_time_margins_top_bottom = 2131165309;
        /**
         * day_container_height, _width, _width_double and _width_triple are 2131165310 to
         * 2131165313; the word double or triple says nothing about the stored int.
         */
        public static final int day_container_height = 2131165310;
        public static final int day_container_width = 2131165311;
        public static final int day_container_width_double = 2131165312;
        public static final int day_container_width_triple = 2131165313;
        /**
         * day_number_margin (2131165314) is followed by dialer_contact_photo_width at 2131165366,
         * a gap of 52.
         */
        public static final int day_number_margin = 2131165314;
        public static final int dialer_contact_photo_width = 2131165366;
        public static final int dialog_border = 2131165367;
        public static final int dialog_margin = 2131165368;
        public static final int dialog_padding_sides = 2131165369;
        public static final int dialog_padding_top_bottom = 2131165370;
        /**
         * Holds 2131165371, not 12; the number in the name is not the field's value.
         */
        public static final int dimen_12dp = 2131165371;
        public static final int disabled_alpha_material_dark = 2131165372;
        public static final int disabled_alpha_material_light = 2131165373;
        public static final int edit_text_padding = 2131165374;
        public static final int edit_text_single_size = 2131165375;
        public static final int edit_text_text_size = 2131165376;
        public static final int fastscroll_default_thickness = 2131165378;
        public static final int fastscroll_margin = 2131165379;
        public static final int fastscroll_minimum_range = 2131165380;
        public static final int first_action_button_separation_margin = 2131165381;
        public static final int flat_buttons_margin = 2131165382;
        public static final int flat_buttons_separation_margin = 2131165383;
        public static final int grid_vertical_spacing = 2131165384;
        public static final int header_height = 2131165385;
        public static final int header_height_margin = 2131165386;
        /**
         * The highlight_ and hint_ alpha keys are 2131165387 to 2131165393; as ints they are keys,
         * not fractions.
         */
        public static final int highlight_alpha_material_colored = 2131165387;
        public static final int highlight_alpha_material_dark = 2131165388;
        public static final int highlight_alpha_material_light = 2131165389;
        public static final int hint_alpha_material_dark = 2131165390;
        public static final int hint_alpha_material_light = 2131165391;
        public static final int hint_pressed_alpha_material_dark = 2131165392;
        public static final int hint_pressed_alpha_material_light = 2131165393;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165395;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165396;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165397;
        public static final int launcher_big_icon_size = 2131165399;
        /**
         * The line_chart_ keys are 2131165410 to 2131165417, and line_graph_stroke_width follows
         * at 2131165418.
         */
        public static final int line_chart_caption_font_size = 2131165410;
        public static final int line_chart_caption_text_size = 2131165411;
        public static final int line_chart_circle_dimension = 2131165412;
        public static final int line_chart_diff = 2131165413;
        public static final int line_chart_eps = 2131165414;
        public static final int line_chart_legend_font_size = 2131165415;
        public static final int line_chart_margin = 2131165416;
        public static final int line_chart_width = 2131165417;
        public static final int line_graph_stroke_width = 2131165418;
        public static final int list_divider_height = 2131165419;
        public static final int list_element_height = 2131165420;
        public static final int list_element_left_horizontal_spacing = 2131165421;
        public static final int list_header_padding_vert = 2131165422;
        public static final int list_item_text_left_drawable_spacing = 2131165423;
        public static final int list_item_text_right_drawable_spacing = 2131165424;
        /**
         * The lists_ keys run unbroken from 2131165425 to 2131165433.
         */
        public static final int lists_apps_label_text_size = 2131165425;
        public static final int lists_avatar_size = 2131165426;
        public static final int lists_call_log_date_text_size = 2131165427;
        public static final int lists_contact_name_text_size = 2131165428;
        public static final int lists_contact_photo_height = 2131165429;
        public static final int lists_contact_photo_width = 2131165430;
        public static final int lists_contact_type_text_size = 2131165431;
        public static final int lists_message_photo_height = 2131165432;
        public static final int lists_message_photo_width = 2131165433;
        public static final int map_view_separation_margin = 2131165435;
        /**
         * The notification_ dimension keys run unbroken from 2131165437 to 2131165451.
         */
        public static final int notification_action_icon_size = 2131165437;
        public static final int notification_action_text_size = 2131165438;
        public static final int notification_big_circle_margin = 2131165439;
        public static final int notification_content_margin_start = 2131165440;
        public static final int notification_large_icon_height = 2131165441;
        public static final int notification_large_icon_width = 2131165442;
        public static final int notification_main_column_padding_top = 2131165443;
        public static final int notification_media_narrow_margin = 2131165444;
        public static final int notification_right_icon_size = 2131165445;
        public static final int notification_right_side_padding_top = 2131165446;
        public static final int notification_small_icon_background_padding = 2131165447;
        public static final int notification_small_icon_size_as_large = 2131165448;
        public static final int notification_subtext_size = 2131165449;
        public static final int notification_top_pad = 2131165450;
        public static final int notification_top_pad_large_text = 2131165451;
        public static final int old_status_bar_height = 2131165452;
        /**
         * The two circle size keys are 2131165453 and 2131165454, and the four blank finals below
         * continue at 2131165455.
         */
        public static final int omron_circle_mid_nav_size = 2131165453;
        public static final int omron_circle_size = 2131165454;
        /**
         * The first of four blank finals, 2131165455 to 2131165458, which sit exactly between
         * 2131165454 and options_dialog_title_margin (2131165459).
         */
        public static final int omron_popup_bp_height;
        /**
         * A blank final, 2131165456.
         */
        public static final int omron_popup_triangle;
        /**
         * A blank final, 2131165457.
         */
        public static final int omron_popup_weight_height;
        /**
         * A blank final, 2131165458.
         */
        public static final int omron_popup_width;
        public static final int options_dialog_title_margin = 2131165459;
        public static final int picker_margin_bottom = 2131165460;
        /**
         * radio_button_text_left_padding_4_2 and _pre_4_2 are 2131165461 and 2131165462; the
         * digits in the names are not part of the values.
         */
        public static final int radio_button_text_left_padding_4_2 = 2131165461;
        public static final int radio_button_text_left_padding_pre_4_2 = 2131165462;
        public static final int radio_buttons_vertical_padding = 2131165463;
        public static final int radio_group_margin_top = 2131165464;
        public static final int round_button_size = 2131165465;
        public static final int scrolling_list_sides_margin = 2131165466;
        public static final int scrolling_list_sides_padding = 2131165467;
        public static final int search_horizontal_padding = 2131165468;
        public static final int spinner_layout_size = 2131165470;
        public static final int spinner_layout_size_without_padding = 2131165471;
        public static final int spinner_lower_description_text_size = 2131165472;
        public static final int spinner_margin_top = 2131165473;
        public static final int spinner_to_lower_description_margin = 2131165474;
        public static final int status_bar_date_text = 2131165475;
        public static final int status_bar_height = 2131165476;
        public static final int status_bar_percentage_text = 2131165477;
        public static final int status_bar_time_text = 2131165478;
        /**
         * The text_ keys run 2131165479 to 2131165507 in full-name order, so text_app_big,
         * text_app_extra_big and text_app_label are adjacent with no ordering by size.
         */
        public static final int text_action_button_label = 2131165479;
        public static final int text_app_big = 2131165480;
        public static final int text_app_extra_big = 2131165481;
        public static final int text_app_label = 2131165482;
        public static final int text_app_normal = 2131165483;
        public static final int text_app_notifications = 2131165484;
        public static final int text_app_small = 2131165485;
        public static final int text_app_smaller = 2131165486;
        public static final int text_app_super_big = 2131165487;
        public static final int text_calendar_day = 2131165488;
        public static final int text_contact_label_grid = 2131165489;
        public static final int text_contact_name = 2131165490;
        public static final int text_dialog_label = 2131165491;
        public static final int text_flat_action_button_label = 2131165492;
        public static final int text_header_label = 2131165493;
        public static final int text_important_dialog_label = 2131165494;
        public static final int text_important_running_text = 2131165495;
        public static final int text_item_note_settings = 2131165496;
        public static final int text_item_settings = 2131165497;
        public static final int text_launcher_header_buttons_label = 2131165498;
        public static final int text_list_element_header = 2131165499;
        public static final int text_list_element_text = 2131165500;
        public static final int text_notification_label = 2131165501;
        public static final int text_num_pad_size = 2131165502;
        public static final int text_plain_running_text = 2131165503;
        public static final int text_plain_running_text_smallest = 2131165504;
        public static final int text_size_statusbar_date = 2131165505;
        public static final int text_size_statusbar_hours = 2131165506;
        public static final int text_title_label = 2131165507;
        public static final int title_bottom_margin = 2131165508;
        /**
         * The tooltip_ keys end the class, from 2131165509 to 2131165516.
         */
        public static final int tooltip_corner_radius = 2131165509;
        public static final int tooltip_horizontal_padding = 2131165510;
        public static final int tooltip_margin = 2131165511;
        public static final int tooltip_precise_anchor_extra_offset = 2131165512;
        public static final int tooltip_precise_anchor_threshold = 2131165513;
        public static final int tooltip_vertical_padding = 2131165514;
        public static final int tooltip_y_offset_non_touch = 2131165515;
        /**
         * tooltip_y_offset_touch, at 2131165516, is the highest dimension key.
         */
        public static final int tooltip_y_offset_touch = 2131165516;

        static {
            // These four statements assign 2131165455 to 2131165458 in order. Each of the four
            // fields declared without an initialiser appears exactly once.
            omron_popup_bp_height = 2131165455;
            // 2131165456.
            omron_popup_triangle = 2131165456;
            // 2131165457.
            omron_popup_weight_height = 2131165457;
            // 2131165458, one below options_dialog_title_margin.
            omron_popup_width = 2131165458;
        }
    }

    /**
     * Animation keys, from 2130771968 to 2130771998, the lowest band in the file; three fields are
     * blank finals.
     */
    public final static class AnimRes {
        /**
         * The abc_ entries run from 2130771968 to 2130771977, and dialog_enter then jumps to
         * 2130771986.
         */
        public static final int abc_fade_in = 2130771968;
        public static final int abc_fade_out = 2130771969;
        public static final int abc_grow_fade_in_from_bottom = 2130771970;
        public static final int abc_popup_enter = 2130771971;
        public static final int abc_popup_exit = 2130771972;
        public static final int abc_shrink_fade_out_from_bottom = 2130771973;
        public static final int abc_slide_in_bottom = 2130771974;
        public static final int abc_slide_in_top = 2130771975;
        public static final int abc_slide_out_bottom = 2130771976;
        public static final int abc_slide_out_top = 2130771977;
        public static final int dialog_enter = 2130771986;
        public static final int dialog_exit = 2130771987;
        /**
         * fade_in_p1 to p3 are 2130771988 to 2130771990, and slide_down follows at 2130771992.
         */
        public static final int fade_in_p1 = 2130771988;
        public static final int fade_in_p2 = 2130771989;
        public static final int fade_in_p3 = 2130771990;
        public static final int slide_down = 2130771992;
        /**
         * A blank final, 2130771993, one above slide_down.
         */
        public static final int slide_down_from_out_screen;
        /**
         * A blank final, 2130771994.
         */
        public static final int slide_in_left;
        /**
         * A blank final, 2130771995.
         */
        public static final int slide_out_left;
        /**
         * slide_up (2130771996) resumes the constants right after the three blank finals.
         */
        public static final int slide_up = 2130771996;
        public static final int tooltip_enter = 2130771997;
        /**
         * tooltip_enter and tooltip_exit are 2130771997 and 2130771998, the highest animation
         * keys.
         */
        public static final int tooltip_exit = 2130771998;

        static {
            // These three statements give 2130771993 to 2130771995, consecutive between slide_down
            // (2130771992) and slide_up (2130771996). The block runs once, when AnimRes is first
            // initialised.
            slide_down_from_out_screen = 2130771993;
            // 2130771994.
            slide_in_left = 2130771994;
            // 2130771995.
            slide_out_left = 2130771995;
        }
    }
}
