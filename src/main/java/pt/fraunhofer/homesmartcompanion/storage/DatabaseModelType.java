/*
 * Maps each kind of stored document, keyed by a type string and an optional subtype string, to the
 * IDatabaseModel class that models it. Entries with no subtype act as parents, and the indented
 * entries below them reuse the parent's type through getType(), so they differ only in subtype. A
 * type and subtype read from a document can be tested against a constant with matches, which needs
 * an exact match on both, and getImplementationClass then gives the class. Each type/subtype pair
 * appears on only one constant, so matches is true for at most one constant for any input.
 */
package pt.fraunhofer.homesmartcompanion.storage;

import pt.fraunhofer.golivewear.alerts.couch.CouchGoLiveWearLinkRecoveredAlert;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.LocationCouch;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.poi.PoiModel;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.safezone.AbstractSafezoneCouch;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.safezone.CircularSafezoneCouch;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.safezone.PolygonalSafezoneCouch;
import pt.fraunhofer.homesmartcompanion.couch.manager.sync.commands.ServerCommand;
import pt.fraunhofer.homesmartcompanion.couch.manager.sync.messages.ServerMessage;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchSettingDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.CouchAlertResponse;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.CouchBatteryAlert;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.CouchCheckInOutAlert;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.CouchConnectivityAlert;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.CouchFallAlert;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.CouchFallRiskAlert;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.CouchGoLiveWearLinkLossAlert;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.CouchHelpAlert;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.CouchInactivityAlert;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.CouchLocationRequestAlert;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.CouchMyStatusAlert;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.CouchNoUserResponseAlert;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.SafeZoneAlertCouch;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.ScCouchAlertDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.device.DeviceInfoDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.device.OneShotSyncTracker;
import pt.fraunhofer.homesmartcompanion.couch.pojo.device.statistics.PhoneStatisticsDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.device.statistics.TrafficStatisticsDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ping.PingObject;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.Subscription;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.SubscriptionChange;
import pt.fraunhofer.homesmartcompanion.couch.questionnaires.CouchQuestionnaire;
import pt.fraunhofer.homesmartcompanion.couch.questionnaires.CouchQuestionnaireResult;
import pt.fraunhofer.homesmartcompanion.couch.settings.AgreementsDocument;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.ActivityMonitoringSettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.CalendarSettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.CallsSettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.CallCenters;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.CaregiversInformationSettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.EmergencySettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.GallerySettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.GoLiveWearSettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.KeyboardSettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.LauncherSettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.LocationMonitoringSettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.PersonalInformationSettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.UnitSystemSettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.senior.pojo.LauncherAppearanceSettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.senior.pojo.NetworkSettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.senior.pojo.PrivacySettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.senior.pojo.SoundSettings;
import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;
import pt.fraunhofer.mover.couch.DailyRecord;
import pt.fraunhofer.mover.couch.HourlyRecord;
import pt.fraunhofer.mover.couch.MonthlyRecord;
import pt.fraunhofer.mover.couch.Record;
import pt.fraunhofer.mover.couch.WeeklyRecord;
import pt.fraunhofer.mover.couch.fallrisk.FallRiskDailyRecordCouch;
import pt.fraunhofer.omron.pojo.BloodPressureMeasure;
import pt.fraunhofer.omron.pojo.WeightMeasure;

public enum DatabaseModelType {

