/*
 * Drives HomeActivity under Robolectric with the database already prepared. The tests cover its
 * tabbed book grid, swipes, menu, night mode, the dialogs and alarm of splash starts, the one-shot
 * ExtraData hand-off and the exit dialog. Each test seeds BiblePreferences, starts screens through
 * TestSupport, and reads back the intents started, the dialogs shown and the preferences stored.
 */
package com.sysavan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.sysavan.TestSupport.*;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.*;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.sysavan.activities.ChaptersActivity;
import com.sysavan.activities.FavoritesActivity;
import com.sysavan.common.SettingsActivity;
import com.sysavan.verse.VerseActivity;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = ctx.getSharedPreferences("BiblePreferences", 0);

    /**
     * Prepares the database first so the grid has books to load. The ref goes in as the Ref extra;
     * a null ref does not count as a splash run.
     */
    private HomeActivity home(String ref) {
        database();
        return start(new Intent(ctx, HomeActivity.class).putExtra("Ref", ref));
    }

    /**
     * The adapter fills asynchronously, so this spins the main looper until it holds the expected
     * count, such as 66 for all books or 39 or 27 for a tab, or until 15 s pass.
     */
    private GridView grid(HomeActivity a, int books) {
        GridView g = a.findViewById(R.id.kierfjGilead);
        waitFor(() -> g.getAdapter().getCount() == books);
        return g;
    }

    /**
     * Sends DOWN, MOVE and UP 20 ms apart at y 300. x moves from 300 by half of dx and then by all
     * of it, so dx -400 gives x 300, 100, -100, a leftward swipe.
     */
    private void swipe(View v, float dx) {
        long t = SystemClock.uptimeMillis();
        int[] act = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, act[i], 300 + dx * i / 2, 300, 0));
        idleFor(100);
    }

    private Menu menu(HomeActivity a) {
        return ((Toolbar) a.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    /**
     * Runs a menu item and names what it started. That is the MIME type of a chooser's wrapped
     * intent, else the component class, else the data URI, so one string covers screens, shares
     * and links.
     */
    private String pick(HomeActivity a, int item) {
        menu(a).performIdentifierAction(item, 0);
        Intent i = next(a), in = i.getParcelableExtra(Intent.EXTRA_INTENT);
        return in != null ? in.getType() : i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString();
    }

    private String shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private void press(HomeActivity a, int button) {
        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void tabsSwipesAndTapOpenBooks() {
        prefs.edit().putInt("lastBook", 41).apply();
        HomeActivity a = home(null);
        GridView g = grid(a, 66);
        idleFor(600);
        // The selection is lastBook less one, so 41 gives 40.
        assertEquals(40, g.getSelectedItemPosition());
        a.findViewById(R.id.rawvuoMephib).performClick();
        grid(a, 39);
        assertEquals("rawvuoMephib", prefs.getString("lastTab", null));
        swipe(g, -400);
        grid(a, 27);
        idleFor(600);
        // lastBook is still 41. In the 27-book grid this gives 40 less the 39 books of the tab
        // shown before, which is position 1.
        assertEquals(1, g.getSelectedItemPosition());
        swipe(g, 400);
        grid(a, 39);
        a = home(null);
        g = grid(a, 39);
        g.performItemClick(g.getAdapter().getView(1, null, g), 1, g.getItemIdAtPosition(1));
        Intent next = next(a);
        assertEquals(ChaptersActivity.class.getName() + " 2 Exodus", next.getComponent().getClassName() + " "
                + next.getIntExtra("Book", 0) + " " + next.getStringExtra("BookName"));
        assertEquals(2, prefs.getInt("lastBook", 0));
    }

    @Test
    public void aSwipeTurnsOnAViewThatTakesNoTouches() {
        List<String> seen = new ArrayList<>();
        FrameLayout parent = new FrameLayout(ctx);
        View plain = new View(ctx);
        parent.addView(plain, 600, 600);
        // 600 | EXACTLY is the same spec as makeMeasureSpec(600, EXACTLY). Layout gives the child
        // its 600-pixel square, so touches at x 300 land on it.
        parent.measure(600 | View.MeasureSpec.EXACTLY, 600 | View.MeasureSpec.EXACTLY);
        parent.layout(0, 0, 600, 600);
        // A plain View is not clickable, so it would not see MOVE or UP unless the listener claims
        // the DOWN. The test holds only if the listener does.
        plain.setOnTouchListener(new helpers.SwipeTouchListener(ctx) {
            @Override
            public void onSwipeLeft() {
                seen.add("left");
            }
        });
        swipe(parent, -400);
        assertEquals(List.of("left"), seen);
    }

    @Test
    public void menuOpensListsScreensAndApps() {
        assertFalse(menu(home(null)).findItem(R.id.menu_store).isVisible());
        prefs.edit().putInt("store", 1).putInt("video", 1).apply();
        HomeActivity a = home(null);
        String p = "com.sysavan.activities.", web = "http://localhost:8377/a/com.sysavan.";
        // Expected results by menu position; null skips the fourth item. The web links use port
        // 8377, the port StartApp serves its stub server on.
        String[] want = {p + "FavoritesActivity", p + "NotesActivity", p + "HighlightsActivity", null,
                SettingsActivity.class.getName(), p + "RemoveAdsActivity", web + "store.html", web + "video.html",
                "market://details?id=com.sysavan", "text/plain", "message/rfc822", ctx.getString(R.string.oreasonWearine)};
        for (int i = 0; i < want.length; i++)
            if (want[i] != null) assertEquals(want[i], pick(a, menu(a).getItem(i).getItemId()));
    }

    @Test
    public void nightModeSwitchesAndRedraws() {
        HomeActivity a = home(null);
        menu(a).performIdentifierAction(R.id.menu_night, 0);
        idleFor(100);
        // Switching night mode recreates the screen, so the old instance is destroyed. modType 2
        // goes with night on and 1 with night off.
        assertTrue(a.isDestroyed());
        assertEquals(2, prefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        a = home(null);
        assertEquals(ctx.getString(R.string.ykhqunWindow), menu(a).findItem(R.id.menu_night).getTitle());
        menu(a).performIdentifierAction(R.id.menu_night, 0);
        assertEquals(1, prefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void titleOpensPromo() {
        home(null).getSupportActionBar().getCustomView().findViewById(R.id.vcaptainAngel).performClick();
        assertEquals(ctx.getString(R.string.promo_text), shown());
    }

    @Test
    public void splashStartsCountAlarmAndDialogs() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        settings.edit().putString("verTime", "7:05").apply();
        prefs.edit().putInt("tool_prompt", 1).apply();
        home("Splash");
        assertEquals(1, prefs.getInt("numRun", 0));
        ShadowAlarmManager alarms = shadowOf(ctx.getSystemService(AlarmManager.class));
        // getNextScheduledAlarm also takes the alarm off the list. %tR prints the trigger as
        // 24-hour HH:MM, so verTime 7:05 must come out as 07:05.
        assertEquals("07:05", String.format("%tR", alarms.getNextScheduledAlarm().getTriggerAtMs()));
        assertNull(shown());
        home("Splash");
        // The second splash schedules no alarm. With tool_prompt 1, run 2 shows the tool prompt
        // and run 3 shows the promo.
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(ctx.getString(R.string.tool_prompt_text), shown());
        home("Splash");
        assertEquals(ctx.getString(R.string.promo_text), shown());
        settings.edit().putBoolean("pref_toolbar", true).apply();
        // reset forgets the earlier dialogs, so a null from shown() means run 4 showed none.
        ShadowDialog.reset();
        home("Splash");
        assertNull(shown());
        home(null);
        // Four splash starts and one plain start leave numRun at 4.
        assertEquals(4, prefs.getInt("numRun", 0));
    }

    @Test
    public void extraDataOpensItsScreenOnce() {
        prefs.edit().putString("ExtraData", "Daily").apply();
        database();
        // Built without an intent, so the screen starts with no Ref extra.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        Intent next = next(c.get());
        assertEquals(VerseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("daily", next.getStringExtra("from"));
        assertNotNull(next.getStringExtra("v_text"));
        // ExtraData is emptied once used, so resuming does not open its screen again.
        assertEquals("", prefs.getString("ExtraData", null));
        c.pause().resume();
        assertNull(next(c.get()));
        prefs.edit().putString("ExtraData", "Favorites").apply();
        assertEquals(FavoritesActivity.class.getName(), next(home(null)).getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeLeaving() {
        HomeActivity a = home(null);
        // no and cruz_de_salir only close the dialog. more opens the oreasonWearine string as a
        // URI, marks the app inactive and finishes the screen.
        press(a, R.id.no);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        press(a, R.id.cruz_de_salir);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
        press(a, R.id.more);
        assertEquals(ctx.getString(R.string.oreasonWearine), next(a).getDataString());
        assertFalse(prefs.getBoolean("appActive", true));
        assertTrue(a.isFinishing());
        // the first Yes leaves at once, the next tries the exit ad
        for (int i = 0; i < 2; i++) {
            a = home(null);
            press(a, R.id.yes);
            assertFalse(prefs.getBoolean("appActive", true));
            assertTrue(a.isFinishing());
        }
    }
}
