/*
 * Lists the verses that have a note and passes code 2 to the note dialog.
 */
package com.sysavan.activities;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.sysavan.R;

/**
 * The verses with a note: the note and its date under the citation.
 */
public class NotesActivity extends FavoritesActivity {

    @Override
    protected Cursor query() {
        return database.getNotesCursor();
    }

    @Override
    protected int from() {
        return 2;
    }

    @Override
    protected int emptyText() {
        return R.string.empty_notes;
    }

    @Override
    protected void bindRow(View row, Cursor cursor) {
        // The parent has already put the verse text in text2; this replaces it with the notas
        // column, a space and the date column.
        super.bindRow(row, cursor);
        ((TextView) row.findViewById(android.R.id.text2)).setText(cursor.getString(cursor.getColumnIndexOrThrow("notas"))
                + " " + cursor.getString(cursor.getColumnIndexOrThrow("date")));
    }
}
