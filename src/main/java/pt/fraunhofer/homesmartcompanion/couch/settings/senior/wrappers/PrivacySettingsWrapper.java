/*
 * Presents a PrivacySettings document as IPrivacySettings, with each method forwarding to the
 * matching accessor on mCurrentDocument. Setters change only the in-memory document, and no save
 * happens here. Two interface names differ from the document's: isShareFallRiskAlerts reads
 * through isShareFallRisklerts, and setShareFallRisk writes through setShareFallRiskAlerts.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.senior.wrappers;

import pt.fraunhofer.homesmartcompanion.couch.pojo.DocumentInstanceWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.senior.pojo.PrivacySettings;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.IPrivacySettings;

/**
 * Holds no state beyond the wrapped document, so two wrappers around one document see each other's
 * changes.
 */
public class PrivacySettingsWrapper extends DocumentInstanceWrapper<PrivacySettings> implements IPrivacySettings {
    public PrivacySettingsWrapper(PrivacySettings currentDocument) {
        super(currentDocument);
    }

    @Override
    public boolean isAlertLocation() {
        return this.mCurrentDocument.isAlertLocation();
    }

    @Override
    public void setAlertLocation(boolean alertLocation) {
        // Each setter is a plain field write; this class triggers no listener and no save.
        this.mCurrentDocument.setAlertLocation(alertLocation);
    }

    @Override
    public boolean isShareLocation() {
        return this.mCurrentDocument.isShareLocation();
    }

    @Override
    public void setShareLocation(boolean shareLocation) {
        this.mCurrentDocument.setShareLocation(shareLocation);
    }

    @Override
    public boolean isShareActivity() {
        return this.mCurrentDocument.isShareActivity();
    }

    @Override
    public void setShareActivity(boolean shareActivity) {
        this.mCurrentDocument.setShareActivity(shareActivity);
    }

    @Override
    public boolean isAlertFall() {
        return this.mCurrentDocument.isAlertFall();
    }

    @Override
    public void setAlertFall(boolean alertFall) {
        this.mCurrentDocument.setAlertFall(alertFall);
    }

    @Override
    public boolean isAlertInactivity() {
        return this.mCurrentDocument.isAlertInactivity();
    }

    @Override
    public void setAlertInactivity(boolean alertInactivity) {
        this.mCurrentDocument.setAlertInactivity(alertInactivity);
    }

    @Override
    public boolean isAlertPhoneProb() {
        return this.mCurrentDocument.isAlertPhoneProb();
    }

    @Override
    public void setAlertPhoneProb(boolean alertPhoneProb) {
        this.mCurrentDocument.setAlertPhoneProb(alertPhoneProb);
    }

    /**
     * Reads allowRemoteMainMenuConfiguration, stored under the "Main Menu Configuration" key.
     */
    @Override
    public boolean isAllowRemoteMenuConfiguration() {
        return this.mCurrentDocument.isAllowRemoteMenuConfiguration();
    }

    @Override
    public void setAllowRemoteMenuConfiguration(boolean allowRemoteMenuConfiguration) {
        this.mCurrentDocument.setAllowRemoteMenuConfiguration(allowRemoteMenuConfiguration);
    }

    @Override
    public boolean isShareFallRiskAlerts() {
        // The document getter's spelling differs from this method's name; both refer to
        // shareFallRiskAlerts.
        return this.mCurrentDocument.isShareFallRisklerts();
    }

    @Override
    public void setShareFallRisk(boolean shareFallRiskAlerts) {
        // Writes shareFallRiskAlerts, the only privacy flag whose default is false.
        this.mCurrentDocument.setShareFallRiskAlerts(shareFallRiskAlerts);
    }
}
