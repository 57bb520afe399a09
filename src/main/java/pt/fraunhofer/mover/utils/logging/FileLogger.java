package pt.fraunhofer.mover.utils.logging;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.mover.utils.Pair;

/**
 * Writes each tag to its own file under LOG_DIRECTORY, one comma-joined line per call, and echoes
 * to the console according to level.
 */
public class FileLogger implements Logger {


    //The string for the tag
    public static final String TAG = "c";

    // The logging directory
    public static final String LOG_DIRECTORY = System.getProperty("user.home") + "/Documents/mover_logs";

    // Console logging level: errors are printed above 0, warnings above 1, debug above 2.
    private int level = 0;

    // The logging writer for each TAG
    public List<Pair <String, PrintWriter> > writers = new ArrayList<Pair <String, PrintWriter> >();

    // If writing to log files is enabled
    private boolean enabled;

    /**
     * When disabled, no file is ever opened, but console output still follows loggingLevel.
     */
    public FileLogger(boolean enableLogging, int loggingLevel) {
        this.level = loggingLevel;
        this.enabled = enableLogging;

        if (!enabled) return;

        // Initialize a list of writers for each logging category
        writers = new ArrayList<>();

    }

    @Override
    public void error(String TAG, String... msgs) {
        writeToFile(TAG, msgs);
        if (level > 0) {
            printToConsole(TAG, msgs);
        }
    }

    @Override
    public void warn(String TAG, String... msgs) {
        writeToFile(TAG, msgs);
        if (level > 1) {
            printToConsole(TAG, msgs);
        }
    }

    @Override
    public void debug(String TAG, String... msgs) {
        writeToFile(TAG, msgs);
        if (level > 2) {
            printToConsole(TAG, msgs);
        }
    }

    /**
     * Log a set of strings to a file. Creates each writer when that tag is first used, and keeps a list of tag->writer
     * pairs to write out the set of variables. Will create the LOG_DIRECTORY if it does not exist.
     */
    public void writeToFile(String TAG, String... msgs) {
        if (!enabled) {
            return;
        }

        // Check to see if it already exists, if the writer exists it will use that one, otherwise it will create a new one
        openWriter(TAG);

        // If the writer could not be opened, no pair matches and the message is dropped.
        for (Pair<String,PrintWriter> pair : writers) {
            // If the pair matches the first argument, write out the message using the second argument (PrintWriter)
            if (TAG.equals(pair.getFirst())) {
                // Build the comma separated string here
                StringBuilder builder = new StringBuilder();

                for (String msg : msgs) {
                    builder.append(msg.toString());
                    builder.append(',');
                }
                String trimmed = builder.toString();
                // At least one message part is required: with none, substring(0, -1) on the empty
                // string throws.
                trimmed = trimmed.substring(0, trimmed.length() - 1);  // remove trailing comma

                pair.getSecond().println(trimmed);  // Outputs in .csv format
            }
        }
    }

    /**
     * Create new PrintWriter for a TAG -- if it already exists, do nothing
     */
    private void openWriter(String TAG) {
        boolean keyExists = false;
        for (Pair<String,PrintWriter> pair : writers) {
            if (pair.getFirst().equals(TAG)) {
                keyExists = true;
                break;
            }
        }
        if (!keyExists) {
            try {
                String filename = FileLogger.LOG_DIRECTORY + "/" + TAG + ".txt";
                //Create the folder if that doesn't exist
                File file = new File(filename);
                // mkdirs returns false when the directory already exists, so this prints only when
                // the directory is created.
                if (file.getParentFile().mkdirs()) {
                    System.out.println("Log file created");
                }

                // Opening truncates any existing file for the tag. Without autoflush, lines may
                // stay buffered until close.
                PrintWriter writer = new PrintWriter(filename, "UTF-8");
                writers.add(new Pair<>(TAG, writer));
            } catch (FileNotFoundException e) {
                // A failed open leaves the tag unregistered, so the next write for that tag tries
                // again.
                System.err.println("The file for Logging was not created!");
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                System.err.println("UTF-8 encoding not supported!");
                e.printStackTrace();
            }
        }
    }

    /**
     * Print the tag and the comma separated values to the console in fixed width columns.
     */
    private void printToConsole(String tag, String... vals) {

        // Build the comma separated string here
        StringBuilder builder = new StringBuilder();

        for (String msg : vals) {
            builder.append(msg);
            builder.append(',');
        }
        String trimmed = builder.toString();
        trimmed = trimmed.substring(0, trimmed.length() - 1);  // remove trailing comma
        // These widths are minimums; longer text is not cut.
        System.out.format("%-40s%-200s", tag, trimmed);
        System.out.println();
    }

    @Override
    public void close() {
        // Closed writers stay in the list and are never reopened, so later writes to them are
        // silently discarded.
        for (Pair<String,PrintWriter> pair : writers) {
            pair.getSecond().close();
        }
    }


}
