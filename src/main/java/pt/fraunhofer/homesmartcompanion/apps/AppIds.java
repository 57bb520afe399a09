package pt.fraunhofer.homesmartcompanion.apps;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ids of the built-in apps and features. Names that stand for the same app share one value: facades
 * register under APP_ID_* and report their own id under the other names. Built-in ids lie above any
 * launcher index and below 63536, so that appId + 2000 is still a request code; ids made for contact
 * shortcuts follow them.
 */
public final class AppIds {

    public static final int APP_ID_EMERGENCY = 100;
    public static final int EMERGENCY = APP_ID_EMERGENCY;
    public static final int SPECIAL_APP_ID = APP_ID_EMERGENCY;
    public static final int APP_ID_HELP = 101;
    public static final int HELP = APP_ID_HELP;
    public static final int APP_ID_ICE = 102;
    public static final int ICE = APP_ID_ICE;
    public static final int APP_ID_MY_STATUS = 103;
    public static final int MY_STATUS = APP_ID_MY_STATUS;
    public static final int APP_ID_MESSENGER = 104;
    public static final int MESSAGES = APP_ID_MESSENGER;
    public static final int EXEMPT_FROM_RESET = APP_ID_MESSENGER;
    public static final int APP_ID_CONTACTS = 105;
    public static final int CONTACTS = APP_ID_CONTACTS;
    public static final int APP_ID_MOVER = 106;
    public static final int MOVER = APP_ID_MOVER;
    public static final int MOVER_APP_ID = APP_ID_MOVER;
    public static final int ACTIVITY_MONITORING = APP_ID_MOVER;
    public static final int ACTIVITY = APP_ID_MOVER;
    public static final int ACTIVITY_LEVEL = APP_ID_MOVER;
    public static final int INACTIVITY = APP_ID_MOVER;
    public static final int APP_ID_GUIDE_ME = 107;
    public static final int GUIDE_ME = APP_ID_GUIDE_ME;
    public static final int LOCATION = APP_ID_GUIDE_ME;
    public static final int APP_ID_CAMERA = 108;
    public static final int CAMERA = APP_ID_CAMERA;
    public static final int APP_ID_GALLERY = 109;
    public static final int GALLERY = APP_ID_GALLERY;
    public static final int APP_ID_SETTINGS = 110;
    public static final int LAUNCHER_SETTINGS = APP_ID_SETTINGS;
    public static final int APP_ID_AGENDA = 111;
    public static final int AGENDA = APP_ID_AGENDA;
    public static final int APP_ID_MEDICATION_REMINDER = 112;
    public static final int MEDICATION_REMINDER = APP_ID_MEDICATION_REMINDER;
    public static final int MEDICATION = APP_ID_MEDICATION_REMINDER;
    public static final int APP_ID_APPLICATION_SETTINGS = 113;
    public static final int LAUNCHER_APPLICATION_SETTINGS = APP_ID_APPLICATION_SETTINGS;
    public static final int LAUNCHER_APPS_SETTINGS = APP_ID_APPLICATION_SETTINGS;
    public static final int APP_ID_FALL_RISK = 114;
    public static final int FALL_RISK = APP_ID_FALL_RISK;
    public static final int APP_ID_TIPS = 115;
    public static final int GLW = APP_ID_TIPS;
    public static final int GO_LIVE_WEAR = APP_ID_TIPS;
    public static final int APP_ID_STORE = 116;
    public static final int STORE = APP_ID_STORE;
    public static final int APP_ID_OMRON_BP = 117;
    public static final int OMRON_BP = APP_ID_OMRON_BP;
    public static final int BLOOD_PRESSURE = APP_ID_OMRON_BP;
    public static final int BLOOD_PRESSURE_APP = APP_ID_OMRON_BP;
    public static final int APP_ID_OMRON_SCALE = 118;
    public static final int OMRON_SCALE = APP_ID_OMRON_SCALE;
    public static final int SCALE = APP_ID_OMRON_SCALE;
    public static final int WEIGHT_APP = APP_ID_OMRON_SCALE;
    public static final int APP_ID_QUESTIONNAIRE = 119;
    public static final int QUESTIONNAIRES = APP_ID_QUESTIONNAIRE;
    public static final int QUESTIONNAIRE = APP_ID_QUESTIONNAIRE;
    public static final int APP_ID_GOLIVE_ACTIVE = 120;
    public static final int GOLIVE_ACTIVE = APP_ID_GOLIVE_ACTIVE;
    public static final int GO_LIVE_ACTIVE = APP_ID_GOLIVE_ACTIVE;
    public static final int APP_ID_FALL_DETECTION = 121;
    public static final int FALL_DETECTION = APP_ID_FALL_DETECTION;
    public static final int FALL_ALERT = APP_ID_FALL_DETECTION;
    public static final int APP_ID_CALLS = 122;
    public static final int CALLS = APP_ID_CALLS;

