/*
 * Declares the launcher appearance settings model: a small-icon flag, plus a flag read by
 * isGlpLauncher and written by setGlpDefaultLauncher.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior.interfaces;

import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

public interface ILauncherAppearanceSettings extends IDatabaseModel {

    boolean isUseSmallIcons();
    void setUseSmallIcons(boolean smallIcons);

    boolean isGlpLauncher();
    void setGlpDefaultLauncher(boolean isGlpLauncher);

}
