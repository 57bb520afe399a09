package pt.fraunhofer.homesmartcompanion.server_message.command.impl;

import pt.fraunhofer.homesmartcompanion.server_message.command.IServerCommand;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * This is the default command processor. It will be used whenever
 * no other processors are available for a command type.
 */
public class DefaultCommand {

    private static final String TAG = "c";

    /**
     * Base behaviour, replaced by the other commands. It marks the command completed with "Command
     * ignored." and saves it, so it is not processed again.
     */
    public void process(IServerCommand command) {
        AppLog.logDebugWithTag(TAG, "Default implementation of process method. Ignoring the command");
        command.setCommandCompleted(true);
        command.setResult("Command ignored.");
        command.saveAsync();
    }
}
