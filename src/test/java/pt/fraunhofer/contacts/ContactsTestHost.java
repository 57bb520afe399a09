package pt.fraunhofer.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.SettingsRepository;

/**
 * The phone the contacts, calls and messages tests run on: a Google account, a SIM with network,
 * the contacts provider, and the app's settings kept in memory in place of the couch settings
 * documents: each setting reads as set by {@link #setting}, else as false, 0, "" or empty.
 */
public final class ContactsTestHost implements InvocationHandler {

    private static final Map<String, Object> settings = new HashMap<>();

    private ContactsTestHost() {
    }

    public static void prepare() {
        Application app = RuntimeEnvironment.getApplication();
        ContactsProviderStandIn.install();
        shadowOf(AccountManager.get(app)).addAccount(new Account("senior@example.org", "com.google"));
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setNetworkOperatorName("Operator");
        settings.clear();
        setting("isGlpLauncher", true);
        SettingsManager.getInstance().setRepository(inMemory(SettingsRepository.class));
    }

    /** Sets what the settings getter of that name answers. */
    public static void setting(String getter, Object value) {
        settings.put(getter, value);
    }

    private static <T> T inMemory(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new ContactsTestHost()));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        Class<?> type = method.getReturnType();
        if (settings.containsKey(method.getName())) {
            return settings.get(method.getName());
        } else if (type.isInterface()) {
            return inMemory(type);
        } else if (type == boolean.class || type == Boolean.class) {
            return false;
        } else if (type == int.class || type == long.class) {
            return type == int.class ? (Object) 0 : (Object) 0L;
        }
        return type == String.class ? "" : null;
    }

    /** Runs what the screens left queued: queries, deletes, their answers and the next frame. */
    public static void settle() {
        for (int i = 0; i < 4; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
    }
}
