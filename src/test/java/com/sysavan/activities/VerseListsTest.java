/*
 * Robolectric tests for the three verse-list screens, each run against the database from
 * TestSupport. The tests walk LISTS in order. They check the empty view on a fresh database. After
 * marked() stores one favorite, one highlight and one note on the same verse, they check the rows
 * and the note dialog's save and delete round trip. Last, they check that the home, settings and
 * reader menus, and broadcasts handled once SwallowHumble is created, each start the right list
 * class.
 */
package com.sysavan.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sysavan.HomeActivity;
import com.sysavan.R;
import com.sysavan.TestSupport;
import com.sysavan.common.SettingsActivity;
import com.sysavan.jvsnasking.CanaaPriest;
import com.sysavan.lamenvpkqh.AppHelper;
import com.sysavan.lamenvpkqh.SwallowHumble;

import app.bible.BibleDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VerseListsTest {
    /**
     * The tests index this array in step with parallel arrays of empty-text strings and menu ids,
     * so the order favorites, notes, highlights must match them.
     */
    private static final Class<?>[] LISTS = {FavoritesActivity.class, NotesActivity.class, HighlightsActivity.class};
    private final Application app = RuntimeEnvironment.getApplication();

    @SuppressWarnings("unchecked")
    private static ActivityController<FavoritesActivity> list(Class<?> type) {
        // setup() takes the activity through create, start and resume, so its list is filled
        // before a test reads it. The unchecked cast lets one helper build every class in LISTS.
        return Robolectric.buildActivity((Class<FavoritesActivity>) type).setup();
    }

    /**
     * Builds the adapter's view for position 0 directly, with no layout pass, so it works on a
     * list that was never measured; it needs at least one item.
     */
    private static View row(Activity a) {
        ListView list = a.findViewById(android.R.id.list);
        return list.getAdapter().getView(0, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * All three marks go on the same verse, so every list should then hold exactly one row,
     * Genesis 1:1; 3 is the stored highlight color index that the highlight check below looks up
     * again.
     */
    private static BibleDatabase marked() {
        BibleDatabase db = TestSupport.database();
        db.setFavorite("1");
        db.setMarked("1", 3);
        db.saveNote(10, 1, 1, "Light");
        return db;
    }

    @Test
    public void eachListShowsItsVersesOrSaysItIsEmpty() {
        TestSupport.database();
        int[] empty = {R.string.empty_favorites, R.string.empty_notes, R.string.empty_highlights};
        // Index-based so that LISTS[i] pairs with empty[i].
        for (int i = 0; i < 3; i++) {
            Activity a = list(LISTS[i]).get();
            assertEquals(0, ((ListView) a.findViewById(android.R.id.list)).getCount());
            View e = a.findViewById(android.R.id.empty);
            assertEquals(View.VISIBLE, e.getVisibility());
            // The empty view carries android.R.id.empty itself, and findViewById returns a view
            // when its own id matches, so text() reads the empty view directly.
            assertEquals(a.getString(empty[i]), text(e, android.R.id.empty));
        }
        marked();
        for (Class<?> type : LISTS) {
            View row = row(list(type).get());
            assertEquals("Genesis 1:1", text(row, android.R.id.text1));
            String second = text(row, android.R.id.text2);
            // A notes row shows the note text followed by a bracketed part, while the other lists
            // show the verse text; the row text is the failure message.
            assertTrue(second, type == NotesActivity.class ? second.matches("Light \\(.+\\)") : second.startsWith("In the beginning"));
            if (type == HighlightsActivity.class) {
                // The expected color goes from the same index 3 used in marked(), through
                // AppHelper's name lookup, to a color.
                assertEquals(AppHelper.INSTANCE.getColorByName(app, AppHelper.INSTANCE.getColorName(3)),
                        ((ColorDrawable) row.getBackground()).getColor());
            }
        }
    }

    /**
     * Taps row 0, writes the note and presses the given dialog button. It then delivers the
     * started intent back to the same controller through newIntent, as a reorder-to-front launch
     * would arrive. It waits 100 ms for the snackbar and returns that intent.
     */
    private Intent answer(ActivityController<FavoritesActivity> c, String note, int button, String message) {
        ListView list = c.get().findViewById(android.R.id.list);
        list.performItemClick(row(c.get()), 0, list.getAdapter().getItemId(0));
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.npeaceoProph)).setText(note);
        d.findViewById(button).performClick();
        Intent back = TestSupport.next(c.get());
        c.newIntent(back);
        TestSupport.idleFor(100);
        TextView bar = c.get().getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(message, bar.getText().toString());
        return back;
    }

    @Test
    public void aRowOpensTheNoteDialogAndTheListShowsTheChange() {
        marked();
        for (Class<?> type : LISTS) {
            ActivityController<FavoritesActivity> c = list(type);
            // Each list reopens itself after saving, with From set to 1 and only the
            // reorder-to-front flag.
            Intent back = answer(c, "Day", R.id.ok, "Note saved");
            assertEquals(type.getName(), back.getComponent().getClassName());
            assertEquals(1, back.getIntExtra("From", 0));
            assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, back.getFlags());
            if (type == NotesActivity.class) {
                assertTrue(text(row(c.get()), android.R.id.text2).startsWith("Day ("));
                // Pressing delete on an empty note yields From 2, and the notes list then has no
                // rows.
                assertEquals(2, answer(c, "", R.id.delete, "Note deleted").getIntExtra("From", 0));
                assertEquals(0, ((ListView) c.get().findViewById(android.R.id.list)).getCount());
            }
        }
    }

    /**
     * Clearing first makes TestSupport.next return the intent from this click, not one left over
     * from an earlier click.
     */
    private static String opened(Activity a, int item) {
        shadowOf(a).clearNextStartedActivities();
        shadowOf(a).clickMenuItem(item);
        return TestSupport.next(a).getComponent().getClassName();
    }

    @Test
    public void eachListOpensFromTheMenusAndTheToolbar() {
        TestSupport.database();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Activity reader = Robolectric.buildActivity(CanaaPriest.class, new Intent(app, CanaaPriest.class).putExtra("Book", 1)
                .putExtra("Chap", 1).putExtra("Ver", 1).putExtra("ChapQuant", 2).putExtra("BookName", "Genesis")).setup().get();
        int[] menu = {R.id.menu_fav, R.id.menu_notes, R.id.menu_high};
        int[] readerMenu = {R.id.favorites, R.id.notes, R.id.highlighted};
        for (int i = 0; i < 3; i++) {
            assertEquals(LISTS[i].getName(), opened(home, menu[i]));
            assertEquals(LISTS[i].getName(), opened(settings, menu[i]));
            assertEquals(LISTS[i].getName(), opened(reader, readerMenu[i]));
        }
        // The service is created before the broadcasts. Only the first two lists are checked this
        // way, with i = 0 sending "Favorites" and i = 1 sending "Notes".
        Robolectric.buildService(SwallowHumble.class).create();
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(i == 0 ? "Favorites" : "Notes"));
            TestSupport.idleFor(100);
            assertEquals(LISTS[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
