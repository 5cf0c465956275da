/*
 * Wraps a prebuilt SQLite Bible database that is copied from the app's assets on first run and
 * then queried through one shared SQLiteDatabase handle. initDatabase checks whether setup is
 * already done; if not, a background task either copies the asset file or, for an existing file
 * not yet flagged, loads the bless table from bless.sql. On completion the task sets the ready
 * flags and caches the book count. Callers bracket work with openDatabase and closeDatabase, which
 * share a counter so the first caller opens the handle and the last one closes it; the query
 * methods assume it is already open. Results come back either as cursors already moved to their
 * first row or as MatrixCursor copies whose text has been passed through helper.processText with
 * AppState.processLabel.
 */
package app.bible;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import com.sysavan.AppState;
import com.sysavan.R;
import com.sysavan.lamenvpkqh.AnalyticsTracker;
import com.sysavan.lamenvpkqh.AppHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * Extends SQLiteOpenHelper, but opens the file itself with SQLiteDatabase.openDatabase, so the
 * schema and data come entirely from the copied asset and the empty onCreate and onUpgrade are
 * never relied on.
 */
public class BibleDatabase extends SQLiteOpenHelper {
    /**
     * The one handle every query method uses; openDatabase sets it, so any query method called
     * before a successful openDatabase has no handle to work with.
     */
    private SQLiteDatabase database;
    private Context context;
    private final AnalyticsTracker logger = AnalyticsTracker.INSTANCE;
    /**
     * Number of openDatabase calls not yet matched by closeDatabase; the handle is opened when
     * this goes from 0 to 1 and closed when it returns from 1 to 0.
     */
    private AtomicInteger openCount = new AtomicInteger();
    private static BibleDatabase instance;
    private final AppHelper helper = AppHelper.INSTANCE;
    /**
     * getChapterVerses replaces this with a different store, and every later read of prefs in this
     * instance, including isUpgraded in getRandomBlessing, then goes to that store.
     */
    private SharedPreferences prefs;
    /**
     * Cached copy of the isUpgraded preference; importBlessings and getRandomBlessing reread it
     * before use.
     */
    private boolean upgraded;
    /**
     * Absolute path of bible.db in the app's database directory; it stays null if getDatabasePath
     * returns null.
     */
    private String dbPath;

