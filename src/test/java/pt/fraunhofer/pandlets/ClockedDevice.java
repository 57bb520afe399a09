package pt.fraunhofer.pandlets;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;

/**
 * A stand-in Bluetooth device that lives on the phone's clock (Robolectric's): it answers and
 * runs its own loop as that clock moves on, on whichever thread moves it (the phone's waits, or
 * the test's {@link #await}), one thread at a time, never on a thread of its own. What it does
 * therefore comes in the same order on a fast or a slow machine.
 */
public abstract class ClockedDevice {
    private static final String CLOCK = "org.robolectric.shadows.ShadowPausedSystemClock";

    private final List<Object[]> answers = new ArrayList<>();
    private final ReentrantLock turn = new ReentrantLock();
    private final Class<?> listenerType;
    private final Object listener;
    protected volatile boolean running = true;

    protected ClockedDevice() {
        listenerType = ReflectionHelpers.loadClass(getClass().getClassLoader(), CLOCK + "$Listener");
        listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[]{listenerType},
                (proxy, method, args) -> method.getName().equals("onClockAdvanced") ? tick()
                        : method.getName().equals("equals") ? proxy == args[0] : (Object) System.identityHashCode(proxy));
        clock("addListener");
    }

    private void clock(String method) {
        ReflectionHelpers.callStaticMethod(listenerType.getEnclosingClass(), method,
                ClassParameter.from(listenerType, listener));
    }

    /** One round of the device's own loop, at each move of the clock. */
    protected abstract void round();

    /** Runs the action once the phone's clock has moved 30 ms on, as a device answers. */
    protected void later(Runnable action) {
        synchronized (answers) {
            answers.add(new Object[]{SystemClock.uptimeMillis() + 30, action});
        }
    }

    private Object tick() {
        if (turn.isHeldByCurrentThread()) {
            return null;
        }
        turn.lock();
        try {
            long now = SystemClock.uptimeMillis();
            List<Runnable> due = new ArrayList<>();
            synchronized (answers) {
                for (Iterator<Object[]> it = answers.iterator(); it.hasNext(); ) {
                    Object[] answer = it.next();
                    if ((long) answer[0] <= now) {
                        due.add((Runnable) answer[1]);
                        it.remove();
                    }
                }
            }
            due.forEach(Runnable::run);
            if (running) {
                round();
            }
        } finally {
            turn.unlock();
        }
        return null;
    }

    public void stop() {
        running = false;
        clock("removeListener");
    }

    /**
     * Moves the phone's clock on a millisecond at a time, running what falls due on the main
     * looper, until the condition holds; fails after twenty seconds of the phone's clock. Each step
     * leaves the phone's own threads two real milliseconds, so the phone's clock never runs ahead
     * of them, however slow the machine (the app's licence wait, 30 s of that clock, stays ahead).
     */
    public static void await(BooleanSupplier condition) {
        for (int step = 0; !condition.getAsBoolean(); step++) {
            if (step > 20000) {
                throw new AssertionError("not reached in 20 s of the phone's clock");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            pause(2);
        }
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
