/*
 * Command document whose type name, completion flag and result text are read and filled in by
 * command processors before saving.
 */
package pt.fraunhofer.homesmartcompanion.server_message.command;

import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

public interface IServerCommand extends IDatabaseModel {

    String getCommandType();

    void setCommandType(String commandType);

    boolean getCommandCompleted();

    void setCommandCompleted(boolean commandCompleted);

    String getResult();

    void setResult(String result);
}
