/*
 * Builds and holds the app's settings objects that live in the Couch database and exposes them
 * through the ISettingsRepository interface. The constructor asks one SettingsFactory, created
 * over the given CouchDatabaseConnection, for each settings object, wraps each one in its matching
 * wrapper class and keeps the results in final fields. Every getter then returns the stored
 * instance, so all reads go through wrappers created once, at construction. The agreements
 * document is kept as the factory returns it, without a wrapper, and the data type factory is
 * created locally without the database connection.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings;

import android.content.Context;

import o.bV;

import pt.fraunhofer.homesmartcompanion.couch.IAgreementsDocument;
import pt.fraunhofer.homesmartcompanion.couch.connection.CouchDatabaseConnection;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.datatype.SettingsDataTypeFactory;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers.ActivityMonitoringSettingsWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers.CalendarSettingsWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers.CaregiversInformationSettingsWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers.EmergencySettingsWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers.GallerySettingsWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers.GoLiveWearSettingsWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers.KeyboardSettingsWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers.LauncherSettingsWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers.LocationMonitoringSettingsWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers.PersonalInformationSettingsWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers.UnitSystemSettingsWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.factory.SettingsFactory;
import pt.fraunhofer.homesmartcompanion.couch.settings.senior.wrappers.LauncherAppearanceSettingsWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.senior.wrappers.NetworkSettingsWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.senior.wrappers.PrivacySettingsWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.senior.wrappers.SoundSettingsWrapper;
import pt.fraunhofer.homesmartcompanion.settings.ISettingsRepository;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IActivityMonitoringSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ICalendarSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ICaregiversInformationSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IEmergencySettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IGallerySettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IGoLiveWearSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IKeyboardSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ILauncherSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ILocationMonitoringSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IPersonalInformationSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IUnitSystemSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.datatype.ISettingsDataTypeFactory;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.ILauncherAppearanceSettings;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.INetworkSettings;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.IPrivacySettings;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.ISoundSettings;

/**
 * The suppression covers the whole class, so constant-condition inspections are silenced for every
 * member below.
 */
@SuppressWarnings("ConstantConditions")
public class SettingsRepository implements ISettingsRepository
{

    /*
     * Senior
     */
    private final NetworkSettingsWrapper mNetworkSettingsWrapper;
    /**
     * Each wrapper field is final and assigned once in the constructor, so these references do not
     * change for the life of the repository.
     */
    private final SoundSettingsWrapper mSoundSettingsWrapper;
    /**
     * The calendar and gallery wrappers sit in this group, yet the imports show their types and
     * interfaces come from the advanced packages.
     */
    private final CalendarSettingsWrapper mCalendarSettingsWrapper;
    private final LauncherAppearanceSettingsWrapper mLauncherAppearSettingsWrapper;
    private final PrivacySettingsWrapper mPrivacySettingsWrapper;
    private final GallerySettingsWrapper mGallerySettingsWrapper;

    /*
     * Advanced
     */
    private final UnitSystemSettingsWrapper mUnitSystemSettingsWrapper;
    private final PersonalInformationSettingsWrapper mPersonalInfoSettingsWrapper;
    private final KeyboardSettingsWrapper mKeyboardSettingsWrapper;
    private final EmergencySettingsWrapper mEmergencySettingsWrapper;
    private final ActivityMonitoringSettingsWrapper mActMonitSettingsWrapper;
    private final GoLiveWearSettingsWrapper mGoLiveWearSettingsWrapper;
    private final LocationMonitoringSettingsWrapper mLocationMonitorSettingsWrapper;
    private final CaregiversInformationSettingsWrapper mCaregiversInfoSettingsWrapper;
    private final LauncherSettingsWrapper mLauncherSettingsWrapper;

    /**
     * Kept as the AgreementsDocument type from this package, and handed to callers only through
     * the IAgreementsDocument interface by getAgreementsDocument.
     */
    private final AgreementsDocument mAgreementsDocument;

    /**
     * Built in the constructor with no arguments, so unlike every other field it takes nothing
     * from the settings factory or the database connection.
     */
    private final SettingsDataTypeFactory mSettingsDataTypeFactory;

