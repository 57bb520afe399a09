/*
 * Command type names that a document's type string must match exactly.
 */
package pt.fraunhofer.homesmartcompanion.server_message.command;

public final class ServerCommandConstants  {
    public enum ServerCommandType {
        DEFAULT,
        ANR_STACK_TRACE,
        LOCATIONS_DB_UPLOAD}
}
