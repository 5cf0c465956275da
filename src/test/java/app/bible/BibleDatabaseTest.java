/*
 * Robolectric tests of BibleDatabase and the content provider behind BibleContract: the first-run
 * copy, the upgrade, book, chapter and verse queries, favourites, highlights, notes, search, the
 * verse of the day, commentaries and subheadings. Most tests start from TestSupport.database().
 * file() opens the on-disk bible.db directly, so a test can seed or check rows without going
 * through BibleDatabase. restart() stands for a later start of the app over the same files.
 */
package app.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.sysavan.AppState;
import com.sysavan.TestSupport;
import com.sysavan.helpers.BibleContract;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BibleDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * These are the preferences in which the code under test records setup flags such as
     * vwagonsSeeke, bookTotal and isUpgraded.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", 0);

    /**
     * Each call opens a separate read-write connection to the same file that BibleDatabase uses.
     */
    private SQLiteDatabase file() {
        return SQLiteDatabase.openDatabase(context.getDatabasePath("bible.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /** A later start of the app: a new process with the same files. */
    private BibleDatabase restart() throws Exception {
        new com.sysavan.TestBibleApplication().beforeTest(null);
        return BibleDatabase.getInstance(context);
    }

    @Test
    public void firstRunCopiesInTheBackgroundAndALaterStartDoesNotCopyAgain() throws Exception {
        BibleDatabase database = BibleDatabase.getInstance(context);
        // initDatabase returns before the copy finishes, so setupCompleted is still false here and
        // the test has to poll.
        database.initDatabase();
        assertFalse(AppState.setupCompleted);
        TestSupport.waitFor(() -> AppState.setupCompleted);
        assertTrue(prefs.getBoolean("vwagonsSeeke", false));
        // After the copy, the book count of 66 is stored.
        assertEquals(66, prefs.getInt("bookTotal", 0));
        SQLiteDatabase copied = file();
        // The note is written behind BibleDatabase's back. If the second start copied the file
        // again, notas would come back empty and the count would be 0.
        copied.execSQL("INSERT INTO notas (book_number, chapter, verse, text, date) VALUES (10, 1, 1, 'kept', '2026-01-01 10:00:00')");
        copied.close();

        restart().initDatabase();
        // This is asserted without waiting, so a later start is expected to be ready at once.
        assertTrue(AppState.setupCompleted);
        assertEquals(1, DatabaseUtils.queryNumEntries(file(), "notas"));
    }

    @Test
    public void upgradeImportsTheVersesOfTheDay() throws Exception {
        TestSupport.database();
        // commit() writes the flag synchronously, so it is on disk before restart() reads it.
        // apply() would not guarantee that.
        prefs.edit().putBoolean("isUpgraded", false).commit();
        restart().initDatabase();
        TestSupport.waitFor(() -> AppState.setupCompleted);
        // The upgrade fills bless with 12 verses of the day and then sets isUpgraded.
        assertEquals(12, DatabaseUtils.queryNumEntries(file(), "bless"));
        assertTrue(prefs.getBoolean("isUpgraded", false));
    }

    /**
     * Projection and selection args are null. The cursor is moved to its first row so callers can
     * read it directly.
     */
    private Cursor query(android.net.Uri uri, String selection, String sortOrder) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        cursor.moveToFirst();
        return cursor;
    }

    @Test
    public void providerAnswersBooksChaptersAndVersesWithTheLoadersArguments() {
        TestSupport.database();
        BibleContract contract = BibleContract.getInstance();
        Cursor all = query(contract.booksUri, null, null);
        assertEquals(66, all.getCount());
        assertEquals("Genesis", all.getString(all.getColumnIndexOrThrow("nombre")));
        Cursor old = query(contract.booksOldUri, null, null);
        assertEquals(39, old.getCount());
        old.moveToLast();
        assertEquals("Malachi", old.getString(old.getColumnIndexOrThrow("nombre")));
        Cursor newer = query(contract.booksNewUri, null, null);
        assertEquals(27, newer.getCount());
        // The New Testament list starts at _id 40, right after the 39 Old Testament books.
        assertEquals(40, newer.getInt(newer.getColumnIndexOrThrow("_id")));
        // The loaders pass the book number in the sortOrder argument: book 1 has two chapters in
        // the test data.
        Cursor chapters = query(contract.chapsUri, null, "1");
        assertEquals(2, chapters.getCount());
        chapters.moveToLast();
        assertEquals(2, chapters.getInt(chapters.getColumnIndexOrThrow("capitulo")));
        // The chapter travels in selection and the book in sortOrder, so this reads book 1,
        // chapter 2, whose first verse starts "Thus the heavens".
        Cursor verses = query(contract.versUri, "2", "1");
        assertEquals(25, verses.getCount());
        assertTrue(verses.getString(verses.getColumnIndexOrThrow("texto")).startsWith("Thus the heavens"));
        // A mark of 0 means the verse has no highlight. The highlight test uses 0 to unmark.
        assertEquals(0, verses.getInt(verses.getColumnIndexOrThrow("mark")));
    }

    @Test
    public void favouritesToggleAndAreListed() {
        BibleDatabase database = TestSupport.database();
        // setFavorite toggles the verse and returns its new state: true when added and false when
        // removed.
        assertTrue(database.setFavorite("5"));
        assertTrue(database.isFavorite("5"));
        Cursor favourites = database.getMarkedVerses();
        assertEquals(1, favourites.getCount());
        // No moveToFirst is called, so getMarkedVerses is expected to return a cursor already on
        // its first row, with the verse id in column 0.
        assertEquals(5, favourites.getInt(0));
        assertFalse(database.setFavorite("5"));
        assertEquals(0, database.getMarkedVerses().getCount());
    }

    @Test
    public void highlightsMarkWithAColourAndUnmark() {
        BibleDatabase database = TestSupport.database();
        database.setMarked("3", 4);
        Cursor marked = database.getMarkedCursor();
        assertEquals(1, marked.getCount());
        assertEquals(4, marked.getInt(marked.getColumnIndexOrThrow("mark")));
        // Colour 0 removes the highlight, and the call returns false.
        assertFalse(database.setMarked("3", 0));
        assertEquals(0, database.getMarkedCursor().getCount());
    }

    @Test
    public void notesAreSavedUpdatedListedAndDeleted() {
        BibleDatabase database = TestSupport.database();
        database.saveNote(10, 1, 3, "first");
        int id = database.getNoteId(10, 1, 3);
        // Saving again for the same book, chapter and verse updates the row in place, so the id
        // does not change.
        database.saveNote(10, 1, 3, "second");
        assertEquals(id, database.getNoteId(10, 1, 3));
        // getNoteText joins text, date and id with "|". The split needs "\\|" because a bare |
        // means alternation in a regex.
        String[] note = database.getNoteText(10, 1, 3).split("\\|");
        assertEquals("second", note[0]);
        assertTrue(note[1].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(String.valueOf(id), note[2]);
        Cursor notes = database.getNotesCursor();
        notes.moveToFirst();
        assertEquals(1, notes.getCount());
        // numero holds the verse number and notas holds the note text.
        assertEquals(3, notes.getInt(notes.getColumnIndexOrThrow("numero")));
        assertEquals("second", notes.getString(notes.getColumnIndexOrThrow("notas")));
        database.deleteNote(id);
        assertNull(database.getNoteText(10, 1, 3));
    }

    @Test
    public void searchHighlightsEveryLiteralMatchAndFindsNothingElse() {
        BibleDatabase database = TestSupport.database();
        // The query is upper case, yet it is expected to match the lower-case "light" in the text.
        Cursor found = database.searchVerses(1, 1, "LIGHT");
        // The expected count comes from a LIKE query on the same file, so the test does not
        // hard-code how many verses match.
        long expected = DatabaseUtils.longForQuery(file(),
                "SELECT count(*) FROM versiculos WHERE libro = 1 AND capitulo = 1 AND texto LIKE '%light%'", null);
        assertEquals(expected, found.getCount());
        found.moveToFirst();
        String text = found.getString(found.getColumnIndexOrThrow("texto"));
        assertTrue(text, text.contains("<font color='#") && text.contains(">light</font></span>"));
        // Removing every wrapped occurrence must leave no bare "light", so each match in the verse
        // has to be wrapped.
        assertFalse(text.replaceAll("<span[^>]*><font[^>]*>light</font></span>", "").contains("light"));
        assertEquals(0, database.searchVerses(1, 1, "zebra").getCount());
        // The search text is taken literally, so regex syntax matches nothing.
        assertEquals(0, database.searchVerses(1, 1, "(.*)").getCount());
    }

    @Test
    public void verseOfTheDayIsAStoredVerseAndTheNextPickPrefersAnother() {
        BibleDatabase database = TestSupport.database();
        Set<String> picked = new HashSet<>();
        for (int i = 0; i < 6; i++) {
            // The list holds the verse at 0, a book id at 1, the chapter at 2, the book name at 3
            // and the text at 4. getBookNumber turns the id into the number that getVerseCursor
            // expects.
            ArrayList<String> verse = database.getRandomBlessing();
            Cursor stored = database.getVerseCursor(database.getBookNumber(Integer.parseInt(verse.get(1))),
                    Integer.parseInt(verse.get(2)), Integer.parseInt(verse.get(0)));
            assertEquals(verse.get(4), stored.getString(stored.getColumnIndexOrThrow("texto")));
            assertEquals(database.getBookName(Integer.parseInt(verse.get(1))), verse.get(3));
            picked.add(verse.get(1) + " " + verse.get(2) + ":" + verse.get(0));
        }
        // Six distinct keys from six picks mean each pick moved on to a verse not chosen before.
        assertEquals(6, picked.size());
    }

    @Test
    public void verseOfTheDaySkipsAMissingVerseAndAnEmptyTableGivesNone() {
        BibleDatabase database = TestSupport.database();
        SQLiteDatabase bless = file();
        // With every row marked sent, the only unsent row points to chapter 50 of book 10, which
        // the test data lacks.
        bless.execSQL("UPDATE bless SET sent = 1");
        bless.execSQL("INSERT INTO bless (book, chapter, verse, sent) VALUES (10, 50, 1, 0)");
        // A full five-entry verse still comes back, so the missing one is passed over.
        assertEquals(5, database.getRandomBlessing().size());
        bless.execSQL("DELETE FROM bless");
        assertTrue(database.getRandomBlessing().isEmpty());
    }

    @Test
    public void commentariesAndSubheadingsAreFoundOrNull() {
        BibleDatabase database = TestSupport.database();
        // The commentary text carries verse links in the form B:book chapter:verse.
        assertTrue(database.getCommentary(650, 1, 24).contains("<a href='B:10 1:3'>"));
        assertNull(database.getCommentary(10, 1, 2));
        assertEquals("The Creation", database.getSubheading(10, 1, 1));
        assertNull(database.getSubheading(10, 1, 2));
    }
}