    /**
     * Every field is filled here in one pass, so all settings objects are requested from the
     * factory when the repository is constructed, not on first use, and whatever work the factory
     * methods do runs before this constructor returns. The context is read only to build the
     * emergency settings argument.
     */
    public SettingsRepository(Context context, CouchDatabaseConnection couchDatabaseConnection)
    {
        // One factory serves every settings type below, so all of them are created over the same
        // database connection passed in here.
        SettingsFactory settingsFactory = new SettingsFactory(couchDatabaseConnection);
        mNetworkSettingsWrapper = new NetworkSettingsWrapper(settingsFactory.getNetworkSettings());
        mSoundSettingsWrapper = new SoundSettingsWrapper(settingsFactory.getSoundSettings());
        mCalendarSettingsWrapper = new CalendarSettingsWrapper(settingsFactory.getCalendarSettings());
        mLauncherAppearSettingsWrapper = new LauncherAppearanceSettingsWrapper(settingsFactory.getLauncherAppearanceSettings());
        mPrivacySettingsWrapper = new PrivacySettingsWrapper(settingsFactory.getPrivacySettings());
        mGallerySettingsWrapper = new GallerySettingsWrapper(settingsFactory.getGallerySettings());
        mUnitSystemSettingsWrapper = new UnitSystemSettingsWrapper(settingsFactory.getUnitSystemSettings());
        mPersonalInfoSettingsWrapper = new PersonalInformationSettingsWrapper(settingsFactory.getPersonalInformationSettings());
        mKeyboardSettingsWrapper = new KeyboardSettingsWrapper(settingsFactory.getKeyboardSettings());
        // Emergency settings are the only settings here whose factory method takes an argument,
        // the value bV.ˏ returns for the context; it is computed once, here, and not again when
        // the getter is called.
        mEmergencySettingsWrapper = new EmergencySettingsWrapper(settingsFactory.getEmergencySettings(bV.ˏ(context)));
        mActMonitSettingsWrapper = new ActivityMonitoringSettingsWrapper(settingsFactory.getActivityMonitoringSettings());
        mGoLiveWearSettingsWrapper = new GoLiveWearSettingsWrapper(settingsFactory.getGoLiveWearSettings());
        mLocationMonitorSettingsWrapper = new LocationMonitoringSettingsWrapper(settingsFactory.getLocationMonitoringSettings());
        mCaregiversInfoSettingsWrapper = new CaregiversInformationSettingsWrapper(settingsFactory.getCaregiversInformationSettings());
        mLauncherSettingsWrapper = new LauncherSettingsWrapper(settingsFactory.getLauncherSettings());
        // The agreements document is the one object stored without a wrapper; the factory's result
        // is kept as it is.
        mAgreementsDocument = settingsFactory.getAgreementsDocument();

        mSettingsDataTypeFactory = new SettingsDataTypeFactory();
    }

    @Override
    public INetworkSettings getNetworkSettings()
    {
        // Each getter in this class returns the field set in the constructor, so every call and
        // every caller gets the same instance and the factory is not consulted again.
        return mNetworkSettingsWrapper;
    }

    @Override
    public ISoundSettings getSoundSettings()
    {
        return mSoundSettingsWrapper;
    }

    @Override
    public ICalendarSettings getCalendarSettings()
    {
        return mCalendarSettingsWrapper;
    }

    @Override
    public ILauncherAppearanceSettings getLauncherAppearanceSettings()
    {
        return mLauncherAppearSettingsWrapper;
    }

    @Override
    public IPrivacySettings getPrivacySettings()
    {
        return mPrivacySettingsWrapper;
    }

    @Override
    public IGallerySettings getGallerySettings()
    {
        return mGallerySettingsWrapper;
    }

    @Override
    public ILocationMonitoringSettings getLocationMonitoringSettings()
    {
        return mLocationMonitorSettingsWrapper;
    }

    @Override
    public IUnitSystemSettings getUnitSystemSettings()
    {
        return mUnitSystemSettingsWrapper;
    }

    @Override
    public IPersonalInformationSettings getPersonalInfoSettings()
    {
        return mPersonalInfoSettingsWrapper;
    }

    @Override
    public IKeyboardSettings getKeyboardSettings()
    {
        return mKeyboardSettingsWrapper;
    }

    @Override
    public IEmergencySettings getEmergencySettings()
    {
        // The argument from bV.ˏ stays whatever it was at construction; this getter does not
        // recompute it.
        return mEmergencySettingsWrapper;
    }

    @Override
    public IActivityMonitoringSettings getActMonitSettings()
    {
        return mActMonitSettingsWrapper;
    }

    @Override
    public IGoLiveWearSettings getGoLiveWearSettings()
    {
        return mGoLiveWearSettingsWrapper;
    }

    @Override
    public ICaregiversInformationSettings getCaregiversInfoSettings()
    {
        return mCaregiversInfoSettingsWrapper;
    }

    @Override
    public ILauncherSettings getLauncherSettings() {
        return mLauncherSettingsWrapper;
    }

    @Override
    public ISettingsDataTypeFactory getDataTypeFactory()
    {
        return mSettingsDataTypeFactory;
    }

    @Override
    public IAgreementsDocument getAgreementsDocument()
    {
        // Returns the factory's agreements document itself, not a wrapper, typed as the
        // IAgreementsDocument interface.
        return mAgreementsDocument;
    }
}
