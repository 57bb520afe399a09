/*
 * Owns a newly created text file and, when run on its own thread, appends each string taken from
 * the shared queue until interrupted, then closes the writer. The constructor either opens the
 * writer or throws, so a worker never runs without one. Strings are written exactly as queued,
 * with no separator, and sit in the buffer until flushed or closed.
 */
package pt.fraunhofer.guide_me.location.logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;

import pt.fraunhofer.smartcompanion.lib.util.AppLog;

class LogFileWorker implements Runnable {

    //  ==============================================================================================
    //  Constants
    //  ==============================================================================================
    private final static String TAG = LogFileWriter.class.getSimpleName();

    //  ==============================================================================================
    //  Attributes (private)
    //  ==============================================================================================
    private final BlockingQueue<String> queue;
    /**
     * Set only when the file was newly created; closed when run() ends, so this worker cannot be
     * run a second time.
     */
    private BufferedWriter writer;

    //  ==============================================================================================
    //  Constructor(s)
    //  ==============================================================================================
    public LogFileWorker(BlockingQueue<String> queue, String path) {
        this.queue = queue;


        final File logFile = new File(path);
        try {
            AppLog.logDebugWithTag(TAG, "File: " + path);
            // createNewFile returns false when the file already exists, so an existing path throws
            // IllegalStateException instead of appending or overwriting. An IOException also
            // throws IllegalStateException.
            final boolean fileCreation = logFile.createNewFile();
            if (!fileCreation) {
                AppLog.logErrorWithTag(TAG, "Could not create file to write logs. Exiting");
                throw new IllegalStateException("Could not create file to write logs.");
            } else {
                writer = new BufferedWriter(new FileWriter(logFile));
            }
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.logErrorWithTag(TAG, "Could not create file to write logs. Exiting");
            throw new IllegalStateException("Could not create file to write logs.", e);
        }
    }

    //  ==============================================================================================
    //  Methods (override/callbacks)
    //  ==============================================================================================

    @Override
    public void run() {
        try {
            // take() blocks until a line arrives; an interrupt while waiting throws and ends the
            // loop.
            while (!Thread.currentThread().isInterrupted())
                writeLine(queue.take());
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            closeWriter();
        }
    }

    /**
     * A failed append is printed and that line is lost; the loop goes on with the next one.
     */
    private void writeLine(String line) {
        try {
            writer.append(line);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing flushes the buffered lines to the file.
     */
    private void closeWriter() {
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
