package com.sysavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.bible.BibleDatabase;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Helpers shared by the tests: waiting for background work, and following the screens the app starts. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper, letting background threads work, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Fifteen seconds of wall-clock time, then the wait fails.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Runs pending main-thread work, then sleeps 10 ms so background threads can progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The database as the splash leaves it: copied out of the assets and open. */
    public static BibleDatabase database() {
        BibleDatabase database = BibleDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Opened only after the copy has set setupCompleted.
        database.initDatabase();
        waitFor(() -> AppState.setupCompleted);
        database.openDatabase();
        return database;
    }

    public static void idleFor(long millis) {
        // Advances the looper's clock and runs the tasks due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The screen the activity started last, or null. */
    public static Intent next(Activity activity) {
        // Each call takes one intent off the queue, so a second call returns the one after it, or
        // null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            // The intent must name its class explicitly; getComponent is null otherwise.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            // setup takes the screen through create, start, resume and visible.
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
