/*
 * Builds grid cells through SimpleCursorAdapter's column-to-view binding. It also keeps the cell's
 * first bound view in a ViewHolder set as the view tag, so later code can reach the label without
 * another findViewById.
 */
package app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Grid of labels from one cursor column; each cell keeps its label in a ViewHolder tag.
 */
public class BookAdapter extends SimpleCursorAdapter {

    public interface Callback {
    }

    public static class ViewHolder {
        public TextView label;
    }

    public BookAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        // mTo is the to array passed to the constructor, so that array must hold at least one view
        // id for newView to find the label.
        holder.label = view.findViewById(mTo[0]);
        view.setTag(holder);
        return view;
    }
}
