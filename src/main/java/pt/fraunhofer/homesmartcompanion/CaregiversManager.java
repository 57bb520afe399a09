/*
 * Keeps three caregivers (main, first optional, second optional) in memory, built from the
 * caregiver settings, and sends alerts to their phone numbers. Two observers keep these copies
 * current. The settings observer reloads them when the stored settings drift, and the contacts
 * observer copies changes from the watched contact entries back into the settings. Alerts are sent
 * to everyone at once or start a cascade: a state keyed by a random alarm id goes into
 * alarmStates, the main caregiver is alerted, and a broadcast alarm carrying that id is scheduled.
 * Couch alert responses then cancel the cascade or fire it at once. The constructor must register
 * observers before the first reload, because loading a caregiver hands its contact uri to the
 * static contactObserver.
 */
package pt.fraunhofer.homesmartcompanion;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import pt.fraunhofer.contacts.ContactInfo;
import pt.fraunhofer.contacts.model.ContactsProviderUtils;
import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.homesmartcompanion.alert.Alert;
import pt.fraunhofer.homesmartcompanion.alert.AlertManager;
import pt.fraunhofer.homesmartcompanion.alert.CascadingAlarmsService;
import pt.fraunhofer.homesmartcompanion.alert.CheckInOutAlert;
import pt.fraunhofer.homesmartcompanion.alert.MyStatusAlert;
import pt.fraunhofer.homesmartcompanion.alert.interfaces.IAlertModel;
import pt.fraunhofer.homesmartcompanion.alert.interfaces.ICouchAlertResponseDocument;
import pt.fraunhofer.homesmartcompanion.alert.interfaces.IMyStatusAlert;
import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.callcenter.CallCenter;
import pt.fraunhofer.homesmartcompanion.settings.advanced.callcenter.CallCenterManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ICaregiversInformationSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IEmergencySettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.ToggleControl;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.IPrivacySettings;
import pt.fraunhofer.homesmartcompanion.storage.DataListener;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.homesmartcompanion.util.LauncherUtils;
import pt.fraunhofer.license_manager.worker.support.TasksWakefulReceiver;
import pt.fraunhofer.smartcompanion.lib.util.AlarmScheduler;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.util.Phone;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;

/**
 * Manages the caregivers' contact info.
 * Also handles sending alerts to caregivers
 */
public class CaregiversManager {
    /**
     * Used as the log tag, as the tag passed to TasksWakefulReceiver.createIntent, and as the
     * prefix of dismissWarningKey, so renaming the class changes all three.
     */
    private static final String TAG = CaregiversManager.class.getSimpleName();

    private final static String dismissWarningKey = TAG + ".dismiss_caregiver_warning";

    /**
     * Application context, not an Activity, so any activity started from it (dialog, phone call)
     * needs FLAG_ACTIVITY_NEW_TASK.
     */
    private final Context context = SmartCompanionApplication.getAppContext();

    private final Queue<String> alarmQueue = new LinkedList<>();

    /**
     * Read once at construction; every read and write in this class goes to this object, and
     * changes persist only when saveAsync is called.
     */
    private ICaregiversInformationSettings caregiverSettings = SettingsManager
            .getInstance().getRepository().getCaregiversInformationSettings();

    /**
     * The load and clear methods replace these objects with new ContactInfo instances instead of
     * mutating them, so a caller keeps the old values after a reload. They stay null until the
     * constructor's reloadAllCaregivers runs.
     */
    private ContactInfo mainCaregiver;
    private ContactInfo firstOptionalCaregiver;
    private ContactInfo secondOptionalCaregiver;

    /**
     * Key is a random UUID created per cascade; the value records the couch alert id, the
     * caregiver currently alerted and the alert type. Entries come only from the two cascade
     * starters and leave only through cancelCascadingAlarm.
     */
    private Map<String, CaregiverAlertState> alarmStates = new HashMap<>();

    private final DatabaseObserver settingsObserver = new DatabaseObserver() {

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // Only the transition to "not loading" is acted on, when the settings values are
            // complete enough to compare.
            if (!isLoading) {
                syncCaregiversIfChanged();
            }
        }

