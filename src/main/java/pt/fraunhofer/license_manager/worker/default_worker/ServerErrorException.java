/*
 * IOException carrying the message of a server ERROR reply, so it follows the same I/O error
 * paths.
 */
package pt.fraunhofer.license_manager.worker.default_worker;

import java.io.IOException;

public class ServerErrorException extends IOException {
    public ServerErrorException(String message) {
        super(message);
    }
}
