/*
 * Base class for alerts sent to caregivers by SMS or e-mail. The alert method fixed at
 * construction decides the channel in send: 1 goes through dispatch to the subclass's sendSms, and
 * 2 goes straight to sendEmail. The sendToAll overloads fan one alert out over a list of
 * recipients, and create maps an alert type string to its subclass. Subclasses build their own
 * text, deliver it with sendMessage or enqueueEmail, and hand alert models to saveModel.
 */
package pt.fraunhofer.homesmartcompanion.alert;

import android.content.Context;

import java.util.List;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.alert.interfaces.FallRiskAlert;
import pt.fraunhofer.homesmartcompanion.alert.interfaces.IAlertModel;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.util.ProjectProperties;
import pt.fraunhofer.messages.sms.TextMessage;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public abstract class Alert {

    /**
     * Receives the alert model from saveModel; when a listener is set, saveModel does not save the
     * model itself.
     */
    public interface AlertListener {
        void onAlertReady(IAlertModel alert);
    }

    private static final String TAG = "a";
    private final int alertMethod;
    protected final String alertType;
    /**
     * Snapshot of the cascading-alarms setting taken in the constructor, so later setting changes
     * don't affect an existing alert instance.
     */
    private final boolean useCascadingAlarms;

    /**
     * Templates append a path with a {0} placeholder for the user id to the configured server URL;
     * CheckInOutAlert fills ALERTS_URL_TEMPLATE with MessageFormat.
     */
    protected static final String MESSAGES_URL_TEMPLATE =
            ProjectProperties.glaServerUrl +
                    "/users/{0}/messages";

    protected static final String ALERTS_URL_TEMPLATE =
            ProjectProperties.glaServerUrl +
                    "/users/{0}/alerts";

    private AlertListener listener = null;

    protected Alert(String alertType, int alertMethod) {
        this.alertType = alertType;
        this.alertMethod = alertMethod;

        useCascadingAlarms = SettingsManager.getInstance().getRepository().getCaregiversInformationSettings().isUseCascadingAlarms();
    }

    private int getAlertMethod() {
        return this.alertMethod;
    }

    public void setListener(AlertListener listener) {
        this.listener = listener;
    }

    /**
     * Method 1 routes through dispatch, so a subclass overriding dispatch can use the callCenter
     * flag; method 2 ignores callCenter. Any other method value throws IllegalArgumentException
     * here, at send time, not in the constructor.
     */
    public void send(Context context, String phoneNumber, Boolean callCenter) {
        switch (this.getAlertMethod()) {
            case 1: // SMS
                dispatch(context, phoneNumber, callCenter);
                break;
            case 2: // e-mail
                this.sendEmail(context, phoneNumber);
                break;
            default:
                throw new IllegalArgumentException("Unknown alert method!");
        }
    }

    /**
     * Passes a null call center flag, which the default dispatch ignores.
     */
    public void send(Context context, String phoneNumber) {
        send(context, phoneNumber, null);
    }

    /**
     * Sends this alert to all numbers in the list
     */
    public void sendToAll(final Context context, List<String> caregivers) {
        // Every caregiver gets a null call center flag, unlike the three-argument overload, which
        // gives the flag only to the first one; an empty list sends nothing.
        for (String caregiver : caregivers) {
            send(context, caregiver, null);
        }
    }

    /**
     * Default SMS path ignores callCenter; subclasses may override dispatch to act on it.
     */
    protected void dispatch(Context context, String caregiver, @SuppressWarnings("unused") Boolean callCenter) {
        this.sendSms(context, caregiver);
    }

    /**
     * @param caregiverPhones phone numbers of the caregivers
     * @param callCenter      isUseCallCenter
     */
    public void sendToAll(final Context context, List<String> caregiverPhones, Boolean callCenter) {
        // A null flag counts as false only for the empty-list branch; the non-empty branch
        // forwards the original, possibly null, value.
        boolean isUseCallCenter = false;
        if (callCenter != null) {
            isUseCallCenter = callCenter;
        }
        // With no phones the alert is still dispatched once with an empty recipient, so an
        // overriding dispatch can still act; CheckInOutAlert.sendSms just logs and returns on an
        // empty recipient.
        if (caregiverPhones.isEmpty()) {
            dispatchWithoutRecipient(context, isUseCallCenter);

        } else {
            // Alerting all caregivers with a valid Phone Number
            dispatchToAll(context, caregiverPhones, callCenter);
        }
    }

    /**
     * If there are no caregivers, dispatch the message with an empty recipient.
     */
    private void dispatchWithoutRecipient(Context context, Boolean isUseCallCenter) {
        this.dispatch(context, "", isUseCallCenter);
    }

    /**
     * Dispatch the message to the list of caregivers; only the first one gets
     * the given call center flag.
     */
    private void dispatchToAll(final Context context, List<String> caregivers, Boolean isCallCenter) {
        for (String caregiver : caregivers) {
            this.dispatch(context, caregiver, isCallCenter);
            // Clearing the flag after the first recipient means phones [A, B, C] with callCenter
            // true give A true and B and C false.
            isCallCenter = false;
        }
    }

    /**
     * Alert factory method. Call this to create sub-classes of alert, one per
     * alert type.
     */
    public static Alert create(String alertType, int alertMethod) {
        // A null alertType throws NullPointerException from the string switch; an unmatched string
        // throws IllegalArgumentException.
        switch (alertType) {
            case "FALL_DETECTED":
                return new FallDetectedAlert(alertMethod);
            case "INACTIVITY":
                return new InactivityAlert(alertMethod);
            case "HELP_REQUEST":
                return new HelpRequestAlert(alertMethod);
            case "MY_STATUS":
                return new MyStatusAlert(alertMethod);
            case "LOCATION_REQUEST":
                return new LocationRequestAlert(alertMethod);
            case "ENTER_SAFEZONE":
                return new EnterSafezoneAlert(alertMethod);
            case "EXIT_SAFEZONE":
                return new ExitSafezoneAlert(alertMethod);
            case "GOLIVEWEAR_LINK_LOSS":
                return new GoLiveWearLinkLossAlert(alertMethod);
            case "GOLIVEWEAR_LINK_RECOVERED":
                return new GoLiveWearLinkRecoveredAlert(alertMethod);
            case "CHECKIN":
                return new CheckInAlert(alertMethod);
            case "CHECKOUT":
                return new CheckOutAlert(alertMethod);
            case "NO_USER_RESPONSE":
                return new NoUserResponseAlert(alertMethod);
            case "FALL_RISK":
                return new FallRiskAlert(alertMethod);
            default:
                throw new IllegalArgumentException("Unknown alert");
        }
    }

    /**
     * Sends the alert text as a message
     *
     * @param phoneNumber - phone to send message to
     * @param message     - message content
     */
    protected void sendMessage(String phoneNumber, String message) {
        sendMessage(phoneNumber, message, null);
    }

    protected void enqueueEmail(String subject, String content, String recipient) {
        // Hands the mail to the application's EmailManager queue, where sending and retries happen
        // on its own thread.
        SmartCompanionApplication.emailManager.enqueue(subject, content, recipient);
    }
    /**
     * Sends the alert text as a message, unless only the call center is used
     *
     * @param phoneNumber - phone to send message to
     * @param message     - message content
     */
    protected void sendMessage(String phoneNumber, String message, String alertId) {
        // Skips the SMS when the call center is on and cascading is off; with cascading on,
        // caregivers are still messaged. Reads the live settings, not the useCascadingAlarms
        // snapshot.
        if (SettingsManager.getInstance().getRepository().getCaregiversInformationSettings().isUseCallCenter()
                && !SettingsManager.getInstance().getRepository().getCaregiversInformationSettings().isUseCascadingAlarms()) {
            AppLog.logDebugWithTag(TAG, "Call Center enabled. Not sending message to caregiver.");
            return;
        }
            // Send failures are printed and swallowed, so a loop such as dispatchToAll goes on to
            // the next recipient.
            try {
                SmartCompanionApplication.smsSender.sendMessage(alertId, new TextMessage(phoneNumber, message));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
    }

    protected boolean isUsingCascadingAlarms() {
        return this.useCascadingAlarms;
    }

    protected abstract void sendSms(Context context, String caregiver);

    protected abstract void sendEmail(Context context, String caregiver);

    /**
     * Exactly one of the two happens: the listener receives the model, or it is saved
     * asynchronously here.
     */
    protected void saveModel(IAlertModel alert) {
        if (this.listener != null) {
            this.listener.onAlertReady(alert);
        } else {
            // save alert in DB
            alert.saveAsync();
        }
    }
}
