/*
 * Reuses BookAdapter's cell building unchanged, passing the caller's layout, cursor and column
 * mapping straight through.
 */
package app.adapter;

import android.content.Context;
import android.database.Cursor;

/**
 * Grid of chapter numbers.
 */
public class ChapterAdapter extends BookAdapter {

    public ChapterAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }
}
