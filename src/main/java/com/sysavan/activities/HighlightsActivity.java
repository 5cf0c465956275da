/*
 * Lists the marked verses in FavoritesActivity's rows and passes code 3 to the note dialog.
 */
package com.sysavan.activities;

import android.database.Cursor;
import android.view.View;

import com.sysavan.R;

/**
 * The marked verses, each in its colour.
 */
public class HighlightsActivity extends FavoritesActivity {

    @Override
    protected Cursor query() {
        return database.getMarkedCursor();
    }

    @Override
    protected int from() {
        return 3;
    }

    @Override
    protected int emptyText() {
        return R.string.empty_highlights;
    }

    @Override
    protected void bindRow(View row, Cursor cursor) {
        super.bindRow(row, cursor);
        // The mark column holds a colour code from 1 to 10. getColorName turns it into a name and
        // getColorByName turns that name into a colour, e.g. 2 gives SoftBlue and
        // R.color.soft_blue.
        row.setBackgroundColor(helper.getColorByName(this, helper.getColorName(cursor.getInt(cursor.getColumnIndexOrThrow("mark")))));
    }
}
