package pt.fraunhofer.camera;

import java.util.ArrayDeque;

/**
 * A worker thread that handles queued requests one at a time in process(). enqueue waits while
 * queueCapacity requests are pending and the worker runs; stop() drops what is still pending.
 */
public abstract class ImageSaveQueue {
    protected int queueCapacity = 1;
    private final ArrayDeque<Object> pending = new ArrayDeque<>();
    private boolean running;

    public abstract void process(Object task);

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                work();
            }
        }, getClass().getSimpleName()).start();
    }

    public synchronized void stop() {
        running = false;
        pending.clear();
        notifyAll();
    }

    public synchronized void enqueue(Object request) {
        while (running && pending.size() >= queueCapacity) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        pending.add(request);
        notifyAll();
    }

    private void work() {
        while (true) {
            Object task;
            synchronized (this) {
                while (running && pending.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (!running) {
                    return;
                }
                task = pending.poll();
                notifyAll();
            }
            process(task);
        }
    }
}
