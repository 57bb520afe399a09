/*
 * Keeps one process-wide license manager, installed by Builder.build, which first registers the
 * blocker with BlockingManager and then runs the constructor that enables three components.
 * checkLicense looks at the ActiveLicense and then blocks the app, starts a ResponseWaiter, or
 * installs a default license, depending on the flag bits. Scheduled workers report back through
 * onCommunicationFailed and onLicenseReceived. These update the active license, count failed
 * communications against the configured limits, and block or unblock the app. The methods that
 * read and change license state are synchronized on the instance, and getInstance throws until
 * build has run.
 */
package pt.fraunhofer.license_manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import pt.fraunhofer.license_manager.model.ActiveLicense;
import pt.fraunhofer.license_manager.model.License;
import pt.fraunhofer.license_manager.model.SubscriptionLicense;
import pt.fraunhofer.license_manager.blocker.ApplicationBlocker;
import pt.fraunhofer.license_manager.blocker.BlockingManager;
import pt.fraunhofer.license_manager.validation.Validatable;
import pt.fraunhofer.license_manager.worker.Worker;
import pt.fraunhofer.license_manager.worker.factory.DefaultWorkerFactory;
import pt.fraunhofer.license_manager.worker.factory.UnknownFactoryException;
import pt.fraunhofer.license_manager.worker.factory.WorkerFactory;
import pt.fraunhofer.license_manager.worker.support.TasksWakefulReceiver;
import pt.fraunhofer.license_manager.worker.support.ValidationsIntentService;

public class LicenseManager {
    public static final String TAG = "b";
    private static LicenseManager instance;

    private final Context context;

    /**
     * The constructor replaces this with the config's factory, so the default holds only until
     * then.
     */
    private WorkerFactory workerFactory = new DefaultWorkerFactory();
    private LicenseListener listener;
    private final int flags;
    private final ResponseWaiter responseWaiter;
    private final int maxFailedCommunications;
    private final int[] failedCommunicationCounts;
    private long timeoutMillis;
    private final SubscriptionLicense subscriptionStore;
    private Validatable usageAccounter;
    private String licenseKey;

    /**
     * Runs on the main thread when the waiter's timer fires before any license arrives. It expires
     * the active license and blocks with the DEFAULT reason.
     */
    private final ResponseWaiter.Callback responseWaitListener = new ResponseWaiter.Callback() {
        @Override
        public void onTimeout() {
            Log.d(TAG, "onResponseWaitingEnded");
            ActiveLicense.expireLicense();
            BlockingManager.getBlocker().block(true, ApplicationBlocker.BlockingReason.DEFAULT);
        }
    };

    /**
     * Copies the config values once. The ResponseWaiter is created here with
     * builder.timeoutConfig, which the Builder's own methods leave null.
     */
    private LicenseManager(Builder builder) {

        this.context = builder.context;
        this.workerFactory = builder.settings.getWorkerFactory();
        this.flags = builder.settings.getFlags();
        this.maxFailedCommunications = builder.settings.getMaxFailedCommunications();
        this.failedCommunicationCounts = builder.settings.getFailedCommunicationCounts();
        this.timeoutMillis = builder.settings.getTimeoutMillis();
        this.subscriptionStore = builder.settings.getSubscriptionStore();
        this.listener = builder.listener;
        this.responseWaiter = new ResponseWaiter(builder.context, builder.timeoutConfig,
                responseWaitListener);
        this.usageAccounter = builder.usageAccounter;
        this.licenseKey = builder.settings.getLicenseKey();

        // Enable components
        setComponentsEnabled(builder.context, true);
    }

