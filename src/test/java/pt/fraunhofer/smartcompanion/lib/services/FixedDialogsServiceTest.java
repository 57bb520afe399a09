package pt.fraunhofer.smartcompanion.lib.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import pt.fraunhofer.smartcompanion.lib.R;

@RunWith(RobolectricTestRunner.class)
public class FixedDialogsServiceTest {

    /** An alert service, as the fall, location and server message alerts extend it. */
    public static class AlertService extends FixedDialogsService {
        static int lastStartId;

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            lastStartId = startId;
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        protected Dialog createDialog(Intent intent, int flags, int startId) {
            final String text = intent.getStringExtra("message");
            MessageDialog<AlertService> dialog = new MessageDialog<AlertService>() {
                @Override
                public boolean start(AlertService service) {
                    boolean shown = super.start(service);
                    setMessage(text);
                    addButton(service, 1, "OK", R.drawable.ic_check);
                    return shown;
                }

                @Override public void onButtonClick(int id) { getService().dispatchRequest(this); }
                @Override protected String getDismissAction() { return "dismiss_alert"; }
                @Override public boolean isSkippable() { return false; }
            };
            dialog.setService(this);
            return dialog;
        }
    }

    /** As Android does (Robolectric's always stops): only the latest start id stops the service. */
    @Implements(Service.class)
    public static class ShadowLatestStartService extends ShadowService {
        @Implementation
        protected boolean stopSelfResult(int startId) {
            return startId == AlertService.lastStartId && super.stopSelfResult(startId);
        }
    }

    private static List<View> shown(AlertService service) {
        return ((ShadowWindowManagerImpl) Shadow.extract(service.getWindowManager())).getViews();
    }

    @Test
    @Config(shadows = ShadowLatestStartService.class)
    public void showsOneOverlayAtATimeAndMovesOnWhenDismissed() {
        AlertService service = Robolectric.buildService(AlertService.class).create().get();
        service.onStartCommand(new Intent().putExtra("message", "You fell?"), 0, 1);
        service.onStartCommand(new Intent().putExtra("message", "You left the safe zone"), 0, 2);
        assertEquals(1, shown(service).size());
        assertEquals("You fell?", ((TextView) shown(service).get(0).findViewById(R.id.dialogMessage)).getText().toString());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("dismiss_alert"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, shown(service).size());
        View second = shown(service).get(0);
        assertEquals("You left the safe zone", ((TextView) second.findViewById(R.id.dialogMessage)).getText().toString());

        ((ViewGroup) second.findViewById(R.id.buttonsLayout)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(service).isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
