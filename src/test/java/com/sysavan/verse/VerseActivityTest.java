/*
 * Robolectric tests of VerseActivity, opened through open(), which prepares the database, drives
 * setup() and idles 100 ms. verse() builds a fixed intent for Genesis 1:1 "In the beginning" with
 * ChapQuant 2 and a chosen "from", while call() carries only from "call" and no verse. The tests
 * cover the shown text, header taps, opening the CanaaPriest reader, sharing through the chooser,
 * a storage-permission round trip at API 28, ad fallback and back navigation.
 */
package com.sysavan.verse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sysavan.AppState;
import com.sysavan.R;
import com.sysavan.TestSupport;
import com.sysavan.jvsnasking.CanaaPriest;
import com.sysavan.lamenvpkqh.DailyVerseReceiver;

import app.bible.BibleDatabase;

import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VerseActivityTest {
    /**
     * The framework's extra key that lists the permission names in a request-permissions intent
     * and in its result.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private final Application app = RuntimeEnvironment.getApplication();

    private VerseActivity open(Intent intent) {
        TestSupport.database();
        VerseActivity a = Robolectric.buildActivity(VerseActivity.class, intent).setup().get();
        TestSupport.idleFor(100);
        return a;
    }

    private Intent verse(String from) {
        return new Intent(app, VerseActivity.class).putExtra("ChapQuant", 2).putExtra("v_text", "In the beginning")
                .putExtra("b_name", "Genesis").putExtra("v_number", 1).putExtra("c_number", 1).putExtra("b_id", 1)
                .putExtra("imgBg", 1).putExtra("ref", "Verses").putExtra("from", from);
    }

    private Intent call() {
        return new Intent(app, VerseActivity.class).putExtra("from", "call");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void showsTheDailyARandomAndTheGivenVerse() throws Exception {
        TestSupport.database();
        // The receiver posts the daily notification, and its content intent is opened as the daily
        // screen.
        new DailyVerseReceiver().onReceive(app, new Intent("ashamecheer.CountryNeith"));
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        VerseActivity daily = open(shadowOf(n.contentIntent).getSavedIntent());
        assertEquals(n.extras.getString(Notification.EXTRA_TITLE), text(daily, R.id.gredeemChildr));
        // The notification text is shown wrapped in double quotes.
        assertEquals("\"" + n.extras.getString(Notification.EXTRA_TEXT) + "\"", text(daily, R.id.repcgmYoursel));

        // With no extras, the screen must show one of these six citations and a verse longer than
        // 10 characters.
        VerseActivity random = open(new Intent(app, VerseActivity.class));
        assertTrue(Arrays.asList("Genesis 1:1", "Genesis 1:27", "Genesis 2:7", "3 John 1:2", "Jude 1:2", "Jude 1:24")
                .contains(text(random, R.id.gredeemChildr)));
        assertTrue(text(random, R.id.repcgmYoursel).length() > 10);

        try (FileOutputStream out = new FileOutputStream(app.getFilesDir() + "/img_1.nomedia")) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        VerseActivity shared = open(verse("verse"));
        assertEquals("Genesis 1:1", text(shared, R.id.gredeemChildr));
        assertEquals("\"In the beginning\"", text(shared, R.id.repcgmYoursel));
        TextView verse = shared.findViewById(R.id.repcgmYoursel);
        // The verse text must be larger than 10 sp.
        assertTrue(verse.getTextSize() > 10 * shared.getResources().getDisplayMetrics().scaledDensity);
        assertEquals(7, ((BitmapDrawable) shared.findViewById(R.id.pmorningReceiv).getBackground()).getBitmap().getWidth());
    }

    @Test
    public void headerTapChangesTheBackgroundAndAfterACallTheVerse() {
        VerseActivity call = open(call());
        for (VerseActivity a : new VerseActivity[] {call, open(verse("daily"))}) {
            View root = a.findViewById(R.id.pmorningReceiv);
            Object bg = root.getBackground();
            String citation = text(a, R.id.gredeemChildr);
            a.findViewById(R.id.mtheophEntran).performClick();
            assertNotSame(bg, root.getBackground());
            // A header tap always changes the background, but it changes the citation only on the
            // call screen; on the daily screen the citation stays.
            assertEquals(a == call, !citation.equals(text(a, R.id.gredeemChildr)));
        }
    }

    @Test
    public void verseOrCitationOpensTheReaderAtTheVerse() {
        VerseActivity a = open(verse("daily"));
        for (int id : new int[] {R.id.repcgmYoursel, R.id.gredeemChildr}) {
            a.findViewById(id).performClick();
            Intent reader = TestSupport.next(a);
            assertEquals(CanaaPriest.class.getName(), reader.getComponent().getClassName());
            // Book, Chap, Ver and Daily are all 1 and ChapQuant comes from the intent, whether the
            // verse or the citation is tapped.
            for (String key : new String[] {"Book", "Chap", "Ver", "Daily"}) assertEquals(1, reader.getIntExtra(key, 0));
            assertEquals(2, reader.getIntExtra("ChapQuant", 0));
        }
        VerseActivity c = open(call());
        c.findViewById(R.id.repcgmYoursel).performClick();
        Intent reader = TestSupport.next(c);
        // The call screen has no ChapQuant extra, so the reader gets the chapter count from the
        // database for the chosen book.
        assertEquals(BibleDatabase.getInstance(app).getChapterCount(reader.getIntExtra("Book", 0)), reader.getIntExtra("ChapQuant", 0));
    }

    private void install(String pkg) {
        // Registers a fake pkg.Share activity accepting ACTION_SEND for any type, so a share aimed
        // at that package resolves.
        ComponentName c = new ComponentName(pkg, pkg + ".Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter f = IntentFilter.create(Intent.ACTION_SEND, "*/*");
        f.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
    }

    private Intent share(Activity a, int button) {
        // A button id of 0 skips the click, for when a share is already pending, as after a
        // permission answer.
        if (button != 0) a.findViewById(button).performClick();
        Intent chooser = TestSupport.next(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sharesTextAndPictureToTheChosenApp() throws Exception {
        VerseActivity a = open(verse("verse"));
        Intent plain = share(a, R.id.udelivCease);
        // Before any target app is installed, this button falls back to a plain-text share with no
        // package.
        assertNull(plain.getPackage());
        assertEquals("text/plain", plain.getType());
        String[] apps = {null, "com.facebook.katana", "com.whatsapp", "com.instagram.android"};
        for (int i = 1; i < 4; i++) install(apps[i]);
        // Buttons and packages pair by index: the first button shares without a package, and each
        // of the others targets the package at the same index.
        int[] buttons = {R.id.bdoctrBelove, R.id.wbeheldObserv, R.id.udelivCease, R.id.hthirtiMeshull};
        for (int i = 0; i < 4; i++) {
            Intent send = share(a, buttons[i]);
            assertEquals(apps[i], send.getPackage());
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("\"In the beginning\" Genesis 1:1"));
            Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.sysavan.fileprovider", image.getAuthority());
            // The image must come through the app's FileProvider and decode to a bitmap.
            assertNotNull(BitmapFactory.decodeStream(app.getContentResolver().openInputStream(image)));
        }
    }

    @Test
    public void onSdk28TheShareWaitsForTheStoragePermissionAnswer() {
        install("com.whatsapp");
        VerseActivity a = open(verse("verse"));
        // @Config(sdk = 28) cannot run here: Robolectric has no SDK 28 native runtime for linux-aarch64
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        String[] perm = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // -1 and 0 are the denied and granted permission results; the share must go ahead after
        // either answer.
        for (int answer : new int[] {-1, 0}) {
            a.findViewById(R.id.udelivCease).performClick();
            Intent ask = TestSupport.next(a);
            assertArrayEquals(perm, ask.getStringArrayExtra(NAMES));
            // Until the answer arrives, nothing besides the permission request is started.
            assertNull(TestSupport.next(a));
            // Result code -1 is RESULT_OK, with the names and results returned as the framework
            // does.
            shadowOf(a).receiveResult(ask, -1, new Intent().putExtra(NAMES, perm)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {answer}));
            assertEquals("com.whatsapp", share(a, 0).getPackage());
        }
    }

    @Test
    public void adsFallBackToTheWebBannerAfterSixFailures() {
        AppState.admobEnabled = true;
        AppState.facebookEnabled = true;
        app.getSharedPreferences("BiblePreferences", 0).edit().putInt("natives", 2).putInt("nat", 1).commit();
        TestSupport.database();
        // Only create() runs, and the banner URL is still null right after it; the fallback page
        // is loaded within the next 100 ms.
        VerseActivity a = Robolectric.buildActivity(VerseActivity.class, verse("daily")).create().get();
        WebView banner = a.findViewById(R.id.hroaretPlague);
        assertNull(shadowOf(banner).getLastLoadedUrl());
        TestSupport.idleFor(100);
        String url = shadowOf(banner).getLastLoadedUrl();
        assertTrue(url, url.endsWith(".banner.html"));
    }

    @Test
    public void backAfterACallClearsTheSessionOtherwiseReturns() {
        SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", 0);
        prefs.edit().putBoolean("appActive", true).commit();
        VerseActivity daily = open(verse("daily"));
        // Both screens finish on back, but only the call screen clears appActive, while the daily
        // screen keeps it true.
        for (VerseActivity a : new VerseActivity[] {daily, open(call())}) {
            a.onBackPressed();
            assertTrue(a.isFinishing());
            assertEquals(a == daily, prefs.getBoolean("appActive", false));
        }
    }
}
