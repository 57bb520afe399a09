/*
 * Holds a command document with a completion flag, a command type and a result. Jackson maps it to
 * JSON under the annotated property names and ignores unknown properties when reading. A new
 * instance is typed as a server command, marked not shared, bound to this device's Android id, and
 * starts with the default command type.
 */
package pt.fraunhofer.homesmartcompanion.couch.manager.sync.commands;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.homesmartcompanion.server_message.command.IServerCommand;
import pt.fraunhofer.homesmartcompanion.server_message.command.ServerCommandConstants;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerCommand extends
        ScCouchDocument implements
        IServerCommand {
    private static final String TAG = "ServerCommand";

    /**
     * JSON key of the command type, kept as a constant because the annotation on commandType uses
     * it.
     */
    public static final String COMMAND_TYPE = "CommandType";

    //======================================
    // Variables
    //======================================

    @JsonProperty("Completed")
    private boolean commandCompleted = false;

    @JsonProperty(COMMAND_TYPE)
    private String commandType;

    /**
     * Stays null until a result is set; being protected, subclasses can write it directly.
     */
    @JsonProperty("Result")
    protected String result = null;

    //======================================
    // Object Implementation
    //======================================

    public ServerCommand() {
        super(DatabaseModelType.SERVER_COMMAND.getType());

        setShared(false);

        setAndroidId(DeviceInfo.getAndroidId());

        // Gives a command with no explicit type a non-null value; when Jackson reads JSON
        // containing CommandType, it overwrites this after the constructor runs.
        commandType = ServerCommandConstants.ServerCommandType.DEFAULT.toString();
    }

    //======================================
    // Implementation
    //======================================

    @Override
    public String getCommandType() {
        return commandType;
    }

    @Override
    public void setCommandType(
            String commandType) {
        this.commandType = commandType;
    }

    @Override
    public boolean getCommandCompleted() {
        return commandCompleted;
    }

    @Override
    public void setCommandCompleted(
            boolean commandCompleted) {
        this.commandCompleted = commandCompleted;
    }

    @Override
    public String getResult() {
        return result;
    }

    @Override
    public void setResult(
            String result) {
        this.result = result;
    }

    //======================================
    // Object override
    //======================================

    @Override
    public String toString() {
        return "ServerCommand: " +
                "\n ServerCommandType = " + commandType +
                "\nCommandCompleted = " + commandCompleted +
                "\nResult = " + result;
    }
}