    CALL_CENTER             ("Callcenter",         CallCenters.class),
    SERVER_COMMAND          ("Command",            ServerCommand.class),
    SERVER_MESSAGE          ("Message",            ServerMessage.class),
    POINT_OF_INTEREST       ("POI",                PoiModel.class),
    /**
     * SAFE_ZONE has a null subtype, so it matches only a SafeZone document with no subtype. The
     * circular and polygonal entries below read its getType() while they are being built, so it
     * must stay declared above them.
     */
    SAFE_ZONE               ("SafeZone",           AbstractSafezoneCouch.class),
        CIRCULAR_SAFE_ZONE  (SAFE_ZONE.getType(),  "CircularSafezone",      CircularSafezoneCouch.class),
        POLYGONAL_SAFE_ZONE (SAFE_ZONE.getType(),  "PolygonalSafezone",     PolygonalSafezoneCouch.class),
    SUBSCRIPTION            ("Subscription",       Subscription.class),
    QUESTIONNAIRE_RESULT_RRD("QuestionnaireResult",CouchQuestionnaireResult.class),
    AGREEMENTS              ("Agreements",         AgreementsDocument.class),
    ALERT_RESPONSE          ("AlertResponse",      CouchAlertResponse.class),
    PING                    ("Ping",               PingObject.class),
    /**
     * No "Statistics" entry has a null subtype, so matches("Statistics", null) is false for every
     * constant; only the "Phone" subtype resolves.
     */
    PHONE_STATISTICS        ("Statistics",         "Phone",     PhoneStatisticsDocument.class),
    DEVICE_INFO             ("DeviceInfo",         DeviceInfoDocument.class),
    SUBSCRIPTION_CHANGE     ("SubscriptionChange", SubscriptionChange.class),
    TRAFFIC_STATISTICS      ("TrafficStatistics",  TrafficStatisticsDocument.class),
    QUESTIONNAIRE           ("QolQuestionnaire",   CouchQuestionnaire.class),
    /**
     * WEIGHT_MEASURE and BLOOD_PRESSURE_MEASURE share the type "Vitals" and differ only by
     * subtype. matches("Vitals", "Weight") holds here and not for BLOOD_PRESSURE_MEASURE, and a
     * Vitals document with no subtype matches neither.
     */
    WEIGHT_MEASURE          ("Vitals",             "Weight",    WeightMeasure.class),
    LOCATION                ("Location",           LocationCouch.class),
    MOVER_RECORD            ("MoverRecord",        Record.class),
      /**
       * Subtypes are compared with String.equals, so spaces and capitals in values such as
       * "Monthly Record" must match the stored text exactly; "monthly record" matches no constant.
       */
      MONTHLY_MOVER_RECORD  (MOVER_RECORD.getType(),      "Monthly Record",     MonthlyRecord.class),
      DAILY_MOVER_RECORD    (MOVER_RECORD.getType(),      "Daily Record",       DailyRecord.class),
      WEEKLY_MOVER_RECORD   (MOVER_RECORD.getType(),      "Weekly Record",      WeeklyRecord.class),
      HOURLY_MOVER_RECORD   (MOVER_RECORD.getType(),      "Hourly Record",      HourlyRecord.class),
    FALL_RISK_DAILY_RECORD  ("FallRiskRecord",             FallRiskDailyRecordCouch.class),
    BLOOD_PRESSURE_MEASURE  ("Vitals",           "BloodPressure",        BloodPressureMeasure.class),
    ONE_SHOT_SYNC_TRACKER   ("OneShotSyncTracker",         OneShotSyncTracker.class),

    /**
     * Every entry indented below shares this "SeniorSetting" type and names its own settings
     * class. Only this parent matches a SeniorSetting document whose subtype is null.
     */
    SENIOR_SETTINGS                 ("SeniorSetting",           ScCouchSettingDocument.class),
      UNIT_SETTINGS                   (SENIOR_SETTINGS.getType(), "Unit Settings",                   UnitSystemSettings.class),
      KEYBOARD_SETTING                (SENIOR_SETTINGS.getType(), "Keyboard",                        KeyboardSettings.class),
      GALLERY_SETTINGS                (SENIOR_SETTINGS.getType(), "Gallery Settings",                GallerySettings.class),
      LAUNCHER_SETTINGS               (SENIOR_SETTINGS.getType(), "Launcher Settings",               LauncherSettings.class),
      CALENDAR_SETTINGS               (SENIOR_SETTINGS.getType(), "Calendar Settings",               CalendarSettings.class),
      SOUND_SETTINGS                  (SENIOR_SETTINGS.getType(), "Sound Settings",                  SoundSettings.class),
      LOCATION_MONITORING_SETTINGS    (SENIOR_SETTINGS.getType(), "Location Settings",               LocationMonitoringSettings.class),
      PRIVACY_SETTINGS                (SENIOR_SETTINGS.getType(), "Privacy Settings",                PrivacySettings.class),
      NETWORK_SETTINGS                (SENIOR_SETTINGS.getType(), "Network Settings",                NetworkSettings.class),
      EMERGENCY_SETTINGS              (SENIOR_SETTINGS.getType(), "Emergency Settings",              EmergencySettings.class),
      ACTIVITY_MONITORING_SETTINGS    (SENIOR_SETTINGS.getType(), "Activity Monitoring Settings",    ActivityMonitoringSettings.class),
      GO_LIVE_WEAR_SETTINGS           (SENIOR_SETTINGS.getType(), "GoLiveWear Settings",             GoLiveWearSettings.class),
      PERSONAL_INFORMATION_SETTINGS   (SENIOR_SETTINGS.getType(), "Personal Information",            PersonalInformationSettings.class),
      LAUNCHER_APPEARANCE_SETTINGS    (SENIOR_SETTINGS.getType(), "Launcher Appearance Settings",    LauncherAppearanceSettings.class),
      CALLS_SETTINGS                  (SENIOR_SETTINGS.getType(), "Calls Settings",                  CallsSettings.class),

