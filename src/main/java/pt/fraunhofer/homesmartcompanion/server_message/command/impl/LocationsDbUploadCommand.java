/*
 * Marks the command completed and saves it synchronously, then attaches the track database file to
 * it as a stream. The attachment is named from the current time in milliseconds. The file is found
 * through the path of TrackDatabase's readable database.
 */
package pt.fraunhofer.homesmartcompanion.server_message.command.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.database.attachment.Attachment;
import pt.fraunhofer.homesmartcompanion.server_message.command.IServerCommand;
import pt.fraunhofer.guide_me.location.simulation.db.TrackDatabase;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Simulation locations trigger.
 *
 * This command uploads the simulation locations database.
 */
public class LocationsDbUploadCommand extends DefaultCommand {

    private static final String TAG = "b";

    @Override
    public void process(IServerCommand command) {
        AppLog.logDebugWithTag(TAG, "Processing LocationTriggerProcessor");

        // Mark processing as complete
        command.setCommandCompleted(true);
        // The completed state is saved before the attachment is added.
        command.saveSync();
        attachDatabase(command);
    }

    private void attachDatabase(IServerCommand command) {
        File database = getDatabaseFile();

        // Name the attachment after the current time
        String attachmentName = "attachment" + System.currentTimeMillis();

        // Open a stream to the database file
        try {
            // If the file is missing, the exception is printed and no attachment is added, but the
            // command stays completed.
            FileInputStream streamIn = new FileInputStream(database);
            Attachment attachment = new Attachment(attachmentName, "binary_sqlite_file", streamIn);
            command.appendAttachment(attachment);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private File getDatabaseFile() {
        Context context = SmartCompanionApplication.getAppContext();
        TrackDatabase database = TrackDatabase.getInstance(context);
        // The database is opened only to learn its path. The file itself is then streamed
        // directly.
        SQLiteDatabase readableDatabase = database.getReadableDatabase();
        String dbPath = readableDatabase.getPath();
        return new File(dbPath);
    }
}
