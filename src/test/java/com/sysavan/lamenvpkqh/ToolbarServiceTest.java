/*
 * Robolectric tests of the SwallowHumble service. They check that the splash starts it when
 * pref_toolbar is on, that it runs in the foreground with a notification view holding the toolbar
 * buttons, and that broadcasts named after each button open the matching screen. They also check
 * how it reacts to losing audio focus during a call. State is read from the "BiblePreferences"
 * keys serviceRunning, toolbarActive, ExtraData and audioState.
 */
package com.sysavan.lamenvpkqh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.View;
import android.widget.FrameLayout;

import androidx.preference.PreferenceManager;

import com.sysavan.HomeActivity;
import com.sysavan.R;
import com.sysavan.TestSupport;
import com.sysavan.activities.FavoritesActivity;
import com.sysavan.activities.NotesActivity;
import com.sysavan.common.SettingsActivity;
import com.sysavan.jvsnasking.TreasurTsuck;
import com.sysavan.verse.VerseActivity;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ToolbarServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences cfg = app.getSharedPreferences("BiblePreferences", 0);

    private Intent opened(String action) {
        // The button actions arrive as broadcasts with these action strings, so sending one and
        // idling 100 ms lets the receiver start its activity.
        app.sendBroadcast(new Intent(action));
        TestSupport.idleFor(100);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startedItShowsTheToolbarAndMarksItselfRunning() {
        // pref_toolbar lives in the default preferences, not in "BiblePreferences".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_toolbar", true).apply();
        // Creating and then destroying the splash is enough for it to start the service.
        Robolectric.buildActivity(TreasurTsuck.class).create().destroy();
        Intent started;
        // Skips started-service intents without a component until the first explicit one.
        do started = shadowOf(app).getNextStartedService(); while (started.getComponent() == null);
        assertEquals(SwallowHumble.class.getName(), started.getComponent().getClassName());
        ServiceController<SwallowHumble> service = Robolectric.buildService(SwallowHumble.class).create().startCommand(0, 1);
        assertEquals(4423, shadowOf(service.get()).getLastForegroundNotificationId());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // Inflates the notification's RemoteViews into a throwaway FrameLayout so the button ids
        // can be looked up.
        View bar = notification.contentView.apply(app, new FrameLayout(app));
        for (int id : new int[]{R.id.lobscuriAxoev, R.id.obeerelAwzvx, R.id.lbefalleChasti, R.id.sawakeGreedy, R.id.jlanguagDvego, R.id.afearestHxrey})
            assertNotNull(bar.findViewById(id));
        assertTrue(cfg.getBoolean("serviceRunning", false));
        service.get().onTaskRemoved(null);
        // Both flags are read with a true default, so the assertion fails if onTaskRemoved left
        // either key missing rather than false.
        assertFalse(cfg.getBoolean("serviceRunning", true) || cfg.getBoolean("toolbarActive", true));
        service.startCommand(0, 2);
        service.destroy();
        assertFalse(cfg.getBoolean("serviceRunning", true));
        // After destroy, no receiver is left for the "Bible" action.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("Bible")));
    }

    @Test
    public void eachButtonOpensItsScreen() {
        Robolectric.buildService(SwallowHumble.class).create();
        // Before TestSupport.database() is called, a button opens the splash with the action as
        // its "Action" extra instead of the target screen.
        Intent splash = opened("Notes");
        assertEquals(TreasurTsuck.class.getName(), splash.getComponent().getClassName());
        assertEquals("Notes", splash.getStringExtra("Action"));
        TestSupport.database();
        String[] actions = {"Bible", "Favorites", "Notes", "Random", "Settings", "Daily"};
        // Actions and screens pair by index; "Random" and "Daily" both open VerseActivity.
        Class<?>[] screens = {HomeActivity.class, FavoritesActivity.class, NotesActivity.class, VerseActivity.class, SettingsActivity.class, VerseActivity.class};
        Intent screen = null;
        for (int i = 0; i < actions.length; i++) {
            screen = opened(actions[i]);
            assertEquals(screens[i].getName(), screen.getComponent().getClassName());
            // Each action is also stored as ExtraData.
            assertEquals(actions[i], cfg.getString("ExtraData", null));
        }
        // screen holds the last one, "Daily", which carries from "daily" and a non-empty verse
        // text.
        assertEquals("daily", screen.getStringExtra("from"));
        assertFalse(screen.getStringExtra("v_text").isEmpty());
    }

    @Test
    public void afterACallItShowsAVerseAndRetriesWithoutCrashing() {
        cfg.edit().putInt("state", 1).apply();
        AtomicInteger retries = new AtomicInteger();
        SwallowHumble service = Robolectric.buildService(SwallowHumble.class).create().get();
        // Counts every fixed-delay run and reads its delays as milliseconds, for example a
        // 5-second delay becomes 5 ms, so the retries happen within the test.
        ScheduledThreadPoolExecutor fast = new ScheduledThreadPoolExecutor(1) {
            @Override
            public ScheduledFuture<?> scheduleWithFixedDelay(Runnable task, long first, long delay, TimeUnit unit) {
                return super.scheduleWithFixedDelay(() -> {
                    retries.incrementAndGet();
                    task.run();
                }, first, delay, TimeUnit.MILLISECONDS);
            }
        };
        // Replaces the service's own scheduler by reflection before it schedules anything.
        ReflectionHelpers.setField(service, "scheduler", fast);
        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        ShadowAudioManager shadow = shadowOf(audio);
        // Gives the service 5000 ms, after which it must have requested audio focus.
        TestSupport.idleFor(5000);
        TestSupport.waitFor(() -> shadow.getLastAudioFocusRequest() != null);
        audio.setMode(AudioManager.MODE_IN_CALL);
        // Losing focus while in a call must set audioState to "phone" and keep retrying, seen as
        // more than two runs.
        shadow.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        TestSupport.waitFor(() -> retries.get() > 2);
        assertEquals("phone", cfg.getString("audioState", null));
        // Once the call ends, a retry opens VerseActivity with from "call" and resets audioState
        // to "none".
        audio.setMode(AudioManager.MODE_NORMAL);
        Intent[] verse = new Intent[1];
        TestSupport.waitFor(() -> (verse[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(VerseActivity.class.getName(), verse[0].getComponent().getClassName());
        assertEquals("call", verse[0].getStringExtra("from"));
        assertEquals("none", cfg.getString("audioState", null));
        long tasks = fast.getTaskCount();
        shadow.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // A transient loss schedules exactly one more task.
        assertEquals(tasks + 1, fast.getTaskCount());
        service.onDestroy();
        // Destroying the service must shut its scheduler down.
        assertTrue(fast.isShutdown());
    }
}
