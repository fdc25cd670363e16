/*
 * Holds integer string resource ids passed to Context.getString; the players use app_name to build
 * their User-Agent. These values must match the resources compiled into the app, because getString
 * fails for an id the app doesn't have.
 */
package com.daldatro.player;

public final class Resources2 {

    public static final class Strings {
        public static final int selection_default	= 2131624174;
        public static final int selection_default_none	= 2131624175;
        public static final int selection_disabled	= 2131624176;

        public static final int enable_random_adaptation	= 2131624015;

        /**
         * Because app_name is assigned in the static block, it is not a compile-time constant.
         * Other classes therefore read the field at run time instead of inlining the number.
         */
        public static final int app_name;

        public static final int status_bar_notification_info_overflow	= 2131624181;

        public static final int exo_controls_fastforward_description	= 2131624053;
        public static final int exo_controls_next_description	= 2131624054;
        public static final int exo_controls_pause_description	= 2131624055;
        public static final int exo_controls_play_description	= 2131624056;
        public static final int exo_controls_previous_description	= 2131624057;
        public static final int exo_controls_repeat_all_description	= 2131624058;
        public static final int exo_controls_repeat_off_description	= 2131624059;
        public static final int exo_controls_repeat_one_description	= 2131624060;
        public static final int exo_controls_rewind_description	= 2131624061;
        public static final int exo_controls_shuffle_description	= 2131624062;
        public static final int exo_controls_stop_description	= 2131624063;

        static {
            app_name = 2131623969;
        }

    }

}
