/*
 * Robolectric tests for the CanaaPriest reader. Each test opens it with an intent from open() or
 * show() and waits until the list's cursor is set before inspecting rows. The fields a, ctl and
 * list always refer to the most recently shown reader, and db is created once per test on its
 * first show. Helpers build row views straight from the adapter, press views and menu items, and
 * read the latest dialog, the clipboard, snackbar text and the next started intent. The tests
 * cover chapter contents, navigation, persisted toggles, search, verse taps, context menu actions,
 * notes, verse links, text size, speech, the options menu and the exit prompt.
 */
package com.sysavan.jvsnasking;

import static com.sysavan.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.*;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.SearchView;

import app.adapter.VerseCursorAdapter.ViewHolder;
import app.bible.BibleDatabase;
import com.sysavan.AppState;
import com.sysavan.R;
import com.sysavan.TestSupport;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tests read fontSize, modType and appActive from this file after acting on the reader.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", 0);
    /**
     * Genesis 1:1 as stored in the test database; rows, the clipboard and spoken text are compared
     * against it.
     */
    private final String gen1 = "In the beginning God created the heaven and the earth.";
    private BibleDatabase db;
    private ActivityController<CanaaPriest> ctl;
    private CanaaPriest a;
    private ListView list;

    /** A device's engine speaks until stopped; Robolectric's never says it speaks. */
    @Implements(TextToSpeech.class)
    public static class Tts extends ShadowTextToSpeech {
        @Implementation
        protected boolean isSpeaking() {
            // Reports speaking until stop() is called, so a second press of the sound button takes
            // the stop path.
            return !isStopped();
        }
    }


    /**
     * Packs all six extras the reader is opened with; chap counts from 1 and quant is the book's
     * chapter count.
     */
    private void open(int book, int chap, int quant, String name, int ver, int daily) {
        show(new Intent(app, CanaaPriest.class).putExtra("Book", book).putExtra("Chap", chap).putExtra("ChapQuant", quant)
                .putExtra("BookName", name).putExtra("Ver", ver).putExtra("Daily", daily));
    }

    private void show(Intent i) {
        assertEquals(CanaaPriest.class.getName(), i.getComponent().getClassName());
        // Only the first show in a test calls database(), so later reopens keep notes and marks
        // written through db.
        if (db == null) db = database();
        ctl = Robolectric.buildActivity(CanaaPriest.class, i).setup();
        a = ctl.get();
        list = a.findViewById(android.R.id.list);
        loaded();
    }

    /**
     * The cursor arrives after setup() returns, so every open, and every toggle that reloads, must
     * wait here before rows are read.
     */
    private void loaded() {
        waitFor(() -> ((CursorAdapter) list.getAdapter()).getCursor() != null);
    }

    /**
     * Built without laying out the list, so rows far below the screen, such as 23, can still be
     * read.
     */
    private View v(int p) {
        return list.getAdapter().getView(p, null, list);
    }

    private ViewHolder row(int p) {
        return (ViewHolder) v(p).getTag();
    }

    /**
     * Casts to ColorDrawable, so it only suits rows whose background is a plain color.
     */
    private int bg(int p) {
        return ((ColorDrawable) v(p).getBackground()).getColor();
    }

    private int color(int res) {
        return app.getColor(res);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    private void menu(int id) {
        shadowOf(a).clickMenuItem(id);
    }

    private Dialog dlg() {
        return ShadowDialog.getLatestDialog();
    }

    private Intent next() {
        return TestSupport.next(a);
    }

    private String clip() {
        return app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Waits for the message, then for it to go. */
    private void msg(String m) {
        String seen = null;
        // At most 30 polls of 100 ms, about 3 seconds; the loop stops as soon as the text matches.
        for (int i = 0; i < 30 && !m.equals(seen); i++) {
            idleFor(100);
            TextView t = a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
            seen = t == null ? null : t.getText().toString();
        }
        assertEquals(m, seen);
        // Idling past the snackbar's display keeps the next msg() call from reading this same
        // message again.
        idleFor(3500);
    }

    /** Opens the verse's context menu by its menu button; the item titles. */
    private List<String> items(int p) {
        // OR-ing a size with EXACTLY forms a measure spec, here 480 by 3000 px, so the list
        // creates real child views; getChildAt(p) matches position p only while the list is
        // scrolled to the top.
        list.measure(480 | View.MeasureSpec.EXACTLY, 3000 | View.MeasureSpec.EXACTLY);
        list.layout(0, 0, 480, 3000);
        ((ViewHolder) list.getChildAt(p).getTag()).menuButton.performClick();
        Adapter menu = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) titles.add(menu.getItem(i).toString());
        return titles;
    }

    private void ctx(int p, String title) {
        // A title that is not in the menu gives index -1.
        int i = items(p).indexOf(title);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
    }

    /**
     * Sends down, a halfway move, then up, 25 ms apart; with dx = 300 from x = 100 the finger ends
     * at x = 400, a rightward swipe, and zero deltas make a tap.
     */
    private void touch(View view, float x, float y, float dx, float dy) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 25, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * Gives for example "1 2 2 Genesis" for book 1, chapter 2 of 2, and gives null when no
     * activity was started.
     */
    private String at(Intent i) {
        return i == null ? null : i.getIntExtra("Book", 0) + " " + i.getIntExtra("Chap", 0) + " " + i.getIntExtra("ChapQuant", 0) + " " + i.getStringExtra("BookName");
    }

    @Test
    public void showsTheChapterWithItsPartsAndTheStartVerse() {
        database().saveNote(10, 1, 2, "Mine");
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Opening with Daily = 1 is expected to cancel this notification id, as the last assertion
        // checks.
        nm.notify(3010, new Notification());
        open(1, 1, 2, "Genesis", 5, 1);
        assertEquals(31, list.getAdapter().getCount());
        ViewHolder first = row(0), second = row(1);
        assertEquals("1 " + gen1 + " The Creation", first.numberView.getText() + " " + first.textView.getText() + " " + first.subheadingView.getText());
        assertTrue(first.commentView.getText().toString().startsWith("The opening words"));
        assertEquals("Mine", second.noteView.getText().toString());
        // VISIBLE is 0, so this sum is VISIBLE only when both views are visible.
        assertEquals(View.VISIBLE, first.commentView.getVisibility() + second.noteView.getVisibility());
        // GONE is 8 and INVISIBLE 4; the bitwise AND equals 8 only if all three views are GONE.
        assertEquals(View.GONE, first.noteView.getVisibility() & second.subheadingView.getVisibility() & second.commentView.getVisibility());
        // Start verse 5 is adapter position 4 and gets the start color, while position 3 keeps the
        // plain background.
        assertEquals(color(R.color.robedeWateret), bg(4));
        assertEquals(color(R.color.srestRegard), bg(3));
        assertTrue(list.getFirstVisiblePosition() <= 4 && 4 <= list.getLastVisiblePosition());
        assertNull(shadowOf(nm).getNotification(3010));
    }

    @Test
    public void previousAndNextByButtonAndSwipe() {
        open(1, 1, 2, "Genesis", 0, 0);
        click(R.id.next);
        assertEquals("1 2 2 Genesis", at(next()));
        // Swiping right on chapter 1 starts nothing, but the same swipe on chapter 2 goes back to
        // chapter 1.
        touch(list, 100, 400, 300, 0);
        assertNull(next());
        open(1, 2, 2, "Genesis", 0, 0);
        touch(list, 100, 400, 300, 0);
        assertEquals("1 1 2 Genesis", at(next()));
        open(64, 1, 1, "3 John", 0, 0);
        touch(list, 400, 400, -300, 0);
        // A left swipe on a one-chapter book crosses into the next book, and prev from Jude goes
        // back to chapter 1 of 3 John.
        assertEquals("65 1 1 Jude", at(next()));
        open(65, 1, 1, "Jude", 0, 0);
        click(R.id.prev);
        assertEquals("64 1 1 3 John", at(next()));
        open(66, 1, 1, "Revelation", 0, 0);
        click(R.id.next);
        // Revelation has no next book, so nothing starts.
        assertNull(next());
        View bar = a.findViewById(R.id.llightetHallel);
        // Dragging up hides the bar and dragging down shows it again.
        touch(list, 200, 500, 0, -300);
        assertEquals(View.GONE, bar.getVisibility());
        touch(list, 200, 100, 0, 300);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void switchesShowOrHideThePartsAndAreKept() {
        open(1, 1, 2, "Genesis", 0, 0);
        click(R.id.notes);
        // The notes switch refuses while no note exists, and says so.
        msg("You have no notes yet");
        db.saveNote(10, 1, 1, "Mine");
        click(R.id.comments);
        click(R.id.numbers);
        menu(R.id.note);
        // Reopening with the same intent shows that the comment, number and note switches were
        // stored; hidden numbers are INVISIBLE rather than GONE.
        show(a.getIntent());
        ViewHolder h = row(0);
        assertEquals(View.GONE, h.commentView.getVisibility() & h.noteView.getVisibility());
        assertEquals(View.INVISIBLE, h.numberView.getVisibility());
        menu(R.id.comen);
        click(R.id.notes);
        loaded();
        assertEquals(View.VISIBLE, row(0).commentView.getVisibility());
        assertEquals("Mine", row(0).noteView.getText().toString());
    }

    @Test
    public void searchKeepsMatchingVersesUntilCleared() {
        open(1, 1, 2, "Genesis", 0, 0);
        ActionMenuItemView item = a.findViewById(R.id.obarkedTrembl);
        item.performClick();
        SearchView search = (SearchView) item.getItemData().getActionView();
        search.setQuery("light", false);
        // Eight of the 31 verses contain "light"; verse 3 has it twice, so two highlight spans.
        assertEquals(8, list.getAdapter().getCount());
        Spanned text = (Spanned) row(0).textView.getText();
        assertEquals("And God said, Let there be light: and there was light.", text.toString());
        assertEquals(2, text.getSpans(0, text.length(), BackgroundColorSpan.class).length);
        // A one-letter query leaves all 31 verses listed.
        search.setQuery("l", false);
        assertEquals(31, list.getAdapter().getCount());
        search.setQuery("light", false);
        search.setQuery("", false);
        // Clearing the query refills the list later, so the check polls.
        waitFor(() -> list.getAdapter().getCount() == 31);
        click(R.id.numbers);
        loaded();
        search.setQuery("light", false);
        // The filter still works after a switch has reloaded the list.
        waitFor(() -> list.getAdapter().getCount() == 8);
    }

    @Test
    public void aTapMarksOrUnmarksAndTheSheetActs() {
        open(1, 1, 2, "Genesis", 0, 0);
        // Tapping an unmarked verse opens the sheet, and tapping a highlighted one removes its
        // highlight.
        list.performItemClick(v(0), 0, 1);
        dlg().findViewById(R.id.blue).performClick();
        msg("Verse highlighted");
        waitFor(() -> bg(0) == color(R.color.soft_blue));
        list.performItemClick(v(0), 0, 1);
        msg("Highlight removed");
        waitFor(() -> bg(0) == color(R.color.srestRegard));
        // Each pass reopens the sheet on verse 2 before pressing the next button. The checks that
        // follow cover the favorite, the clipboard, two started intents and a note dialog for
        // verse 2.
        for (int id : new int[]{R.id.txt_favorites, R.id.umahalaManne, R.id.tisraelfBirds, R.id.jsecretlKorah, R.id.txt_note}) {
            list.performItemClick(v(1), 1, 2);
            dlg().findViewById(id).performClick();
        }
        assertTrue(db.isFavorite("2"));
        assertTrue(clip().startsWith("And the earth was without form"));
        assertEquals(2, next().getIntExtra("v_number", 0));
        assertEquals(Intent.ACTION_CHOOSER, next().getAction());
        assertEquals("2", ((TextView) dlg().findViewById(R.id.ver_num)).getText().toString());
    }

    @Test
    public void contextMenuActs() {
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
        database().saveNote(10, 1, 1, "Mine");
        open(1, 1, 2, "Genesis", 0, 0);
        List<String> more = List.of("Edit note", "Copy commentary", "Copy note", "Share on WhatsApp");
        // Verse 2 has no note or commentary and WhatsApp is not yet installed, so none of these
        // items appear; verse 1 then shows all four.
        assertTrue(Collections.disjoint(items(1), more));
        PackageInfo wa = new PackageInfo();
        wa.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(wa);
        assertTrue(items(0).containsAll(more));
        ctx(0, "Add to favourites");
        msg("Added to favourites");
        ctx(0, "Remove from favourites");
        msg("Removed from favourites");
        ctx(0, "Copy");
        assertTrue(clip().startsWith("\"" + gen1 + "\" Genesis 1:1"));
        ctx(0, "Copy commentary");
        assertTrue(clip().startsWith("The opening words"));
        ctx(0, "Copy note");
        assertEquals("Mine", clip());
        ctx(0, "Share on WhatsApp");
        assertEquals("com.whatsapp", next().getPackage());
        ctx(0, "Share");
        assertEquals(Intent.ACTION_CHOOSER, next().getAction());
        ctx(0, "Share on Facebook");
        assertEquals("com.facebook.FacebookActivity", next().getComponent().getClassName());
        ctx(0, "Share as image");
        assertEquals(gen1, next().getStringExtra("v_text"));
        ctx(0, "Highlight");
        dlg().findViewById(R.id.green).performClick();
        waitFor(() -> bg(0) == color(R.color.soft_green));
        ctx(0, "Listen");
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // One verse is spoken as three lines: reference, heading and text.
        assertEquals(List.of("Genesis 1 1", "The Creation", gen1), tts.getSpokenTextList());
        click(R.id.sound);
        click(R.id.sound);
        ctx(0, "Listen");
        List<String> said = tts.getSpokenTextList();
        // 72 = 3 from the first Listen + two chapter readings of 33 lines each (header, heading,
        // 31 verses) + 3 from the second Listen; without the Tts shadow nothing ever reports
        // speaking, so the second sound press reads the chapter again.
        assertEquals(72, said.size());
        assertEquals(List.of("Genesis 1", "The Creation", gen1), said.subList(3, 6));
        assertEquals(said.subList(3, 36), said.subList(36, 69));
        assertEquals(said.subList(0, 3), said.subList(69, 72));
    }

    @Test
    public void noteDialogWritesEditsAndDeletes() {
        open(1, 1, 2, "Genesis", 0, 0);
        ctx(0, "Add a note");
        // A whitespace-only note starts nothing.
        note("  ");
        assertNull(next());
        ctx(0, "Add a note");
        note("Mine");
        reopen("Note saved");
        assertEquals("Mine", row(0).noteView.getText().toString());
        // Tapping a shown note reopens the dialog, which then shows the note's date.
        row(0).noteView.performClick();
        assertEquals(View.VISIBLE, dlg().findViewById(R.id.note_date).getVisibility());
        note("Ours");
        reopen("Note saved");
        assertEquals("Ours", row(0).noteView.getText().toString());
        ctx(0, "Edit note");
        dlg().findViewById(R.id.delete).performClick();
        reopen("Note deleted");
        assertEquals(View.GONE, row(0).noteView.getVisibility());
    }

    private void note(String text) {
        ((EditText) dlg().findViewById(R.id.npeaceoProph)).setText(text);
        dlg().findViewById(R.id.ok).performClick();
    }

    /** Brings the open reader the intent the dialog started. */
    private void reopen(String m) {
        Intent i = next();
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, i.getFlags());
        ctl.newIntent(i);
        msg(m);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aVerseLinkOpensTheReaderAtThatVerse() {
        open(65, 1, 1, "Jude", 0, 0);
        TextView comment = row(23).commentView;
        comment.measure(480 | View.MeasureSpec.EXACTLY, 0);
        comment.layout(0, 0, 480, comment.getMeasuredHeight());
        Spanned text = (Spanned) comment.getText();
        // Two characters into the first link, so the tap lands inside its span.
        int link = text.getSpanStart(text.getSpans(0, text.length(), URLSpan.class)[0]) + 2;
        Layout layout = comment.getLayout();
        // A tap 2 px below the top of the link's line, with no movement.
        touch(comment, layout.getPrimaryHorizontal(link), layout.getLineTop(layout.getLineForOffset(link)) + 2, 0, 0);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals("1 1 2 Genesis", at(i));
        show(i);
        assertEquals(color(R.color.ryxfjJewels), bg(2));
    }

    @Test
    public void textSizeDialogKeepsTheSizeOnOkOnly() {
        open(1, 1, 2, "Genesis", 0, 0);
        float size = row(0).textView.getTextSize();
        click(R.id.text);
        ((SeekBar) dlg().findViewById(R.id.mtiberiaFinmt)).setProgress(3);
        dlg().findViewById(R.id.ok).performClick();
        assertEquals(3, prefs.getInt("fontSize", 0));
        show(next());
        assertEquals(1.3f, a.getResources().getConfiguration().fontScale, 0.01f);
        assertTrue(row(0).textView.getTextSize() > size);
        menu(R.id.text_size);
        ((SeekBar) dlg().findViewById(R.id.mtiberiaFinmt)).setProgress(7);
        // Cancel keeps the value saved earlier.
        dlg().findViewById(R.id.cancel).performClick();
        assertEquals(3, prefs.getInt("fontSize", 0));
    }

    @Test
    @Config(shadows = Tts.class)
    public void listenSpeaksTheChapterAndASecondPressStops() {
        open(64, 1, 1, "3 John", 0, 0);
        click(R.id.sound);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        List<String> said = tts.getSpokenTextList();
        // 3 John is read as 16 lines: header, heading, then the verses.
        assertEquals(16, said.size());
        assertEquals(List.of("3 John 1", "Greeting to Gaius", "The elder unto the wellbeloved Gaius, whom I love in the truth."), said.subList(0, 3));
        click(R.id.sound);
        assertTrue(tts.isStopped());
    }

    @Test
    @Config(shadows = Tts.class)
    public void listenAfterAnotherReaderSpokeGoesOnFromTheStoppedVerseAndShowsErrors() throws Exception {
        open(64, 1, 1, "3 John", 0, 0);
        CanaaPriest first = a;
        click(R.id.sound);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        click(R.id.sound);
        open(65, 1, 1, "Jude", 0, 0);
        click(R.id.sound);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The Jude reader closes while speech may still be active, and the 3 John reader is used
        // again.
        a.onBackPressed();
        a = first;
        click(R.id.sound);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        List<String> said = tts.getSpokenTextList();
        assertEquals("3 John 1", said.get(0));
        // Marks three utterances as finished, so reading has moved past the first verses.
        for (String done : new String[]{"Header", "Chapter", "Chapter"}) tts.getUtteranceProgressListener().onDone(done);
        click(R.id.sound);
        click(R.id.sound);
        assertEquals(said.get(4), tts.getSpokenTextList().get(said.size()));
        // The error comes from another thread, as an engine's callback would, so the toast appears
        // only after the main looper idles.
        Thread engine = new Thread(() -> tts.getUtteranceProgressListener().onError("Chapter"));
        engine.start();
        engine.join();
        idleFor(100);
        assertEquals(app.getResources().getStringArray(R.array.safqbjAfterwa)[0], ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionsMenuOpensEachPlace() {
        open(1, 1, 2, "Genesis", 0, 0);
        int[] ids = {R.id.init, R.id.favorites, R.id.notes, R.id.highlighted, R.id.menu_ads, R.id.menu_settings};
        // Each suffix plus "Activity" must end the started class name, in the order of ids.
        String[] screens = {".Home", "s.Favorites", "s.Notes", "s.Highlights", "s.RemoveAds", "n.Settings"};
        for (int i = 0; i < ids.length; i++) {
            menu(ids[i]);
            assertTrue(next().getComponent().getClassName().endsWith(screens[i] + "Activity"));
        }
        menu(R.id.chapters);
        assertEquals("Genesis", ((TextView) dlg().findViewById(R.id.fbosomOmerful)).getText().toString());
        menu(R.id.listen);
        assertNotNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        menu(R.id.menu_night);
        // Night mode stores modType 2 and a second press turns it off.
        assertEquals(2, prefs.getInt("modType", 1));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        menu(R.id.menu_night);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void theTenthBackAsksWhetherToLeave() {
        open(1, 1, 2, "Genesis", 0, 0);
        // Nine backs just finish the reader with no dialog.
        for (int i = 0; i < 9; i++) a.onBackPressed();
        assertTrue(a.isFinishing());
        assertNull(dlg());
        for (int b : new int[]{R.id.no, R.id.more, R.id.yes}) {
            open(1, 1, 2, "Genesis", 0, 0);
            a.onBackPressed();
            dlg().findViewById(b).performClick();
            assertEquals(0, AppState.exitPromptCounter);
            assertTrue(a.isFinishing());
            // Setting the counter to 9 makes the single back in the next loop pass the tenth,
            // which brings up the prompt again.
            AppState.exitPromptCounter = 9;
        }
        // One of the buttons started a VIEW intent, and appActive is now cleared.
        assertEquals(Intent.ACTION_VIEW, next().getAction());
        assertFalse(prefs.getBoolean("appActive", true));
    }
}
