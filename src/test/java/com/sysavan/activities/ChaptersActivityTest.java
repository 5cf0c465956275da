/*
 * Drives ChaptersActivity and the CanaaPriest reader under Robolectric, mostly started for Genesis
 * as book 1 with two chapters. The tests check the chapter grid and its marking of the last
 * chapter read, which lastGenesis in BiblePreferences holds as a string. They also cover the book
 * and chapter pickers the title opens, a menu matched item by item against HomeActivity's, and the
 * run-count rules for a dialog and a pinned shortcut.
 */
package com.sysavan.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.sysavan.TestSupport.*;

import android.app.*;
import android.content.*;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.*;
import androidx.appcompat.widget.Toolbar;

import com.sysavan.HomeActivity;
import com.sysavan.R;
import com.sysavan.TestSupport;
import com.sysavan.jvsnasking.CanaaPriest;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ChaptersActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = ctx.getSharedPreferences("BiblePreferences", 0);

    /**
     * Daily is passed through so a test can choose whether opening a chapter finishes the screen.
     * ChapQuant 2 is what gives the chapter grids their two cells.
     */
    private <T extends Activity> T start(Class<T> type, int daily) {
        database();
        return TestSupport.start(new Intent(ctx, type).putExtra("Book", 1).putExtra("BookName", "Genesis")
                .putExtra("Daily", daily).putExtra("Chap", 1).putExtra("ChapQuant", 2));
    }

    /**
     * Looks in a dialog or an activity, then waits until the adapter holds count items, since the
     * items fill asynchronously.
     */
    private GridView grid(Object in, int id, int count) {
        GridView g = in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((Activity) in).findViewById(id);
        waitFor(() -> g.getAdapter().getCount() == count);
        return g;
    }

    // chapter 2, the last read, is marked white on dark; chapter 1 is not
    private void assertMarked(GridView g) {
        // The position is the chapter less one, so lastGenesis 2 marks position 1.
        assertEquals(Color.WHITE, ((TextView) g.getAdapter().getView(1, null, g)).getCurrentTextColor());
        assertNotEquals(Color.WHITE, ((TextView) g.getAdapter().getView(0, null, g)).getCurrentTextColor());
    }

    private void tap(GridView g, int pos) {
        g.performItemClick(g.getAdapter().getView(pos, null, g), pos, g.getItemIdAtPosition(pos));
    }

    private Dialog title(AppCompatActivity a) {
        a.getSupportActionBar().getCustomView().findViewById(R.id.vcaptainAngel).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private Menu menu(AppCompatActivity a) {
        return ((Toolbar) a.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    private String pick(AppCompatActivity a, int item) {
        menu(a).performIdentifierAction(item, 0);
        Intent i = next(a), in = i.getParcelableExtra(Intent.EXTRA_INTENT);
        return in != null ? in.getType() : i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString();
    }

    /**
     * Checks in one string the reader class, book 1, the chapter, ChapQuant 2, the name, and that
     * lastGenesis now holds the chapter opened. For chap 1 it expects the class name followed by 1
     * 1 2 Genesis 1.
     */
    private void assertReader(Intent i, int chap) {
        assertEquals(CanaaPriest.class.getName() + " 1 " + chap + " 2 Genesis " + chap, i.getComponent().getClassName() + " "
                + i.getIntExtra("Book", 0) + " " + i.getIntExtra("Chap", 0) + " " + i.getIntExtra("ChapQuant", 0) + " "
                + i.getStringExtra("BookName") + " " + prefs.getString("lastGenesis", null));
    }

    @Test
    public void opensWithoutExtras() {
        database();
        assertFalse(TestSupport.start(new Intent(ctx, ChaptersActivity.class)).isFinishing());
    }

    @Test
    public void chapterOpensTheReader() {
        prefs.edit().putString("lastGenesis", "2").apply();
        ChaptersActivity a = start(ChaptersActivity.class, 0);
        GridView g = grid(a, R.id.nqzuycMvuid, 2);
        assertMarked(g);
        tap(g, 0);
        assertReader(next(a), 1);
        // With Daily 0 the chapter screen stays open; with Daily 1 it finishes after starting the
        // reader.
        assertFalse(a.isFinishing());
        a = start(ChaptersActivity.class, 1);
        tap(grid(a, R.id.nqzuycMvuid, 2), 1);
        assertReader(next(a), 2);
        assertTrue(a.isFinishing());
    }

    @Test
    public void titleOpensBookPicker() {
        ChaptersActivity a = start(ChaptersActivity.class, 0);
        Dialog d = title(a);
        GridView g = grid(d, R.id.kierfjGilead, 66);
        // A cell is built first, and then the book on show, Genesis, reads as checked position 0.
        g.getAdapter().getView(0, null, g);
        assertEquals(0, g.getCheckedItemPosition());
        tap(g, 1);
        Intent next = next(a);
        assertEquals(ChaptersActivity.class.getName() + " 2 Exodus", next.getComponent().getClassName() + " "
                + next.getIntExtra("Book", 0) + " " + next.getStringExtra("BookName"));
        // Picking a book closes the picker, and cruz_de_salir closes it without a pick.
        assertFalse(d.isShowing());
        d = title(a);
        d.findViewById(R.id.cruz_de_salir).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void readerOpensChapterPicker() {
        prefs.edit().putString("lastGenesis", "2").apply();
        CanaaPriest r = start(CanaaPriest.class, 0);
        Dialog d = title(r);
        GridView g = grid(d, R.id.mplainAbidin, 2);
        assertMarked(g);
        tap(g, 0);
        assertReader(next(r), 1);
        assertFalse(d.isShowing());
        // The chapters menu item opens the same picker as the title.
        menu(r).performIdentifierAction(R.id.chapters, 0);
        d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.cruz_de_salir).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void menuDoesWhatHomeDoes() {
        ChaptersActivity a = start(ChaptersActivity.class, 0);
        HomeActivity h = TestSupport.start(new Intent(ctx, HomeActivity.class));
        for (int i = 0; i < menu(a).size(); i++) {
            MenuItem item = menu(a).getItem(i);
            assertEquals(menu(h).findItem(item.getItemId()).isVisible(), item.isVisible());
            // Night is left out because running it recreates the screen. Every other item must
            // start the same thing from both screens.
            if (item.getItemId() != R.id.menu_night) assertEquals(pick(h, item.getItemId()), pick(a, item.getItemId()));
        }
        idleFor(100);
        menu(a).performIdentifierAction(R.id.menu_night, 0);
        idleFor(100);
        assertTrue(a.isDestroyed());
        assertEquals(2, prefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        prefs.edit().putInt("store", 1).apply();
        a = start(ChaptersActivity.class, 0);
        // The store item shows once the store preference is set, as it does on home. Night mode
        // then reads back and toggles as it does there.
        assertTrue(menu(a).findItem(R.id.menu_store).isVisible());
        assertEquals(ctx.getString(R.string.ykhqunWindow), menu(a).findItem(R.id.menu_night).getTitle());
        menu(a).performIdentifierAction(R.id.menu_night, 0);
        assertEquals(1, prefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void runsShowDialogOrOfferShortcut() {
        // numRun is set directly. Run 1 gives nothing, run 2 gives the dialog, and run 3 gives a
        // pinned shortcut with ShorcutInstalled set to 1.
        prefs.edit().putInt("call_prompt", 1).putInt("shortcut", 1).putInt("numRun", 1).apply();
        ShortcutManager shortcuts = ctx.getSystemService(ShortcutManager.class);
        start(ChaptersActivity.class, 0);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(shortcuts.getPinnedShortcuts().isEmpty());
        prefs.edit().putInt("numRun", 2).apply();
        start(ChaptersActivity.class, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shortcuts.getPinnedShortcuts().isEmpty());
        prefs.edit().putInt("numRun", 3).apply();
        start(ChaptersActivity.class, 0);
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        assertEquals(1, prefs.getInt("ShorcutInstalled", 0));
        // After the shortcut manager is reset, another start is made with ShorcutInstalled still
        // 1. With shortcut 2 and pinning unsupported, nothing is pinned.
        ShadowShortcutManager.reset();
        start(ChaptersActivity.class, 0);
        prefs.edit().putInt("shortcut", 2).apply();
        shadowOf(shortcuts).setIsRequestPinShortcutSupported(false);
        start(ChaptersActivity.class, 0);
        assertTrue(shortcuts.getPinnedShortcuts().isEmpty());
    }
}
