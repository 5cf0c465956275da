/*
 * Shows a dialog with a seek bar set to the saved fontSize preference. Moving the bar only stages
 * the new value in one Editor; OK commits it with apply(), while Cancel and the close icon drop
 * it. After OK, unless daily is 7, CanaaPriest is started again with the verse, book, chapter,
 * chapter count, book name and daily values, using a custom transition. The enum singleton keeps
 * the dialog and cursor in fields cleared by release(); the context must be a BaseActivity.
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
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import app.base.BaseActivity;
import app.bible.BibleDatabase;
import com.sysavan.R;
import com.sysavan.jvsnasking.CanaaPriest;
import com.sysavan.lamenvpkqh.AppHelper;

/**
 * Font size dialog
 */
public enum FontSizeDialog {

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

    public void showFontSizeDialog(final Context context, final int verse, final int book, final int chapter, final int chapQuant, final String bookName, final int daily) {
        final AppHelper appHelper = AppHelper.INSTANCE;
        final Activity activity = (BaseActivity) context;
        final BibleDatabase database = BibleDatabase.getInstance(context);
        database.openDatabase();
        cursor = database.getFirstVerse();

        final SharedPreferences preferences = appHelper.getPrefs(context, FontSizeDialog.class.getSimpleName());
        // The seek bar and the OK button share this one Editor, so the staged putInt is committed
        // by a single apply().
        final SharedPreferences.Editor editor = preferences.edit();

        dialog = new Dialog(context, R.style.popupRationaleStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        final FrameLayout container = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.shekel_shapes, null);
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // At a scaled density of 3.0 the minimum height is 2000 / 3.0, truncated to 666 px.
        final int pixels = (int) (2000 / scale);
        container.setMinimumHeight(pixels);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cursor != null) {
                    cursor.close();
                }
            }
        });

        // The value is 0 when no size has been saved yet, and the bar starts there.
        final int fontSize = preferences.getInt("fontSize", 0);
        final Button ok_button = container.findViewById(R.id.ok);
        final Button cancel_button = container.findViewById(R.id.cancel);
        final ImageView cancel_but = container.findViewById(R.id.cruz_de_salir);

        cancel_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        dialog.setContentView(container);
        // The dialog is shown before the seek bar and buttons get their listeners, which are
        // attached while it is on screen. A finishing activity gets no dialog.
        if (!activity.isFinishing()) {
            dialog.show();
        }

        final SeekBar seekBar = container.findViewById(R.id.mtiberiaFinmt);
        seekBar.setProgress(fontSize);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each move overwrites the staged value, so only the last position before OK is
                // saved: dragging from 10 to 14 and then to 12 stores 12.
                editor.putInt("fontSize", progress);

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ok_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                editor.apply();

                // A daily value of 7 saves the size without starting CanaaPriest again.
                if (daily != 7) {
                    final Intent intent = new Intent(context, CanaaPriest.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("Ver", verse);
                    intent.putExtra("Book", book);
                    intent.putExtra("Chap", chapter);
                    intent.putExtra("ChapQuant", chapQuant);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("Daily", daily);
                    context.startActivity(intent);
                    activity.overridePendingTransition(R.anim.spoken_anointe, R.anim.sanctua_ashtaro);
                }
                release();
            }
        });

        cancel_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                release();
            }
        });

        // The database is closed once the listeners are attached, not when the dialog closes.
        database.closeDatabase(context.getClass().getSimpleName());
    }
}
