package pt.fraunhofer.license_manager.blocker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;

import pt.fraunhofer.license_manager.BlockerConfig;

/**
 * Blocks the app by disabling the components its BlockerConfig names and showing the config's
 * blocking screen; unblocking enables them again and opens the launcher.
 */
public class PackageBlocker extends ApplicationBlocker {

    public static final String ACTION_FINISH = PackageBlocker.class.getName() + ".finish";
    public static final String EXTRA_BLOCKING_REASON = PackageBlocker.class.getName() + ".reason";

    private static final String PREFERENCES = "license_blocker";
    private static final String KEY_REASON = "reason";

    private final Context context;
    private final BlockerConfig config;

    public PackageBlocker(Context context, BlockerConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    public static boolean isComponentEnabled(Context context, Class component) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName name = new ComponentName(context, component);
        int state = packageManager.getComponentEnabledSetting(name);
        if (state != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        }
        try {
            return packageManager.getActivityInfo(name, PackageManager.MATCH_DISABLED_COMPONENTS).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    @Override
    public void block(boolean showNow, BlockingReason reason) {
        preferences().edit().putString(KEY_REASON, reason.name()).apply();
        if (showNow) {
            showBlockingScreen();
        }
    }

    @Override
    public void unblock() {
        if (!isBlocked()) {
            return;
        }
        preferences().edit().remove(KEY_REASON).apply();
        setComponentsEnabled(true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_FINISH));
        context.startActivity(new Intent(context, config.getLauncherActivity(context))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public boolean isBlocked() {
        return preferences().contains(KEY_REASON);
    }

    /** Disables the config's components, between the callback's two steps. */
    public void disableComponents() {
        BlockerCallback callback = config.getBlocker();
        callback.beforeBlock();
        setComponentsEnabled(false);
        callback.afterBlock();
    }

    @Override
    protected void showBlockingScreen() {
        BlockingReason reason = BlockingReason.valueOf(
                preferences().getString(KEY_REASON, BlockingReason.DEFAULT.name()));
        context.startActivity(new Intent(context, config.getBlockingActivity())
                .putExtra(EXTRA_BLOCKING_REASON, reason)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    private void setComponentsEnabled(boolean enabled) {
        PackageManager packageManager = context.getPackageManager();
        int state = enabled ? PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        for (Class component : config.getReceivers()) {
            packageManager.setComponentEnabledSetting(new ComponentName(context, component), state,
                    PackageManager.DONT_KILL_APP);
        }
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
