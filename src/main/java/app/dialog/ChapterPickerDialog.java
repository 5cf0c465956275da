/*
 * Shows a dialog with a grid of one book's chapters from BibleDatabase, highlighting the chapter
 * last opened for that book. A tap saves that chapter and opens CanaaPriest with the book,
 * chapter, chapter count and book name. The last chapter is stored as a string in preferences from
 * AppHelper.getPrefs, under "last" plus the book name, and that string drives both the highlight
 * and the first scroll. The enum singleton keeps the dialog and cursor in fields that release()
 * and the dismiss listener clear; the context must be a BaseActivity.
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
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.adapter.ChapterAdapter;
import app.base.BaseActivity;
import app.bible.BibleDatabase;
import com.sysavan.R;
import com.sysavan.jvsnasking.CanaaPriest;
import com.sysavan.lamenvpkqh.AppHelper;

public enum ChapterPickerDialog {
    INSTANCE;
    private Dialog dialog;
    private Cursor cursor;

    public void release() {
        if (cursor != null) {
            cursor.close();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            dialog = null;
        }
    }

    public void showChapterPicker(Context context, final int book, final int chapQuant, final String bookName) {
        final AppHelper appHelper = AppHelper.INSTANCE;
        final Activity activity = (BaseActivity) context;
        final BibleDatabase database = BibleDatabase.getInstance(context);
        database.openDatabase();
        // Closed only by release() or the dismiss listener, not by closeDatabase further down.
        cursor = database.getChapterList(book);

        final SharedPreferences preferences = appHelper.getPrefs(context, ChapterPickerDialog.class.getSimpleName());
        // Null until a chapter of this book has been picked once; after that it holds the chapter
        // number as text, such as "3".
        final String lastChapter = preferences.getString("last" + bookName, null);

        dialog = new Dialog(context, R.style.popupRationaleStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        LinearLayout chapterPickerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tidings_house, null);
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // At a scaled density of 2.0 the minimum height is 4000 / 2.0 = 2000 px; higher densities
        // give a smaller value.
        final int pixels = (int) (4000 / scale);
        chapterPickerView.setMinimumHeight(pixels);
        dialog.setContentView(chapterPickerView);

        final TextView bookNameView = chapterPickerView.findViewById(R.id.fbosomOmerful);
        bookNameView.setText(bookName);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cursor != null) {
                    cursor.close();
                }
                ChapterPickerDialog.this.dialog = null;
            }
        });

        String[] labels = new String[]{"capitulo"};
        int[] ids = new int[]{R.id.asubjecPrepa};
        final GridView chapterList = chapterPickerView.findViewById(R.id.mplainAbidin);
        chapterList.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        // The adapter is a local variable, so the dismiss listener only closes the cursor and
        // clears the dialog field.
        final SimpleCursorAdapter adapter = new ChapterAdapter(context, R.layout.blessi_birthri, null, labels, ids, 0) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Relies on each row view carrying a ChapterAdapter.ViewHolder tag.
                final ChapterAdapter.ViewHolder holder = (ChapterAdapter.ViewHolder) view.getTag();

                final TextView item = holder.label;

                // The last opened chapter is highlighted.
                if (item.getText().toString().equals(lastChapter)) {
                    item.setBackground(ContextCompat.getDrawable(context, R.drawable.entere_foolis));
                    item.setTextColor(context.getResources().getColor(android.R.color.white));
                } else {
                    // Both branches set the background and the text color, so a recycled row that
                    // was highlighted is reset when it shows a different chapter.
                    item.setBackground(ContextCompat.getDrawable(context, R.drawable.raiment_jehov));
                    item.setTextColor(context.getResources().getColor(R.color.jbanisheXqi));
                }

                return view;
            }
        };
        chapterList.setAdapter(adapter);
        chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final ChapterAdapter.ViewHolder holder = (ChapterAdapter.ViewHolder) view.getTag();
                // The chapter is parsed from the label text, so the label must be an integer. It
                // is saved back as the same text that the highlight compares against.
                final Integer chapter = Integer.valueOf(holder.label.getText().toString());
                view.setSelected(true);
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putString("last" + bookName, String.valueOf(chapter));
                editor.apply();

                Intent intent = new Intent(context, CanaaPriest.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("Book", book);
                intent.putExtra("Chap", chapter);
                intent.putExtra("ChapQuant", chapQuant);
                intent.putExtra("BookName", bookName);
                context.startActivity(intent);
                release();
            }
        });

        adapter.swapCursor(cursor);
        database.closeDatabase(context.getClass().getSimpleName());

        // With a saved chapter, the grid later scrolls to the position equal to that number: "3"
        // gives setSelection(3).
        if (lastChapter != null) {
            chapterList.post(new Runnable() {
                @Override
                public void run() {
                    chapterList.setSelection(Integer.parseInt(lastChapter));
                }
            });
        }
        final ImageView cancel_button = chapterPickerView.findViewById(R.id.cruz_de_salir);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // No dialog is shown for an activity that is already finishing.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }
}
