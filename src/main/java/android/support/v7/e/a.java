/*
 * Holds integer constants in two nested classes and has no methods. In b, three int arrays list
 * numeric ids, and the int constants named after an array give positions in it, so
 * RecyclerView[RecyclerView_spanCount] reads index 9. a_2 holds plain ids with no arrays. Some
 * fields in each class are set in a static block rather than inline.
 */
package android.support.v7.e;

/**
 * Only a namespace for the two nested classes; it has no members of its own.
 */
public final class a {

    /** Attribute arrays and their indices. */
    public static final class b {
        /**
         * Indices 0 to 5 match the six FontFamilyFont entries; a value at or past the length would
         * make an array read throw ArrayIndexOutOfBoundsException.
         */
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        /**
         * Indices follow the array's ascending values, not name order: android_fontWeight is 1,
         * android_fontStyle 2.
         */
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        /**
         * FontFamily indices run 0 to 5 in the same order as the names.
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * Blank finals, assigned once in the static block; so they are not compile-time constants,
         * other classes read them at run time rather than inlining them, and they cannot be switch
         * case labels.
         */
        public static final int RecyclerView_android_descendantFocusability;
        public static final int RecyclerView_android_orientation;
        public static final int RecyclerView_fastScrollEnabled;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable;
        public static final int RecyclerView_layoutManager;
        public static final int RecyclerView_reverseLayout;
        public static final int RecyclerView_spanCount;
        public static final int RecyclerView_stackFromEnd;
        /**
         * RecyclerView gets eleven entries to match indices 0 to 10; the two font arrays get six
         * each.
         */
        public static final int[] FontFamily;
        public static final int[] FontFamilyFont;
        public static final int[] RecyclerView;

        static {
            // Each index 0 to 10 appears exactly once, so stackFromEnd = 10 picks the last slot.
            RecyclerView_android_descendantFocusability = 1;
            RecyclerView_android_orientation = 0;
            RecyclerView_fastScrollEnabled = 2;
            RecyclerView_fastScrollHorizontalThumbDrawable = 3;
            RecyclerView_fastScrollHorizontalTrackDrawable = 4;
            RecyclerView_fastScrollVerticalThumbDrawable = 5;
            RecyclerView_fastScrollVerticalTrackDrawable = 6;
            RecyclerView_layoutManager = 7;
            RecyclerView_reverseLayout = 8;
            RecyclerView_spanCount = 9;
            RecyclerView_stackFromEnd = 10;
            FontFamily = new int[]{2130968778, 2130968779, 2130968780, 2130968781, 2130968782, 2130968783};
            FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130968776, 2130968784, 2130968785};
            RecyclerView = new int[]{16842948, 16842993, 2130968766, 2130968767, 2130968768, 2130968769, 2130968770,
                    2130968835, 2130968943, 2130968981, 2130968987};
        }
    }

    /** Dimension resource ids. */
    public static final class a_2 {
        /**
         * Plain ids, not indices; as inline constants their values are copied into classes that
         * use them when compiled.
         */
        public static final int compat_button_inset_horizontal_material = 2131165299;
        public static final int compat_button_inset_vertical_material = 2131165300;
        public static final int compat_button_padding_horizontal_material = 2131165301;
        public static final int compat_button_padding_vertical_material = 2131165302;
        public static final int compat_control_corner_material = 2131165303;
        /**
         * Set only in the static block, so reading one makes a_2 initialize first.
         */
        public static final int fastscroll_default_thickness;
        public static final int fastscroll_margin;
        public static final int fastscroll_minimum_range;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165395;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165396;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165397;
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

        static {
            // Each blank final above must be assigned here exactly once, or compilation fails.
            fastscroll_default_thickness = 2131165378;
            fastscroll_margin = 2131165379;
            fastscroll_minimum_range = 2131165380;
        }
    }
}