    // The ten features that the SKUs carry.
    public static final int FEATURE_ACTIVITY_DETECTION = 200;
    public static final int FEATURE_ID_ALPHA = FEATURE_ACTIVITY_DETECTION;
    public static final int APP_A = FEATURE_ACTIVITY_DETECTION;
    public static final int FEATURE_STRESS_DETECTION = 201;
    public static final int FEATURE_ID_BRAVO = FEATURE_STRESS_DETECTION;
    public static final int APP_B = FEATURE_STRESS_DETECTION;
    public static final int FEATURE_SLEEP_MONITOR = 202;
    public static final int FEATURE_ID_CHARLIE = FEATURE_SLEEP_MONITOR;
    public static final int APP_C = FEATURE_SLEEP_MONITOR;
    public static final int FEATURE_ENERGY_SAVING = 203;
    public static final int FEATURE_ID_DELTA = FEATURE_ENERGY_SAVING;
    public static final int APP_D = FEATURE_ENERGY_SAVING;
    public static final int FEATURE_ENVIRONMENT_COMFORT = 204;
    public static final int FEATURE_ID_ECHO = FEATURE_ENVIRONMENT_COMFORT;
    public static final int APP_E = FEATURE_ENVIRONMENT_COMFORT;
    public static final int FEATURE_LIFELINE = 205;
    public static final int FEATURE_ID_FOXTROT = FEATURE_LIFELINE;
    public static final int APP_F = FEATURE_LIFELINE;
    public static final int FEATURE_LONELINESS = 206;
    public static final int FEATURE_ID_GOLF = FEATURE_LONELINESS;
    public static final int APP_G = FEATURE_LONELINESS;
    public static final int FEATURE_VIDEO_DOORBELL = 207;
    public static final int FEATURE_ID_HOTEL = FEATURE_VIDEO_DOORBELL;
    public static final int APP_X = FEATURE_VIDEO_DOORBELL;
    public static final int FEATURE_FACE_RECOGNITION = 208;
    public static final int FEATURE_ID_INDIA = FEATURE_FACE_RECOGNITION;
    public static final int APP_Y = FEATURE_FACE_RECOGNITION;
    public static final int FEATURE_EASE = 209;
    public static final int FEATURE_ID_JULIET = FEATURE_EASE;
    public static final int APP_Z = FEATURE_EASE;
    public static final int SHARED_FEATURE = 210;
    public static final int ICE_FEATURE = 211;

    // Options that callers look up but no facade registers.
    public static final int SYNC = 300;
    public static final int WATCH = 301;
    public static final int KEYBOARD = 302;
    public static final int LAUNCHER = 303;
    // The settings screens' options are the built-in apps that they read: the Settings app opens
    // the senior hub and its advanced menu, ICE shows the personal information, Help alerts the
    // caregivers and GuideMe shares the location; Calls and Messages go with Contacts.
    public static final int CAREGIVERS = APP_ID_HELP;
    public static final int PERSONAL_INFORMATION = APP_ID_ICE;
    public static final int PRIVACY_QUESTIONS_APP = APP_ID_GUIDE_ME;
    public static final int ADVANCED_OPTIONS = APP_ID_SETTINGS;
    public static final int SENIOR_MODE = APP_ID_SETTINGS;
    public static final int CONTACT_EXTRA_1 = APP_ID_CALLS;
    public static final int CONTACT_EXTRA_2 = APP_ID_MESSENGER;

    private static final AtomicInteger lastId = new AtomicInteger(1000);

    private AppIds() {
    }

    /** A fresh id for a contact shortcut. */
    public static int nextId() {
        return lastId.incrementAndGet();
    }
}