        @Override
        public boolean isLoading() {
            return false;
        }
    };

    // Gets called back when the contact information is changed
    private static CaregiverContactObserver contactObserver;
    /**
     * The no-argument Handler binds to the calling thread's Looper, so both class initialization
     * and construction must happen on a thread that has one, or the Handler constructor throws.
     */
    private static Handler mainHandler = new Handler();

    public CaregiversManager() {
        // listen for couch alert response
        CouchAlertResponseListener couchAlertResponseListener = new CouchAlertResponseListener();
        // Couch alert-response changes end up in onAlertResponse, which drives the cascade state
        // machine.
        CouchManager.getInstance().getStorage().getAlertResponseRegistry().addListener(couchAlertResponseListener);

        // Replaced before registerObservers so the new contact observer posts to this thread's
        // looper.
        mainHandler = new Handler();

        registerObservers();

        // Must come last: resolveContact calls storeContactReference, which dereferences
        // contactObserver set up just above, and settingsMatchContacts needs the caregiver fields
        // non-null.
        reloadAllCaregivers();
    }

    /**
     * Returns null for an id that was never started or has already been cancelled.
     */
    public CaregiverAlertState getAlarmState(String alarmId) {
        return alarmStates.get(alarmId);
    }

    /**
     * Updates the values for the alarm state
     * @param alarmId alarm from which the alert is being sent
     * @param alarmState the state of the alarm
     */
    public void updateAlarmState(String alarmId, CaregiverAlertState alarmState) {
        // Only existing states can be replaced; new entries are created solely by the cascade
        // start methods.
        if (!alarmStates.containsKey(alarmId)) {
            throw new IllegalArgumentException("mAlarmStates does not contain the intent paramenter");
        }

        alarmStates.put(alarmId, alarmState);
    }

    /**
     * Register observers to be able to detect when the contacts on the phone are deleted
     * **/
    private void registerObservers() {
        caregiverSettings.registerObserver(settingsObserver);

        // onChange is posted to mainHandler, so it runs on the looper of the thread that built
        // this manager. The static field is replaced on every construction.
        contactObserver = new CaregiverContactObserver(mainHandler);
        // Registered without descendants for the root contacts uri; onChange treats a null uri or
        // this root uri as "recheck every caregiver".
        context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, contactObserver);
    }

    public ContactInfo getMainCaregiver() {
        return mainCaregiver;
    }

    public ContactInfo getFirstOptionalCaregiver() {
        return firstOptionalCaregiver;
    }

    public ContactInfo getSecondOptionalCaregiver() {
        return secondOptionalCaregiver;
    }

    /**
     * Returns null for NOT_SPECIFIED; sendAlertToCaregiver dereferences the result, so it must be
     * given one of the three real types.
     */
    public ContactInfo getCaregiver(CaregiverType type) {
        switch (type) {
            case MAIN:
                return getMainCaregiver();

            case FIRST_OPTIONAL:
                return getFirstOptionalCaregiver();

            case SECOND_OPTIONAL:
                return getSecondOptionalCaregiver();
        }

        return null;
    }

    private void syncCaregiversIfChanged() {
        // No reload when names, phones, emails and contact references all still agree, which
        // avoids rebuilding objects on every settings load.
        if (settingsMatchContacts(caregiverSettings))
            return;

        // Need to load the caregivers
        reloadAllCaregivers();
    }

    /**
     * Checks whether the stored settings still match the loaded caregivers and the observed contact uris.
     */
    private boolean settingsMatchContacts(ICaregiversInformationSettings caregiverSettings) {

        // TextUtils.equals treats two nulls as equal but null and "" as different. All three
        // caregiver fields must already be non-null here, which the constructor's reload
        // guarantees.
        boolean settingsMatchMain =
                TextUtils.equals(caregiverSettings.getNameMain(), mainCaregiver.getName()) &&
                        TextUtils.equals(caregiverSettings.getPhonesMain(), mainCaregiver.getPhoneNumbers()) &&
                        TextUtils.equals(caregiverSettings.getEmailsMain(), mainCaregiver.getEmails());
        if (!settingsMatchMain)
            return false;

        boolean settingsMatchOptional1 =
                TextUtils.equals(caregiverSettings.getNameOptional1(), firstOptionalCaregiver.getName()) &&
                        TextUtils.equals(caregiverSettings.getPhonesOptional1(), firstOptionalCaregiver.getPhoneNumbers()) &&
                        TextUtils.equals(caregiverSettings.getEmailsOptional1(), firstOptionalCaregiver.getEmails());
        if (!settingsMatchOptional1)
            return false;

        boolean settingsMatchOptional2 =
                TextUtils.equals(caregiverSettings.getNameOptional2(), secondOptionalCaregiver.getName()) &&
                        TextUtils.equals(caregiverSettings.getPhonesOptional2(), secondOptionalCaregiver.getPhoneNumbers()) &&
                        TextUtils.equals(caregiverSettings.getEmailsOptional2(), secondOptionalCaregiver.getEmails());
        if (!settingsMatchOptional2)
            return false;

        // With an observer present, each stored reference must equal the observed uri's string, or
        // both be empty; without one, every stored reference must be empty. Example: the settings
        // now hold a new main contact reference while the observer still has the old uri, so this
        // is false and the reload re-registers the new uri.
        boolean uriMatch = (contactObserver != null && sameReference(caregiverSettings.getContactRefMain(), contactObserver.mainContactUri) ||
                contactObserver == null && TextUtils.isEmpty(caregiverSettings.getContactRefMain())) &&
                (contactObserver != null && sameReference(caregiverSettings.getContactRefOptional1(), contactObserver.firstContactUri) ||
                        contactObserver == null && TextUtils.isEmpty(caregiverSettings.getContactRefOptional1())) &&
                (contactObserver != null && sameReference(caregiverSettings.getContactRefOptional2(), contactObserver.secondContactUri) ||
                        contactObserver == null && TextUtils.isEmpty(caregiverSettings.getContactRefOptional2()));

        return uriMatch;
    }

    /** A caregiver without a contact has no observed uri and no stored reference. */
    private static boolean sameReference(String storedReference, Uri observedUri) {
        // A non-null uri matches only when its string form equals the stored reference exactly.
        return observedUri == null ? TextUtils.isEmpty(storedReference)
                : TextUtils.equals(storedReference, observedUri.toString());
    }

    private void storeContactReference(CaregiverType caregiverType, Uri contactUri) {
        // Only uris under the contacts root, such as lookup uris, are kept; a rejected uri is
        // logged and any uri already stored for this type stays in place.
        if (!contactUri.toString().startsWith(ContactsContract.Contacts.CONTENT_URI.toString())) {
            AppLog.logDebugWithTag(TAG, "Invalid Uri: " + contactUri + " - not Contact content");
            return;
        }

        // contactObserver is static and must already exist; registerObservers creates it.
        contactObserver.setContactUri(caregiverType, contactUri);
    }

    /**
     * Rebuilds all three snapshots from the settings and re-registers each stored contact uri with
     * the observer.
     */
    public void reloadAllCaregivers() {
        reloadCaregiver(CaregiverType.MAIN);
        reloadCaregiver(CaregiverType.FIRST_OPTIONAL);
        reloadCaregiver(CaregiverType.SECOND_OPTIONAL);
    }

    public void reloadCaregiver(CaregiverType type) {
        switch (type) {
            case MAIN:
                loadMainCaregiver(true);
                break;

            case FIRST_OPTIONAL:
                loadFirstOptionalCaregiver(true);
                break;

            case SECOND_OPTIONAL:
                loadSecondOptionalCaregiver(true);
                break;
        }
    }

    /**
     * If the emergency contact is secondary to the caregiver
     * we have to check if the app is running in launcher mode
     * and make the app visible for the launcher home screen
     */
    private void updateEmergencyContact() {
        IEmergencySettings emergencySettings = SettingsManager.getInstance().getRepository().getEmergencySettings();
        // Only turns the special app visible; it never hides it, and it does nothing outside
        // launcher mode or when the emergency contact is not secondary.
        if(LauncherUtils.isAppInLauncher() &&
                emergencySettings.getEmergencyContact().isSecondary()) {
            LauncherUtils.setSpecialAppVisible(true);
        }
    }

    /**
     * Resets only the in-memory copy and the observed uri; clearCaregiver has already blanked the
     * stored settings before calling this.
     */
    private void clearSecondOptionalContact() {
        secondOptionalCaregiver = new ContactInfo();
        secondOptionalCaregiver.setDisplayName("");
        secondOptionalCaregiver.setPhoneNumbers("");
        secondOptionalCaregiver.setEmails("");

        clearContactReference(CaregiverType.SECOND_OPTIONAL);
    }

    /**
     * Runs on every main reload, so the launcher visibility check in updateEmergencyContact
     * repeats each time the main caregiver is rebuilt.
     */
    private void loadMainCaregiver(boolean resolveContact) {
        mainCaregiver = new ContactInfo();
        mainCaregiver.setDisplayName(caregiverSettings.getNameMain());
        mainCaregiver.setPhoneNumbers(caregiverSettings.getPhonesMain());
        mainCaregiver.setEmails(caregiverSettings.getEmailsMain());

        if (resolveContact) resolveContact(CaregiverType.MAIN);

        //update emergency contact for the main caregiver
        updateEmergencyContact();
    }

    private void loadFirstOptionalCaregiver(boolean resolveContact) {
        firstOptionalCaregiver = new ContactInfo();
        firstOptionalCaregiver.setDisplayName(caregiverSettings.getNameOptional1());
        firstOptionalCaregiver.setPhoneNumbers(caregiverSettings.getPhonesOptional1());
        firstOptionalCaregiver.setEmails(caregiverSettings.getEmailsOptional1());
        if (resolveContact) resolveContact(CaregiverType.FIRST_OPTIONAL);
    }

    private void loadSecondOptionalCaregiver(boolean resolveContact) {
        secondOptionalCaregiver = new ContactInfo();
        secondOptionalCaregiver.setDisplayName(caregiverSettings.getNameOptional2());
        secondOptionalCaregiver.setPhoneNumbers(caregiverSettings.getPhonesOptional2());
        secondOptionalCaregiver.setEmails(caregiverSettings.getEmailsOptional2());
        if (resolveContact) resolveContact(CaregiverType.SECOND_OPTIONAL);
    }

    /**
     * An empty or null stored reference skips registration and leaves whatever uri the observer
     * already holds for this type.
     */
    private void resolveContact(CaregiverType type) {
        String contactReference = caregiverSettings.getContactRef(type);
        if (!TextUtils.isEmpty(contactReference))
            storeContactReference(type, Uri.parse(contactReference));
    }

    private void clearMainCaregiverContact() {
        mainCaregiver = new ContactInfo();
        mainCaregiver.setDisplayName("");
        mainCaregiver.setPhoneNumbers("");
        mainCaregiver.setEmails("");

        clearContactReference(CaregiverType.MAIN);

        updateEmergencyContact();
    }

    private void clearFirstOptionalContact() {
        firstOptionalCaregiver = new ContactInfo();
        firstOptionalCaregiver.setDisplayName("");
        firstOptionalCaregiver.setPhoneNumbers("");
        firstOptionalCaregiver.setEmails("");

        clearContactReference(CaregiverType.FIRST_OPTIONAL);
    }

    public void sendAlertWithoutDetails(String alertType) {
        // A null alert id means cascade states start without a couch id until AlertCreatedCallback
        // fills it in.
        sendAlert(alertType, null);
    }

    public void sendAlert(String alertType, String alertId) {

        // Make sure the latest caregiver information is used
        reloadAllCaregivers();

        // Cascading with call center goes to startCascadingAlarmWithCallCenter, cascading alone
        // goes to startCascadingAlarm, and no cascading goes to sendDirectAlert, which ignores
        // alertId.
        if (caregiverSettings.isUseCascadingAlarms() && caregiverSettings
                .isUseCallCenter()) {
            AppLog.logDebugWithTag(TAG, "Sending to all caregivers and cascade do CallCenter");

            startCascadingAlarmWithCallCenter(alertType, alertId);
        } else if (caregiverSettings.isUseCascadingAlarms() && !caregiverSettings
                .isUseCallCenter()) {
            AppLog.logDebugWithTag(TAG, "Sending to all caregivers in cascading mode");

            startCascadingAlarm(alertType, alertId);
        } else {
            sendDirectAlert(alertType);
        }
    }

    /**
     * Sends the alert to all three caregivers' phone lists at once, gated by privacy settings; an
     * unknown type throws UnsupportedOperationException.
     */
    private void sendDirectAlert(String alertType) {

        AppLog.logDebugWithTag(TAG, "m caregiver phones " + mainCaregiver.getPhoneNumbers());
        AppLog.logDebugWithTag(TAG, "m caregiver mails " + mainCaregiver.getEmails());
        AppLog.logDebugWithTag(TAG, "1 caregiver phones " + firstOptionalCaregiver.getPhoneNumbers());
        AppLog.logDebugWithTag(TAG, "1 caregiver mails " + firstOptionalCaregiver.getEmails());
        AppLog.logDebugWithTag(TAG, "2 caregiver phones " + secondOptionalCaregiver.getPhoneNumbers());
        AppLog.logDebugWithTag(TAG, "2 caregiver mails " + secondOptionalCaregiver.getEmails());

        // The six cases above fall through to one shared branch.
        switch (alertType) {
            case "ENTER_SAFEZONE":

            case "EXIT_SAFEZONE":

            case "INACTIVITY":

            case "FALL_RISK":

            case "GOLIVEWEAR_LINK_LOSS":

            case "GOLIVEWEAR_LINK_RECOVERED":

                if (isAlertEnabled(alertType)) {
                    // The return leaves the whole method, so with a call center configured these
                    // six types reach no caregiver. FALL_DETECTED and HELP_REQUEST below have no
                    // such check and are still sent.
                    if (caregiverSettings.isUseCallCenter())
                        return;

                    Alert alert = Alert.create(alertType, 1);
                    // parsePhoneNumbers turns an empty or partly invalid list into an empty list.
                    alert.sendToAll(context, parsePhoneNumbers(mainCaregiver.getPhoneNumbers()));
                    alert.sendToAll(context, parsePhoneNumbers(firstOptionalCaregiver.getPhoneNumbers()));
                    alert.sendToAll(context, parsePhoneNumbers(secondOptionalCaregiver.getPhoneNumbers()));
                }
                break;

            case "NO_USER_RESPONSE":
                // Main caregiver gets a flag to know that we expect a response from this caregiver.
                if (isAlertEnabled(alertType)) {
                    if (caregiverSettings.isUseCallCenter()) {
                        return;
                    }
                    Alert alert = Alert.create(alertType, 1);
                    alert.sendToAll(context, parsePhoneNumbers(mainCaregiver.getPhoneNumbers()), true);
                    alert.sendToAll(context, parsePhoneNumbers(firstOptionalCaregiver.getPhoneNumbers()), false);
                    alert.sendToAll(context, parsePhoneNumbers(secondOptionalCaregiver.getPhoneNumbers()), false);
                }
                break;

            case "FALL_DETECTED":
                if (isAlertEnabled(alertType)) {
                    // only the main caregiver gets the response flag
                    Alert alert = Alert.create(alertType, 1);
                    alert.sendToAll(context, parsePhoneNumbers(mainCaregiver.getPhoneNumbers()), true);
                    alert.sendToAll(context, parsePhoneNumbers(firstOptionalCaregiver.getPhoneNumbers()), false);
                    alert.sendToAll(context, parsePhoneNumbers(secondOptionalCaregiver.getPhoneNumbers()), false);
                }
                break;

            case "HELP_REQUEST":
                // Help requests are always sent, only the main caregiver gets the response flag
                Alert alert = Alert.create(alertType, 1);
                alert.sendToAll(context, parsePhoneNumbers(mainCaregiver.getPhoneNumbers()), true);
                alert.sendToAll(context, parsePhoneNumbers(firstOptionalCaregiver.getPhoneNumbers()), false);
                alert.sendToAll(context, parsePhoneNumbers(secondOptionalCaregiver.getPhoneNumbers()), false);
                break;

            default:
                throw new UnsupportedOperationException("Not implemented yet: " + alertType);
        }
    }

    /**
     * Alerts only the main caregiver and starts a one-shot timer; the alarm id travels as the
     * broadcast intent's data path. If no couch id is given, AlertCreatedCallback supplies one
     * once the alert model exists.
     */
    private void startCascadingAlarm(String alertType, String alertGuid) {
        AppLog.logDebugWithTag(TAG, "Starting Cascading Alarm");

        String alarmID = UUID.randomUUID().toString();
        CaregiverAlertState alertState;

        alertState = new CaregiverAlertState();
        alertState.alertType = alertType;
        alertState.caregiverType = CaregiverType.MAIN;

        if (!TextUtils.isEmpty(alertGuid)) {
            alertState.alertId = alertGuid;
        }

        // Stored before sending so the callback can find the state through getAlarmState even if
        // it runs right away.
        alarmStates.put(alarmID, alertState);

        AlertCreatedCallback listener = new AlertCreatedCallback(alarmID);
        sendAlertToCaregiver(alertState.alertType, CaregiverType.MAIN,
                listener);

        scheduleCascadingAlarm(alarmID);
    }

    /**
     * One-shot wake-up alarm at now + CASCADE_TIMEOUT_MS on the elapsed-realtime clock. All alarms
     * share request code 0, but PendingIntent identity also compares the intent data, so each
     * alarm id gets its own PendingIntent. Scheduling the same id again replaces the pending one
     * because of FLAG_CANCEL_CURRENT.
     */
    public void scheduleCascadingAlarm(String alarmId) {
        Intent intent = buildCascadeIntent(alarmId);

        PendingIntent alarmIntent = PendingIntent.getBroadcast(context,
                0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        new AlarmScheduler(context).schedule(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + CascadingAlarmsService.CASCADE_TIMEOUT_MS, alarmIntent);

    }

    /**
     * Alerts all three caregivers at once and repeats the broadcast until cancelled. caregiverType
     * stays null here, so AlertCreatedCallback records no SMS recipient, and a rejection in
     * onAlertResponse can never match. Only an "action taken" response ends this cascade.
     */
    private void startCascadingAlarmWithCallCenter(String alertType, String alertId) {
        AppLog.logDebugWithTag(TAG, "Starting Cascading Alarm with Callcenter");
        String alarmId = UUID.randomUUID().toString();

        CaregiverAlertState alertState;

        alertState = new CaregiverAlertState();
        alertState.alertType = alertType;

        if (!TextUtils.isEmpty(alertId)) {
            alertState.alertId = alertId;
        }


        alarmStates.put(alarmId, alertState);

        AlertCreatedCallback listener = new AlertCreatedCallback(alarmId);
        sendAlertToCaregiver(alertState.alertType, CaregiverType.MAIN,
                listener);

        // After sendAlert's reload these are never null, even for an unset caregiver, who then
        // gets an empty number list; optional caregivers get no listener and no response flag.
        if (this.getFirstOptionalCaregiver() != null) {
            sendAlertToCaregiver(alertState.alertType,
                    CaregiverType.FIRST_OPTIONAL
                    , null);
        }

        if (this.getSecondOptionalCaregiver() != null) {
            sendAlertToCaregiver(alertState.alertType, CaregiverType.SECOND_OPTIONAL,
                    null);
        }

        Intent intent = buildCascadeIntent(alarmId);

        // A repeating alarm, unlike scheduleCascadingAlarm. It fires every CASCADE_TIMEOUT_MS until
        // cancelled, with the request code that cancelCascadingAlarm looks up.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context,
                0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Uses AlarmManager directly rather than AlarmScheduler because a repeating alarm is
        // needed.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + CascadingAlarmsService.CASCADE_TIMEOUT_MS,
                CascadingAlarmsService.CASCADE_TIMEOUT_MS, alarmIntent);
    }

    /**
     * FLAG_NO_CREATE returns null when no matching PendingIntent exists, so cancel only runs for a
     * pending alarm. The state is removed either way.
     */
    public void cancelCascadingAlarm(String alarmId) {
        Intent intent = buildCascadeIntent(alarmId);
        PendingIntent checkIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_NO_CREATE);

        if (checkIntent != null) {
            new AlarmScheduler(context).cancel(checkIntent);

            AppLog.logDebugWithTag(TAG, "Cascading Alarm " + intent.getData().getPath() +
                    " canceled");
        }

        // Once the state is gone, later couch responses for this alert match nothing.
        if (alarmStates.containsKey(alarmId)) {
            alarmStates.remove(alarmId);
        }
    }

    /**
     * Reuses the same intent so FLAG_CANCEL_CURRENT replaces the waiting timer for this id. A
     * trigger time of 0 on the elapsed clock is already in the past, which asks for delivery as
     * soon as possible.
     */
    private void fireCascadingAlarmNow(String alarmId) {
        CaregiverAlertState alarmState = getAlarmState(alarmId);
        // A missing state means the cascade was cancelled or never existed, so nothing is fired.
        if (alarmState == null) {
            return;
        }

        Intent intent = buildCascadeIntent(alarmId);

        PendingIntent alarmIntent = PendingIntent.getBroadcast(context,
                0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        new AlarmScheduler(context).schedule(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                0, alarmIntent);
    }

    /**
     * The alarm id is the intent's data path; this is what keeps PendingIntents for different
     * alarms apart and lets the receiving service know which state to advance.
     */
    private Intent buildCascadeIntent(String alarmID) {
        Uri uri = new Uri.Builder()
                .path(alarmID)
                .build();

        Intent intent = TasksWakefulReceiver.createIntent(context, TAG, CascadingAlarmsService.class, null);

        intent.setData(uri);

        return intent;
    }

    public void callCallCenter() {
        // A call is placed only when the call center is enabled, its id is set, the call center is
        // found with a non-empty phone, and the SIM is ready with network; any other case is just
        // logged.
        if (!getCaregiverSettings().isUseCallCenter())
            return;
        String callCenterId = caregiverSettings.getCallCenter();
        if (TextUtils.isEmpty(callCenterId)) {
            AppLog.logDebug("Callcenter id empty!");
            return;
        }

        CallCenter callcenter = CallCenterManager
                .getInstance()
                .findCallCenterById(callCenterId);

        if (callcenter != null && !callcenter.getPhone().isEmpty() && Phone.isSimReadyWithNetwork(context)) {
            AppLog.logDebugWithTag(TAG, "Calling the Call Center");
            Phone.PhoneCall.startCall(context, callcenter.getPhone(), Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            AppLog.logDebug("Call to callcenter not made");
        }
    }

    /**
     * Finds the first cascade state whose couch alert id equals the document's, compared with
     * TextUtils.equals, and either cancels it or advances it. Other states are left alone.
     */
    private void onAlertResponse(ICouchAlertResponseDocument doc) {
        String alertId = doc.getAlertId();

        for (String alarmId : alarmStates.keySet()) {
            CaregiverAlertState ralarmstate = getAlarmState(alarmId);

            if (!TextUtils.equals(ralarmstate.alertId, alertId)) {
                continue;
            }

            if (!TextUtils.isEmpty(doc.getCaregiverActionTaken())) {
                AppLog.logDebugWithTag(TAG, "alert couch document " + alertId +
                        " action taken");
                // cancelCascadingAlarm removes from the map being iterated, so returning at once
                // avoids a ConcurrentModificationException from the keySet loop.
                cancelCascadingAlarm(alarmId);
                return;
            }

            // The rejected field must hold an enum constant name such as "MAIN", since valueOf
            // throws IllegalArgumentException otherwise. Only a rejection by the caregiver
            // currently alerted fires the next step early; other rejections are ignored.
            if (!TextUtils.isEmpty(doc.getCaregiverRejected()) &&
                    CaregiverType.valueOf(doc.getCaregiverRejected()) ==
                            ralarmstate.caregiverType) {

                AppLog.logDebugWithTag(TAG, "alert couch document " + alertId +
                        " caregiver rejected");

                fireCascadingAlarmNow(alarmId);
            }
            // Only the first matching state is handled, whether or not it acted.
            return;
        }
    }


    /**
     * Maps the alert type to a group code and sends to one caregiver's numbers. Codes 0–5 are
     * privacy-gated with no listener, 6–7 are gated with listener and flag for main, and 8 is
     * always sent. Example: "FALL_DETECTED" gives 7; if isAlertFall allows it, MAIN gets the
     * listener and true, while FIRST_OPTIONAL gets neither. Unknown types give -1 and throw.
     * Unlike sendDirectAlert, no call-center check is made here.
     */
    public void sendAlertToCaregiver(String alertType, CaregiverType caregiverType,
                                     Alert.AlertListener alertListener) {
        int listenerInteger;
        // only the main caregiver gets the listener and the response flag
        boolean withURL = caregiverType == CaregiverType.MAIN;

        switch (alertType) {
            case "EXIT_SAFEZONE":
                listenerInteger = 1;
                break;

            case "ENTER_SAFEZONE":
                listenerInteger = 0;
                break;

            case "INACTIVITY":
                listenerInteger = 2;
                break;

            case "FALL_RISK":
                listenerInteger = 3;
                break;

            case "NO_USER_RESPONSE":
                listenerInteger = 6;
                break;

            case "FALL_DETECTED":
                listenerInteger = 7;
                break;

            case "GOLIVEWEAR_LINK_LOSS":
                listenerInteger = 4;
                break;

            case "GOLIVEWEAR_LINK_RECOVERED":
                listenerInteger = 5;
                break;

            case "HELP_REQUEST":
                listenerInteger = 8;
                break;

            default:
                listenerInteger = -1;
        }

        switch (listenerInteger) {

            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:

                if (isAlertEnabled(alertType)) {
                    Alert alert = Alert.create(alertType, 1);
                    // alertListener is not attached in this group, so callers' listeners are
                    // unused for these types.
                    alert.sendToAll(context, parsePhoneNumbers(getCaregiver(caregiverType).getPhoneNumbers()));
                }
                break;

            case 6:
            case 7:

                if (isAlertEnabled(alertType)) {
                    Alert alert = Alert.create(alertType, 1);
                    if (withURL) {
                        alert.setListener(alertListener);
                    }
                    alert.sendToAll(context, parsePhoneNumbers(getCaregiver(caregiverType).getPhoneNumbers()), withURL);
                }
                break;

            case 8:
                {
                    Alert alert = Alert.create(alertType, 1);
                    if (withURL) {
                        alert.setListener(alertListener);
                    }
                    alert.sendToAll(context, parsePhoneNumbers(getCaregiver(caregiverType).getPhoneNumbers()), withURL);
                }
                break;

            default:
                throw new UnsupportedOperationException("Not implemented yet: " + alertType);
        }
    }


    public void sendAlertAndMarkSms(String alertType, CaregiverType caregiverType,
                                    Alert.AlertListener listener, String alertGuid) {
        // The send happens first; marking only records which caregiver type was texted, by enum
        // name, on the stored alert.
        this.sendAlertToCaregiver(alertType, caregiverType, listener);

        if (!TextUtils.isEmpty(alertGuid)) {
            // Skipped silently when the guid is empty or no stored alert matches type and guid.
            final IAlertModel alertModel = AlertManager.getInstance().getRepository().findAlertByIds(
                    alertType, alertGuid);
            if (alertModel != null) {
                alertModel.setSmsSent(caregiverType.name());
                alertModel.saveAsync();
            }
        }
    }

    /**
     * Flags the stored alert as a call-center contact, with the same lookup and silent skip as
     * sendAlertAndMarkSms.
     */
    public void markCallcenterContact(String alertType, String alertGuid) {
        if (!TextUtils.isEmpty(alertGuid)) {
            final IAlertModel alertModel = AlertManager.getInstance().getRepository().findAlertByIds(
                    alertType, alertGuid);
            if (alertModel != null) {
                alertModel.setIsCallcenterContact(true);
                alertModel.saveAsync();
            }
        }
    }


    public void sendStatusAlert(IMyStatusAlert.Status status,
                                String userLocation) {
        // FIXME: mild code duplication here
        reloadAllCaregivers();
        // Each caregiver's raw comma list is passed as stored, without parsePhoneNumbers, and no
        // privacy or call-center check applies.
        MyStatusAlert statusAlert = new MyStatusAlert(1,
                status, userLocation);
        statusAlert.send(context, mainCaregiver.getPhoneNumbers());
        statusAlert.send(context, firstOptionalCaregiver.getPhoneNumbers());
        statusAlert.send(context, secondOptionalCaregiver.getPhoneNumbers());
    }

    public void sendCheckInOut(String checkType, PointOfInterest poi,
                               boolean notifyCaregivers) {
        // Nothing is sent when notifyCaregivers is false or a call center is configured.
        if (notifyCaregivers && !caregiverSettings.isUseCallCenter()) {
            // FIXME: mild code duplication here
            reloadAllCaregivers();
            // checkType must be non-null; "CHECK_IN" maps to "CHECKIN" and any other value to
            // "CHECKOUT".
            boolean isCheckIn = checkType.equals("CHECK_IN");
            String docType = isCheckIn ? "CHECKIN" : "CHECKOUT";
            // The cast relies on Alert.create returning a CheckInOutAlert for these two types,
            // otherwise a ClassCastException is thrown.
            CheckInOutAlert alert = (CheckInOutAlert) Alert.create(docType, 1);
            alert.setPoi(poi);
            alert.send(context, mainCaregiver.getPhoneNumbers());
            alert.send(context, firstOptionalCaregiver.getPhoneNumbers());
            alert.send(context, secondOptionalCaregiver.getPhoneNumbers());
        }
    }

    private boolean isAlertEnabled(String alertType) {
        // Types not listed below, such as FALL_RISK, NO_USER_RESPONSE, HELP_REQUEST and both link
        // types, stay enabled.
        boolean alertEnabled = true;

        IPrivacySettings privacySettings = SettingsManager.getInstance().getRepository().getPrivacySettings();

        switch (alertType) {
            case "EXIT_SAFEZONE":
            case "ENTER_SAFEZONE":
                // Both safe-zone directions share the single location privacy switch.
                alertEnabled = privacySettings.isAlertLocation();
                break;

            case "FALL_DETECTED":
                alertEnabled = privacySettings.isAlertFall();
                break;

            case "INACTIVITY":
                // Logged under a different tag than the rest of the class.
                AppLog.logDebugWithTag(
                        "InactivityAnalyzer", (
                        (Boolean) privacySettings.isAlertInactivity()).toString() + " == true"
                );
                alertEnabled = privacySettings.isAlertInactivity();
                break;
        }

        return alertEnabled;
    }

    /**
     * The senior shares the location with the caregivers (privacy settings).
     */
    public boolean isLocationTrackingEnabled() {
        return SettingsManager.getInstance().getRepository().getPrivacySettings().isShareLocation();
    }

    /**
     * True if at least one caregiver has a fully valid email list or phone list.
     */
    public boolean hasCaregivers() {
        return hasValidContact(mainCaregiver) ||
                hasValidContact(firstOptionalCaregiver) ||
                hasValidContact(secondOptionalCaregiver);
    }

    private boolean hasValidContact(ContactInfo contact) {
        // Null only before the first load completes.
        if (contact == null) {
            AppLog.logDebugWithTag("debug", "caregiver null");
            return false;
        }
        String emails = contact.getEmails(),
                phones = contact.getPhoneNumbers();

        return isValidEmailList(emails) || isValidPhoneList(phones);

    }

    /**
     * Updates the caregiver fields from the contact behind the given uri.
     * The caregiver is cleared if the contact was deleted or lost its phone
     * numbers or emails.
     *
     * @return true if there were changes to any of the fields, false otherwise
     */
    private boolean updateContactFromUri(CaregiverType type, Uri contactUri) {
        // A null uri means no contact is watched for this type, so nothing changes.
        if (contactUri == null)
            return false;

        ContentResolver resolver = context.getContentResolver();
        String name = ContactsProviderUtils.getDisplayName(resolver, contactUri);

        // An empty or null display name is taken to mean the contact no longer exists.
        boolean isContactDeleted = TextUtils.isEmpty(name);

        if (isContactDeleted) {
            // The Contact may have been removed
            clearCaregiver(type, true);
            showInformDialog(context.getString
                    (R.string.caregiver_deleted_alert));
            return true;
        }

        String phoneNumbers = ContactsProviderUtils.getPhoneNumber(resolver,
                contactUri, true);
        String emails = ContactsProviderUtils.getEmailAddress(resolver, contactUri);

        ContactInfo info = getContactInfo(type);

        // Compared against the in-memory snapshot, not the settings. Example: the snapshot has
        // phones "123", the contact now yields "", so the caregiver is cleared. These lengths
        // assume the provider helpers return non-null strings.
        if ((phoneNumbers.length() == 0 && !TextUtils.isEmpty(info.getPhoneNumbers())) || (emails.length() == 0 && !TextUtils.isEmpty(info.getEmails()))) {
            clearCaregiver(type, true);
            showInformDialog(context.getString(R.string.caregiver_changed_alert));
            return true;
        }

        // Otherwise the contact's current values are copied into the settings; the caller decides
        // whether to persist them.
        return updateCaregiverFields(type, contactUri.toString(), name,
                phoneNumbers, emails);
    }

    private ContactInfo getContactInfo(CaregiverType type) {
        switch (type) {
            case MAIN:
                return mainCaregiver;
            case FIRST_OPTIONAL:
                return firstOptionalCaregiver;
            case SECOND_OPTIONAL:
                return secondOptionalCaregiver;
        }

        // Reached only for NOT_SPECIFIED, which is treated as main.
        return mainCaregiver;
    }

    private void showInformDialog(String message) {
        Intent intent = new Intent(context, InformDialogActivity.class);
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE,
                message);
        // Needed because the context is the application context, not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY,
                1);

        context.startActivity(intent);
    }

    /**
     * Updates the values associated with a caregiver.
     *
     * @return true if there were changes to any of the fields, false otherwise
     */
    private boolean updateCaregiverFields(CaregiverType type,
                                          String contactUri, String caregiverName,
                                          String phoneNumbers, String emailAddresses) {
        // Each field is compared with equals on the stored value, so the settings getters must not
        // return null. NOT_SPECIFIED goes to the main branch. Only the in-memory settings change;
        // callers call saveAsync when this returns true.
        boolean changesSaved = false;

        if (type == CaregiverType.FIRST_OPTIONAL) {
            if (!caregiverSettings.getContactRefOptional1().equals(contactUri)) {
                caregiverSettings.setContactRefOptional1(contactUri);
                changesSaved = true;
            }

            if (!caregiverSettings.getNameOptional1().equals(caregiverName)) {
                caregiverSettings.setNameOptional1(caregiverName);
                changesSaved = true;
            }

            if (!caregiverSettings.getPhonesOptional1().equals(phoneNumbers)) {
                caregiverSettings.setPhonesOptional1(phoneNumbers);
                changesSaved = true;
            }

            if (!caregiverSettings.getEmailsOptional1().equals(emailAddresses)) {
                caregiverSettings.setEmailsOptional1(emailAddresses);
                changesSaved = true;
            }
        } else if (type == CaregiverType.SECOND_OPTIONAL) {
            if (!caregiverSettings.getContactRefOptional2().equals(contactUri)) {
                caregiverSettings.setContactRefOptional2(contactUri);
                changesSaved = true;
            }

            if (!caregiverSettings.getNameOptional2().equals(caregiverName)) {
                caregiverSettings.setNameOptional2(caregiverName);
                changesSaved = true;
            }

            if (!caregiverSettings.getPhonesOptional2().equals(phoneNumbers)) {
                caregiverSettings.setPhonesOptional2(phoneNumbers);
                changesSaved = true;
            }

            if (!caregiverSettings.getEmailsOptional2().equals(emailAddresses)) {
                caregiverSettings.setEmailsOptional2(emailAddresses);
                changesSaved = true;
            }
        } else {
            if (!caregiverSettings.getContactRefMain().equals(contactUri)) {
                caregiverSettings.setContactRefMain(contactUri);
                changesSaved = true;
            }

            if (!caregiverSettings.getNameMain().equals(caregiverName)) {
                caregiverSettings.setNameMain(caregiverName);
                changesSaved = true;
            }

            if (!caregiverSettings.getPhonesMain().equals(phoneNumbers)) {
                caregiverSettings.setPhonesMain(phoneNumbers);
                changesSaved = true;
            }

            if (!caregiverSettings.getEmailsMain().equals(emailAddresses)) {
                caregiverSettings.setEmailsMain(emailAddresses);
                changesSaved = true;
            }
        }

        return changesSaved;
    }

    /**
     * Removes the external reference to a caregiver. Once this is done,
     * changes to the underlying contact are no longer tracked.
     */
    private void clearContactReference(CaregiverType type) {
        // Only the observed uri is dropped; the stored reference in the settings is untouched.
        if (contactObserver != null) contactObserver.clearContactUri(type);
    }

    /**
     * Removes the caregiver information associated with a caregiver type.
     */
    public void clearCaregiver(CaregiverType type, boolean notifyCouch) {
        // We no longer need to listen to changes to the caregiver
        clearContactReference(type);

        caregiverSettings.setName("", type);
        caregiverSettings.setPhoneNumbers("", type);
        caregiverSettings.setEmailAddresses("", type);
        caregiverSettings.setContactReference("", type);


        if (notifyCouch)
            caregiverSettings.saveAsync();

        switch (type) {
            case MAIN:
                clearMainCaregiverContact();
                // Removing the main caregiver re-enables the emergency contact toggle and saves
                // the emergency settings, independent of notifyCouch.
                ToggleControl emergencyContact = SettingsManager.getInstance().getRepository().getEmergencySettings().getEmergencyContact();
                emergencyContact.enable();
                SettingsManager.getInstance().getRepository().getEmergencySettings().saveAsync();
                break;

            case FIRST_OPTIONAL:
                clearFirstOptionalContact();
                break;

            case SECOND_OPTIONAL:
                clearSecondOptionalContact();
                break;
        }
    }

    /**
     * Always persists the cleared settings.
     */
    public void removeCaregiver(CaregiverType type) {
        clearCaregiver(type, true);
    }

    /**
     * Use this method to set the contact
     */
    public void setCaregiverContact(CaregiverType type, Uri uri) {
        // In case an outdated contact exists, we remove it from the observer.
        clearContactReference(type);

        boolean saved = updateContactFromUri(type, uri);
        if (saved) caregiverSettings.saveAsync();

        // FIXME: this should be done async
        reloadCaregiver(type);
    }

    private static boolean isValidEmailList(CharSequence target) {
        if (TextUtils.isEmpty(target)) return false;

        String[] parts = target.toString().split(",");
        for (String part : parts) {
            AppLog.logDebugWithTag(TAG, "part: " + part);
            if (!Patterns.EMAIL_ADDRESS.matcher(part).matches())
                return false;
        }

        return true;
    }

    /**
     * Same rules as isValidEmailList, using isGlobalPhoneNumber per part; hasValidContact passes
     * raw strings, so embedded spaces make a list invalid there.
     */
    private static boolean isValidPhoneList(CharSequence target) {
        if (TextUtils.isEmpty(target)) return false;

        String[] parts = target.toString().split(",");
        for (String part : parts) {
            AppLog.logDebugWithTag(TAG, "part: " + part);
            if (!PhoneNumberUtils.isGlobalPhoneNumber(part))
                return false;
        }

        return true;
    }

    /**
     * Normalizes a comma separated list of phone numbers and removes
     * duplicates.
     */
    private static List<String> parsePhoneNumbers(
            String commaSeparatedPhoneNumbers) {
        // Input must be non-null. Removing all whitespace first makes "123, 456" acceptable here.
        String parsed = commaSeparatedPhoneNumbers.replaceAll("\\s+", "");

        // All or nothing: one bad part turns the whole list into an empty list.
        List<String> result = isValidPhoneList(parsed) ?
                Arrays.asList(parsed.split(",")) :
                new ArrayList<String>();

        // Remove duplicates
        Set<String> set = new HashSet<String>();
        // The HashSet removes duplicates and loses order. Example: "123,456,123" becomes two
        // numbers in unspecified order. Copying into a new ArrayList also makes the result
        // resizable, unlike Arrays.asList.
        set.addAll(result);

        result = new ArrayList<String>();
        result.addAll(set);

        return result;
    }

    /**
     * Re-enables the emergency contact toggle, saves it, and sets special app visibility to
     * whether the app runs as launcher.
     */
    public static void clearEmergencyContact() {
        IEmergencySettings settings = SettingsManager.getInstance().getRepository().getEmergencySettings();
        ToggleControl emergency = settings.getEmergencyContact();
        emergency.enable();
        settings.saveAsync();
        LauncherUtils.setSpecialAppVisible(LauncherUtils.isAppInLauncher());
    }

    /**
     * Returns null when no main contact reference is stored or the provider cannot resolve it to a
     * lookup uri. Otherwise it pairs the name from the settings with the contact's phone data.
     */
    public static Pair<String, List<ContactsProviderUtils.PhoneData>> getMainCaregiverContact(
            ContentResolver
                    contentResolver) {
        ICaregiversInformationSettings caregiversSettings = SettingsManager
                .getInstance().getRepository().getCaregiversInformationSettings();
        String contactRef = caregiversSettings.getContactRefMain();

        if (TextUtils.isEmpty(contactRef))
            return null;

        Uri uri = ContactsContract.Contacts.getLookupUri(contentResolver,
                Uri.parse(contactRef));
        if (uri == null || TextUtils.isEmpty(uri.toString()))
            return null;

        return new Pair<>(caregiversSettings.getNameMain(),
                ContactsProviderUtils.getPhoneData(contentResolver, uri).second);
    }

    /**
     * Stores the phone and disables the emergency contact toggle; persisting is optional through
     * saveToCouch.
     */
    public static void setMainCaregiverEmergencyPhone(String phoneNumber,
                                                      boolean saveToCouch) {
        IEmergencySettings settings = SettingsManager.getInstance().getRepository().getEmergencySettings();
        ToggleControl emergency = settings.getEmergencyContact();

        settings.setMainCaregiverEmergencyPhone(phoneNumber);
        emergency.disable();

        if (saveToCouch) settings.saveAsync();
    }

    /**
     * Writes only phones and name, not emails or the contact reference, and does not touch the
     * in-memory ContactInfo objects. NOT_SPECIFIED changes nothing but can still trigger a save.
     */
    public static void setCaregiverPhoneAndName(CaregiverType type,
                                                String iPhoneNumber, String name, boolean save) {
        ICaregiversInformationSettings settings = SettingsManager.getInstance
                ().getRepository().getCaregiversInformationSettings();

        switch (type) {
            case MAIN:
                settings.setPhonesMain(iPhoneNumber);
                settings.setNameMain(name);
                break;

            case FIRST_OPTIONAL:
                settings.setPhonesOptional1(iPhoneNumber);
                settings.setNameOptional1(name);
                break;

            case SECOND_OPTIONAL:
                settings.setPhonesOptional2(iPhoneNumber);
                settings.setNameOptional2(name);
                break;
        }

        if (save) settings.saveAsync();
    }

    private class CouchAlertResponseListener
            implements DataListener<ICouchAlertResponseDocument> {

        @Override
        public void onDataChanged(boolean isSyncing, boolean isCacheUpdated,
                                  ICouchAlertResponseDocument document, String message) {
            // Every response-document change is forwarded, whatever the syncing and cache flags.
            onAlertResponse(document);
        }

        @Override
        public boolean isLoading() {
            return false;
        }

        @Override
        public boolean isSyncing() {
            return false;
        }
    }

    /**
     * The alertId field holds the alarmStates key passed to the constructor, not a couch id.
     */
    private class AlertCreatedCallback implements Alert.AlertListener {
        private String alertId;

        public AlertCreatedCallback(String alarmId) {
            this.alertId = alarmId;
        }

        @Override
        public void onAlertReady(IAlertModel alertModel) {
            // Without a model or key there is nothing to link or save.
            if (alertModel == null || alertId == null) {
                return;
            }

            AppLog.logDebugWithTag(TAG, "alert couch document " + alertModel.getId() + " created");

            CaregiverAlertState careGiverAlarmState = getAlarmState(alertId);

            if (careGiverAlarmState != null) {
                // Storing the couch id here is what lets onAlertResponse match later responses to
                // this cascade.
                careGiverAlarmState.alertId = alertModel.getId();
                if ((careGiverAlarmState.caregiverType != null)) {
                    alertModel.setSmsSent(careGiverAlarmState.caregiverType.name());
                }
            }

            // Saved even when the state has already been cancelled.
            alertModel.saveAsync();
        }
    }

    /**
     * Utility class that has both the couch ID for the alert as well as the
     * type of caregiver to which the alert was sent.
     */
    public class CaregiverAlertState {
        public String alertId;
        public CaregiverType caregiverType;
        public String alertType;
    }

    /**
     * Holds one watched contact uri per caregiver; storeContactReference sets them and
     * clearContactReference nulls them.
     */
    private class CaregiverContactObserver extends ContentObserver {
        private final String logTag = CaregiverContactObserver.class.getSimpleName();
        private Uri mainContactUri, firstContactUri, secondContactUri;

        public CaregiverContactObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The older callback is routed with a null uri, which triggers a full recheck.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {

            // Notifications from this observer's own changes are skipped.
            if (selfChange) {
                AppLog.logDebugWithTag(logTag, "CaregiverContactObserver self-change: Ignoring!");
                return;
            }

            boolean changed = false, main = false, first = false, second = false;

            // A null, empty, authority or contacts-root uri gives no hint which contact changed,
            // so all three caregivers are rechecked.
            if (uri == null || TextUtils.isEmpty(uri.toString()) ||
                    TextUtils.equals(uri.toString(), ContactsContract.AUTHORITY_URI.toString()) ||
                    TextUtils.equals(uri.toString(), ContactsContract.Contacts.CONTENT_URI.toString())) {
                main = updateContactFromUri(CaregiverType.MAIN, mainContactUri);
                first = updateContactFromUri(CaregiverType.FIRST_OPTIONAL, firstContactUri);
                second = updateContactFromUri(CaregiverType.SECOND_OPTIONAL, secondContactUri);

            } else if (TextUtils.equals(uri.toString(), mainContactUri.toString())) {

                main = updateContactFromUri(CaregiverType.MAIN, mainContactUri);

            } else if (TextUtils.equals(uri.toString(), firstContactUri.toString())) {

                first = updateContactFromUri(CaregiverType.FIRST_OPTIONAL, firstContactUri);

            } else if (TextUtils.equals(uri.toString(), secondContactUri.toString())) {

                second = updateContactFromUri(CaregiverType.SECOND_OPTIONAL, secondContactUri);
            }

            changed = (main || first || second);

            // The settings are saved once for the whole batch of changes.
            if (changed) {
                caregiverSettings.saveAsync();
            }
        }

        protected void setContactUri(CaregiverType type, Uri uri) {
            switch (type) {
                case FIRST_OPTIONAL:
                    firstContactUri = uri;
                    break;

                case SECOND_OPTIONAL:
                    secondContactUri = uri;
                    break;

                // MAIN and NOT_SPECIFIED both land on the main slot.
                default:
                    mainContactUri = uri;
                    break;
            }
        }

        protected void clearContactUri(CaregiverType type) {
            switch (type) {
                case FIRST_OPTIONAL:
                    firstContactUri = null;
                    break;

                case SECOND_OPTIONAL:
                    secondContactUri = null;
                    break;

                default:
                    mainContactUri = null;
                    break;
            }
        }
    }

    /**
     * Resolves the contact id to its lookup uri string and compares it with the stored references
     * in the order main, first, second; the first match wins, and null means none. Stored
     * references must be in the same lookup-uri form to match.
     */
    public CaregiverType findCaregiverTypeByContact(long iContactId) {
        final String lookupKey = ContactsProviderUtils
                .getLookupUri(context.getContentResolver(), iContactId).toString();
        final String refMain = caregiverSettings.getContactRefMain();
        final String refOpt1 = caregiverSettings.getContactRefOptional1();
        final String refOpt2 = caregiverSettings.getContactRefOptional2();

        if (!TextUtils.isEmpty(refMain) && refMain.contentEquals(lookupKey))
            return CaregiverType.MAIN;
        else if (!TextUtils.isEmpty(refOpt1) && refOpt1.contentEquals(lookupKey))
            return CaregiverType.FIRST_OPTIONAL;
        else if (!TextUtils.isEmpty(refOpt2) && refOpt2.contentEquals(lookupKey))
            return CaregiverType.SECOND_OPTIONAL;

        return null;
    }

    public ICaregiversInformationSettings getCaregiverSettings() {
        return caregiverSettings;
    }

    /**
     * NOT_SPECIFIED has no caregiver slot. getCaregiver returns null for it; getContactInfo,
     * setContactUri and updateCaregiverFields treat it as main; the switches in clearCaregiver and
     * setCaregiverPhoneAndName skip it.
     */
    public enum CaregiverType {
        MAIN,
        FIRST_OPTIONAL,
        SECOND_OPTIONAL,
        NOT_SPECIFIED
    }
}