    public BibleDatabase(Context context) {
        // Version 1 here matches the version that databaseFileExists stamps on the file.
        super(context, "bible.db", null, 1);
        this.context = context;
        prefs = helper.getPrefs(context, "ItaliaSough");
        upgraded = prefs.getBoolean("isUpgraded", false);
        // Read once per instance and passed as the second argument to every processText call
        // below; it falls back to "DEFAULT" when the preference is unset.
        AppState.processLabel = prefs.getString("qchamberBzfao", "DEFAULT");

        File dbFile = context.getDatabasePath("bible.db");
        if (dbFile != null) {
            dbPath = dbFile.toString();
        }
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance; the context from
     * that first call is kept, and contexts passed later are ignored.
     */
    public static synchronized BibleDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new BibleDatabase(context);
        }
        return instance;
    }

    // Marks the database as ready, or copies/updates it in the background first
    public void initDatabase() {
        // Fast path only when the file opens as a read-write SQLite database and isUpgraded is
        // already true. The existence check itself opens the file and stamps locale and version on
        // it.
        if (databaseFileExists() && upgraded) {
            prefs.edit().putBoolean("vwagonsSeeke", true).apply();
            AppState.setupCompleted = true;
        } else {
            // AppState.setupCompleted becomes true only in the task's onPostExecute, so until then
            // callers must treat the database as not ready.
            new DbInitTask(this).execute();
        }
    }

    /**
     * Left empty because every table comes from the copied asset file, and the tables created
     * later use CREATE TABLE IF NOT EXISTS.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * An inner (non-static) class, so it reads prefs and calls the outer instance's methods
     * directly.
     */
    private class DbInitTask extends AsyncTask<Void, Void, Void> {

        DbInitTask(BibleDatabase owner) {
            new WeakReference<>(owner);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A fresh install copies the whole asset file and sets isUpgraded straight away, so
            // later launches take the fast path in initDatabase without running importBlessings.
            if (!databaseFileExists()) {
                copyDatabaseFromAssets();
                prefs.edit().putBoolean("isUpgraded", true).apply();
            } else {
                // An existing file goes through importBlessings, which does nothing once
                // isUpgraded is true.
                importBlessings();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after doInBackground returns, so the flags set here become
            // visible only after the copy or import has finished.
            super.onPostExecute(aVoid);
            prefs.edit().putBoolean("vwagonsSeeke", true).apply();
            AppState.setupCompleted = true;
            // bookTotal is cached once: 0 means it has not been stored yet. If openDatabase fails,
            // getBookCount returns 0, which leaves the value to be retried on a later run. The
            // open/close pair keeps the shared counter balanced.
            if (prefs.getInt("bookTotal", 0) == 0) {
                BibleDatabase.this.openDatabase();
                prefs.edit().putInt("bookTotal", BibleDatabase.this.getBookCount()).apply();
                BibleDatabase.this.closeDatabase("edrugqOkiv");
            }
        }
    }

    /**
     * Streams the asset into dbPath in 1024-byte chunks; the loop stops when read returns 0 or -1.
     */
    private void copyDatabaseFromAssets() {
        InputStream myInput;
        try {
            myInput = context.getAssets().open("bible.db");
            // Creates the databases directory, which may not exist yet on a fresh install, before
            // FileOutputStream opens the file.
            new File(dbPath).getParentFile().mkdirs();
            OutputStream myOutput = new FileOutputStream(dbPath);
            // transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            // Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();
        } catch (IOException e) {
            logger.logEvent(context, "DB Helper", "Copy db file", "Error: " + e.toString());
            // An Error is not caught by catch (Exception) blocks, so a failed copy ends the
            // background task instead of being swallowed.
            throw new Error("Problem copying database from resource file: " + e.getMessage());
        }
    }

    /**
     * Returns true only when the file exists, is not a directory and opens read-write as SQLite. A
     * corrupt file is logged and reported as absent.
     */
    private boolean databaseFileExists() {
        SQLiteDatabase checkDB = null;
        try {
            File dbFile = new File(dbPath);
            if (!dbFile.exists() || dbFile.isDirectory()) return false;
            checkDB = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            checkDB.setLocale(Locale.getDefault());
            checkDB.setLockingEnabled(true);
            // Stamps version 1 on the file, the same version given to the SQLiteOpenHelper
            // constructor.
            checkDB.setVersion(1);
        } catch (SQLiteException e) {
            logger.logEvent(context, "DB Helper", "Db exists?", "Error: " + e.toString());
        }
        // Closes the probe handle right away; the result tells only whether the open succeeded.
        if (checkDB != null) checkDB.close();
        return checkDB != null;
    }

    /**
     * Creates the bless table if needed, then runs bless.sql inside one transaction. Each line of
     * the file is passed to execSQL on its own, so every statement must fit on a single line.
     */
    private void importBlessings() {
        upgraded = prefs.getBoolean("isUpgraded", false);
        if (!upgraded)
            try {
                this.openDatabase();
                database.beginTransactionNonExclusive();
                // bless columns in order are id, book, chapter, verse and sent; getRandomBlessing
                // reads them by these positions (0 to 4).
                database.execSQL("CREATE TABLE IF NOT EXISTS bless " + "(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, " +
                        "book int(11) NOT NULL, chapter int(11) NOT NULL, " + "verse TEXT NOT NULL, sent int(4) NOT NULL);");
                InputStream input = context.getResources().getAssets().open("bless.sql");
                Scanner scanner = new Scanner(readStream(input));
                while (scanner.hasNextLine()) {
                    String line = scanner.nextLine();
                    database.execSQL(line);
                }
                scanner.close();
            } catch (IOException ie) {
                logger.logEvent(context, "DB Helper", "Add update", "Error: " + ie.toString());
                ie.printStackTrace();
            } finally {
                // The finally block commits and sets isUpgraded even after an IOException, so
                // whatever lines ran before the failure stay, and the import is not attempted
                // again.
                database.setTransactionSuccessful();
                database.endTransaction();
                closeDatabase("ihegoatBeen");
                prefs.edit().putBoolean("isUpgraded", true).apply();
            }
    }

    /**
     * Decodes the whole stream as UTF-8 into a single string, reading 2048 characters at a time,
     * and closes the input stream even if reading fails.
     */
    private static String readStream(InputStream in) throws IOException {
        Writer writer = new StringWriter();

        char[] buffer = new char[2048];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return writer.toString();
    }

    /**
     * Only the call that raises the counter to 1 opens the file. The counter is raised even when
     * the open throws, so each call still needs its matching closeDatabase.
     */
    public void openDatabase() {
        if (openCount.incrementAndGet() == 1) {
            try {
                database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
                // WAL journal mode lets readers keep working while a write transaction is open on
                // the same file.
                database.execSQL("PRAGMA journal_mode=WAL;");
            } catch (SQLiteException e) {
                logger.logEvent(context, "DB Helper", "Open db", "Error: " + e.toString());
            }
        }
    }

    /**
     * Closes only when the count drops back to 0. For example, open, open, close leaves the count
     * at 1 and the handle open. The database field keeps its reference after the close.
     */
    public void closeDatabase(String LOG) {
        if (openCount.decrementAndGet() == 0) {
            if (database != null) {
                database.close();
            }
        }
    }

    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }

    // Delete
    public void deleteNote(int noteID) {
        // When delete throws, the transaction is ended before rethrowing; because it was never
        // marked successful, it rolls back. Otherwise it commits at the endTransaction below.
        try {
            database.beginTransaction();
            database.delete("notas", "_id = " + noteID, null);
            database.setTransactionSuccessful();
        } catch (Throwable th) {
            database.endTransaction();
            throw th;
        }
        database.endTransaction();
    }

    /**
     * Returns the cursor already on its first row (or after last if no verse has that _id); the
     * caller must close it.
     */
    public Cursor getVerseById(int verseId) {
        Cursor cursor;
        String[] strColumn = {"_id", "numero", "capitulo", "libro", "texto", "bis"};
        cursor = database.query("versiculos", strColumn, "_id = " + verseId, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    // Mark Verse
    public boolean setMarked(String verseId, int markType) {
        boolean marked;
        ContentValues valores = new ContentValues();
        if (!isMarked(verseId)) {
            marked = true;
            valores.put("mark", markType);
        } else {
            marked = false;
            valores.put("mark", "0");
        }
        try {
            database.beginTransaction();
            database.update("versiculos", valores, "_id = ?", new String[]{verseId});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return marked;
    }

    /**
     * False when no row has this _id or its mark is 0; any nonzero mark counts as marked.
     */
    public boolean isMarked(String verseId) {
        boolean isMarked = true;
        String[] strColumns = {"mark"};
        String[] strSelection = {verseId};
        Cursor cursor = database.query("versiculos", strColumns, "_id = ?", strSelection, null, null, null);
        if (cursor == null || !cursor.moveToFirst() || cursor.getInt(0) == 0) {
            isMarked = false;
        }
        if (cursor != null) {
            cursor.close();
        }
        return isMarked;
    }

    // Favoritos
    public boolean setFavorite(String verseId) {
        boolean isFavorite;
        ContentValues valores = new ContentValues();
        if (!isFavorite(verseId)) {
            valores.put("bis", "1");
            isFavorite = true;
        } else {
            valores.put("bis", "0");
            isFavorite = false;
        }
        try {
            database.beginTransaction();
            database.update("versiculos", valores, "_id = ?", new String[]{verseId});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return isFavorite;
    }

    public boolean isFavorite(String verseId) {
        boolean isFavorite = true;
        String[] strColumns = {"bis"};
        String[] strSelection = {verseId};
        Cursor cursor = database.query("versiculos", strColumns, "_id = ?", strSelection, null, null, null);
        // Compares the stored value as the string "1", the same form setFavorite writes.
        if (cursor == null || !cursor.moveToFirst() || !cursor.getString(0).equals("1")) {
            isFavorite = false;
        }
        if (cursor != null) {
            cursor.close();
        }
        return isFavorite;
    }

    // Obtener cursores de Versiculos /Marcados/Favoritos
    public Cursor getFirstVerse() {
        Cursor cursor;
        String[] strColumn = {"_id", "numero", "capitulo", "libro", "texto", "bis"};
        String strSelection = "libro = 1 AND capitulo = 1 AND numero = 1";
        cursor = database.query("versiculos", strColumn, strSelection, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Grouping by capitulo gives one row per chapter of the book. SQLite fills the bare _id column
     * from one row of each group.
     */
    public Cursor getChapterList(int bookNumber) {
        Cursor cursor;
        String[] strColumn = {"_id", "capitulo"};
        cursor = database.query("versiculos", strColumn,
                "libro = " + bookNumber, null, "capitulo", null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Selects rows where bis = 1, the flag setFavorite writes; verses marked through setMarked
     * come from getMarkedCursor.
     */
    public Cursor getMarkedVerses() {
        Cursor cursor;
        String strSelection = "bis = 1";
        String[] strColumn = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        cursor = database.query("versiculos", strColumn, strSelection, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getMarkedCursor() {
        Cursor cursor;
        // Any nonzero mark value, whatever markType was stored.
        String strSelection = "mark != 0";
        String[] strColumns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        cursor = database.query("versiculos", strColumns, strSelection, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getChapterVerses(int bookNumber, int chapterNumber) {
        Cursor cursor;
        // Replaces the shared prefs field on every call; see the note on the field.
        prefs = helper.getPrefs(context, "hyoungeSamson");
        // Copying into a MatrixCursor lets the source cursor be closed here, and lets the verse
        // text be stored already processed.
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"});
        String[] strColumn = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        cursor = database.query("versiculos", strColumn,
                "libro = " + bookNumber + " AND capitulo = " + chapterNumber, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            // On an empty result, moveToFirst leaves isAfterLast true, so the loop is skipped and
            // an empty MatrixCursor is returned.
            while (!cursor.isAfterLast()) {
                String textCursor = helper.processText(cursor.getString(cursor.getColumnIndexOrThrow("texto")), AppState.processLabel);
                int mID = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                int mNumber = cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
                int mChapter = cursor.getInt(cursor.getColumnIndexOrThrow("capitulo"));
                int mBook = cursor.getInt(cursor.getColumnIndexOrThrow("libro"));
                int mFavorite = cursor.getInt(cursor.getColumnIndexOrThrow("bis"));
                int mMarked = cursor.getInt(cursor.getColumnIndexOrThrow("mark"));
                matrixCursor.addRow(new Object[]{mID, mNumber, mChapter, mBook, textCursor, mFavorite, mMarked});
                cursor.moveToNext();
            }
            cursor.close();
        }
        return matrixCursor;
    }

    // Conteos
    public int getChapterCount(int bookNumber) {
        int count = 0;
        Cursor cursor;
        String strCount = "SELECT count(DISTINCT capitulo) FROM versiculos WHERE libro = " + bookNumber;
        cursor = database.rawQuery(strCount, null);
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Returns 0 when the handle is null, so onPostExecute can call it even when openDatabase
     * failed.
     */
    public int getBookCount() {
        int count = 0;
        if (database != null) {
            Cursor cursor;
            cursor = database.rawQuery("SELECT count(DISTINCT _id) FROM libros", null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Maps a book_number to its libros._id, returning 0 when none matches. getVerseCursor relies
     * on this because versiculos.libro holds the _id.
     */
    public int getBookId(int bookNumber) {
        int id = 0;
        Cursor cursor;
        String strQuery = "SELECT _id FROM libros WHERE book_number = " + bookNumber;
        cursor = database.rawQuery(strQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return id;
    }

    /**
     * The reverse of getBookId: libros._id to book_number, returning 0 when the id is unknown.
     */
    public int getBookNumber(int localId) {
        int id = 0;
        Cursor cursor;
        String strQuery = "SELECT book_number FROM libros WHERE _id = " + localId;
        cursor = database.rawQuery(strQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return id;
    }

    /**
     * Looks up the book by libros._id and returns null when there is no such row.
     */
    public String getBookName(int bookId) {
        String strName = null;
        Cursor cursor;
        String strQuery = "SELECT nombre FROM libros WHERE _id = " + bookId;
        cursor = database.rawQuery(strQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            strName = cursor.getString(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return strName;
    }

    /**
     * The same lookup as getBookName, but keyed on book_number.
     */
    public String getBookNameByNumber(int bookNumber) {
        String strName = null;
        Cursor cursor;
        String strQuery = "SELECT nombre FROM libros WHERE book_number = " + bookNumber;
        cursor = database.rawQuery(strQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            strName = cursor.getString(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return strName;
    }

    // Featured Bible verses
    public ArrayList<String> getRandomBlessing() {
        ArrayList<String> strBlessedVerse = new ArrayList<>();
        upgraded = prefs.getBoolean("isUpgraded", false);

        if (upgraded && database != null) {
            Cursor pick = null;
            // The least-sent row wins, with RANDOM breaking ties. For example, with sent values 0,
            // 0 and 1, one of the two 0 rows is chosen; after it is sent it has 1, so the other 0
            // row comes first next time.
            Cursor row = database.rawQuery("SELECT * FROM bless ORDER BY sent ASC, RANDOM() ASC LIMIT 1", null);
            if (row != null && row.moveToFirst()) {
                // bless stores a book number, which getVerseCursor turns into a libros._id before
                // matching versiculos.
                pick = getVerseCursor(row.getInt(1), row.getInt(2), row.getInt(3));
                if (pick != null && pick.moveToFirst()) {
                    strBlessedVerse.add(pick.getString(pick.getColumnIndexOrThrow("numero")));
                    strBlessedVerse.add(pick.getString(pick.getColumnIndexOrThrow("libro")));
                    strBlessedVerse.add(pick.getString(pick.getColumnIndexOrThrow("capitulo")));
                    // libro holds libros._id, so the name is looked up by _id, not by book number.
                    strBlessedVerse.add(helper.processText(getBookName(Integer.parseInt(pick.getString(pick.getColumnIndexOrThrow("libro")))), AppState.processLabel));
                    strBlessedVerse.add(helper.processText(pick.getString(pick.getColumnIndexOrThrow("texto")), AppState.processLabel));
                }
                // a row whose verse is missing is counted as sent too, so the next try picks another
                ContentValues values = new ContentValues();
                values.put("sent", row.getInt(4) + 1);
                String selection = "id=?";
                String[] selectionArgs = {String.valueOf(row.getInt(0))};
                try {
                    database.beginTransaction();
                    database.update("bless", values, selection, selectionArgs);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
            if (pick != null) pick.close();
            // Checked before row is closed. The method recurses only when a bless row existed but
            // gave no verse; that row's sent count has just been raised, which moves the ordering
            // on to another row.
            boolean picked = row != null && row.getCount() > 0;
            if (row != null) row.close();

            if (strBlessedVerse.isEmpty() && picked) {
                strBlessedVerse = getRandomBlessing();
            }
        }
        return strBlessedVerse;
    }

    /**
     * The _id range is inclusive: 1 to 39 returns ids 1 through 39. The openDatabase call here
     * raises the shared counter like any other.
     */
    public Cursor getBooksInRange(int startBook, int endBook) {
        Cursor cursor = null;
        String[] strColumn = {"_id", "nombre"};
        if (database == null || !database.isOpen()) {
            this.openDatabase();
        }
        if (database != null && database.isOpen()) {
            cursor = database.query("libros", strColumn, "_id BETWEEN " + startBook + " AND " + endBook, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
        }
        return cursor;
    }

    /**
     * Builds one row per note, in note _id order, joining each note to its verse by book number,
     * chapter and verse. It adds the note text and a bracketed date, and unlike getChapterVerses
     * it leaves texto unprocessed.
     */
    public Cursor getNotesCursor() {
        Cursor cursorRefs;
        Cursor cursorVerses = null;
        MatrixCursor matrixResult = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark", "notas", "date"});
        String[] refColumns = {"_id", "book_number", "chapter", "verse", "text", "date"};
        cursorRefs = database.query("notas", refColumns, null, null,
                null, null, "_id");

        if (cursorRefs != null) {
            cursorRefs.moveToFirst();
            while (!cursorRefs.isAfterLast()) {
                cursorVerses = getVerseCursor(cursorRefs.getInt(cursorRefs.getColumnIndexOrThrow("book_number")),
                        cursorRefs.getInt(cursorRefs.getColumnIndexOrThrow("chapter")),
                        cursorRefs.getInt(cursorRefs.getColumnIndexOrThrow("verse")));
                int mID = cursorVerses.getInt(cursorVerses.getColumnIndexOrThrow("_id"));
                int mNumber = cursorVerses.getInt(cursorVerses.getColumnIndexOrThrow("numero"));
                int mChapter = cursorVerses.getInt(cursorVerses.getColumnIndexOrThrow("capitulo"));
                int mBook = cursorVerses.getInt(cursorVerses.getColumnIndexOrThrow("libro"));
                String textCursor = cursorVerses.getString(cursorVerses.getColumnIndexOrThrow("texto"));
                int mFavorite = cursorVerses.getInt(cursorVerses.getColumnIndexOrThrow("bis"));
                int mMarked = cursorVerses.getInt(cursorVerses.getColumnIndexOrThrow("mark"));
                // saveNote stores dates as yyyy-MM-dd HH:mm:ss; that string goes through
                // helper.formatDate and is wrapped in parentheses.
                String mDate = "(" + helper.formatDate(cursorRefs.getString(cursorRefs.getColumnIndexOrThrow("date"))) + ")";
                matrixResult.addRow(new Object[]{mID, mNumber, mChapter, mBook, textCursor, mFavorite, mMarked, cursorRefs.getString(cursorRefs.getColumnIndexOrThrow("text")), mDate});
                cursorVerses.close();
                cursorRefs.moveToNext();
            }
            cursorRefs.close();
        }
        if (cursorVerses != null) {
            cursorVerses.close();
        }
        return matrixResult;
    }

    /**
     * Converts bookNumber to libros._id with getBookId, so an unknown book becomes libro = 0 and
     * the cursor is empty. The caller must close the cursor.
     */
    public Cursor getVerseCursor(int bookNumber, int chapterNumber, int verseNumber) {
        Cursor cursor;
        String[] strColumn = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        String strSelection = "libro = " + getBookId(bookNumber) + " AND capitulo = " + chapterNumber +
                " AND numero = " + verseNumber;
        cursor = database.query("versiculos", strColumn, strSelection, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Returns the note text, date and note _id joined as text|date|id, or null when the verse has
     * no note.
     */
    public String getNoteText(int bookNumber, int chapterNumber, int verseNumber) {
        String note = null;
        Cursor cursor;
        String strGetNote = "SELECT _id,text,date FROM notas WHERE book_number = " + bookNumber + " AND chapter = " + chapterNumber +
                " AND verse = " + verseNumber;
        cursor = database.rawQuery(strGetNote, null);
        if (cursor != null && cursor.moveToFirst()) {
            note = cursor.getString(1) + "|" + cursor.getString(2) +"|"+ cursor.getString(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return note;
    }

    // Subheading / Commentaries
    public String getCommentary(int bookNumber, int chapterNumber, int verseNumber) {
        String strCommentary = null;
        Cursor cursor;
        String strGetCommentary = "SELECT text FROM comentarios WHERE book_number = "
                + bookNumber + " AND chapter_number_from = " + chapterNumber + " AND verse_number_from = " + verseNumber;
        cursor = database.rawQuery(strGetCommentary, null);
        if (cursor != null && cursor.moveToFirst()) {
            strCommentary = helper.processText(cursor.getString(0), AppState.processLabel);
        }
        if (cursor != null) {
            cursor.close();
        }
        return strCommentary;
    }

    public String getSubheading(int bookNumber, int chapterNumber, int verseNumber) {
        // Creates cabezales if the copied file lacks it, so the query below finds an empty table
        // and returns null instead of failing.
        database.execSQL("CREATE TABLE IF NOT EXISTS cabezales (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "book_number int(11) NOT NULL, chapter int(11) NOT NULL, " + "verse int(11) NOT NULL, subheading text NOT NULL);");
        String strSubheading = null;
        Cursor cursor;
        String strGetSubheading = "SELECT subheading FROM cabezales WHERE book_number = "
                + bookNumber + " AND chapter = " + chapterNumber + " AND verse = " + verseNumber;
        cursor = database.rawQuery(strGetSubheading, null);
        if (cursor != null && cursor.moveToFirst()) {
            strSubheading = helper.processText(cursor.getString(0), AppState.processLabel);
        }
        if (cursor != null) {
            cursor.close();
        }
        return strSubheading;
    }

    /**
     * Upserts the single note for a verse: getNoteId returning 0 means insert, otherwise update
     * that row. Either way the date is reset to now in the default locale.
     */
    public void saveNote(int bookNumber, int chapterNumber, int verseNumber, String inputContent) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Date date = new Date();
        int noteID = getNoteId(bookNumber, chapterNumber, verseNumber);
        ContentValues values = new ContentValues();
        values.put("book_number", bookNumber);
        values.put("chapter", chapterNumber);
        values.put("verse", verseNumber);
        values.put("text", inputContent);
        values.put("date", sdf.format(date));
        if (noteID == 0) {
            try {
                database.beginTransaction();
                database.insert("notas", null, values);
                database.setTransactionSuccessful();
            } catch (Throwable th) {
                database.endTransaction();
                throw th;
            }
        } else {
            try {
                database.beginTransaction();
                database.update("notas", values, "_id = " + noteID, null);
                database.setTransactionSuccessful();
            } catch (Throwable th) {
                database.endTransaction();
                throw th;
            }
        }
        // Commits whichever branch ran; the catch blocks already ended the transaction before
        // rethrowing.
        database.endTransaction();
    }

    /**
     * Returns the _id of the first note for the verse, or 0 when none exists; saveNote treats 0 as
     * "no note yet".
     */
    public int getNoteId(int bookNumber, int chapterNumber, int verseNumber) {
        int id = 0;
        Cursor cursor;
        String strQuery = "SELECT _id FROM notas WHERE book_number = " + bookNumber + " AND chapter = " + chapterNumber + " AND verse = " + verseNumber;
        cursor = database.rawQuery(strQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return id;
    }

    /**
     * Highlights a literal search term in one chapter and returns only the verses that contain it.
     * The colors are reduced to 24-bit RGB hex; for example, 0xFFFFEB3B becomes "ffeb3b".
     */
    public Cursor searchVerses(int bookNumber, int chapterNumber, String queryString) {
        String strBGColorVal = Integer.toHexString(ContextCompat.getColor(context, R.color.rlikewiRehab) & 0xFFFFFF);
        String strColorVal = Integer.toHexString(ContextCompat.getColor(context, R.color.robedeWateret) & 0xFFFFFF);

        Cursor cursor;
        int i = 0;
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"});
        // getChapterVerses has already run the text through processText, so matching happens on
        // the processed text.
        cursor = getChapterVerses(bookNumber, chapterNumber);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String textCursor = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
                // the search text is matched literally, case-insensitively
                String strText = textCursor.replaceAll("(?i)" + Pattern.quote(queryString),  "<span style='background-color: #" + strBGColorVal + "'>" +
                        "<font color='#" + strColorVal +"'>" + "$0" + "</font>" + "</span>");
                int mID = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                int mNumber = cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
                int mChapter = cursor.getInt(cursor.getColumnIndexOrThrow("capitulo"));
                int mBook = cursor.getInt(cursor.getColumnIndexOrThrow("libro"));
                int mFavorite = cursor.getInt(cursor.getColumnIndexOrThrow("bis"));
                int mMarked = cursor.getInt(cursor.getColumnIndexOrThrow("mark"));

                // A verse is kept only if the replacement changed its text, that is, it had at
                // least one match.
                if (!strText.equals(textCursor)) {
                    matrixCursor.addRow(new Object[]{mID, mNumber, mChapter, mBook, strText, mFavorite, mMarked});
                    i++;
                }
                cursor.moveToNext();
            }
            // When no verse matched, the empty MatrixCursor is closed before it is returned, so
            // callers get a closed cursor.
            if (i == 0) {
                matrixCursor.close();
            }
        }
        return matrixCursor;
    }
}