    /**
     * Throws IllegalStateException until Builder.build has been called at least once.
     */
    public static LicenseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("LicenseManager must be initialized!");
        }
        return instance;
    }

    /**
     * Returns an unbuilt Builder. Nothing is registered and getInstance keeps throwing until
     * build() is called on it.
     */
    public static Builder builder(Context context, ApplicationBlocker blocker,
                                  LicenseListener listener, LicenseConfig config) {
        return new Builder(context, blocker, listener, config);
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public WorkerFactory getWorkerFactory() {
        return workerFactory;
    }

    public LicenseListener getListener() {
        return listener;
    }

    /**
     * Schedules every worker one timeout from now. For example, with timeoutMillis 60000 the
     * workers are due a minute later, with no extra data.
     */
    public void runWorkersAfterTimeout() {
        long timestamp = System.currentTimeMillis() + timeoutMillis;
        runWorkers(timestamp, null /*data*/);
    }

    /**
     * Each worker from the factory gets the same timestamp and the same Bundle object, which may
     * be null.
     */
    public void runWorkers(long timestamp, Bundle data) {
        Context context = this.context;

        for (Worker worker : workerFactory.getWorkers()) {
            worker.schedule(context, timestamp, data);
        }
    }

    /**
     * Creates a new worker by name and schedules it one timeout from now. An unknown name is only
     * logged, so nothing is scheduled for it.
     */
    public void runWorker(String workerName) {
        Context context = this.context;
        long timestamp = System.currentTimeMillis() + timeoutMillis;
        Worker worker;
        try {
            worker = workerFactory.createWorker(workerName);
            worker.schedule(context, timestamp, null /*data*/);
        } catch (UnknownFactoryException e) {
            Log.e(TAG, "Unknown Worker: " + workerName);
            e.printStackTrace();
        }
    }

    /**
     * Uses the current time and sets EXTRA_IMMEDIATE to true, so every worker is told to run
     * without delay.
     */
    public void runWorkersNow() {
        long timestamp = System.currentTimeMillis();
        Bundle data = new Bundle();
        data.putBoolean(Worker.EXTRA_IMMEDIATE, true);
        runWorkers(timestamp, data);
    }

    /**
     * Returns true only when this call has blocked the app, and false when the app is left usable
     * or is waiting for a response.
     */
    public synchronized boolean checkLicense() {
        final ActiveLicense license = ActiveLicense.getInstance();
        if (license != null) {
            Log.d(TAG, "License data: available");
            // A license that reports a remote store is cleared, and the check restarts from the
            // top on whatever state clear() leaves.
            if (license.isStoreRemote()) {
                Log.d(TAG, "License Corrupted!");
                ActiveLicense.clear();
                return checkLicense();
            }

            // When the license is both invalid and expired, the reason given is LICENSE_EXPIRED,
            // because expiry is tested first.
            if (!license.isLicenseValid() || license.isExpired()) {
                Log.d(TAG, "License=" + license.isLicenseValid() + "; Expired=" + license.isExpired());
                BlockingManager.getBlocker().block(true,
                        license.isExpired() ?
                                ApplicationBlocker.BlockingReason.LICENSE_EXPIRED :
                                ApplicationBlocker.BlockingReason.LICENSE_CANCELED);
                return true;
            }
            Log.d(TAG, "License valid and on time");
            return false;
        } else {
            Log.d(TAG, "License data: NOT available");
            // With no license, workers are started at once to fetch one. The order of the branches
            // below then decides the outcome. For example, flags 3 starts the waiter, flags 2
            // installs a default license, and flags 0, or an app that is already blocked, expires
            // the license and blocks with NO_CONNECTION.
            runWorkersNow();

            boolean isBlocked = BlockingManager.getBlocker().isBlocked();
            Log.d(TAG, "Is Application Disabled? " + isBlocked);

            if (!isBlocked && isResponseWaitEnabled()) {
                Log.d(TAG, "Start ResponseWaiter");
                // A temporary license is created that expires when the waiter's timer would fire,
                // which is 30000 ms from now with the default timeout.
                ActiveLicense.createWithExpiration(System.currentTimeMillis() + responseWaiter.getTimeoutMillis());
                responseWaiter.startWaiting();
            } else if (!isBlocked && isDefaultLicenseAllowed()) {
                Log.d(TAG, "Creating default valid license");
                ActiveLicense.resetToDefault();
            } else {
                Log.d(TAG, "Blocking app");
                ActiveLicense.expireLicense();
                BlockingManager.getBlocker().block(true, ApplicationBlocker.BlockingReason.NO_CONNECTION);
                return true;
            }

            return false;
        }
    }

    public boolean isResponseWaitEnabled() {
        // Bit 0 of the flags. For example, flags 1 and 3 enable response waiting, and flags 2 does
        // not.
        return (this.flags & 1) == 1;
    }

    public boolean isDefaultLicenseAllowed() {
        // Bit 1 of the flags. For example, flags 2 and 3 allow a default license, and flags 1 does
        // not.
        return (this.flags & 2) == 2;
    }

    /**
     * Failures are counted only when the last response is older than timeoutMillis and the active
     * license is still valid and unexpired. In every case, the request time is then recorded and
     * the named worker is rescheduled.
     */
    public synchronized void onCommunicationFailed(String workerName) {
        final ActiveLicense license = ActiveLicense.getInstance();
        if (!isResponseInTime() && license.isLicenseValid() && !license.isExpired()) {
            Log.d(TAG, "ReceivedResponseOnTime=false");
            int retries = license.incrementFailedCommunications();
            Log.d(TAG, "Failed communications counter: " + retries);

            // The check against the maximum runs first and uses equality. With max 5 and counts
            // {2, 4}, failures 2 and 4 notify the listener and failure 5 blocks the app. A listed
            // count equal to the maximum blocks instead of notifying.
            if (retries == maxFailedCommunications) {
                blockAfterMaxRetries();
            } else if (failedCommunicationCounts != null && failedCommunicationCounts.length > 0) {
                for (int count : failedCommunicationCounts) {
                    if (count == retries) {
                        Log.d(TAG, "Reached failed communication #" + retries);
                        if (listener != null) {
                            listener.onFailedCommunication(retries);
                        }
                        break;
                    }
                }
            }
        }

        // Recorded whether or not a failure was counted, so needsRevalidation measures from this
        // attempt.
        license.setLastRequestTimestamp(System.currentTimeMillis());

        runWorker(workerName);
    }

    /**
     * The listener is told before the license is expired and the blocker is called with the
     * NUMBER_RETRIES reason.
     */
    private void blockAfterMaxRetries() {
        Log.d(TAG, "Reached max failed communications");
        if (listener != null) {
            listener.onResponseWaitingEnded();
        }
        ActiveLicense.expireLicense();
        BlockingManager.getBlocker().block(false, ApplicationBlocker.BlockingReason.NUMBER_RETRIES);
    }

    private boolean isResponseInTime() {
        // The boundary is inclusive. With timeoutMillis 60000, a response 60000 ms ago is still in
        // time, and one 60001 ms ago is not.
        final long elapsedTime = System.currentTimeMillis() -
                ActiveLicense.getInstance().getLastResponseTimestamp();
        return elapsedTime <= timeoutMillis;
    }

    public synchronized boolean needsRevalidation() {
        // This is also inclusive, so at exactly timeoutMillis since the last request, revalidation
        // is needed even though isResponseInTime would still report true.
        final long elapsedTime = System.currentTimeMillis() -
                ActiveLicense.getInstance().getLastRequestTimestamp();
        return elapsedTime >= timeoutMillis;
    }

    public synchronized void onLicenseReceived(final License newLicense) {
        Log.d(TAG, "onLicenseReceived");

        // Stays false unless a response wait was running when this license arrived. It is later
        // passed to block() when the license turns out to be invalid.
        boolean waitedForValidation = false;

        if (isResponseWaitEnabled()) {
            Log.d(TAG, "Stopping response waiter.");
            // Read before stopWaiting, because stopWaiting clears the waiting flag.
            waitedForValidation = responseWaiter.isWaiting();
            responseWaiter.stopWaiting();
        }

        // A License is built from the active one before it is replaced, so the listener receives
        // the previous values.
        License oldLicense = new License(ActiveLicense.getInstance());
        Log.d(TAG, "Previous subscription: " + oldLicense.getSubscriptionType());
        ActiveLicense.replaceLicense(newLicense);

        // Read again after replaceLicense so the checks below see the new state.
        final ActiveLicense contentLicense = ActiveLicense.getInstance();

        if (contentLicense.isLicenseValid() && !contentLicense.isExpired()) {
            Log.d(TAG, "License=valid");
            BlockingManager.getBlocker().unblock();

            if (listener != null) {
                listener.onLicenseUpdated(oldLicense, newLicense);
            }

            // The accounter's result is ignored, and any exception is only logged, so an
            // accounting failure does not undo the unblock.
            try {
                if (usageAccounter != null) {
                    usageAccounter.isValid();
                }
            } catch (Exception exception) {
                Log.e(TAG, "Error accounting usages");
            }
        } else {
            Log.d(TAG, "License=invalid");
            // Expiry wins over cancellation when choosing the reason, just as in checkLicense.
            BlockingManager.getBlocker().block(waitedForValidation,
                    contentLicense.isExpired() ?
                            ApplicationBlocker.BlockingReason.LICENSE_EXPIRED :
                            ApplicationBlocker.BlockingReason.LICENSE_CANCELED);
        }
    }

    /**
     * Sets the boot receiver, intent service and wakeful receiver to enabled or disabled.
     * DONT_KILL_APP keeps the process running while the state changes. Here it is only called with
     * true, from the constructor.
     */
    private void setComponentsEnabled(Context context, boolean enable) {
        int newState = enable ?
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

        Class target;
        ComponentName componentName;
        for (Class clz : new Class[]{
                ValidationBootReceiver.class, ValidationsIntentService.class,
                TasksWakefulReceiver.class}) {
            target = clz;
            componentName = new ComponentName(context, target);
            context.getPackageManager().setComponentEnabledSetting(componentName, newState,
                    PackageManager.DONT_KILL_APP);
            Log.d(TAG, "Component " + componentName.getClassName() + " is " + enable);
        }
    }

    public SubscriptionLicense getSubscriptionStore() {
        return subscriptionStore;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Schedules the workers one timeout ahead and then returns checkLicense's result, so true
     * means this call blocked the app.
     */
    public boolean refreshLicense() {
        runWorkersAfterTimeout();
        return checkLicense();
    }

    /**
     * Its fields are package-private and read directly by the LicenseManager constructor.
     */
    public static class Builder {

        Context context;
        ApplicationBlocker blocker;
        LicenseListener listener;
        LicenseConfig settings;

        ActivityTimeout timeoutConfig;

        Validatable usageAccounter;

        public Builder(Context context, ApplicationBlocker blocker, LicenseListener listener,
                       LicenseConfig settings) {
            this.context = context;
            this.blocker = blocker;
            this.listener = listener;
            this.settings = settings;
        }

        public Builder withUsageAccounter(Validatable usageAccounter) {
            this.usageAccounter = usageAccounter;
            return this;
        }

        /**
         * The blocker is registered before the constructor runs, so BlockingManager is ready by
         * the time the manager exists. Calling build again replaces the singleton and enables the
         * components again.
         */
        public void build() {
            BlockingManager.setBlocker(blocker);
            instance = new LicenseManager(this);
        }
    }


}
