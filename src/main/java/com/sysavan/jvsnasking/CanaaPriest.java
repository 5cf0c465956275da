/*
 * Shows one chapter as a list of verses. The verses come from a CursorLoader with id 112 on
 * BibleContract's verse URI, and a VerseCursorAdapter subclass adds each row's subheading,
 * commentary, note, highlight color and click handlers. A change to a verse's mark or favorite, a
 * display toggle or clearing the search restarts loader 112, so the list re-reads the database.
 * The arrow buttons and swipes go to a neighbouring chapter by starting a new instance with Book,
 * Chap, ChapQuant and BookName extras. Speech uses one engine held in a static SoftReference, and
 * banner ads try several networks in turn until a failure counter switches to a web page.
 */
package com.sysavan.jvsnasking;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sysavan.AppState;
import com.sysavan.HomeActivity;
import com.sysavan.R;
import com.sysavan.activities.FavoritesActivity;
import com.sysavan.activities.HighlightsActivity;
import com.sysavan.activities.NotesActivity;
import com.sysavan.activities.RemoveAdsActivity;
import com.sysavan.lamenvpkqh.AnalyticsTracker;
import com.sysavan.lamenvpkqh.AppHelper;
import com.sysavan.helpers.BibleContract;
import com.sysavan.common.SettingsActivity;
import com.sysavan.verse.VerseActivity;

