/*
 * Reads the ANR traces file on a new background thread and stores its full text as the command
 * result. On a read failure the result is a fixed error message instead. In both cases the command
 * is then marked completed and saved asynchronously, after process has already returned.
 */
package pt.fraunhofer.homesmartcompanion.server_message.command.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import pt.fraunhofer.homesmartcompanion.server_message.command.IServerCommand;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class AnrStackTraceCommand extends DefaultCommand {

    private static final String TAG = "a";

    @Override
    public void process(final IServerCommand command) {
        AppLog.logDebugWithTag(TAG, "process() called. Attempting to get the ANR stack " +
                "trace from the device");

        // File reading happens on a separate thread, so process returns at once, before the
        // command is completed.
        final Thread myThread = new Thread() {
            @Override
            public void run() {
                final File ANRFile = new File("/data/anr/traces.txt");
                final StringBuilder strBuilder = new StringBuilder();
                BufferedReader input = null;
                try {
                    input = new BufferedReader(new FileReader(ANRFile));
                    String line;

                    // readLine drops line terminators, so '\n' is added back after each line. For
                    // example, lines "a" and "b" give "a\nb\n", and an empty file gives "".
                    while ((line = input.readLine()) != null) {
                        strBuilder.append(line);
                        strBuilder.append('\n');
                    }

                    // Set the result
                    command.setResult(strBuilder.toString());
                } catch (IOException e) {
                    // Covers a missing or unreadable file as well as read errors.
                    AppLog.logErrorWithTag(TAG, "Failed loading the traces file.");
                    e.printStackTrace();
                    command.setResult("Failed to read the file.");
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Reached after both the success and the failure path.
                command.setCommandCompleted(true);
                command.saveAsync();
            }
        };

        myThread.start();
    }
}
