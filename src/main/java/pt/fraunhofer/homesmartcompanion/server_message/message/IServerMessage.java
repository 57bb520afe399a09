/*
 * Data model for a message sent from the server: its name, language and text, the Yes and No
 * button labels, the action each answer triggers, and flags recording which answer the user gave.
 */
package pt.fraunhofer.homesmartcompanion.server_message.message;

import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

public interface IServerMessage extends IDatabaseModel {
    String getName();
    void setName(String name);
    String getLanguage();
    void setLanguage(String language);
    String getNo();
    void setNo(String no);
    /**
     * While both response flags are false the message counts as unanswered.
     */
    boolean isUserRespondedYes();
    void setUserRespondedYes(boolean userRespondedYes);
    boolean isUserRespondedNo();
    void setUserRespondedNo(boolean userRespondedNo);
    String getYes();
    void setYes(String yes);
    String getContent();
    void setContent(String content);
    String getActionNoValue();
    String getActionYesType();
    String getActionYesValue();
}
