/*
 * Shows a single-choice grid of books from BibleDatabase in a dialog. Tapping a book stores its id
 * under lastBook, starts ChaptersActivity with that id and the label text, and tears the dialog
 * down. As an enum singleton, it keeps the dialog, cursor and adapter in shared fields that each
 * showBookDialog call overwrites, and that release() and the dismiss listener both clear. The
 * context passed in must be a BaseActivity, or the cast throws.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.adapter.BookAdapter;
import app.base.BaseActivity;
import app.bible.BibleDatabase;
import com.sysavan.R;
import com.sysavan.activities.ChaptersActivity;

/**
 * Book list dialog
 */
public enum BookListDialog {

    INSTANCE;

    private Dialog dialog;
    private Cursor cursor;
    private BookAdapter adapter;

    public void release() {
        if (adapter != null) {
            adapter.swapCursor(null);
        }
        if (cursor != null) {
            cursor.close();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            dialog = null;
        }
    }

    public void showBookDialog(final Context context, final int selectedBook) {

        final Activity activity = (BaseActivity) context;
        final BibleDatabase database = BibleDatabase.getInstance(context);
        database.openDatabase();
        // The cursor is kept in a field and closed only by release() or the dismiss listener, not
        // when the database is closed further down.
        cursor = database.getBooksInRange(0, 100);
        final SharedPreferences preferences = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);

        dialog = new Dialog(context, R.style.popupRationaleStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        LinearLayout container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.before_speaket, null);
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // The minimum height falls as the scaled density rises: at 2.0 it is 4000 / 2.0 = 2000 px,
        // and at 3.0 it truncates to 1333 px.
        int pixels = (int) (4000 / scale);
        container.setMinimumHeight(pixels);
        dialog.setContentView(container);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                if (adapter != null) {
                    adapter.swapCursor(null);
                }
                if (cursor != null) {
                    cursor.close();
                }
                // Clearing the fields lets the cancel button and getView see that the dialog is
                // gone.
                BookListDialog.this.dialog = null;
                adapter = null;
            }
        });

        String[] labels = new String[]{"nombre"};
        int[] ids = new int[]{R.id.jtrimmTake};
        final GridView gridView = container.findViewById(R.id.kierfjGilead);
        gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        adapter = new BookAdapter(context, R.layout.serpen_prudent, null, labels, ids, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // The field is read rather than the adapter itself, and it becomes null once the
                // dialog is dismissed, so rows drawn after that skip the check. The row id from
                // getItemId is compared with selectedBook, so the current book is shown checked.
                if (adapter != null) {
                    final int libro = (int) adapter.getItemId(position);
                    if (libro == selectedBook) {
                        gridView.setItemChecked(position, true);
                    }
                }
                return view;
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final BookAdapter.ViewHolder holder = (BookAdapter.ViewHolder) view.getTag();
                final String bookName = holder.label.getText().toString();
                final SharedPreferences.Editor editor = preferences.edit();
                // The cursor row id serves as both the saved lastBook and the Book extra, while
                // BookName comes from the label on screen.
                editor.putInt("lastBook", (int) id);
                editor.apply();

                view.setSelected(true);

                final Intent intent = new Intent(context, ChaptersActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("Book", (int) id);
                intent.putExtra("BookName", bookName);
                context.startActivity(intent);
                release();
            }
        });

        adapter.swapCursor(cursor);
        database.closeDatabase(context.getClass().getSimpleName());
        // Posted to run on a later pass of the UI thread, after this method returns. The position
        // is selectedBook - 2, so book 10 scrolls to position 8.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                gridView.setSelection(selectedBook - 2);
            }
        });

        ImageView cancel_button = (ImageView) container.findViewById(R.id.cruz_de_salir);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // No dialog is shown for an activity that is already finishing, but the fields still hold
        // the new dialog and cursor until release() runs.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }
}
