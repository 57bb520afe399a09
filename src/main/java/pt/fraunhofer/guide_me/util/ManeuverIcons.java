/*
 * Maps numeric turn-type codes to the drawable shown for each maneuver. Codes 1 and 13 share the
 * straight-ahead icon, and 999 shows the home icon. Any code not listed, including 0 or negative
 * values, falls back to the walking icon instead of failing.
 */
package pt.fraunhofer.guide_me.util;

import pt.fraunhofer.homesmartcompanion.R;

public class ManeuverIcons {

    /** Maps a turn type code to its drawable; 999 marks the destination. */
    public static int getTurnIcon(int turnValue) {
        switch (turnValue) {
            case 1:
            case 13:
                return R.drawable.ic_go_forward;
            case 2:
                return R.drawable.ic_slight_right;
            case 3:
                return R.drawable.ic_go_right;
            case 4:
                return R.drawable.ic_sharp_right;
            // The two sides are not numbered alike: 2, 3, 4 are slight, normal and sharp right,
            // but 5 is normal left and 6 slight left.
            case 5:
                return R.drawable.ic_go_left;
            case 6:
                return R.drawable.ic_slight_left;
            case 7:
                return R.drawable.ic_sharp_left;
            case 8:
                return R.drawable.ic_uturn_right;
            case 9:
                return R.drawable.ic_uturn_left;

            case 10:
                return R.drawable.ic_merge_right;
            case 11:
                return R.drawable.ic_merge_left;
            case 12:
                return R.drawable.ic_fork_left;
            case 14:
                return R.drawable.ic_fork_right;
            case 15:
                return R.drawable.ic_roundabout;
            case 999:
                return R.drawable.guideme_home;

            default:
                return R.drawable.ic_guide_walk;
        }
    }


}
