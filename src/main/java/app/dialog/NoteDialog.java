/*
 * Shows a verse, looked up by id in BibleDatabase, together with any note stored for it, and lets
 * the user save, delete or discard that note. It then opens the screen chosen by from, passing the
 * verse's book, chapter, chapter count, book name and verse number. The cursor's columns are read
 * at its current position without moving it. The stored note is a pipe-separated string whose
 * third field becomes noteId for deletion. The enum singleton keeps the dialog, cursor and noteId
 * in shared fields, and the context must be a BaseActivity.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysavan.AppState;
import com.sysavan.R;
import com.sysavan.activities.FavoritesActivity;
import com.sysavan.activities.HighlightsActivity;
import com.sysavan.activities.NotesActivity;
import com.sysavan.jvsnasking.CanaaPriest;
import com.sysavan.lamenvpkqh.AppHelper;
import app.base.BaseActivity;
import app.bible.BibleDatabase;

/**
 * Note dialog
 */
public enum NoteDialog {

    INSTANCE;

    private Dialog dialog;
    private Cursor cursor;
    /**
     * noteId keeps its value between calls. Only the delete button reads it, and that button is
     * disabled when the verse has no note.
     */
    private int noteId = 0;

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

    public void showNoteDialog(final Context context, final int id, final int from) {
        final Activity activity = (BaseActivity) context;
        final AppHelper appHelper = AppHelper.INSTANCE;
        final BibleDatabase database = BibleDatabase.getInstance(context);
        database.openDatabase();
        cursor = database.getVerseById(id);
        dialog = new Dialog(context, R.style.popupRationaleStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cursor != null) {
                    cursor.close();
                }
                // closed by the close icon or the back key: the buttons release the dialog and the database themselves
                if (NoteDialog.this.dialog != null) {
                    database.closeDatabase(context.getClass().getSimpleName());
                    NoteDialog.this.dialog = null;
                }
            }
        });

        final FrameLayout container = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.jerusa_abyss, null);
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // At a scaled density of 2.0 the minimum height is 3000 / 2.0 = 1500 px.
        final int pixels = (int) (3000 / scale);
        container.setMinimumHeight(pixels);

        final String verseNumber = cursor.getString(cursor.getColumnIndexOrThrow("numero"));
        final int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
        final String chapter = cursor.getString(cursor.getColumnIndexOrThrow("capitulo"));
        final String bookName = appHelper.processText(database.getBookName(bookId), AppState.processLabel);
        // The libro value (bookId) is used for the book name, the chapter count and the Book
        // extra. The book number from getBookNumber is the one passed to the note lookup and to
        // saveNote.
        final int book = database.getBookNumber(bookId);
        final String verseText = appHelper.processText(cursor.getString(cursor.getColumnIndexOrThrow("texto")), AppState.processLabel);
        // Null means no note is stored for this book, chapter and verse. The chapter and verse
        // strings must parse as integers, here and again in the intent extras.
        final String verseNote = database.getNoteText(book, Integer.parseInt(chapter), Integer.parseInt(verseNumber));

        final TextView verse_text = container.findViewById(R.id.etheirStones);
        final TextView verse_num = container.findViewById(R.id.ver_num);
        final TextView verse_chap = container.findViewById(R.id.ver_chap);
        final TextView verse_book = container.findViewById(R.id.ver_book);
        final EditText verse_note = container.findViewById(R.id.npeaceoProph);
        final TextView note_date = container.findViewById(R.id.note_date);
        final Button ok_button = container.findViewById(R.id.ok);
        final Button cancel_button = container.findViewById(R.id.cancel);
        final Button delete_button = container.findViewById(R.id.delete);
        final ImageView cancel_but = container.findViewById(R.id.cruz_de_salir);
        cancel_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        verse_note.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Together with IME_ACTION_DONE above, a plain-text raw input type makes the keyboard
        // offer Done instead of a newline key.
        verse_note.setRawInputType(InputType.TYPE_CLASS_TEXT);
        verse_book.setText(bookName);
        verse_chap.setText(String.format("%s:", chapter));
        verse_num.setText(verseNumber);
        verse_text.setText(verseText);
        if (verseNote != null) {
            // Stored note: text|date|id
            final String[] noteFields = verseNote.split("\\|");
            verse_note.setText(noteFields[0]);
            // The second field is formatted by AppHelper.formatDate and shown in parentheses. The
            // third field must parse as an integer, or Integer.parseInt throws.
            final String fecha = "(" + appHelper.formatDate(noteFields[1]) + ")";
            this.noteId = Integer.parseInt(noteFields[2]);
            note_date.setText(fecha);
        } else {
            // Without a note the date is hidden and the delete button is disabled and greyed out,
            // so a noteId left over from an earlier call cannot be used.
            note_date.setVisibility(View.GONE);
            delete_button.setEnabled(false);
            delete_button.setTextColor(context.getResources().getColor(R.color.vtophethDisallo));
        }

        dialog.setContentView(container);
        if (!activity.isFinishing()) {
            dialog.show();
        }

        final Intent intent;
        // from selects the target screen: 1 opens favorites, 2 notes, 3 highlights, and any other
        // value opens CanaaPriest.
        switch (from) {
            case 1:
                intent = new Intent(context, FavoritesActivity.class);
                break;
            case 2:
                intent = new Intent(context, NotesActivity.class);
                break;
            case 3:
                intent = new Intent(context, HighlightsActivity.class);
                break;
            default:
                intent = new Intent(context, CanaaPriest.class);
        }
        // The intent is built once here and shared by the OK and delete handlers, each of which
        // adds its own From value before starting it.
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", Integer.parseInt(chapter));
        intent.putExtra("ChapQuant", database.getChapterCount(bookId));
        intent.putExtra("BookName", bookName);
        intent.putExtra("Ver", Integer.parseInt(verseNumber));

        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String verseNote = verse_note.getText().toString().trim();
                // An empty or whitespace-only note saves nothing and starts no activity, but the
                // dialog still closes. A non-empty note is sent with From 1.
                if (!verseNote.equals("")) {
                    database.saveNote(book, Integer.parseInt(chapter), Integer.parseInt(verseNumber), verseNote);
                    intent.putExtra("From", 1);
                    // setFlags replaces any flags already on the intent rather than adding to
                    // them.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                }
                verse_note.setCursorVisible(false);
                database.closeDatabase(context.getClass().getSimpleName());
                release();
            }
        });

        delete_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by the id parsed from the stored note and passes From 2 to the target
                // screen.
                database.deleteNote(noteId);
                intent.putExtra("From", 2);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intent);
                verse_note.setCursorVisible(false);
                database.closeDatabase(context.getClass().getSimpleName());
                release();
            }
        });

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards any edited text; nothing is saved.
                verse_note.setCursorVisible(false);
                database.closeDatabase(context.getClass().getSimpleName());
                release();
            }
        });
    }
}
