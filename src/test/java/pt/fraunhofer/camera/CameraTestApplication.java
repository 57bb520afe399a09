package pt.fraunhofer.camera;

import org.robolectric.util.ReflectionHelpers;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;

/**
 * The application statics that the camera reads (the application, its preferences and apps, the
 * servers it names, the e-mail queue), set by the steps of SmartCompanionApplication.onCreate that
 * make them, without the rest of the start.
 */
public class CameraTestApplication extends SmartCompanionApplication {

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(SmartCompanionApplication.class, "instance", this);
        ReflectionHelpers.callInstanceMethod(SmartCompanionApplication.class, this, "initPreferences");
        ReflectionHelpers.callInstanceMethod(SmartCompanionApplication.class, this, "initAppsHolder");
        ReflectionHelpers.callInstanceMethod(SmartCompanionApplication.class, this, "initUtils");
        ReflectionHelpers.callInstanceMethod(SmartCompanionApplication.class, this, "initMessages");
    }
}
