/*
 * Shows a list of verses from a BibleDatabase cursor and opens the note dialog for the tapped row.
 * Subclasses change the list by overriding query, from, emptyText and bindRow, while the lifecycle
 * methods stay shared. The database is opened in onCreate and closed in onDestroy under the
 * class's simple name, after the adapter has let go of its cursor.
 */
package com.sysavan.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.sysavan.R;
import com.sysavan.lamenvpkqh.AppHelper;

import app.base.BaseActivity;
import app.bible.BibleDatabase;
import app.dialog.NoteDialog;

/**
 * The favourite verses; a row opens the note dialog of its verse. Notes and highlights list the same way.
 */
public class FavoritesActivity extends BaseActivity {
    protected final AppHelper helper = AppHelper.INSTANCE;
    protected BibleDatabase database;
    private SimpleCursorAdapter adapter;

    /**
     * Runs on every refresh, in onCreate and onNewIntent, so each call must return a new cursor;
     * changeCursor takes it over and closes the previous one.
     */
    protected Cursor query() {
        return database.getMarkedVerses();
    }

    /** The list's code for the note dialog: 1 favourites, 2 notes, 3 highlights. */
    protected int from() {
        return 1;
    }

    protected int emptyText() {
        return R.string.empty_favorites;
    }

    /** Fills a row: the citation, and the verse text. */
    protected void bindRow(View row, Cursor cursor) {
        ((TextView) row.findViewById(android.R.id.text1)).setText(database.getBookName(cursor.getInt(cursor.getColumnIndexOrThrow("libro")))
                + " " + cursor.getInt(cursor.getColumnIndexOrThrow("capitulo")) + ":" + cursor.getInt(cursor.getColumnIndexOrThrow("numero")));
        ((TextView) row.findViewById(android.R.id.text2)).setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("texto"))));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verse_list);
        database = BibleDatabase.getInstance(this);
        database.openDatabase();
        ListView list = findViewById(android.R.id.list);
        TextView empty = findViewById(android.R.id.empty);
        empty.setText(emptyText());
        list.setEmptyView(empty);
        // An empty from/to mapping leaves all binding to bindRow, which is what lets each subclass
        // fill its rows its own way.
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null, new String[0], new int[0], 0) {
            @Override
            public void bindView(View row, android.content.Context context, Cursor cursor) {
                bindRow(row, cursor);
            }
        };
        list.setAdapter(adapter);
        // The id handed to the listener comes from the cursor's _id column, which CursorAdapter
        // requires. It is passed to the dialog together with this list's code.
        list.setOnItemClickListener((parent, row, position, id) -> NoteDialog.INSTANCE.showNoteDialog(this, (int) id, from()));
        adapter.changeCursor(query());
    }

    /** Back from the note dialog: the list shows the change and says whether the note was saved or deleted. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        adapter.changeCursor(query());
        // A missing or 0 From extra shows no message; 1 picks the first string and any other value
        // picks the second.
        int saved = intent.getIntExtra("From", 0);
        if (saved != 0) {
            helper.showMessage(this, findViewById(android.R.id.content),
                    getString(saved == 1 ? R.string.qwhereasParent : R.string.jextorSpokena), "LONG", 2);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching the cursor first closes it while the database it came from is still open.
        adapter.changeCursor(null);
        NoteDialog.INSTANCE.release();
        database.closeDatabase(getClass().getSimpleName());
        super.onDestroy();
    }
}
