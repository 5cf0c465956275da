/*
 * Creates reader rows with SimpleCursorAdapter, which binds the from columns to the to views, and
 * keeps seven child views of each row in a ViewHolder stored as the view tag. Code that fills a
 * row later reads that tag instead of searching the row again.
 */
package app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.sysavan.R;

/**
 * Rows of the reader: number and text from the cursor, the other views filled by the reader.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

    /**
     * A field stays null when the row layout lacks the matching id, because findViewById then
     * returns null.
     */
    public static class ViewHolder {
        public TextView textView, numberView, commentView, noteView, subheadingView;
        public ImageView menuButton, shareButton;
    }

    public VerseCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.numberView = view.findViewById(R.id.lwhetherHeart);
        holder.textView = view.findViewById(R.id.etheirStones);
        holder.commentView = view.findViewById(R.id.verse_comment);
        holder.noteView = view.findViewById(R.id.verse_note);
        holder.subheadingView = view.findViewById(R.id.verse_subheading);
        holder.menuButton = view.findViewById(R.id.verse_menu);
        holder.shareButton = view.findViewById(R.id.verse_share);
        view.setTag(holder);
        return view;
    }
}
