/*
 * Categories of launcher items, each mapped to a colour resource and to a drawable for the
 * selected state. Both switches give explicit cases to seven groups; OTHER, like any constant
 * without its own case, falls to the default branch.
 */
package pt.fraunhofer.homesmartcompanion.launcher.buttons;

import android.content.Context;

import pt.fraunhofer.homesmartcompanion.R;

public enum LauncherGroup
{
    EMERGENCY, CORE, HEALTH, ENTERTAINMENT, GAME, UTIL, ACTION_BUTTON, OTHER;

    /**
     * Returns Context.getString on a colour resource rather than an int colour. CORE uses the
     * platform transparent colour instead of one of the app's own colours.
     */
    public String getColor(Context context)
    {
        switch (this)
        {
            case EMERGENCY:
                return context.getString(R.color.launcher_emergency_selected_color);
            case CORE:
                return context.getString(android.R.color.transparent);
            case HEALTH:
                return context.getString(R.color.launcher_health_selected_color);
            case GAME:
                return context.getString(R.color.launcher_games_selected_color);
            case ENTERTAINMENT:
                return context.getString(R.color.launcher_entertainment_selected_color);
            case UTIL:
                return context.getString(R.color.launcher_util_selected_color);
            case ACTION_BUTTON:
                return context.getString(R.color.launcher_action_button_selected_color);
            default:
                return context.getString(R.color.launcher_other_selected_color);
        }
    }

    /**
     * Drawable resource id for the selected state. ACTION_BUTTON uses an action-square drawable
     * while the named app groups use app-square ones, and OTHER gets the plain selected drawable.
     */
    public int getSelectedDrawableResId()
    {
        switch (this)
        {
            case EMERGENCY:
                return R.drawable.launcher_app_square_button_emergency_selected;
            case CORE:
                return R.drawable.launcher_app_square_button_core_selected;
            case HEALTH:
                return R.drawable.launcher_app_square_button_health_selected;
            case GAME:
                return R.drawable.launcher_app_square_button_game_selected;
            case ENTERTAINMENT:
                return R.drawable.launcher_app_square_button_entertainment_selected;
            case UTIL:
                return R.drawable.launcher_app_square_button_util_selected;
            case ACTION_BUTTON:
                return R.drawable.launcher_action_square_button_selected;
            default:
                return R.drawable.launcher_app_square_button_selected;
        }
    }
}
