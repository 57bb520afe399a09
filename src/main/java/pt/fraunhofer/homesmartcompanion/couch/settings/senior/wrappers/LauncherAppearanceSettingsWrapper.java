/*
 * Exposes a LauncherAppearanceSettings document through ILauncherAppearanceSettings by forwarding
 * each call to the wrapped document in the inherited mCurrentDocument field; no value is cached
 * here.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.senior.wrappers;

import pt.fraunhofer.homesmartcompanion.couch.pojo.DocumentInstanceWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.senior.pojo.LauncherAppearanceSettings;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.ILauncherAppearanceSettings;

public class LauncherAppearanceSettingsWrapper extends DocumentInstanceWrapper<LauncherAppearanceSettings> implements ILauncherAppearanceSettings {
    public LauncherAppearanceSettingsWrapper(LauncherAppearanceSettings currentDocument) {
        super(currentDocument);
    }

    @Override
    public boolean isUseSmallIcons() {
        return this.mCurrentDocument.isUseSmallIcons();
    }

    @Override
    public void setUseSmallIcons(boolean useSmallIcons) {
        this.mCurrentDocument.setUseSmallIcons(useSmallIcons);
    }

    /**
     * The interface name isGlpLauncher maps to isGlpDefaultLauncher on the document; both read the
     * same field.
     */
    @Override
    public boolean isGlpLauncher() {
        return this.mCurrentDocument.isGlpDefaultLauncher();
    }

    @Override
    public void setGlpDefaultLauncher(boolean switchGlpAsDefaultLauncher) {
        // Only the in-memory document changes; nothing here saves it.
        this.mCurrentDocument.setGlpDefaultLauncher(switchGlpAsDefaultLauncher);
    }
}
