/*
 * Dialog service whose every dialog request is served by a new GpsOffDialogController, whatever
 * the intent, flags or request ID.
 */
package pt.fraunhofer.guide_me.location.core;

import android.content.Intent;

import pt.fraunhofer.smartcompanion.lib.services.FixedDialogsService;

public class GpsOffAlertDialogService extends FixedDialogsService {
    @Override
    protected Dialog createDialog(Intent intent, int flags, int requestId) {
        return new GpsOffDialogController();
    }
}
