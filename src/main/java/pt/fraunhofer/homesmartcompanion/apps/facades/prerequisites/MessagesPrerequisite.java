/*
 * Checks whether this app can handle messages, and otherwise builds, through DefaultSmsHelper, an
 * intent for becoming the default SMS app.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites;

import android.content.Context;
import android.content.Intent;

import pt.fraunhofer.messages.helpers.DefaultSmsHelper;
import pt.fraunhofer.smartcompanion.lib.util.AndroidUtils;

public class MessagesPrerequisite implements Prerequisite {

    @Override
    public boolean isAvailable(Context context) {
        // Below API level 19 the first operand is true, so the default-SMS check is skipped and
        // the prerequisite is always met.
        return !AndroidUtils.isApiLevelAtLeast(19) || DefaultSmsHelper.isDefaultSmsApp(context);
    }

    @Override
    public Intent createIntent(Context context) {
        return DefaultSmsHelper.createDefaultSmsIntent(context);
    }

}
