/*
 * Opens the reader screen when a verse link in a TextView is tapped. When the finger lifts, the
 * touch is mapped to a text offset. If a URLSpan there has a URL starting with B, the link is
 * parsed into book number, chapter and verse, the book is looked up in BibleDatabase, the position
 * is stored in preferences and CanaaPriest is started. Other touches go only to a gesture detector
 * that consumes flings.
 */
package app.bible;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import com.sysavan.BibleApplication;
import com.sysavan.AppState;
import com.sysavan.jvsnasking.CanaaPriest;
import com.sysavan.lamenvpkqh.AppHelper;

public class VerseLinkMovement extends LinkMovementMethod {

    /**
     * Created lazily by sharedInstance so that many TextViews can share one instance.
     */
    private static VerseLinkMovement instance;

    final GestureDetector gestureDetector;

    public VerseLinkMovement() {
        super();
        // The listener consumes flings and ignores long presses; other gestures keep the defaults
        // of SimpleOnGestureListener.
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }
        });
    }

    public static VerseLinkMovement sharedInstance() {
        if (instance == null) {
            instance = new VerseLinkMovement();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Subtracting padding and adding scroll turns view coordinates into layout
            // coordinates, so a tap on a scrolled TextView maps to the right character.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // Only the first span found at the offset is used.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
            if (link.length != 0) {
                String s = link[0].getURL();
                // Verse links have the form "B...:<book number> <chapter>:<verse>[-<end>]"
                if (s.startsWith("B")) {
                    Context context = BibleApplication.getAppContext();
                    AppHelper appHelper = AppHelper.INSTANCE;
                    SharedPreferences settings = appHelper.getPrefs(context, "CharioTogethe");
                    BibleDatabase bibleDB = BibleDatabase.getInstance(context);
                    bibleDB.openDatabase();
                    // For "B:43 3:16-18" this gives bookRef [B, 43], chapter 3 and verse 16; the
                    // end of the range is not used.
                    String[] linkParts = s.split(" ");
                    String[] bookRef = linkParts[0].split(":");
                    String[] chapterVerse = linkParts[1].split(":");
                    int chapter = Integer.parseInt(chapterVerse[0]);
                    String[] verseRange = chapterVerse[1].split("-");
                    int verse = Integer.parseInt(verseRange[0]);
                    String bookName = appHelper.processText(bibleDB.getBookNameByNumber(Integer.parseInt(bookRef[1])), AppState.processLabel);
                    int bookID = bibleDB.getBookId(Integer.parseInt(bookRef[1]));
                    int count = bibleDB.getChapterCount(bookID);
                    SharedPreferences.Editor editor = settings.edit();
                    // Records the chapter under a key built from the book name, and the book id
                    // under lastBook.
                    editor.putString("last" + bookName, String.valueOf(chapter));
                    editor.putInt("lastBook", bookID);
                    editor.apply();
                    Intent intent = new Intent(context, CanaaPriest.class);
                    // Needed because the context is the application context, not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("Book", bookID);
                    intent.putExtra("Chap", chapter);
                    intent.putExtra("Ver", verse);
                    intent.putExtra("ChapQuant", count);
                    intent.putExtra("BookName", bookName);
                    context.startActivity(intent);
                    // Closed only after every lookup above has run and the activity has been
                    // started.
                    bibleDB.closeDatabase(context.getClass().getSimpleName());
                    return true;
                }
            }
        }
        // Non-verse links and every event other than ACTION_UP skip LinkMovementMethod's own
        // handling and return whatever the gesture detector reports.
        return gestureDetector.onTouchEvent(event);
    }
}
