/*
 * Robolectric tests of the launcher splash activity TreasurTsuck. Each test launches it with the
 * app's own launch intent, waits for setup and a test-specific condition, and then inspects the
 * next started activity and the "BiblePreferences" shared preferences. Remote configuration comes
 * from StubServer on port 8377, which serves a directory holding com.sysavan.json. Firebase
 * Analytics event counts, taken before and after a launch, show which errors the splash logged
 * while it still handed off to a screen.
 */
package com.sysavan.jvsnasking;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sun.net.httpserver.HttpServer;
import com.sysavan.AppState;
import com.sysavan.HomeActivity;
import com.sysavan.TestSupport;
import com.sysavan.lamenvpkqh.AppHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the app writes, opened in private mode (0), so every assertion
     * reads what the splash stored.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", 0);

    private static final String HOME = HomeActivity.class.getName(), PERM = PermissionsActivity.class.getName();

    private Intent launch() {
        // The launcher intent for this package, so the splash starts as it would from the home
        // screen; callers add extras or flags to it.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the splash, waits for the condition, lets its hand-off run; returns the screen it started. */
    private static Intent handOff(Intent intent, BooleanSupplier until) {
        // setup() drives create, start and resume, which begins the splash's startup work.
        TreasurTsuck splash = Robolectric.buildActivity(TreasurTsuck.class, intent).setup().get();
        // The caller's condition lets a test also wait for background results, such as stored
        // config keys or downloaded files, before the hand-off is checked.
        TestSupport.waitFor(() -> AppState.setupCompleted && until.getAsBoolean());
        // Lets 3000 ms pass so the splash's delayed hand-off can run before the test requires it
        // to be finishing.
        TestSupport.idleFor(3000);
        assertTrue(splash.isFinishing());
        return TestSupport.next(splash);
    }

    private static String screen(Intent intent, BooleanSupplier until) {
        return handOff(intent, until).getComponent().getClassName();
    }

    /**
     * Writes the given text as the config file, then serves the whole directory; every caller
     * stops the server in finally so port 8377 is free for the next start.
     */
    private static HttpServer serve(File dir, String config) throws Exception {
        Files.writeString(new File(dir, "com.sysavan.json").toPath(), config);
        return StubServer.start(8377, dir);
    }

    private static int logged(String name) {
        // Callers take a count before a launch and compare it afterwards, so events logged by
        // earlier steps do not affect the result.
        return (int) FirebaseAnalytics.getInstance(null).getLoggedEvents().stream().filter(e -> e.first.equals(name)).count();
    }

    @Test
    public void firstStartCopiesTheDatabaseAndALaterStartDoesNot() {
        Intent home = handOff(launch().putExtra("Action", "daily"), () -> true);
        assertEquals(HOME, home.getComponent().getClassName());
        assertEquals("Splash", home.getStringExtra("Ref"));
        assertTrue(home.hasExtra("Perm_Overlay"));
        // timesApp counts starts: 1 here and 2 after the second launch.
        assertEquals(1, prefs.getInt("timesApp", 0));
        assertEquals("daily", prefs.getString("ExtraData", null));
        File db = app.getDatabasePath("bible.db");
        assertTrue(db.setLastModified(1000));
        // Without this reset, handOff's wait would pass at once on the flag left over from the
        // first start, before the second start's setup had run.
        AppState.setupCompleted = false;
        home = handOff(launch(), () -> true);
        assertEquals("Splash", home.getStringExtra("Ref"));
        assertEquals(2, prefs.getInt("timesApp", 0));
        assertEquals(1000, db.lastModified());
    }

    @Test
    public void remoteConfigIsKeptAndNoPlayStoreStopsNothing() throws Exception {
        HttpServer server = StubServer.start(8377, new File("stubs/server/data"));
        try {
            // Baseline, so the test can require exactly one more Referer event after this launch.
            int referrer = logged("Referer");
            // call_prompt is the last key in the list below, so the test waits for it before
            // reading the stored config.
            assertEquals(HOME, screen(launch(), () -> prefs.contains("call_prompt")));
            String[] keys = {"natives", "inters", "exits", "nat", "find", "state", "store", "video", "shortcut", "toolbar", "tool_prompt", "call_prompt"};
            int[] values = {1, 3, 1, 1, 0, 0, 1, 1, 1, 1, 1, 1};
            // Keys and expected values pair by index, for example "inters" must be 3; the -1
            // default makes a missing key fail.
            for (int i = 0; i < keys.length; i++) assertEquals(keys[i], values[i], prefs.getInt(keys[i], -1));
            // contains() is checked first because getBoolean with a true default could not tell a
            // missing key from a stored false.
            assertTrue(prefs.contains("isPurchased"));
            assertFalse(prefs.getBoolean("isPurchased", true));
            assertEquals(referrer + 1, logged("Referer"));
            assertFalse(prefs.contains("installReferer"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void configErrorsAreLoggedAndTheSplashStillHandsOff() throws Exception {
        File dir = Files.createTempDirectory("config").toFile();
        int parse = logged("Parse_json"), read = logged("Json");
        // An HTML body instead of JSON must log one Parse_json event and still end on the home
        // screen.
        HttpServer server = serve(dir, "<html>busy</html>");
        try {
            assertEquals(HOME, screen(launch(), () -> logged("Parse_json") == parse + 1));
        } finally {
            server.stop(0);
        }
        // This JSON body with "run" "0" produces a second Parse_json event, yet "natives" 2 is
        // stored and "inters" is not.
        server = serve(dir, "{\"run\":\"0\",\"natives\":2}");
        try {
            assertEquals(HOME, screen(launch(), () -> logged("Parse_json") == parse + 2));
            assertEquals(2, prefs.getInt("natives", 0));
            assertFalse(prefs.contains("inters"));
        } finally {
            server.stop(0);
        }
        // With the server stopped, the failed read is counted as a Json event instead, and the
        // splash still hands off.
        assertEquals(HOME, screen(launch(), () -> logged("Json") == read + 1));
    }

    @Test
    public void imagesDownloadAtMostTwoThatAreNotHeld() throws Exception {
        File dir = Files.createTempDirectory("images").toFile(), img = new File(dir, "push/img");
        img.mkdirs();
        for (int i = 1; i <= 3; i++) Files.copy(new File("stubs/server/data/push/img/img_" + i + ".jpg").toPath(), new File(img, "img_" + i + ".jpg").toPath());
        // Index 0 is left unused so that saved[n] matches img_n.
        File[] saved = new File[4];
        for (int i = 1; i <= 3; i++) saved[i] = new File(app.getFilesDir(), "img_" + i + ".nomedia");
        HttpServer server = serve(dir, "{}");
        try {
            // The first start must fetch img_1 and img_2; after another 1000 ms img_3 is still
            // absent, which limits one start to two downloads.
            handOff(launch(), () -> saved[1].exists() && saved[2].exists());
            TestSupport.idleFor(1000);
            assertFalse(saved[3].exists());
            // A second start fetches img_3, the one image not already held.
            handOff(launch(), () -> saved[3].exists());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void missingPermissionsSendTheSplashToThePermissionsScreenTwice() throws Exception {
        HttpServer server = serve(Files.createTempDirectory("perm").toFile(),
                Files.readString(new File("stubs/server/data/com.sysavan.json").toPath()).replace("\"state\":0", "\"state\":1"));
        try {
            // Waiting for state 1 ensures the splash has stored the new config before it chooses
            // the next screen.
            Intent perm = handOff(launch(), () -> prefs.getInt("state", 0) == 1);
            assertEquals(PERM, perm.getComponent().getClassName());
            // Two starts go to the permissions screen and timesPerm reaches 2; the third start
            // goes home.
            assertEquals(PERM, screen(launch(), () -> true));
            assertEquals(2, prefs.getInt("timesPerm", 0));
            assertEquals(HOME, screen(launch(), () -> true));
            // With the counter reset but neverPermissions set, the flag alone must send the splash
            // home.
            prefs.edit().putInt("timesPerm", 0).putBoolean("neverPermissions", true).commit();
            assertEquals(HOME, screen(launch(), () -> true));
            // Reopens the permissions screen from the first hand-off; it asks for overlay
            // permission, and a cancelled answer sends it on to home.
            PermissionsActivity screen = TestSupport.start(perm);
            Intent ask = TestSupport.next(screen);
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
            shadowOf(screen).receiveResult(ask, Activity.RESULT_CANCELED, null);
            assertEquals(HOME, TestSupport.next(screen).getComponent().getClassName());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aStoppedSplashGoesOnWhenResumedAndAnExitedAppFinishes() {
        ActivityController<TreasurTsuck> splash = Robolectric.buildActivity(TreasurTsuck.class, launch()).setup().pause().stop();
        TestSupport.waitFor(() -> AppState.setupCompleted);
        TestSupport.idleFor(3000);
        assertNull(TestSupport.next(splash.get()));
        // Resuming the splash lets the held-back hand-off run.
        splash.restart().resume();
        assertEquals("Splash", TestSupport.next(splash.get()).getStringExtra("Ref"));
        assertTrue(splash.get().isFinishing());
        // With the app marked inactive, a normal launch keeps the splash open, while a launch from
        // recents (LAUNCHED_FROM_HISTORY) finishes it at once.
        AppHelper.INSTANCE.setAppActive(app, false);
        assertFalse(Robolectric.buildActivity(TreasurTsuck.class, launch()).setup().get().isFinishing());
        Intent history = launch().addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        assertTrue(Robolectric.buildActivity(TreasurTsuck.class, history).setup().get().isFinishing());
    }
}