    /**
     * Has its own "CaregiverUser" type instead of SENIOR_SETTINGS's, so it is not matched as a
     * senior-setting subtype, and there is no CaregiverUser entry with a null subtype.
     */
    CAREGIVERS_INFORMATION_SETTINGS ("CaregiverUser",           "Caregivers Information", CaregiversInformationSettings.class),

    /**
     * ALERT must stay above the alert entries that read ALERT.getType(); changing its type string
     * changes the type of all of them.
     */
    ALERT("Alert", ScCouchAlertDocument.class),

    /**
     * CHECK_IN_ALERT and CHECK_OUT_ALERT share one model class, as do the two battery entries and
     * the two safe zone entries. The class alone cannot tell these constants apart; only the
     * subtype can.
     */
    CHECK_IN_ALERT(ALERT.getType(),                "CHECK_IN",                 CouchCheckInOutAlert.class),
    CHECK_OUT_ALERT(ALERT.getType(),               "CHECK_OUT",                CouchCheckInOutAlert.class),
    NO_USER_RESPONSE_ALERT(ALERT.getType(),        "NO_USER_RESPONSE",         CouchNoUserResponseAlert.class),
    LOCATION_REQUEST_ALERT(ALERT.getType(),        "LOCATION_REQUEST",         CouchLocationRequestAlert.class),
    MY_STATUS_ALERT(ALERT.getType(),               "MY_STATUS",                CouchMyStatusAlert.class),

    BATTERY_ALERT(ALERT.getType(),                 "BATTERY",                  CouchBatteryAlert.class),
    GLW_BATTERY_ALERT(ALERT.getType(),             "GOLIVEWEAR_BATTERY",       CouchBatteryAlert.class),
    HELP_REQUEST_ALERT(ALERT.getType(),            "HELP_REQUEST",             CouchHelpAlert.class),
    FALL_DETECTED_ALERT(ALERT.getType(),           "FALL_DETECTED",            CouchFallAlert.class),
    FALL_RISK_ALERT(ALERT.getType(),               "FALL_RISK",                CouchFallRiskAlert.class),
    CONNECTIVITY_ALERT(ALERT.getType(),            "CONNECTIVITY",             CouchConnectivityAlert.class),
    GLW_LINK_LOSS_ALERT(ALERT.getType(),           "GOLIVEWEAR_LINK_LOSS",     CouchGoLiveWearLinkLossAlert.class),
    ENTER_SAFEZONE_ALERT (ALERT.getType(),         "ENTER_SAFEZONE",           SafeZoneAlertCouch.class),
    EXIT_SAFEZONE_ALERT (ALERT.getType(),          "EXIT_SAFEZONE",            SafeZoneAlertCouch.class),
    INACTIVITY_ALERT (ALERT.getType(),             "INACTIVITY",               CouchInactivityAlert.class),
    GLW_LINK_RECOVERED_ALERT (ALERT.getType(),     "GOLIVEWEAR_LINK_RECOVERED",CouchGoLiveWearLinkRecoveredAlert.class),

    ;



    /**
     * Non-null for every declared constant, since each passes a literal or a parent's getType().
     */
    private final String mType;
    /**
     * Null for entries built through the two-argument constructor; a null here matches only a null
     * subtype argument.
     */
    private final String mSubtype;
    /**
     * Several constants may hold the same class, so it is not a unique key back to a constant.
     */
    private final Class<? extends IDatabaseModel> mImplementationClass;

    DatabaseModelType(final String type, final Class<? extends IDatabaseModel> clazz) {
        this(type, null, clazz);
    }

    DatabaseModelType(final String type, final String subtype, final Class<? extends IDatabaseModel> clazz) {
        mType = type;
        mSubtype = subtype;
        mImplementationClass = clazz;
    }

    public String getType() {
        return mType;
    }

    public String getSubtype() {
        return mSubtype;
    }

    public Class<? extends IDatabaseModel> getImplementationClass() {
        return mImplementationClass;
    }

    /**
     * Case-sensitive exact match in which null counts as its own subtype value. For ALERT,
     * ("Alert", null) gives true and ("Alert", "BATTERY") gives false; BATTERY_ALERT gives the
     * reverse. A null type is false for every constant.
     */
    public boolean matches(final String type, final String subtype) {
        final boolean typeKnown = type != null && mType.equals(type);
        // Checking mSubtype first keeps parent entries off equals, and it means a non-null subtype
        // argument never matches a parent.
        final boolean subtypeKnown = mSubtype != null && mSubtype.equals(subtype);
        // For a parent entry subtypeKnown is always false, so both subtypes being null is the only
        // way it can match.
        final boolean subtypeMatch = (subtype == null && mSubtype == null) || subtypeKnown;
        return typeKnown && subtypeMatch;
    }

}
