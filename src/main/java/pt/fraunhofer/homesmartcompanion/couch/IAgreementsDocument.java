package pt.fraunhofer.homesmartcompanion.couch;

import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

/**
 * Stored record of three separate consents: EULA, privacy policy and marketing. Each flag has its
 * own getter and setter pair, and as an IDatabaseModel it is kept in the database layer.
 */
public interface IAgreementsDocument extends IDatabaseModel {

    /**
     * Returns true if the user agreed with the end-user licence agreement.
     *
     * @return true if the user agreed with the end-user licence agreement.
     */
    boolean isEulaAccepted();

    /**
     * Sets whether the user agreed with the end-user licence agreement.
     *
     * @param eulaAccepted true if the user agreed with the end-user licence agreement.
     */
    void setEulaAccepted(boolean eulaAccepted);

    /**
     * Returns true if the user agreed with the end-user privacy policy agreement.
     *
     * @return true if the user agreed with the end-user privacy policy agreement.
     */
    boolean isPolicyAccepted();

    /**
     * Sets whether the user agreed with the end-user privacy policy agreement.
     *
     * @param policyAccepted true if the user agreed with the end-user privacy policy agreement.
     */
    void setPolicyAccepted(boolean policyAccepted);

    /**
     * Returns true if the user agreed to receive marketing information.
     *
     * @return true if the user agreed to receive marketing information.
     */
    boolean isMarketingAccepted();

    /**
     * Sets whether the user agreed to receive marketing information.
     *
     * @param marketingAccepted true if the user agreed to receive marketing information.
     */
    void setMarketingAccepted(boolean marketingAccepted);

}
