package com.prinonia.mintbike.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Time that passes on the phone's clock as it passes outside: replies, Bluetooth frames, locks and
 * timers run in real time on other threads, and the main looper runs what falls due meanwhile.
 */
public final class Waits {
    private Waits() {
    }

    /** Time goes by until the condition holds (15 s at most). */
    public static void until(Callable<Boolean> condition) {
        long last = System.currentTimeMillis();
        long end = last + 15000;
        try {
            while (true) {
                long now = System.currentTimeMillis();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
                last = now;
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (now > end) {
                    throw new AssertionError("condition not reached in 15 s");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Time goes by for ms milliseconds. */
    public static void pass(long ms) {
        long end = System.currentTimeMillis() + ms;
        until(() -> System.currentTimeMillis() >= end);
    }
}