import app.adapter.VerseCursorAdapter;
import app.base.BaseActivity;
import app.dialog.ChapterPickerDialog;
import app.dialog.FontSizeDialog;
import app.dialog.NoteDialog;
import app.bible.BibleDatabase;
import helpers.SwipeTouchListener;
import app.bible.VerseLinkMovement;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CanaaPriest extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Static, so every instance of this screen shares one engine and it outlives any one of them.
     * Each use re-checks get() because the reference is soft. releaseTts sets the field to null,
     * and after that the play controls go through initTts and build a new engine.
     */
    private static SoftReference<TextToSpeech>
            ttsRef;
    /**
     * Used only to post the delayed message from onNewIntent. That runnable is kept in
     * delayedRunnable so that onPause and onDestroy can remove it before it fires.
     */
    private final ChapterHandler handler = new ChapterHandler(this);
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper
            utils = AppHelper.INSTANCE;
    private AppCompatActivity activity;
    private VerseCursorAdapter verseAdapter;
    private ListView verseList;
    private VerseCursorAdapter.ViewHolder viewHolder;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout facebookAdView;
    private LinearLayout toolbarLayout;
    private LinearLayout adContainer;
    private SharedPreferences prefs;
    /**
     * Row clicks, getView and onContextItemSelected all reassign this field, and onDestroy closes
     * whichever cursor it holds last.
     */
    private Cursor currentCursor;
    private Dialog exitDialog;
    /**
     * fontSize sets the text scale in onResume, bookTotal limits forward moves across books, and
     * chapterCount is this book's last chapter. dailyFlag is the Daily extra: 1 enables the
     * start-verse highlight and the last-read save. nightMode holds the AppCompatDelegate mode
     * constant stored under modType.
     */
    private int fontSize, bookNumber, chapterNumber, startVerse, chapterCount, translationId, dailyFlag, bookTotal, backgroundColor, verseTextColor,
            highlightColor, numberColor, noteColor, imageBackground, nightMode;
    private BibleDatabase verseDatabase;
    private ViewGroup rootView;
    private ProgressDialog progressDialog;
    private Context context;
    private RelativeLayout
            progressLayout;
    /**
     * The two arrays are paired by index: column numero binds to the first view id and texto to
     * the second.
     */
    private final String[] cursorColumns = new String[]{"numero", "texto"};
    private final int[] viewIds = new int[]{R.id.lwhetherHeart, R.id.etheirStones};
    private ImageView soundButton, commentsButton, notesButton, numbersButton;
    private Runnable delayedRunnable;
    private String bookName, audioVoices, audioLanguage;
    /**
     * adFailCount starts at 1 and rises by one for each failed or skipped ad attempt. cursorCount
     * and speakIndex track how far a spoken chapter has got.
     */
    private int adFailCount = 1, cursorCount, speakIndex;
    private double speechRate, speechPitch;
    private NativeBannerAd nativeBannerAd;
    private NativeAdView nativeAdView;
    private TextView emptyView, chapterTitle;
    private Menu optionsMenu;
    /**
     * searchActive stops speech from starting while a search is open, and the three show flags
     * mirror the preferences of the same names. The dialog flags record which singleton dialogs
     * this screen used, so only those are released. ttsReady is set once engine setup succeeds.
     */
    private boolean searchActive, showComments, showNotes, showNumbers, noteOpened, chapterDialogShown, fontDialogShown, ttsReady;

    private WebView webView;

    private UtteranceProgressListener utteranceListener;

    private BottomSheetDialog bottomSheet;

    private AdView adBanner;

    private NativeAd googleNativeAd;

    /**
     * Builds the screen in a fixed order: SDK init, action bar, preferences, choice of ad loader,
     * extras, list and progress overlay, loader start, database and adapter, and finally the click
     * handlers. The extras must be read before the database calls and the title, because those use
     * bookNumber, chapterNumber and bookName.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iniquit_excell);
        context = this;
        activity = this;

        // The AppState flags keep the SDK setup from repeating. While a flag stays false, every
        // later onCreate with a network connection tries again.
        if (!AppState.primaryInitDone && utils.isNetworkAvailable(this))
            utils.initAds(context.getApplicationContext());
        if (!AppState.secondaryInitDone && utils.isNetworkAvailable(context))
            utils.initAnalytics(context.getApplicationContext());

        ActionBar actionBar = getSupportActionBar();
        utils.applyWindowStyle(context, getWindow());
        rootView = findViewById(android.R.id.content);
        toolbarLayout = findViewById(R.id.llightetHallel);
        adContainer = findViewById(R.id.bofttimeRecon);
        emptyView = findViewById(android.R.id.empty);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            View customNav = LayoutInflater.from(this).inflate(R.layout.shame_feigne, null);
            chapterTitle = customNav.findViewById(R.id.vcaptainAngel);
            actionBar.setCustomView(customNav);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        // All reads and writes in this class, including those in navigateChapter and
        // showColorSheet, go through this one prefs object. utils.getPrefs obtains it using this
        // class's simple name.
        prefs = utils.getPrefs(context, getClass().getSimpleName());
        // The default of 0 becomes a text scale of 1.0 in onResume.
        fontSize = prefs.getInt("fontSize", 0);
        bookTotal = prefs.getInt("bookTotal", 0);
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        showNumbers = prefs.getBoolean("showNumbers", true);
        boolean noBanner = prefs.getBoolean("noBanner", false);
        // The default 1 equals AppCompatDelegate.MODE_NIGHT_NO and 2 equals MODE_NIGHT_YES. The
        // stored value is therefore passed straight to setDefaultNightMode a few lines below.
        nightMode = prefs.getInt("modType", 1);
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        prefs.getInt("ShorcutInstalled", 0);
        prefs.getInt("numRun", 0);
        // AppState is shared, so this count grows with every instance of this screen that is
        // created.
        AppState.verseScreenCount += 1;
        // navigateChapter passes this label to utils.processText when it builds the neighbouring
        // book's name.
        AppState.processLabel = prefs.getString("qchamberBzfao", "DEFAULT");

        if (analytics != null)
            analytics.logScreenView(this, "Verses");

        LinearLayout parentLayout = findViewById(R.id.contenido);
        // Ads load only when the network is up and neither noBanner nor isPurchased is set. The
        // value from utils.getAdType picks the first loader (3 web page, 2 native, 1 or 0
        // Facebook), and each loader falls back to the others on failure.
        if (utils.isNetworkAvailable(context) && !noBanner && !isPurchased) {
            switch (utils.getAdType(this)) {
                case 3:
                    loadWebBanner();
                    break;
                case 2:
                    loadNativeAd();
                    break;
                case 1:
                    loadFacebookBanner();
                    break;
                // Type 0 collapses adContainer and removes the content padding before starting the
                // Facebook loader. That loader puts its ad in nativeAdLayout rather than in
                // adContainer.
                case 0:
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        parentLayout.setPadding(0, 0, 0, 0);
                    }
                    loadFacebookBanner();
                    break;
            }
        }
        // This check does not depend on the network, so users with noBanner or a purchase never
        // see the container or its padding.
        if (noBanner || isPurchased) {
            adContainer.setVisibility(View.GONE);
            parentLayout.setPadding(0, 0, 0, 0);
        }

        // The theme colors are resolved once here. getView paints unmarked rows with
        // backgroundColor, and the context menu picks the mark item's title by comparing a row's
        // background with this exact value.
        backgroundColor = getResources().getColor(R.color.srestRegard);
        verseTextColor = getResources().getColor(R.color.jbanisheXqi);
        highlightColor = getResources().getColor(R.color.robedeWateret);
        numberColor = getResources().getColor(R.color.lremnanIncor);
        noteColor = getResources().getColor(R.color.odedicNinetee);

        AppCompatDelegate.setDefaultNightMode(nightMode);

        // With no extras, every number stays 0 and bookName stays null, so the title formats as
        // "null 0".
        Bundle data = getIntent().getExtras();
        if (data != null) {
            bookNumber = data.getInt("Book");
            chapterNumber = data.getInt("Chap");
            startVerse = data.getInt("Ver");
            chapterCount = data.getInt("ChapQuant");
            bookName = data.getString("BookName");
            dailyFlag = data.getInt("Daily");
            String referer = data.getString("Referer");
            // navigateChapter sets Referer to Ver on every intent it builds, so an interstitial
            // may appear when moving between chapters. It never appears for purchasers.
            if (referer != null && referer.equals("Ver") && !isPurchased)
                utils.maybeShowInterstitial(context, activity);
            // With Daily 1, the chapter is saved as this book's last read chapter along with the
            // book number, and the notification with id 3010 is cancelled.
            if (dailyFlag == 1) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last" + bookName, String.valueOf(chapterNumber));
                editor.putInt("lastBook", bookNumber);
                editor.apply();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null)
                    notificationManager.cancel(3010);
            }
        }

        verseList = findViewById(android.R.id.list);
        // Enables the list's text filter. CHOICE_MODE_SINGLE with a color selector lets the
        // clicked row stay marked as selected.
        verseList.setTextFilterEnabled(true);
        verseList.setOnScrollListener(this.scrollListener);
        verseList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        verseList.setSelector(R.color.vwithstoVwnku);

        // A full-screen overlay with a 100x100 spinner in its center covers the content until
        // onLoadFinished hides it. The same spinner is also set as the list's empty view.
        progressLayout = new RelativeLayout(context);
        progressLayout.setBackgroundColor(getResources().getColor(R.color.srestRegard));

        ProgressBar spinner = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        spinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        spinner.setIndeterminate(true);

        verseList.setEmptyView(spinner);

        RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(100, 100);
        spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressLayout.addView(spinner, spinnerParams);

        rootView.addView(progressLayout);

        // Loader 112 is the only query behind the list. Every later restartLoader call reuses this
        // id, so fresh results always arrive through onLoadFinished and replace the adapter's
        // cursor.
        LoaderManager.getInstance(activity).initLoader(112, null, this);

        // The database opened here stays open for the life of the screen, and onDestroy closes it
        // using this class's simple name.
        verseDatabase = BibleDatabase.getInstance(context);
        verseDatabase.openDatabase();
        // For example, bookName "B" and chapterNumber 4 give the title "B 4".
        chapterTitle.setText(MessageFormat.format("{0} {1}", bookName, chapterNumber));
        // translationId is the key that the subheading, commentary and note lookups use, together
        // with the chapter and verse numbers.
        translationId = verseDatabase.getBookNumber(bookNumber);
        // The adapter starts without a cursor, and onLoadFinished swaps one in.
        verseAdapter = createVerseAdapter(showComments, showNotes, showNumbers);
        verseList.setAdapter(verseAdapter);

        // Verse numbers map to list positions one lower, so startVerse 5 scrolls to and selects
        // position 4. Posting delays this until the list has been laid out, and any exception from
        // the scroll is ignored.
        if (startVerse != 0) {
            verseList.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        verseList.smoothScrollToPositionFromTop(startVerse - 1, 0, 120);
                        verseList.setSelection(startVerse - 1);
                    } catch (Exception ex) {
                    }
                }
            });
        }

        ImageView homeButton = findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(CanaaPriest.this, HomeActivity.class);
                startActivity(intent);
            }
        });

        ImageView prevButton = findViewById(R.id.prev);
        ImageView nextButton = findViewById(R.id.next);

        // The arrows are dimmed at the ends. prev dims at book 1 chapter 1, and next dims when
        // bookNumber equals bookTotal and chapterNumber equals chapterCount; in both cases
        // navigateChapter returns without moving.
        prevButton.setColorFilter(bookNumber == 1 && chapterNumber == 1 ? getResources().getColor(R.color.fbxnzhTingle) : getResources().getColor(R.color.robedeWateret));
        nextButton.setColorFilter(bookNumber == bookTotal && chapterNumber == chapterCount ? getResources().getColor(R.color.fbxnzhTingle) : getResources().getColor(R.color.robedeWateret));

        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                navigateChapter("prev");
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                navigateChapter("next");
            }
        });

        soundButton = findViewById(R.id.sound);
        soundButton.setColorFilter(getResources().getColor(R.color.robedeWateret));
        soundButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button works as a toggle. It stops speech that is in progress; otherwise it
                // speaks the adapter's cursor when the engine is ready, or builds a new engine
                // with type 1, which starts the chapter once setup succeeds.
                if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                    ttsRef.get().stop();
                    soundButton.setColorFilter(getResources().getColor(R.color.robedeWateret));
                } else {
                    if (ttsReady && ttsRef != null && ttsRef.get() != null) {
                        speakChapter(verseAdapter.getCursor());
                    } else {
                        initTts(1, "", "");
                    }
                }
            }
        });

        commentsButton = findViewById(R.id.comments);
        // A string resource value of "0" turns the commentary feature off for the whole build. It
        // hides this button here, the copy-commentary item in the context menu, and (through
        // getView's check for "1") the row commentary.
        if (getResources().getString(R.string.nunjusEarne).equals("0")) {
            commentsButton.setVisibility(View.GONE);
        } else {
            commentsButton.setColorFilter(showComments ? getResources().getColor(R.color.robedeWateret) : getResources().getColor(R.color.vtophethDisallo));
            commentsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleSetting(1);
                }
            });
        }

        notesButton = findViewById(R.id.notes);
        // The notes feature uses the same kind of build flag. When it is "0", the button, the note
        // menu item and the row notes all disappear.
        if (getResources().getString(R.string.cwailinConvo).equals("0")) {
            notesButton.setVisibility(View.GONE);
        } else {
            notesButton.setColorFilter(showNotes ? getResources().getColor(R.color.robedeWateret) : getResources().getColor(R.color.vtophethDisallo));
            notesButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleSetting(2);
                }
            });
        }

        numbersButton = findViewById(R.id.numbers);
        numbersButton.setColorFilter(showNumbers ? getResources().getColor(R.color.robedeWateret) : getResources().getColor(R.color.vtophethDisallo));
        numbersButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleSetting(3);
            }
        });

        ImageView textSizeButton = findViewById(R.id.text);
        textSizeButton.setColorFilter(getResources().getColor(R.color.robedeWateret));
        textSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Click", "Font");
                FontSizeDialog.INSTANCE.showFontSizeDialog(context, startVerse, bookNumber, chapterNumber, chapterCount, bookName, dailyFlag);
                // fontDialogShown lets onStop and onDestroy release the font dialog's singleton
                // only when this screen actually opened it.
                fontDialogShown = true;
            }
        });

        registerForContextMenu(verseList);

        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // CursorAdapter.getItem moves the shared cursor to pos and returns it, so the mark
                // column read below belongs to the clicked verse.
                currentCursor = (Cursor) verseAdapter.getItem(pos);
                if (currentCursor != null) {
                    VerseCursorAdapter.ViewHolder holder = (VerseCursorAdapter.ViewHolder) view.getTag();
                    String verseText = String.valueOf(holder.textView.getText());
                    String verseNumber = String.valueOf(holder.numberView.getText());
                    // The adapter row id is the verse's database id. setMarked and the color sheet
                    // use it as a string.
                    String verseId = String.valueOf(id);
                    String markStatus = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                    // getView always calls setBackgroundColor, so the background is a
                    // ColorDrawable and its color is the row's current tint. The animations start
                    // from that color.
                    int bgColor = ((ColorDrawable) view.getBackground()).getColor();
                    // A mark of "0" means the verse has no highlight, so the click opens the color
                    // sheet. Any other value clears the mark to 0 and fades the row back to
                    // backgroundColor over 300 ms.
                    if (markStatus.equals("0")) {
                        showColorSheet(verseId, pos, bgColor, verseNumber, verseText);
                    } else {
                        verseDatabase.setMarked(verseId, 0);
                        utils.animateBackground(context, view, bgColor, backgroundColor, 300, dailyFlag);
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.cnxuspSelfsam)), "SHORT", 3);
                    }
                    view.setSelected(true);
                    // Restarting the loader re-reads the chapter so that the new mark value
                    // reaches getView.
                    LoaderManager.getInstance(activity).restartLoader(112, null, CanaaPriest.this);
                }
            }
        });

        // Empty input returns the adapter's current cursor, and a single character re-queries the
        // whole chapter, so it filters nothing. Two or more characters run searchVerses within
        // this book and chapter. For example, "l" lists every verse, while "lo" searches.
        verseAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence constraint) {
                if (constraint == null || constraint.length() == 0) {
                    return verseAdapter.getCursor();
                } else if (constraint.length() > 1) {
                    return verseDatabase.searchVerses(bookNumber, chapterNumber, constraint.toString());
                } else {
                    return verseDatabase.getChapterVerses(bookNumber, chapterNumber);
                }
            }
        });

        chapterTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ChapterPickerDialog.INSTANCE.showChapterPicker(context, bookNumber, chapterCount, bookName);
                // chapterDialogShown lets onPause and onDestroy release the chapter picker's
                // singleton.
                chapterDialogShown = true;
            }
        });

        // Horizontal swipes on the list match the arrow buttons: a right swipe goes back and a
        // left swipe goes forward. A downward swipe shows the toolbar row and an upward swipe
        // hides it.
        verseList.setOnTouchListener(new SwipeTouchListener(context) {
            @Override
            public void onSwipeRight() {
                navigateChapter("prev");
            }

            @Override
            public void onSwipeLeft() {
                navigateChapter("next");
            }

            @Override
            public void onSwipeDown() {
                toolbarLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSwipeUp() {
                toolbarLayout.setVisibility(View.GONE);
            }
        });

        // Picked once per screen and sent as imgBg whenever a verse is shared as an image.
        imageBackground = utils.getRandomBackground(context);
    }

    // Ad loaders fall back to one another; after six failures the web banner is shown instead.
    @SuppressLint("InflateParams")
    private void loadNativeAd() {
        // The counter is checked before any SDK call, so once it has passed the limit the only
        // work left is the web page. If AdMob is disabled or the container is missing, the attempt
        // counts as a failure and the Facebook loader runs instead.
        if (adFailCount <= 6) {
            if (AppState.admobEnabled && adContainer != null) {
                // Only network value 1 requests the native format. Any other value goes straight
                // to the AdMob banner without counting a failure.
                int adType = utils.getAdNetwork(context);
                if (adType == 1) {
                    AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.klovethFallet));
                    builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                            // The ad may arrive after the screen has closed. isDestroyed exists
                            // only from API 17, so older devices rely on the isFinishing and
                            // configuration-change checks alone. A late ad is destroyed instead of
                            // being shown.
                            boolean isActivityAlive;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                isActivityAlive = !isDestroyed();
                            } else {
                                isActivityAlive = true;
                            }
                            if (isActivityAlive && !isFinishing() && !isChangingConfigurations()) {
                                // The previous native ad is destroyed before it is replaced, so
                                // googleNativeAd holds at most one.
                                if (googleNativeAd != null)
                                    googleNativeAd.destroy();
                                googleNativeAd = unifiedNativeAd;
                                nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.waste_fourth, null);
                                utils.populateNativeAd(unifiedNativeAd, nativeAdView, false);
                                adContainer.removeAllViews();
                                adContainer.addView(nativeAdView);
                            } else {
                                unifiedNativeAd.destroy();
                            }
                        }
                    });
                    // Video creatives in the native ad start muted.
                    VideoOptions videoOptions = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();
                    builder.withNativeAdOptions(new NativeAdOptions.Builder()
                            .setVideoOptions(videoOptions)
                            .build());
                    AdRequest.Builder requestBuilder = new AdRequest.Builder();
                    // When AppState.lastLocation is set, it is attached to the request.
                    if (AppState.lastLocation != null)
                        requestBuilder.setLocation(AppState.lastLocation);
                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            analytics.logEvent(context, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            analytics.logEvent(context, "Admob", "Native", "Closed");
                        }

                        // On failure, the native view is removed, the failure is counted and the
                        // AdMob banner is tried next.
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            adContainer.removeView(nativeAdView);
                            analytics.logEvent(context, "Admob", "Native", "Error: " + error.toString());
                            incrementAdFailures();
                            loadAdmobBanner();
                        }
                    }).build().loadAd(requestBuilder.build());
                } else {
                    loadAdmobBanner();
                }
            } else {
                incrementAdFailures();
                loadFacebookBanner();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Each call adds one to the shared fallback counter. If every network fails, starting from 1:
     * native makes 2, banner 3, Facebook 4, native 5, banner 6 and Facebook 7. Then loadNativeAd
     * sees 7 and loads the web page.
     */
    private void incrementAdFailures() {
        adFailCount++;
    }

    /**
     * Adds an AdView, sized by utils.getAdSize, to adContainer and requests an ad. If AdMob is off
     * or the container is missing, it moves to the Facebook loader without counting a failure.
     */
    private void loadAdmobBanner() {
        if (adFailCount <= 6) {
            if (AppState.admobEnabled && adContainer != null) {
                adBanner = new AdView(context);
                adBanner.setAdSize(utils.getAdSize(context, activity));
                adBanner.setAdUnitId(getString(R.string.dmdkGeris));
                adContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                AdRequest.Builder requestBuilder = new AdRequest.Builder();
                if (AppState.lastLocation != null)
                    requestBuilder.setLocation(AppState.lastLocation);
                // The view is placed in the centered container before the request is made.
                adContainer.addView(adBanner);
                adBanner.loadAd(requestBuilder.build());
                adBanner.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        analytics.logEvent(context, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdClosed() {
                        analytics.logEvent(context, "Admob", "Banner", "Closed");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // A failed banner is removed from the container, the failure is counted
                        // and the Facebook loader is tried next.
                        adContainer.removeView(adBanner);
                        analytics.logEvent(context, "Admob", "Banner", "Error: " + error.toString());
                        incrementAdFailures();
                        loadFacebookBanner();
                    }
                });
            } else {
                loadFacebookBanner();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Needs utils.isFacebookAvailable, AppState.facebookEnabled and a container. Otherwise it
     * counts a failure and returns to the native loader. With both networks disabled, this method
     * and loadNativeAd call each other: native 1→2, Facebook 2→3, and so on until Facebook reaches
     * 7 and the web page loads.
     */
    private void loadFacebookBanner() {
        if (adFailCount <= 6) {
            if (utils.isFacebookAvailable(this) && AppState.facebookEnabled && adContainer != null) {
                nativeBannerAd = new NativeBannerAd(context, getString(R.string.fninevehMeans));
                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError error) {
                        // A load error is logged with its message, the Facebook view is removed, a
                        // failure is counted and control returns to the native loader.
                        analytics.logEvent(context, "Facebook", "Native", "Error: " + error.getErrorMessage());
                        adContainer.removeView(facebookAdView);
                        incrementAdFailures();
                        loadNativeAd();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // unregisterView clears any earlier binding. The ad layout is then
                        // inflated into nativeAdLayout, which becomes visible here.
                        if (nativeBannerAd != null) {
                            nativeBannerAd.unregisterView();
                            nativeAdLayout = findViewById(R.id.ktruthPestile);
                            nativeAdLayout.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(CanaaPriest.this);
                            facebookAdView = (LinearLayout) inflater.inflate(R.layout.befor_idols, nativeAdLayout, false);

                            if (facebookAdView != null && nativeAdLayout != null) {
                                nativeAdLayout.addView(facebookAdView);
                                MediaView nativeAdIcon = facebookAdView.findViewById(R.id.qcalvesEbivk);
                                TextView nativeAdTitle = facebookAdView.findViewById(R.id.drendeChoose);
                                TextView nativeAdBody = facebookAdView.findViewById(R.id.aabideRemissi);
                                Button nativeAdCallToAction = facebookAdView.findViewById(R.id.rinquirSinai);
                                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                                nativeAdBody.setText(nativeBannerAd.getAdBodyText());
                                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());

                                LinearLayout adChoicesContainer = findViewById(R.id.yahqjeCommune);
                                // The ad-choices icon is built for this ad and placed first in its
                                // own container, replacing any icon that was there before.
                                AdOptionsView adOptionsView = new AdOptionsView(CanaaPriest.this, nativeBannerAd, nativeAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.robedeWateret));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(14);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);

                                // Only the icon, title, body and call-to-action respond to clicks.
                                // The icon is also passed as the media view argument.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdIcon);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);
                                nativeBannerAd.registerViewForInteraction(facebookAdView, nativeAdIcon, clickableViews);
                            }
                        } else {
                            // If the callback fires without a current ad object, the view is
                            // removed and the native loader runs again without counting a failure.
                            analytics.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(facebookAdView);
                            loadNativeAd();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analytics.logEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };
                // The listener travels inside the load config, so every result for this request
                // reaches the callbacks above.
                nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
            } else {
                incrementAdFailures();
                loadNativeAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Runs for ad type 3, or once adFailCount has passed the limit. It needs the network and the
     * uprophesSeeth view, and otherwise does nothing.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        if (utils.isNetworkAvailable(this)) {
            webView = findViewById(R.id.uprophesSeeth);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                // Hardware layers are used from KitKat on, and software layers on older devices.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                WebSettings webSettings = webView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The third-party cookie setting exists only from Lollipop, so it is skipped
                    // on older versions.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }

                // Scripts, DOM storage and multiple windows are enabled, and scripts may open
                // windows on their own.
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);

                webView.setWebViewClient(new WebViewClient() {
                    // Links with an http, https or market scheme leave the WebView through
                    // utils.openUrl, and returning true stops the WebView from loading them.
                    // Banner pages ending in .banner.html, other schemes and a null URL load
                    // inside the WebView.
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
                            if (!url.endsWith(".banner.html")) {
                                utils.openUrl(context, url);
                                return true;
                            }
                            return false;
                        }
                        return false;
                    }
                });

                // The address joins the base URL from uwickedlSight, then "a/", then the package
                // name and ".banner.html". A package named pkg.name gives base +
                // "a/pkg.name.banner.html".
                webView.loadUrl(getResources().getString(R.string.uwickedlSight) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    /**
     * The action bar's up arrow follows the back path exactly, including releasing speech and
     * counting toward the exit prompt.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Any non-empty query shows emptyView and filters through the provider set in onCreate.
     * Clearing the query resets the filter, turns searchActive off and restarts the loader, so the
     * full chapter comes back from the database.
     */
    @Override
    public synchronized boolean onQueryTextChange(String newText) {
        if (newText != null && !newText.equals(""))
            emptyView.setVisibility(View.VISIBLE);
        // searchActive is set to true every time and turned off again only for an empty query.
        // After this call it is true exactly while text is present.
        searchActive = true;
        if (newText != null && newText.equals("")) {
            verseAdapter.getFilter().filter("");
            searchActive = false;
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
        } else {
            verseAdapter.getFilter().filter(newText);
        }
        return true;
    }

    /**
     * Returning false leaves submission to SearchView's default handling. The results already
     * follow each keystroke through onQueryTextChange.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * The chapter number goes in the selection argument and the book number in the sort-order
     * argument, so the provider that answers versUri must read them from those slots.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Uri baseUri = BibleContract.getInstance().versUri;
        return new CursorLoader(context, baseUri, null, String.valueOf(chapterNumber), null, String.valueOf(bookNumber));
    }

    /**
     * The overlay is set to INVISIBLE, which hides it but keeps its place in layout. A null cursor
     * still hides the spinner but leaves the adapter's old data in place.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        progressLayout.setVisibility(View.INVISIBLE);
        if (cursor != null) verseAdapter.swapCursor(cursor);
    }

    /**
     * swapCursor hands back the previous cursor without closing it, so that cursor is closed here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (verseAdapter != null) {
            Cursor oldCursor = verseAdapter.swapCursor(null);
            if (oldCursor != null)
                oldCursor.close();
        }
    }

    /**
     * The WeakReference made in the constructor is not kept, so the handler holds nothing from the
     * activity. It is built with the activity on the main thread and only posts delayed runnables
     * on that looper.
     */
    private static class ChapterHandler extends Handler {
        public ChapterHandler(CanaaPriest activity) {
            new WeakReference<>(activity);
        }
    }

    /**
     * Opens a neighbouring chapter as a new instance of this activity, stopping speech first.
     * Forward from a book's last chapter leads to chapter 1 of the next book, and back from
     * chapter 1 leads to the previous book's last chapter. The target chapter is saved under
     * "last" plus the target book's name.
     */
    public void navigateChapter(String direction) {
        // Any color sheet open for this chapter's rows is closed before leaving.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        switch (direction) {
            case "next": {
                stopTts();
                // Example: in book 7 with chapterCount 4 and chapterNumber 4, next opens book 8
                // chapter 1, taking its name and chapter count from the database. If bookTotal is
                // 7, or the default 0, it returns without moving.
                if (chapterNumber == chapterCount) {
                    int nextBook = bookNumber + 1;
                    if (nextBook > bookTotal)
                        return;
                    // The name from the database goes through utils.processText with
                    // AppState.processLabel before it becomes the new title and preference key.
                    String nextBookName = utils.processText(verseDatabase.getBookName(nextBook), AppState.processLabel);
                    int nextChapterCount = verseDatabase.getChapterCount(nextBook);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + nextBookName, String.valueOf(1));
                    editor.apply();
                    Intent intent = new Intent(this, CanaaPriest.class);
                    intent.putExtra("Book", nextBook);
                    intent.putExtra("Chap", 1);
                    intent.putExtra("ChapQuant", nextChapterCount);
                    intent.putExtra("BookName", nextBookName);
                    intent.putExtra("Referer", "Ver");
                    // For any nonzero Daily value this screen finishes first, so back from the new
                    // chapter does not return here. The new intent carries no Daily extra, so
                    // later moves stack on the back stack.
                    if (dailyFlag != 0)
                        finish();
                    startActivity(intent);
                    overridePendingTransition(R.anim.overwhe_therefo, R.anim.zdmey_blood);
                } else {
                    // Within a book, chapter 3 of 10 leads to chapter 4, keeping the same book
                    // number, name and chapter count.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber + 1));
                    editor.apply();
                    Intent intent = new Intent(this, CanaaPriest.class);
                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", chapterNumber + 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("Referer", "Ver");
                    if (dailyFlag != 0)
                        finish();
                    startActivity(intent);
                    overridePendingTransition(R.anim.overwhe_therefo, R.anim.zdmey_blood);
                }
                break;
            }

            case "prev": {
                stopTts();
                // Back from chapter 1 of book 5 opens book 4 at its last chapter, where one value,
                // prevChapterCount, serves as both the chapter and the chapter count. From book 1
                // chapter 1 the method returns without moving.
                if (chapterNumber == 1) {
                    int prevBook = bookNumber - 1;
                    if (prevBook == 0)
                        return;
                    String prevBookName = utils.processText(verseDatabase.getBookName(prevBook), AppState.processLabel);
                    int prevChapterCount = verseDatabase.getChapterCount(prevBook);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + prevBookName, String.valueOf(prevChapterCount));
                    editor.apply();
                    Intent intent = new Intent(this, CanaaPriest.class);
                    intent.putExtra("Book", prevBook);
                    intent.putExtra("Chap", prevChapterCount);
                    intent.putExtra("ChapQuant", prevChapterCount);
                    intent.putExtra("BookName", prevBookName);
                    intent.putExtra("Referer", "Ver");
                    if (dailyFlag != 0)
                        finish();
                    startActivity(intent);
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber - 1));
                    editor.apply();
                    Intent intent = new Intent(this, CanaaPriest.class);
                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", chapterNumber - 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("Referer", "Ver");
                    if (dailyFlag != 0)
                        finish();
                    startActivity(intent);
                }
                // Both backward branches reach this animation, but the early return at book 1
                // skips it.
                overridePendingTransition(R.anim.zebul_pharaoh, R.anim.benjami_ozmbv);
                break;
            }
        }
    }

    // Click handler of the color sheet and its actions, referenced from the layout.
    public void aelderHgm(View view) {
        // Any open sheet is closed first. The verse it was opened for is read back from the
        // preferences saved by showColorSheet, defaulting to id "1", number "1", position 0 and
        // backgroundColor.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        String verseId = prefs.getString("ver_id_color", "1");
        String verseNumber = prefs.getString("ver_number", "1");
        String verseText = prefs.getString("ver_text", "");
        int position = prefs.getInt("ver_position_color", 0);
        int priorColor = prefs.getInt("ver_prior_color", backgroundColor);
        // utils.getViewByPosition looks up the row at the saved list position, and the color
        // animation runs on that view.
        View rowView = utils.getViewByPosition(position, verseList);
        // The share text is built in the Other format from the saved number and text, for the
        // share action below.
        String strToShareOther = utils.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), verseNumber, verseText);
        String colorName = null;
        // Each of the ten color ids only sets a color name, and the database write happens after
        // the switch. The remaining ids run the favorite, note, copy, share and image actions and
        // leave colorName null.
        switch (view.getId()) {
            case R.id.gray:
                colorName = "SoftGray";
                break;
            case R.id.blue:
                colorName = "SoftBlue";
                break;
            case R.id.pink:
                colorName = "SoftPink";
                break;
            case R.id.skyblue:
                colorName = "SoftSkyblue";
                break;
            case R.id.marineblue:
                colorName = "SoftMarineblue";
                break;
            case R.id.yellow:
                colorName = "SoftYellow";
                break;
            case R.id.orange:
                colorName = "SoftOrange";
                break;
            case R.id.violet:
                colorName = "SoftViolet";
                break;
            case R.id.green:
                colorName = "SoftGreen";
                break;
            case R.id.brown:
                colorName = "SoftBrown";
                break;
            case R.id.obeerelAwzvx:
            case R.id.txt_favorites:
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
                // The boolean from setFavorite chooses which of two messages appears.
                if (verseDatabase.setFavorite(verseId))
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.bzurishOverco)), "SHORT", 1);
                else
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yearlyZdvha)), "SHORT", 1);
                break;
            case R.id.harcherDistinc:
            case R.id.txt_note:
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
                // Integer.parseInt expects the saved id to be numeric, as the default "1" is.
                NoteDialog.INSTANCE.showNoteDialog(context, Integer.parseInt(verseId), 0);
                noteOpened = true;
                break;
            case R.id.umahalaManne:
            case R.id.txt_copy:
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Menu", "Copy");
                ClipboardManager mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (mClipboard != null) {
                    // This copies the bare verse text, whereas the context menu's copy puts the
                    // formatted share string on the clipboard.
                    ClipData mClip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseText);
                    mClipboard.setPrimaryClip(mClip);
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.lprospeExalte)), "SHORT", 0);
                }
                break;
            case R.id.tisraelfBirds:
            case R.id.bdoctrBelove:
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Menu", "Share");
                Intent emailIntent = new Intent();
                emailIntent.setAction(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.itookUgeqz));
                emailIntent.putExtra(Intent.EXTRA_TEXT, strToShareOther);
                emailIntent.setType("text/plain");
                startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.xshilohFoundat)));
                break;
            case R.id.jsecretlKorah:
            case R.id.txt_img:
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Menu", "Share as img");
                Intent intent = new Intent(context, VerseActivity.class);
                intent.putExtra("ChapQuant", chapterCount);
                intent.putExtra("v_text", verseText);
                intent.putExtra("b_name", bookName);
                intent.putExtra("v_number", Integer.parseInt(verseNumber));
                intent.putExtra("c_number", chapterNumber);
                intent.putExtra("b_id", bookNumber);
                intent.putExtra("imgBg", imageBackground);
                intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");
                // The action is set to the current time in milliseconds, so every launch carries a
                // different action string.
                intent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(intent);
                break;
        }
        // The result of setMarked sets the direction of the fade. true fades the row from its
        // prior color to the chosen one and shows a confirmation; false fades it from the chosen
        // color back to the prior one.
        if (colorName != null) {
            if (verseDatabase.setMarked(verseId, utils.getColorCode(colorName))) {
                utils.animateBackground(context, rowView, priorColor, utils.getColorByName(context, colorName), 300, dailyFlag);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mwvborSackc)), "SHORT", 3);
            } else {
                utils.animateBackground(context, rowView, utils.getColorByName(context, colorName), priorColor, 300, dailyFlag);
            }
        }
        view.setSelected(true);
        // Every action on the sheet restarts the loader, so marks, favorites and notes are read
        // again.
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
    }

    /**
     * Flips one display option chosen by number: 1 commentary, 2 notes, 3 verse numbers. It
     * updates that option's button tint and menu title and saves it, then rebuilds the adapter.
     * Menu titles change only after onCreateOptionsMenu has stored optionsMenu.
     */
    private void toggleSetting(int settingType) {
        emptyView.setVisibility(View.GONE);
        MenuItem commentsMenuItem = null, notesMenuItem = null, numbersMenuItem = null;
        if (optionsMenu != null) {
            commentsMenuItem = optionsMenu.findItem(R.id.comen);
            notesMenuItem = optionsMenu.findItem(R.id.note);
            numbersMenuItem = optionsMenu.findItem(R.id.numbers);
        }

        switch (settingType) {
            case 1: {
                if (showComments) {
                    showComments = false;
                    commentsButton.setColorFilter(getResources().getColor(R.color.vtophethDisallo));
                    if (commentsMenuItem != null)
                        commentsMenuItem.setTitle(getResources().getString(R.string.cpharisPutting));
                } else {
                    showComments = true;
                    commentsButton.setColorFilter(getResources().getColor(R.color.robedeWateret));
                    if (commentsMenuItem != null)
                        commentsMenuItem.setTitle(getResources().getString(R.string.zearnesWhoredo));
                }
                prefs.edit().putBoolean("showComments", showComments).apply();
                break;
            }
            case 2: {
                // Notes can be toggled only when the notes cursor has at least one row. With no
                // notes, a message is shown and the flag and preference stay unchanged, but the
                // adapter is still rebuilt below.
                if (verseDatabase.getNotesCursor().getCount() != 0) {
                    if (showNotes) {
                        showNotes = false;
                        notesButton.setColorFilter(getResources().getColor(R.color.vtophethDisallo));
                        if (notesMenuItem != null)
                            notesMenuItem.setTitle(getResources().getString(R.string.xjeshishEshbaal));
                    } else {
                        showNotes = true;
                        notesButton.setColorFilter(getResources().getColor(R.color.robedeWateret));
                        if (notesMenuItem != null)
                            notesMenuItem.setTitle(getResources().getString(R.string.wgrapesJrpfu));
                    }
                    prefs.edit().putBoolean("showNotes", showNotes).apply();
                } else {
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.hhsemjBesough)), "LONG", 2);
                }
                break;
            }
            case 3: {
                if (showNumbers) {
                    showNumbers = false;
                    numbersButton.setColorFilter(getResources().getColor(R.color.vtophethDisallo));
                    if (numbersMenuItem != null)
                        numbersMenuItem.setTitle(getResources().getString(R.string.mnkuzxBjytu));
                } else {
                    showNumbers = true;
                    numbersButton.setColorFilter(getResources().getColor(R.color.robedeWateret));
                    if (numbersMenuItem != null)
                        numbersMenuItem.setTitle(getResources().getString(R.string.qdistracParched));
                }
                prefs.edit().putBoolean("showNumbers", showNumbers).apply();
                break;
            }
        }

        // A new adapter is needed because createVerseAdapter captures the three flags as final
        // arguments. The filter provider is carried over, and since the new adapter starts without
        // a cursor, restarting the loader fills it.
        FilterQueryProvider searchProvider = verseAdapter.getFilterQueryProvider();
        verseAdapter = createVerseAdapter(showComments, showNotes, showNumbers);
        verseAdapter.setFilterQueryProvider(searchProvider);
        verseList.setAdapter(verseAdapter);
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
        utils.animateList(verseList, 650);
        verseAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the menu for one verse from the texts in the row's view holder. Items are hidden or
     * retitled according to the build flags, the WhatsApp check, the favorite state and the row's
     * tint.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.habitat_nyusp, menu);

        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem markItem = menu.findItem(R.id.mark);
        MenuItem waItem = menu.findItem(R.id.whats);
        MenuItem noteItem = menu.findItem(R.id.note);
        MenuItem copyCommItem = menu.findItem(R.id.copycom);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout listItem = (LinearLayout) info.targetView;
        VerseCursorAdapter.ViewHolder holder = (VerseCursorAdapter.ViewHolder) listItem.getTag();
        TextView textComment = holder.commentView;
        TextView textNote = holder.noteView;
        String verseComm = String.valueOf(textComment.getText());
        String verseId = String.valueOf(info.id);
        String verseNote = String.valueOf(textNote.getText());

        if (getResources().getString(R.string.nunjusEarne).equals("0"))
            copyCommItem.setVisible(false);

        // Copy-commentary is hidden when the row shows no commentary, or when the commentary text
        // equals R.string.lprospeExalte.
        if (verseComm.equals("") || verseComm.contentEquals(context.getResources().getText(R.string.lprospeExalte)))
            copyCommItem.setVisible(false);

        if (getResources().getString(R.string.cwailinConvo).equals("0")) {
            noteItem.setVisible(false);
        } else {
            // A note counts as present when its text is non-empty and differs from
            // R.string.gykzpmAbimele. In that case the note item is retitled and item 7777 is
            // added at order 9; onContextItemSelected handles 7777 by copying the note.
            if (!verseNote.equals("") && !verseNote.contentEquals(context.getResources().getText(R.string.gykzpmAbimele))) {
                noteItem.setTitle(getResources().getText(R.string.osaulEndure));
                menu.add(Menu.NONE, 7777, 9, context.getResources().getText(R.string.kparadisHencefo));
            }
        }
        waItem.setVisible(utils.isWhatsAppInstalled(context));

        // isFavorite is checked by the verse id, and a favorite gets the alternative title.
        if (verseDatabase.isFavorite(verseId))
            favItem.setTitle(getResources().getText(R.string.cgenealoBelsha));

        int bgColor = ((ColorDrawable) listItem.getBackground()).getColor();
        // A row whose background equals backgroundColor gets one title. Any tinted row, including
        // a daily or start-verse highlight, gets the other.
        markItem.setTitle(bgColor == backgroundColor ? getResources().getText(R.string.djehoiacHundred) : getResources().getText(R.string.kdivineKings));
    }

    /**
     * Inflates two menu resources into one menu with group dividers and connects the search view
     * to this activity. The menu is stored so toggleSetting can retitle its items later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.jordan_resteth, menu);
        inflater.inflate(R.menu.achsh_again, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.obarkedTrembl);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // The hint ends with the book name and chapter, for example "<hint text> B 4...".
        String searchHint = getResources().getString(R.string.tabidethConcept) + " " + bookName + " " + chapterNumber + "...";
        searchView.setQueryHint(searchHint);
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }

        MenuItem commentsItem = menu.findItem(R.id.comen);
        MenuItem notesItem = menu.findItem(R.id.note);
        MenuItem numbersItem = menu.findItem(R.id.numbers);
        MenuItem nightItem = menu.findItem(R.id.menu_night);
        // Items start with the titles from the menu resource. Only options that are on, and dark
        // mode (nightMode 2), are retitled here, matching the titles toggleSetting sets.
        if (showComments)
            commentsItem.setTitle(getResources().getString(R.string.zearnesWhoredo));
        if (showNotes)
            notesItem.setTitle(getResources().getString(R.string.wgrapesJrpfu));
        if (showNumbers)
            numbersItem.setTitle(getResources().getString(R.string.qdistracParched));
        if (nightMode == 2)
            nightItem.setTitle(getResources().getString(R.string.ykhqunWindow));

        // Opening search sets searchActive and dims the sound button, because speakChapter and
        // speakVerse refuse to run during a search. Closing it restores both and hides emptyView.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Click", "Search");
                searchActive = true;
                soundButton.setColorFilter(getResources().getColor(R.color.vtophethDisallo));
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchActive = false;
                emptyView.setVisibility(View.INVISIBLE);
                soundButton.setColorFilter(getResources().getColor(R.color.robedeWateret));
                return true;
            }
        });
        optionsMenu = menu;
        return true;
    }

    /**
     * Handles the top menu. Each known item logs an analytics event, opens a screen or dialog or
     * flips a setting, and returns true. Unknown ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.init:
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Top Menu", "Home");
                intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                return true;
            case R.id.favorites:
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Top Menu", "Favorites");
                intent = new Intent(this, FavoritesActivity.class);
                startActivity(intent);
                return true;
            case R.id.notes:
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Top Menu", "Notes");
                intent = new Intent(this, NotesActivity.class);
                startActivity(intent);
                return true;
            case R.id.highlighted:
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Top Menu", "Highlighted");
                intent = new Intent(this, HighlightsActivity.class);
                startActivity(intent);
                return true;
            case R.id.chapters:
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Top Menu", "Chap modal");
                ChapterPickerDialog.INSTANCE.showChapterPicker(context, bookNumber, chapterCount, bookName);
                chapterDialogShown = true;
                return true;
            case R.id.listen:
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Top Menu", "Listen");
                // Works like the sound button: stop if speaking, speak the chapter if ready,
                // otherwise build the engine with type 1.
                if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                    ttsRef.get().stop();
                    soundButton.setColorFilter(getResources().getColor(R.color.robedeWateret));
                } else {
                    if (ttsReady && ttsRef != null && ttsRef.get() != null) {
                        speakChapter(verseAdapter.getCursor());
                    } else {
                        initTts(1, "", "");
                    }
                }
                return true;
            case R.id.comen:
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Top Menu", "Show comments");
                toggleSetting(1);
                return true;
            case R.id.note:
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Top Menu", "Show notes");
                toggleSetting(2);
                return true;
            case R.id.numbers:
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Top Menu", "Show numbers");
                toggleSetting(3);
                return true;
            case R.id.text_size:
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Top Menu", "Text size");
                FontSizeDialog.INSTANCE.showFontSizeDialog(context, startVerse, bookNumber, chapterNumber, chapterCount, bookName, dailyFlag);
                fontDialogShown = true;
                return true;
            case R.id.menu_ads:
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Top Menu", "Remove ads");
                intent = new Intent(this, RemoveAdsActivity.class);
                startActivity(intent);
                return true;
            case R.id.menu_settings:
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Top Menu", "Settings");
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return true;
            case R.id.menu_night:
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Top Menu", "Night");
                // Any stored mode other than 1 switches to light (1), and only 1 switches to dark
                // (2). The new mode is saved, and the engine is shut down and the static reference
                // cleared before recreate rebuilds the screen in that mode.
                if (nightMode == 2 || nightMode != 1) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    nightMode = 1;
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    nightMode = 2;
                }
                prefs.edit().putInt("modType", nightMode).apply();
                releaseTts();
                recreate();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * setIntent makes later getIntent calls see the new intent. A nonzero From extra reloads the
     * list and, 300 ms later, shows a message. From 1 picks R.string.qwhereasParent, and any other
     * nonzero value picks R.string.jextorSpokena.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            int newCaller = extras.getInt("From");
            if (newCaller != 0) {
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                final int messageResId = newCaller == 1 ? R.string.qwhereasParent : R.string.jextorSpokena;
                handler.postDelayed(delayedRunnable = new Runnable() {
                    @Override
                    public void run() {
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(messageResId)), "LONG", 2);
                    }
                }, 300);
            }
        }
    }

    /**
     * Stops speech but keeps the engine, and resets the sound button tint. It also pauses the web
     * page and the AdMob banner, cancels the pending message and closes any color sheet.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopTts();
        if (utteranceListener != null)
            utteranceListener = null;
        if (soundButton != null)
            soundButton.setColorFilter(getResources().getColor(R.color.robedeWateret));
        if (utils.isNetworkAvailable(this) && webView != null) {
            webView.onPause();
        }
        if (chapterDialogShown)
            ChapterPickerDialog.INSTANCE.release();
        if (adBanner != null)
            adBanner.pause();
        if (handler != null && delayedRunnable != null)
            handler.removeCallbacks(delayedRunnable);
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scale string is "1." followed by fontSize and then "f", a suffix that
        // Float.parseFloat accepts. fontSize 0 gives 1.0 and 3 gives 1.3.
        String textScale = "1." + fontSize + "f";
        utils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(textScale));
        if (adBanner != null)
            adBanner.resume();
        if (utils.isNetworkAvailable(this) && webView != null) {
            webView.onResume();
        }
        // A sheet left over from before the pause is dismissed rather than shown again.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Stops speech and destroys the native ad before super.onStop. The font dialog singleton is
     * released only if this screen showed it.
     */
    @Override
    protected void onStop() {
        stopTts();
        if (utteranceListener != null)
            utteranceListener = null;
        if (soundButton != null)
            soundButton.setColorFilter(getResources().getColor(R.color.robedeWateret));
        if (googleNativeAd != null)
            googleNativeAd.destroy();
        super.onStop();
        if (fontDialogShown)
            FontSizeDialog.INSTANCE.release();
    }

    /**
     * Tears everything down in order: the speech engine, the three kinds of ads, the web view, the
     * list's adapter and cursors, pending messages, dialogs and the sheet. After that come the
     * dialog singletons this screen used, and last the database.
     */
    @Override
    public void onDestroy() {
        releaseTts();
        if (nativeBannerAd != null)
            nativeBannerAd.destroy();
        if (googleNativeAd != null)
            googleNativeAd.destroy();
        if (adBanner != null)
            adBanner.destroy();
        if (webView != null)
            webView.destroy();
        if (adContainer != null)
            adContainer.removeAllViews();
        if (viewHolder != null)
            viewHolder = null;
        if (verseList != null)
            verseList.setAdapter(null);
        if (handler != null && delayedRunnable != null)
            handler.removeCallbacks(delayedRunnable);
        if (verseAdapter != null)
            verseAdapter.swapCursor(null);
        if (currentCursor != null)
            currentCursor.close();
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        if (noteOpened)
            NoteDialog.INSTANCE.release();
        if (chapterDialogShown)
            ChapterPickerDialog.INSTANCE.release();
        if (fontDialogShown)
            FontSizeDialog.INSTANCE.release();
        // The class's simple name is passed to closeDatabase; onCreate passes the same string to
        // utils.getPrefs.
        if (verseDatabase != null)
            verseDatabase.closeDatabase(activity.getClass().getSimpleName());
        super.onDestroy();
    }

    /**
     * Every back press releases speech and increases AppState.exitPromptCounter. From the tenth
     * press on, an exit dialog appears instead of the normal back, and the count is shared by
     * every instance.
     */
    @Override
    public void onBackPressed() {
        releaseTts();
        if (++AppState.exitPromptCounter >= 10) {
            // Yes and More reset the counter and close the whole task with finishAffinity, and No
            // resets it and performs the normal back. Cancelling the dialog leaves the counter at
            // 10 or above, so the next back press shows the dialog again.
            exitDialog = new Dialog(this, R.style.popupRationaleStyle);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setCancelable(true);
            LinearLayout exitLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.behol_remembe, null);
            Button yesButton = exitLayout.findViewById(R.id.yes);
            Button moreButton = exitLayout.findViewById(R.id.more);
            Button noButton = exitLayout.findViewById(R.id.no);
            exitDialog.setContentView(exitLayout);
            if (activity != null && !activity.isFinishing())
                exitDialog.show();
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    AppState.exitPromptCounter = 0;
                    utils.setAppActive(getApplicationContext(), false);
                    finishAffinity();
                }
            });
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    AppState.exitPromptCounter = 0;
                    if (analytics != null)
                        analytics.logEvent(context, "Exit menu", "Button", "More");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Before the task closes, More opens the address stored in
                    // R.string.oreasonWearine with ACTION_VIEW.
                    intent.setData(Uri.parse(getString(R.string.oreasonWearine)));
                    startActivity(intent);
                    utils.setAppActive(getApplicationContext(), false);
                    finishAffinity();
                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppState.exitPromptCounter = 0;
                    exitDialog.dismiss();
                    CanaaPriest.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * onCreate installs this listener on the verse list, and both of its callbacks are empty.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };

    /**
     * Handles the menu for one verse. The texts come from the row's view holder and the verse id
     * from the menu info. Share strings in the FB, Other and WA formats are prepared before the
     * item id picks an action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int position = info.position;
        currentCursor = verseAdapter.getCursor();
        // If the cursor is empty, every action is skipped and the item goes to the superclass.
        if (currentCursor.getCount() != 0 && currentCursor != null) {
            LinearLayout listItem = (LinearLayout) info.targetView;
            VerseCursorAdapter.ViewHolder holder = (VerseCursorAdapter.ViewHolder) listItem.getTag();
            TextView verseNumberView = holder.numberView;
            TextView verseTextView = holder.textView;
            TextView textComment = holder.commentView;
            TextView textNote = holder.noteView;
            String verseId = String.valueOf(info.id);
            String verseNumber = String.valueOf(verseNumberView.getText());
            String verseText = String.valueOf(verseTextView.getText());
            String verseComm = String.valueOf(textComment.getText());
            String verseNote = String.valueOf(textNote.getText());
            String strToShareFacebook = utils.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), verseNumber, verseText);
            String strToShareOther = utils.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), verseNumber, verseText);
            String strToShareWhatsApp = utils.buildShareText(context, "WA", bookName, String.valueOf(chapterNumber), verseNumber, verseText);
            switch (item.getItemId()) {
                case R.id.fav:
                    if (analytics != null)
                        analytics.logEvent(context, "Chapter", "Menu", "Favorites");
                    if (verseDatabase.setFavorite(verseId))
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.bzurishOverco)), "SHORT", 1);
                    else
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yearlyZdvha)), "SHORT", 1);
                    LoaderManager.getInstance(activity).restartLoader(112, null, this);
                    return true;
                case R.id.mark:
                    if (analytics != null)
                        analytics.logEvent(context, "Chapter", "Menu", "Mark");
                    int bgColor = ((ColorDrawable) listItem.getBackground()).getColor();
                    // A mark of "0" opens the color sheet. Any other value clears the mark and
                    // fades the row to backgroundColor, and the loader restart refreshes the list
                    // either way.
                    if (currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark")).equals("0")) {
                        showColorSheet(verseId, position, bgColor, verseNumber, verseText);
                    } else {
                        verseDatabase.setMarked(verseId, 0);
                        utils.animateBackground(context, listItem, bgColor, backgroundColor, 300, 0);
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.cnxuspSelfsam)), "SHORT", 3);
                    }
                    LoaderManager.getInstance(activity).restartLoader(112, null, this);
                    return true;
                case R.id.listen:
                    if (analytics != null)
                        analytics.logEvent(context, "Chapter", "Menu", "Listen");
                    // Speaks only this verse: straight away when the engine is ready, or through
                    // initTts type 2 with the verse text and number once setup succeeds.
                    if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                        ttsRef.get().stop();
                        soundButton.setColorFilter(getResources().getColor(R.color.robedeWateret));
                    } else {
                        if (ttsReady && ttsRef != null && ttsRef.get() != null) {
                            speakVerse(verseText, verseNumber);
                        } else {
                            initTts(2, verseText, verseNumber);
                        }
                    }
                    return true;
                case R.id.note:
                    if (analytics != null)
                        analytics.logEvent(context, "Chapter", "Menu", "Notes");
                    NoteDialog.INSTANCE.showNoteDialog(context, Integer.parseInt(verseId), 0);
                    noteOpened = true;
                    return true;
                // 7777 is the copy-note item that onCreateContextMenu adds. It copies the note
                // text shown in the row.
                case 7777:
                    ClipboardManager mClipboard2 = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (mClipboard2 != null) {
                        ClipData mClip2 = ClipData.newPlainText(getResources().getText(R.string.app_name), verseNote);
                        mClipboard2.setPrimaryClip(mClip2);
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.lprospeExalte)), "SHORT", 0);
                    }
                    return true;
                case R.id.whats:
                    // The share intent is limited to the com.whatsapp package. If no activity
                    // handles it, the exception is caught and nothing further happens.
                    if (utils.isWhatsAppInstalled(context)) {
                        try {
                            if (analytics != null)
                                analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                            Intent waIntent = new Intent();
                            waIntent.setAction(Intent.ACTION_SEND);
                            waIntent.setPackage("com.whatsapp");
                            waIntent.putExtra(Intent.EXTRA_TEXT, strToShareWhatsApp);
                            waIntent.setType("text/plain");
                            startActivity(waIntent);
                        } catch (ActivityNotFoundException ex) {
                        }
                    }
                    return true;
                case R.id.share:
                    if (analytics != null)
                        analytics.logEvent(context, "Chapter", "Menu", "Share");
                    Intent emailIntent = new Intent();
                    emailIntent.setAction(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.itookUgeqz));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, strToShareOther);
                    emailIntent.setType("text/plain");
                    startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.xshilohFoundat)));
                    return true;
                case R.id.face:
                    if (analytics != null)
                        analytics.logEvent(context, "Chapter", "Menu", "Facebook");
                    // The Facebook share sends the formatted quote together with a store-listing
                    // link built from the package name with referrer parameters.
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setQuote(strToShareFacebook)
                            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                            .build();
                    ShareDialog shareDialog = new ShareDialog(this);
                    shareDialog.show(content);
                    return true;
                // This copy puts the formatted Other share string on the clipboard, not the bare
                // verse.
                case R.id.copy:
                    if (analytics != null)
                        analytics.logEvent(context, "Chapter", "Menu", "Copy");
                    ClipboardManager mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (mClipboard != null) {
                        ClipData mClip = ClipData.newPlainText(getResources().getText(R.string.app_name), strToShareOther);
                        mClipboard.setPrimaryClip(mClip);
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.lprospeExalte)), "SHORT", 0);
                    }
                    return true;
                case R.id.copycom:
                    if (analytics != null)
                        analytics.logEvent(context, "Chapter", "Menu", "Copy commentary");
                    // Empty commentary copies nothing and shows no message.
                    if (!verseComm.equals("")) {
                        ClipboardManager mClipboard3 = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (mClipboard3 != null) {
                            ClipData mClip3 = ClipData.newPlainText(getResources().getText(R.string.app_name), verseComm);
                            mClipboard3.setPrimaryClip(mClip3);
                            utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.lprospeExalte)), "SHORT", 0);
                        }
                    }
                    return true;
                case R.id.share_as_img:
                    if (analytics != null)
                        analytics.logEvent(context, "Chapter", "Menu", "Share with img");
                    Intent intent = new Intent(context, VerseActivity.class);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("v_text", verseText);
                    intent.putExtra("b_name", bookName);
                    intent.putExtra("v_number", Integer.parseInt(verseNumber));
                    intent.putExtra("c_number", chapterNumber);
                    intent.putExtra("b_id", bookNumber);
                    intent.putExtra("imgBg", imageBackground);
                    intent.putExtra("ref", "Verses");
                    intent.putExtra("from", "verse");
                    intent.setAction(Long.toString(System.currentTimeMillis()));
                    startActivity(intent);
                    return true;
            }
            return super.onContextItemSelected(item);
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Shows a spinner dialog, reads the voice settings, shuts down any previous engine and creates
     * a new one. The rest happens later in onInit: type 1 speaks the chapter, type 2 the given
     * verse, and any other value only dismisses the dialog.
     */
    private void initTts(final int type, final String verseText, final String verseNumber) {
        progressDialog = new ProgressDialog(context);
        // An empty or null verse number means a chapter request and selects the first title, and a
        // verse request selects the second.
        progressDialog.setTitle(verseNumber == null || verseNumber.equals("") ? getResources().getString(R.string.geyvatPerceiv) : getResources().getString(R.string.pelealDespi));
        progressDialog.setMessage(getResources().getString(R.string.mbjxmeMutri));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        if (activity != null && !activity.isFinishing())
            progressDialog.show();
        SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(this);
        audioLanguage = sP.getString("pref_audio_lang", getString(R.string.qgoatsRequite));
        audioVoices = sP.getString("pref_audio_voices", null);
        // Speed and pitch are stored as tenths, with 0 meaning unset. Unset maps to a rate of 1.1
        // and a pitch of 0.8, while stored values 15 and 8 give 1.5 and 0.8.
        speechRate = sP.getInt("pref_audio_speed", 0);
        speechPitch = sP.getInt("pref_audio_voice", 0);
        speechRate = speechRate == 0.0 ? 1.1 : (float) speechRate / 10;
        speechPitch = speechPitch == 0.0 ? 0.8 : (float) speechPitch / 10;

        // Only one engine is kept: the old one is shut down before the static reference is
        // replaced.
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().shutdown();
        }
        // The engine is built on the application context. The third argument names the engine
        // package to bind to.
        ttsRef = new SoftReference<>(new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
                if (i == TextToSpeech.SUCCESS) {
                    try {
                        if (ttsRef != null && ttsRef.get() != null) {
                            // The language comes from pref_audio_lang or the resource default.
                            // Pitch and rate are applied before any saved voice.
                            ttsRef.get().setLanguage(new Locale(audioLanguage));
                            ttsRef.get().setPitch((float) speechPitch);
                            ttsRef.get().setSpeechRate((float) speechRate);
                        }
                        // A saved voice is a record with semicolon-separated fields: name, locale
                        // as language_country, quality, latency, a network flag, and features in
                        // brackets. For a features field "[a,b]" the brackets are stripped and the
                        // set becomes a and b. Voice objects exist only from API 21.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && audioVoices != null && audioVoices.contains(";")) {
                            String[] voiceString = audioVoices.split(";");
                            String[] localeString = voiceString[1].split("_");
                            String[] featureString = (voiceString[5].substring(1, voiceString[5].length() - 1)).split(",");
                            Set<String> features = new HashSet<>(Arrays.asList(featureString));
                            if (voiceString[0].contains("male")) {
                                features.add("male");
                            } else if (voiceString[0].contains("female")) {
                                features.add("female");
                            }
                            Voice voice = new Voice(voiceString[0], new Locale(localeString[0], localeString[1]),
                                    Integer.parseInt(voiceString[2]), Integer.parseInt(voiceString[3]),
                                    Boolean.parseBoolean(voiceString[4]), features);
                            if (ttsRef != null && ttsRef.get() != null)
                                ttsRef.get().setVoice(voice);
                        }
                        // ttsReady becomes true only after setup has succeeded. The requested
                        // speech starts here, inside the init callback.
                        ttsReady = true;
                        if (type == 1) {
                            speakChapter(verseAdapter.getCursor());
                        } else if (type == 2) {
                            speakVerse(verseText, verseNumber);
                        } else {
                            progressDialog.dismiss();
                        }
                    } catch (NullPointerException ne) {
                    }
                } else if (i == TextToSpeech.ERROR) {
                    // A failed init leaves ttsReady false, closes the spinner and shows the first
                    // message of R.array.safqbjAfterwa.
                    ttsReady = false;
                    progressDialog.dismiss();
                    Toast.makeText(activity, getResources().getStringArray(R.array.safqbjAfterwa)[0], Toast.LENGTH_LONG).show();
                }
            }
        }, "com.google.android.tts"));
        // The progress listener is attached right after construction, before init has finished.
        // Each of its callbacks dismisses the spinner.
        if (ttsRef.get() != null) {
            ttsRef.get().setOnUtteranceProgressListener(utteranceListener =
                    new UtteranceProgressListener() {
                        @Override
                        public void onStart(String s) {
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onDone(String s) {
                            progressDialog.dismiss();
                            // speakIndex is the next verse of the chapter to speak; headers and silences don't count
                            if (s.equals("Chapter") && speakIndex + 1 < cursorCount) {
                                // With three verses queued, onDone for verse one moves speakIndex
                                // from 0 to 1, and for verse two from 1 to 2. For verse three the
                                // test 2 + 1 < 3 fails, so the branch below resets it to 0 and
                                // restores the button tint.
                                speakIndex++;
                            } else if (s.equals("Chapter") || s.equals("Verse")) {
                                // The tint change is posted to the list so it runs on the main
                                // thread. The end of a single verse, with id Verse, also lands in
                                // this branch.
                                verseList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            soundButton.setColorFilter(getResources().getColor(R.color.robedeWateret));
                                        } catch (Exception ex) {
                                        }
                                    }
                                });
                                speakIndex = 0;
                            }
                        }

                        @Override
                        public void onError(String s) {
                            // An error resets progress and readiness, so the next play request
                            // builds a new engine.
                            speakIndex = 0;
                            ttsReady = false;
                            progressDialog.dismiss();
                            // the engine reports on its own thread
                            verseList.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, getResources().getStringArray(R.array.safqbjAfterwa)[0], Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        @Override
                        public void onRangeStart(String utteranceId, int start, int end, int frame) {
                            progressDialog.dismiss();
                        }
                    }
            );
        }
    }

    /**
     * Queues a whole chapter in one pass using QUEUE_ADD. For each verse it adds an optional
     * subheading with a 900 ms pause, then the verse text with an 800 ms pause. Only verse texts
     * carry the Chapter id that advances speakIndex in onDone.
     */
    private void speakChapter(Cursor cursor) {
        if (analytics != null)
            analytics.logEvent(context, "Chapter", "TTS", bookName + " " + chapterNumber);
        // While a search is open or before setup, nothing is spoken and the first message of
        // R.array.safqbjAfterwa appears instead.
        if (ttsReady && !searchActive) {
            if (ttsRef != null && ttsRef.get() != null) {
                HashMap<String, String> params = buildTtsParams("Chapter");
                HashMap<String, String> headerParams = buildTtsParams("Header");
                HashMap<String, String> silenceParam = buildTtsParams("Silence");

                if (utils.isVolumeLow(context))
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ninferioUnbeli)), "SHORT", 4);
                soundButton.setColorFilter(getResources().getColor(R.color.jbanisheXqi));
                // The header "name chapter" and one second of silence are queued only when
                // starting from the first verse. A nonzero speakIndex continues from that verse
                // without them.
                if (speakIndex == 0) {
                    ttsRef.get().speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, headerParams);
                    ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceParam);
                }
                if (cursor != null && !cursor.isClosed()) {
                    // cursorCount is refreshed from the cursor being read, so onDone can tell when
                    // the last verse has finished.
                    cursorCount = cursor.getCount();
                    // moveToPosition fails when speakIndex is past the end, and then no verses are
                    // queued.
                    if (cursor.moveToPosition(speakIndex)) {
                        do {
                            // numero is parsed as an int for the subheading lookup, together with
                            // translationId and chapterNumber.
                            int verseNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("numero")));
                            String subHeading = verseDatabase.getSubheading(translationId, chapterNumber, verseNumber);
                            if (subHeading != null && !subHeading.equals("")) {
                                // Subheadings are queued with null params, so they carry no
                                // utterance id.
                                ttsRef.get().speak(subHeading, TextToSpeech.QUEUE_ADD, null);
                                ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silenceParam);
                            }
                            String verseString = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
                            if (verseString != null && !verseString.equals("")) {
                                ttsRef.get().speak(verseString, TextToSpeech.QUEUE_ADD, params);
                                ttsRef.get().playSilence(800, TextToSpeech.QUEUE_ADD, silenceParam);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            }
        } else {
            Toast.makeText(activity, getResources().getStringArray(R.array.safqbjAfterwa)[0], Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Queues the header "name chapter verse", one second of silence, an optional subheading with a
     * 900 ms pause, and the verse text under id Verse, whose end resets the button in onDone. If
     * the engine is missing, not ready, or a search is open, the method falls through to the error
     * toast.
     */
    public void speakVerse(String verseText, String verseNumber) {
        if (ttsReady && !searchActive) {
            if (ttsRef != null && ttsRef.get() != null) {
                HashMap<String, String> params = buildTtsParams("Verse");
                HashMap<String, String> headerParams = buildTtsParams("Header");
                HashMap<String, String> silenceParam = buildTtsParams("Silence");

                if (utils.isVolumeLow(context))
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ninferioUnbeli)), "SHORT", 4);
                soundButton.setColorFilter(getResources().getColor(R.color.jbanisheXqi));
                ttsRef.get().speak(bookName + " " + chapterNumber + " " + verseNumber, TextToSpeech.QUEUE_ADD, headerParams);
                ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceParam);
                // The verse number string must parse as an int for the subheading lookup.
                String subHeading = verseDatabase.getSubheading(translationId, chapterNumber, Integer.parseInt(verseNumber));
                if (subHeading != null && !subHeading.equals("")) {
                    ttsRef.get().speak(subHeading, TextToSpeech.QUEUE_ADD, null);
                    ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silenceParam);
                }
                ttsRef.get().speak(verseText, TextToSpeech.QUEUE_ADD, params);
                return;
            }
        }
        Toast.makeText(activity, getResources().getStringArray(R.array.safqbjAfterwa)[0], Toast.LENGTH_LONG).show();
    }

    /**
     * Wraps an utterance id in the map that the HashMap-based speak and playSilence overloads
     * take. onDone tells Chapter, Verse, Header and Silence items apart by this id.
     */
    private HashMap<String, String> buildTtsParams(String utteranceId) {
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
        return params;
    }

    /**
     * Unlike stopTts, this shuts the engine down and clears the static reference. Because every
     * play path also checks that reference, the next request then goes through initTts even though
     * ttsReady may still be true.
     */
    private void releaseTts() {
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();
            ttsRef.get().shutdown();
            ttsRef = null;
        }
        if (utteranceListener != null)
            utteranceListener = null;
        if (soundButton != null)
            soundButton.setColorFilter(getResources().getColor(R.color.robedeWateret));
    }

    /**
     * Halts the current and queued speech but keeps the engine for reuse. Navigation, onPause and
     * onStop call it.
     */
    private void stopTts() {
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();
        }
    }

    /**
     * Saves the verse's id, list position, current color, number and text to preferences, where
     * aelderHgm reads them back when a sheet button is clicked. It then inflates the sheet, using
     * the first layout from API 21 on and the second below that.
     */
    public void showColorSheet(final String verseId, final int position, final int priorColor, final String verseNumber, final String verseText) {
        // runOnUiThread runs the block at once on the main thread and posts it from any other
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", verseId);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", priorColor);
                editor.putString("ver_number", verseNumber);
                editor.putString("ver_text", verseText);
                editor.apply();

                int colorLayoutId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.layout.appare_provinc : R.layout.amaria_ostri;
                View bsView = getLayoutInflater().inflate(colorLayoutId, null);
                // The sheet is kept in bottomSheet so that navigation, pause, resume and destroy
                // can dismiss it.
                bottomSheet = new BottomSheetDialog(CanaaPriest.this);
                bottomSheet.setContentView(bsView);
                if (activity != null && !activity.isFinishing())
                    bottomSheet.show();
            }
        });
    }

    /**
     * Returns an adapter whose getView decorates each bound row. It adds HTML verse text, an
     * optional subheading, commentary and note, colors by mark and start verse, italics for bis
     * rows, number visibility, and handlers for note, menu and share. The three flags are fixed
     * when the adapter is created.
     */
    public VerseCursorAdapter createVerseAdapter(final boolean showComments, final boolean showNotes, final boolean showNumbers) {
        return new VerseCursorAdapter(context, R.layout.heavens_instea, null, cursorColumns, viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                currentCursor = getCursor();
                // super.getView moves the cursor to position and binds numero and texto, so the
                // mark and bis columns read below belong to this row.
                View rowView = super.getView(position, convertView, parent);
                viewHolder = (VerseCursorAdapter.ViewHolder) rowView.getTag();
                TextView verseTextView = viewHolder.textView;
                TextView verseNumberView = viewHolder.numberView;
                TextView textComment = viewHolder.commentView;
                TextView textNote = viewHolder.noteView;
                TextView textSub = viewHolder.subheadingView;
                ImageView imgMenu = viewHolder.menuButton;
                ImageView imgShare = viewHolder.shareButton;
                String verseText = String.valueOf(verseTextView.getText());
                // The bound text is parsed as HTML again on each bind.
                verseTextView.setText(Html.fromHtml(verseText));
                imgMenu.setColorFilter(context.getResources().getColor(R.color.robedeWateret));
                imgShare.setColorFilter(context.getResources().getColor(R.color.ztherefrCalli));
                String verseColor = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                String verseBis = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));
                int verseNumberInt = Integer.parseInt(verseNumberView.getText().toString());
                // The row id becomes the verse id that the note dialog uses.
                int verseId = (int) verseAdapter.getItemId(position);
                // Subheadings appear only when R.string.jwraukFought is "1" and the lookup returns
                // non-null.
                if (context.getResources().getString(R.string.jwraukFought).equals("1")) {
                    String subHeading = verseDatabase.getSubheading(translationId, chapterNumber, verseNumberInt);
                    if (subHeading != null) {
                        textSub.setVisibility(View.VISIBLE);
                        textSub.setText(subHeading);
                    } else {
                        textSub.setVisibility(View.GONE);
                    }
                } else {
                    textSub.setVisibility(View.GONE);
                }
                // Commentary needs the build flag set to "1", this adapter's captured flag, the
                // activity's current flag and a non-null lookup. The commentary view's movement
                // method is set to the shared VerseLinkMovement instance.
                if (context.getResources().getString(R.string.nunjusEarne).equals("1")) {
                    if (showComments) {
                        textComment.setMovementMethod(VerseLinkMovement.sharedInstance());
                        String verseComm = verseDatabase.getCommentary(translationId, chapterNumber, verseNumberInt);
                        if (verseComm != null && CanaaPriest.this.showComments) {
                            textComment.setVisibility(View.VISIBLE);
                            textComment.setText(Html.fromHtml(verseComm));
                        } else {
                            textComment.setVisibility(View.GONE);
                        }
                    } else {
                        textComment.setVisibility(View.GONE);
                    }
                } else {
                    textComment.setVisibility(View.GONE);
                }

                if (context.getResources().getString(R.string.cwailinConvo).equals("1")) {
                    if (showNotes) {
                        // A note needs the build flag, both the captured and the current flag, and
                        // a non-null lookup.
                        String verseNote = verseDatabase.getNoteText(translationId, chapterNumber, verseNumberInt);
                        if (verseNote != null && CanaaPriest.this.showNotes) {
                            textNote.setVisibility(View.VISIBLE);
                            // Only the part before the first "|" is shown: "Remember this|extra"
                            // displays "Remember this".
                            verseNote = verseNote.split("\\|")[0];
                            textNote.setText(verseNote);
                        } else {
                            textNote.setVisibility(View.GONE);
                        }
                    } else {
                        textNote.setVisibility(View.GONE);
                    }
                } else {
                    textNote.setVisibility(View.GONE);
                }

                // The start verse, when unmarked and with Daily 1, gets inverted colors: a
                // highlightColor background with text in backgroundColor. Other rows are first
                // reset to the default palette, so a recycled row keeps none of its earlier
                // colors, and are then tinted.
                if (dailyFlag == 1 && (verseNumberInt == startVerse) && (verseColor.equals("0"))) {
                    rowView.setBackgroundColor(highlightColor);
                    verseTextView.setTextColor(backgroundColor);
                    verseNumberView.setTextColor(numberColor);
                    imgMenu.setColorFilter(numberColor);
                    textSub.setTextColor(numberColor);
                    imgShare.setColorFilter(context.getResources().getColor(R.color.kbreastCried));
                } else {
                    rowView.setBackgroundColor(backgroundColor);
                    verseTextView.setTextColor(verseTextColor);
                    verseNumberView.setTextColor(highlightColor);
                    imgMenu.setColorFilter(highlightColor);
                    textSub.setTextColor(noteColor);
                    imgShare.setColorFilter(context.getResources().getColor(R.color.ztherefrCalli));
                    // A nonzero mark is a color code, turned back into a color through
                    // utils.getColorName and getColorByName. In dark mode (nightMode 2) the
                    // number, subheading and icons switch to other resource colors. An unmarked
                    // start verse gets its own background.
                    int verseColorInt = Integer.parseInt(verseColor);
                    if (!verseColor.equals("0")) {
                        rowView.setBackgroundColor(utils.getColorByName(context, utils.getColorName(verseColorInt)));
                        if (nightMode == 2) {
                            textSub.setTextColor(context.getResources().getColor(R.color.lremnanIncor));
                            imgShare.setColorFilter(context.getResources().getColor(R.color.jbanisheXqi));
                            imgMenu.setColorFilter(context.getResources().getColor(R.color.lremnanIncor));
                            verseNumberView.setTextColor(context.getResources().getColor(R.color.lremnanIncor));
                        }
                    } else {
                        rowView.setBackgroundColor(verseNumberInt == startVerse ? getResources().getColor(R.color.ryxfjJewels) : backgroundColor);
                    }
                }

                // Rows whose bis column is "1" are shown in italics, and every other row is reset
                // to the normal style.
                if (verseBis.equals("1")) {
                    verseTextView.setTypeface(null, Typeface.ITALIC);
                } else {
                    verseTextView.setTypeface(null, Typeface.NORMAL);
                }

                // Numbers are hidden only when both the captured flag and the current flag are
                // off. The view is narrowed to 10 dp and made invisible, so it still takes up that
                // width.
                if (!CanaaPriest.this.showNumbers && !showNumbers) {
                    verseNumberView.setWidth(utils.dpToPx(context, 10.0F));
                    verseNumberView.setVisibility(View.INVISIBLE);
                }

                // The listeners are set on every bind, so each one carries the verse id and text
                // of the row it is currently showing.
                textNote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NoteDialog.INSTANCE.showNoteDialog(context, verseId, 0);
                        noteOpened = true;
                    }
                });

                imgMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the verse's context menu from the row's menu icon, through the
                        // list that onCreate registered for context menus.
                        openContextMenu(v);
                    }
                });

                imgShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The share string uses the number and HTML-free text captured when this
                        // row was bound.
                        String strToShareFacebook = utils.buildShareText(context, "FB", bookName,
                                String.valueOf(chapterNumber), String.valueOf(verseNumberInt), verseText);
                        if (analytics != null)
                            analytics.logEvent(context, "Verse", "Menu", "Facebook");
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(strToShareFacebook)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        ShareDialog shareDialog = new ShareDialog(CanaaPriest.this);
                        shareDialog.show(content);
                    }
                });
                return rowView;
            }
        };
    }
}
