package pt.fraunhofer.homesmartcompanion.couch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.accounts.Account;
import android.accounts.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = pt.fraunhofer.homesmartcompanion.SmartCompanionApplication.class)
public class CouchManagerTest {

    @Test
    public void startOpensTheUserDatabase() {
        Shadows.shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("senior.test@gmail.com", "com.google"));
        CouchManager.getInstance().start();
        assertNotNull(CouchManager.getInstance().getConnection());
        assertEquals("user_seniortest", SyncService.getDatabase().getName());
    }
}
