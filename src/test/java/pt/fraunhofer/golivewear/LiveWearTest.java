package pt.fraunhofer.golivewear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pt.fraunhofer.pandlets.GlwStandIn.await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.pandlets.PandletsHost;
import pt.fraunhofer.pandlets.hardware.BleSensorManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = SmartCompanionApplication.class)
public class LiveWearTest {
    private LiveWearHost host;

    @Before
    public void startLiveWear() throws Exception {
        host = LiveWearHost.start();
    }

    @After
    public void stopLiveWear() {
        host.stop();
    }

    @Test
    public void startingListsTheWearableInRangeAndStoppingReleasesTheService() {
        assertTrue(LiveWearManager.getInstance().isActive());
        assertEquals(PandletsHost.ADDRESS, host.glw.getConnectedDevices().get(0).getAddress());

        LiveWearManager.getInstance().stop();

        assertFalse(LiveWearManager.getInstance().isActive());
        await(() -> BleSensorManager.getInstance(null) == null);
    }
}
