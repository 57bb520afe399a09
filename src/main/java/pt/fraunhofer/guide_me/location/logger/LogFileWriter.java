/*
 * Pairs a string queue with a LogFileWorker for the given path and runs that worker on a thread of
 * its own between start and stop.
 */
package pt.fraunhofer.guide_me.location.logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * LogFileWriter through a BlockingQueue
 */
public class LogFileWriter {

    //  ==============================================================================================
    //  Attributes (private)
    //  ==============================================================================================
    private Thread thread;

    private final BlockingQueue<String> queue = new LinkedBlockingDeque<>();

    private final LogFileWorker worker;

    //  ==============================================================================================
    //  Constructor(s)
    //  ==============================================================================================
    public LogFileWriter(String path) {
        // The file is created here, so construction throws IllegalStateException if the path
        // already exists or cannot be created.
        worker = new LogFileWorker(queue, path);
    }

    //  ==============================================================================================
    //  Methods (public)
    //  ==============================================================================================
    public void start() {
        // Each call starts a new thread running the same worker and queue.
        thread = new Thread(worker);
        thread.start();
    }

    public void stop() {
        // Interrupting ends the worker's take loop, which closes the file. stop must follow start,
        // because thread is null otherwise.
        thread.interrupt();
        thread = null;
    }
}
