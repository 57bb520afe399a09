/*
 * Dialog service that shows the fall alert: each createDialog call returns a new FallAlertHandler.
 */
package pt.fraunhofer.mover.alerts;

import android.content.Intent;

import pt.fraunhofer.smartcompanion.lib.services.FixedDialogsService;

public class FallAlertDialogService extends FixedDialogsService {


    @Override
    protected FixedDialogsService.Dialog createDialog(Intent intent, int flags, int startId) {

        return new FallAlertHandler();
    }
}
