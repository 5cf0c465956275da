/*
 * Shows a grid of book names from a content URI picked by one of three tabs, and opens a chapters
 * screen for the tapped book. onCreate reads per-class preferences (last tab, last book, font
 * size, night mode, run count, extra data) and records permission states. On launches from
 * "Splash" or "IntroActivity" it bumps a run counter that drives a one-time alarm and periodic
 * dialogs. Tab clicks and swipes go through selectTab, which sets currentUri and a scroll target,
 * then restart loader 112. onCreateLoader queries currentUri and onLoadFinished swaps the cursor
 * into the shared BookAdapter, while onResume may forward to a screen named by stored extra data.
 */
package com.sysavan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import helpers.SwipeTouchListener;

import com.sysavan.activities.ChaptersActivity;
import com.sysavan.activities.FavoritesActivity;
import com.sysavan.activities.HighlightsActivity;
import com.sysavan.activities.NotesActivity;
import com.sysavan.activities.RemoveAdsActivity;
import com.sysavan.lamenvpkqh.AnalyticsTracker;
import com.sysavan.lamenvpkqh.AppHelper;
import com.sysavan.helpers.BibleContract;
import com.sysavan.common.SettingsActivity;
import com.sysavan.verse.VerseActivity;

import java.util.ArrayList;

import app.base.BaseActivity;

import app.adapter.BookAdapter;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as its own loader callback, and every initLoader and restartLoader call uses id 112, so all
 * three tabs share one loader whose query follows whatever currentUri holds when the loader is
 * created.
 */
public class HomeActivity
        extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {

    private final AnalyticsTracker analytics =
            AnalyticsTracker.INSTANCE;

    private final AppHelper helper =
            AppHelper.INSTANCE;

    /**
     * Same object as context, kept with the AppCompatActivity type for LoaderManager.getInstance
     * and isFinishing.
     */
    private AppCompatActivity host;

    private GridView gridView;
    private TextView firstTab, secondTab, thirdTab;
    private BookAdapter.Callback cursorCallback;

    private Context context;
    /**
     * Holds one of the three BibleContract book URIs, set by selectTab; navigateTab compares it
     * with == against those same fields, so it must be assigned straight from them, not rebuilt
     * from a string.
     */
    private Uri currentUri;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Parsed from a string resource in onCreate and used by selectTab as the boundary between
     * second-tab and third-tab positions; a value below 30 also hides the tab bar.
     */
    public static int oldTestamentCount;
    private BookAdapter adapter;

    private Dialog exitDialog, promoDialog, toolDialog;

    /**
     * Replaced by the "Ref" intent extra when present; a missing or empty extra falls back to
     * "nulo", so later equals calls never see null.
     */
    private String referrer = "nulo", extraData;
    private TextView actionBarTitle, selectedTitle;
    /**
     * modType is passed straight to setDefaultNightMode, where 1 is
     * AppCompatDelegate.MODE_NIGHT_NO and 2 is MODE_NIGHT_YES; lastBook is the adapter row id of
     * the last tapped book.
     */
    private int modType, fontSize, exitCount, lastBook;
    private boolean isPurchased;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every view lookup returns null.
        setContentView(R.layout.thirty_sarai);

        // Both fields point at this activity for use inside anonymous listeners.
        context = host = this;

        /* Inicializa anuncios */
        if (!AppState.primaryInitDone
                && helper.canShowAds(this)) {

            // Runs only while AppState.primaryInitDone is false and the helper allows ads; the
            // flag is read here, not set.
            helper.initAds(context.getApplicationContext());
        }

        /* Inicializa analiticas */
        if (!AppState.secondaryInitDone
                && helper.canShowAds(context)) {

            helper.initAnalytics(context.getApplicationContext());
        }

        // Window styling is applied before the tab views are looked up.
        helper.applyWindowStyle(context,
                getWindow());

        firstTab = findViewById(R.id.qputtestLattic);
        secondTab = findViewById(R.id.rawvuoMephib);
        thirdTab = findViewById(R.id.msealsKpqfm);

        // Integer.parseInt throws NumberFormatException if the resource is not a plain integer,
        // which would stop onCreate here.
        oldTestamentCount =
                Integer.parseInt(context.getString(R.string.ntithesTaught));

        LinearLayout tabBar = findViewById(R.id.rtreadetDbwrq);

        if (oldTestamentCount < 30) {
            // With the bar gone there is no tab to tap, and selectTab still picks the grid's URI
            // from lastTab.
            tabBar.setVisibility(View.GONE);
        }

        /* Obtiene preferencias */
        SharedPreferences preferencias =
                PreferenceManager.getDefaultSharedPreferences(this);

        // Per-class preference file obtained through the helper, separate from the default
        // preferences above, which hold verTime and the permission flags.
        prefs = helper.getPrefs(context, getClass().getSimpleName());

        AppState.processLabel =
                prefs.getString("qchamberBzfao", "DEFAULT");

        fontSize = prefs.getInt("fontSize", 0);
        lastBook = prefs.getInt("lastBook", 0);

        // The default matches the first tab, which is also the default branch of selectTab.
        String lastTab = prefs.getString("lastTab",
                "qputtestLattic");

        int numRun = prefs.getInt("numRun", 0);
        int isAlarm = prefs.getInt("isAlarm", 0);
        modType = prefs.getInt("modType", 1);

        String verTime =
                preferencias.getString("verTime",
                        helper.getDefaultVerseTime());

        // The fallback for "exits" comes from a string resource and must parse as an integer.
        exitCount = prefs.getInt("exits",
                Integer.parseInt(getString(R.string.udoughLiersin)));

        isPurchased = prefs.getBoolean("isPurchased", false);

        extraData = prefs.getString("ExtraData", "");

        /* Guarda el estado de los permisos */
        boolean permLoc, permPhone, permOverlay;

        // Permission states are taken fresh on every creation and written to default preferences
        // under the pref_perm_* keys, so they follow grants or revocations made outside the app.
        permLoc =
                EasyPermissions.hasPermissions(host.getApplicationContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION);

        permPhone =
                EasyPermissions.hasPermissions(host.getApplicationContext(),
                        Manifest.permission.READ_PHONE_STATE);

        // Settings.canDrawOverlays exists only from API 23, so older devices always record false.
        permOverlay = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Settings.canDrawOverlays(context);

        preferencias.edit()
                .putBoolean("pref_perm_location", permLoc)
                .apply();

        preferencias.edit()
                .putBoolean("pref_perm_state", permPhone)
                .apply();

        preferencias.edit()
                .putBoolean("pref_perm_overlay", permOverlay)
                .apply();

        // With readAgain set to false, XML defaults are written only on the first call and never
        // overwrite values already stored.
        PreferenceManager.setDefaultValues(this,
                R.xml.pref, false);

        // One editor is shared by the tab and grid listeners; each of them calls apply, so every
        // change is saved right away.
        prefsEditor = prefs.edit();

        /* Establece el modo de la interfaz */
        AppCompatDelegate.setDefaultNightMode(modType);

        /* Obtiene el origen de la peticion, si la hay */
        Bundle extras = getIntent().getExtras();

        if (extras != null
                && !extras.isEmpty()) {

            // getString returns null when "Ref" is absent, which the next check covers.
            referrer = extras.getString("Ref");
        }

        if (referrer == null || referrer.isEmpty())
            referrer = "nulo";

        /* Registra vista al inicio de la app */
        if (analytics != null)
            analytics.logScreenView(this, "Home");

        /* Inicializa funciones extra */
        if (referrer.equals("Splash")
                || referrer.equals("IntroActivity")) {

            // Only launches from the splash or intro screens count as runs, so returning to this
            // screen from elsewhere in the app leaves numRun unchanged.
            numRun++;

            /* Guarda ejecucion */
            prefs.edit()
                    .putInt("numRun", numRun)
                    .apply();

            /* Inicializa alarma */
            if (isAlarm == 0
                    && getResources()
                    .getString(R.string.tgloriLevit).equals("1")) {

                // verTime is expected as "H:M"; for example "07:05" gives hora 7 and minuto 5, so
                // horaR is "7:5" with leading zeros dropped. A value without a colon throws
                // ArrayIndexOutOfBoundsException.
                String[] horas = verTime.split(":");

                int minuto = Integer.parseInt(horas[1]);
                int hora = Integer.parseInt(horas[0]);

                String horaR = hora + ":" + minuto;

                helper.setAlarm(1, horaR, context, "day",
                        "ashamecheer.CountryNeith", 1, "verTime");

                // Setting isAlarm to 1 makes this block run once per install, on the first counted
                // run after the resource enables it.
                prefs.edit()
                        .putInt("isAlarm", 1)
                        .apply();
            }

            /* Muestra dialogos segun el numero de ejecuciones */
            if (numRun >= 2
                    && numRun % 2 == 0) {

                // Fires on runs 2, 4, 6 and so on. The promo list below holds only odd counts, so
                // both dialogs never open on the same launch.
                toolDialog = helper.showDialog(context, "tool");
            }

            if ((numRun == 3 || numRun == 5 || numRun == 7
                    || numRun == 11 || numRun == 15 || numRun == 19
                    || numRun == 23 || numRun == 27 || numRun == 33
                    || numRun == 39 || numRun == 45)
                    && helper.canShowAds(context)
                    && referrer != null
                    && analytics != null) {

                // For example numRun 7 shows the promo when ads are allowed, while numRun 8 shows
                // the tool dialog instead.
                promoDialog = helper.createPromoDialog(context, this);
            }
        }

        /* Establece barra de herramientas */
        ActionBar toolbar = getSupportActionBar();

        if (toolbar != null) {
            // Inflated with no parent because the action bar adopts it as its custom view.
            View tituloView = LayoutInflater.from(this)
                    .inflate(R.layout.shame_feigne, null);

            // actionBarTitle is set only in this branch, and its click listener below is attached
            // without a check, so onCreate needs getSupportActionBar to return a bar.
            actionBarTitle = tituloView.findViewById(R.id.vcaptainAngel);

            toolbar.setDisplayShowTitleEnabled(false);
            toolbar.setCustomView(tituloView);
            toolbar.setDisplayShowCustomEnabled(true);
            toolbar.setElevation(0.0F);

            String titleToolbar =
                    getResources().getString(R.string.brebekaBarba);

            actionBarTitle.setText(titleToolbar);
        }

        // Single choice mode lets the tapped cell stay marked through setSelected.
        gridView = findViewById(R.id.kierfjGilead);
        gridView.setTextFilterEnabled(true);
        gridView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // selectTab must run before initLoader so currentUri is set when onCreateLoader runs;
        // otherwise the loader falls back to booksUri whatever the saved tab is.
        selectTab(lastTab, gridView);

        LoaderManager.getInstance(host).initLoader(112, null, this);

        final String[] from = {"nombre"};

        final int[] to = {R.id.jtrimmTake};

        // The adapter starts with a null cursor and fills when onLoadFinished swaps one in; it
        // binds the "nombre" column to the text view R.id.jtrimmTake in each cell.
        adapter = new BookAdapter(context, R.layout.serpen_prudent,
                null, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {

        };

        gridView.setAdapter(adapter);

        /* CLICK EN LA TAB */
        firstTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab listener scrolls, stores its own key as lastTab, lets selectTab update
                // colors, currentUri and scroll, then restarts the loader.
                helper.smoothScroll(gridView, 1000);

                prefsEditor
                        .putString("lastTab", "qputtestLattic")
                        .apply();

                selectTab("qputtestLattic", gridView);

                // restartLoader drops the old loader so onCreateLoader runs again and reads the
                // currentUri that selectTab just set.
                LoaderManager.getInstance(host).restartLoader(112, null, HomeActivity.this);
            }
        });

        secondTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.smoothScroll(gridView, 1000);

                prefsEditor
                        .putString("lastTab", "rawvuoMephib")
                        .apply();

                selectTab("rawvuoMephib", gridView);

                LoaderManager.getInstance(host).restartLoader(112, null, HomeActivity.this);
            }
        });

        thirdTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.smoothScroll(gridView, 1000);

                prefsEditor
                        .putString("lastTab", "msealsKpqfm")
                        .apply();

                selectTab("msealsKpqfm", gridView);

                LoaderManager.getInstance(host).restartLoader(112, null, HomeActivity.this);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The book name is read from the tapped cell's own text view, not from the cursor.
                selectedTitle = view.findViewById(R.id.jtrimmTake);
                String libro = selectedTitle.getText().toString();

                // The row id from the cursor is stored as lastBook, and selectTab later uses it to
                // scroll back to this book.
                prefsEditor
                        .putInt("lastBook", (int) id)
                        .apply();

                view.setSelected(true);

                Intent pasajes = new Intent(HomeActivity.this, ChaptersActivity.class);
                pasajes.putExtra("Book", (int) id);
                pasajes.putExtra("BookName", libro);

                startActivity(pasajes);
            }
        });

        /* Muestra publicidad */
        actionBarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (analytics != null) {
                    analytics.logEvent(context, "Home title", "Click", "Play");
                    promoDialog = helper.createPromoDialog(context, HomeActivity.this);
                }
            }
        });

        /* Inicializa el touch swipe */
        gridView.setOnTouchListener(new SwipeTouchListener(this) {
            @Override
            public void onSwipeLeft() {
                // A left swipe moves to the next tab and a right swipe to the previous one, both
                // through navigateTab.
                navigateTab("next");
            }

            @Override
            public void onSwipeRight() {
                navigateTab("prev");
            }
        });

        // The session is started with the application context, so it is not tied to this activity
        // instance.
        helper.startSession(BibleApplication.getAppContext());
    }

    /* Selecciona la tab */
    public void selectTab(String tab, GridView grilla) {
        // Position passed to scrollToPosition, counted from 1; zero or less means no scroll.
        int lugarFinal;

        switch (tab) {
            case "rawvuoMephib":
                secondTab.setBackgroundResource(R.drawable.jehovah_there);
                thirdTab.setBackgroundResource(0);
                firstTab.setBackgroundResource(0);

                firstTab.setTextColor(Color.WHITE);
                thirdTab.setTextColor(Color.WHITE);

                secondTab.setTextColor(
                        getResources().getColor(R.color.lremnanIncor)
                );

                // In the second tab lastBook is used as is. With oldTestamentCount 39 and lastBook
                // 45 the book belongs to the third tab, so the grid is left unscrolled.
                lugarFinal = lastBook;
                currentUri = BibleContract.getInstance().booksOldUri;

                if (lugarFinal > oldTestamentCount) {
                    scrollToPosition(grilla, 0);
                    return;
                }
                break;
            case "qputtestLattic":
            // Any unknown key, including a stale stored value, selects the first tab with the full
            // booksUri.
            default:
                firstTab.setBackgroundResource(R.drawable.jehovah_there);
                thirdTab.setBackgroundResource(0);
                secondTab.setBackgroundResource(0);

                firstTab.setTextColor(
                        getResources().getColor(R.color.lremnanIncor)
                );

                thirdTab.setTextColor(Color.WHITE);
                secondTab.setTextColor(Color.WHITE);

                lugarFinal = lastBook;
                currentUri = BibleContract.getInstance().booksUri;
                break;
            case "msealsKpqfm":
                thirdTab.setBackgroundResource(R.drawable.jehovah_there);
                firstTab.setBackgroundResource(0);
                secondTab.setBackgroundResource(0);

                firstTab.setTextColor(Color.WHITE);

                thirdTab.setTextColor(
                        getResources().getColor(R.color.lremnanIncor)
                );

                secondTab.setTextColor(Color.WHITE);

                lugarFinal = lastBook;
                currentUri = BibleContract.getInstance().booksNewUri;

                // A book before the boundary belongs to the second tab, so the third tab stays
                // unscrolled.
                if (lugarFinal < oldTestamentCount) {
                    scrollToPosition(grilla, 0);
                    return;
                }

                // Shifts into the third tab's own numbering: lastBook 45 with oldTestamentCount 39
                // gives position 6.
                lugarFinal = lugarFinal - oldTestamentCount;
                break;
        }

        scrollToPosition(grilla, lugarFinal);
    }

    /* Scrollea a la posicion especificada */
    public void scrollToPosition(final GridView grilla, final int positionFinal) {
        if (grilla != null) {
            // The 500 ms delay gives the loader time to fill the adapter before the grid is moved.
            grilla.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // For positionFinal 6, item 5 is selected and the grid scrolls over 120 ms to
                    // item 4, leaving one item above the selection; 0 or less does nothing.
                    if (positionFinal > 0) {
                        grilla.setSelection(positionFinal - 1);
                        grilla.smoothScrollToPositionFromTop(positionFinal - 2, 0, 120);
                    }
                }
            }, 500);
        }
    }

    /* Navega entre las tabs mediante swipe */
    public void navigateTab(String side) {
        // Swiping cycles through the tabs: next goes first, second, third, then back to first, and
        // prev goes the other way. Clicking the tab view reuses its listener, so the saved tab and
        // loader restart also happen.
        switch (side) {
            case "next":
                if (currentUri == BibleContract.getInstance().booksUri)
                    secondTab.performClick();
                else if (currentUri == BibleContract.getInstance().booksOldUri)
                    thirdTab.performClick();
                else if (currentUri == BibleContract.getInstance().booksNewUri)
                    firstTab.performClick();
                break;
            case "prev":
                if (currentUri == BibleContract.getInstance().booksUri)
                    thirdTab.performClick();
                else if (currentUri == BibleContract.getInstance().booksOldUri)
                    firstTab.performClick();
                else if (currentUri == BibleContract.getInstance().booksNewUri)
                    secondTab.performClick();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A new dialog is built on every back press; the field keeps only the latest one for the
        // listeners and onDestroy.
        exitDialog = new Dialog(this, R.style.popupRationaleStyle);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(this);

        LinearLayout layout = (LinearLayout)
                inflater.inflate(R.layout.behol_remembe, null);

        Button yes = layout.findViewById(R.id.yes);
        Button more = layout.findViewById(R.id.more);
        Button no = layout.findViewById(R.id.no);
        ImageView cross = layout.findViewById(R.id.cruz_de_salir);

        exitDialog.setContentView(layout);

        // Showing a dialog while the activity is finishing would fail, so it is shown only when
        // host is still active.
        if (host != null && !host.isFinishing())
            exitDialog.show();

        /* SI */
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();

                // Thanks to short-circuit evaluation, nextCount is called only after the first
                // three checks pass. Otherwise, or when it returns 1 or less, the app is marked
                // inactive and its whole task stack is closed.
                if (exitCount > 0
                        && helper.canShowAds(context)
                        && !isPurchased
                        && ((BibleApplication) HomeActivity.this.getApplication()).nextCount() > 1) {

                    helper.showExitAd(exitCount, context, host);
                } else {
                    helper.setAppActive(getApplicationContext(), false);
                    finishAffinity();
                }
            }
        });

        /* MAS */
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();

                if (analytics != null)
                    analytics.logEvent(context, "Exit menu", "Button", "More");

                // Opens the link from a string resource, then closes the app the same way as the
                // yes button.
                Intent browse = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.oreasonWearine)));

                startActivity(browse);

                helper.setAppActive(getApplicationContext(), false);
                finishAffinity();
            }
        });

        /* NO */
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing only keeps the user on this screen.
                exitDialog.dismiss();
            }
        });

        /* Cruz para salir */
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitDialog != null)
                    exitDialog.dismiss();
            }
        });
    }

    /* A la finalizacion de la actividad */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The app is marked inactive even when destruction comes from recreate after a night-mode
        // change.
        helper.setAppActive(this, false);

        extraData = null;

        if (gridView != null) {
            // Detaching the adapter and swapping in a null cursor lets the grid let go of the
            // loader's data; swapCursor returns the old cursor without closing it, which
            // onLoaderReset takes care of.
            gridView.setAdapter(null);
        }

        if (adapter != null) {
            adapter.swapCursor(null);
        }

        if (cursorCallback != null) {
            cursorCallback = null;
        }

        /* Dialogos */
        if (exitDialog != null) {
            // Any dialog still open is dismissed here, since a dialog left showing after its
            // activity is destroyed leaks its window.
            exitDialog.dismiss();
            exitDialog.cancel();
        }

        if (promoDialog != null) {
            promoDialog.dismiss();
            promoDialog.cancel();
        }

        if (toolDialog != null) {
            toolDialog.dismiss();
            toolDialog.cancel();
        }

        // ExtraData is cleared in the "BiblePreferences" file, which is opened with
        // MODE_MULTI_PROCESS.
        SharedPreferences globalPrefs =
                getApplicationContext()
                        .getSharedPreferences("BiblePreferences",
                                Context.MODE_MULTI_PROCESS);

        globalPrefs.edit().putString("ExtraData", "").apply();
    }

    /* Crea el menu */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.armies_moreove, menu);

        MenuItem menuNight = menu.findItem(R.id.menu_night);
        MenuItem menuStore = menu.findItem(R.id.menu_store);
        MenuItem menuVideo = menu.findItem(R.id.menu_video);

        // Store and video entries are hidden unless the helper reports their features enabled.
        if (!helper.isFeatureEnabled(context, "str"))
            menuStore.setVisible(false);

        if (!helper.isFeatureEnabled(context, "vid"))
            menuVideo.setVisible(false);

        // In dark mode the night item shows the alternate title from R.string.ykhqunWindow.
        if (modType == 2)
            menuNight.setTitle(getResources().getString(R.string.ykhqunWindow));

        return true;
    }

    /* Cuando se selecciona una opcion del menu */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch either does its work and returns true, or sets next and falls through to the
        // single startActivity at the end.
        int mId = item.getItemId();

        Intent next;

        if (mId == R.id.menu_fav) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Favorites");

            next = new Intent(this, FavoritesActivity.class);
        } else if (mId == R.id.menu_notes) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Notes");

            next = new Intent(this, NotesActivity.class);
        } else if (mId == R.id.menu_high) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Marked");

            next = new Intent(this, HighlightsActivity.class);
        } else if (mId == R.id.menu_night) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Night");

            // Any modType other than 1 switches to light mode and becomes 1; only 1 switches to
            // dark and becomes 2. For example a stored 0 becomes 1.
            if (modType == 2 || modType != 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            } else if (modType == 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = 2;
            }

            prefs.edit()
                    .putInt("modType", modType)
                    .apply();

            // recreate rebuilds the activity so the new night mode takes effect; the saved modType
            // is read again in onCreate.
            recreate();

            return true;
        } else if (mId == R.id.menu_rateus) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Rate Us");

            helper.rateApp(context);

            return true;
        } else if (mId == R.id.menu_more) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "More apps");

            next = new Intent(Intent.ACTION_VIEW);
            next.setData(Uri.parse(getResources().getString(R.string.oreasonWearine)));
        } else if (mId == R.id.menu_feedback) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Feedback");

            next = new Intent(Intent.ACTION_SEND);
            next.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{
                            getResources().getString(R.string.icoveredWashe)
                    }
            );
            next.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.lsinceJudah) + ": "
                            + getPackageName()
            );
            next.setType("message/rfc822");
            // The chooser lets the user pick a mail app for the message/rfc822 intent.
            next = Intent.createChooser(next, getResources().getString(R.string.rintoWhereon));
        } else if (mId == R.id.menu_settings) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Settings");

            next = new Intent(this, SettingsActivity.class);
        } else if (mId == R.id.menu_ads) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Remove ads");

            String b1 = getResources().getString(R.string.ubkptoRaisins);
            String b2 = getResources().getString(R.string.mwithalPasture);

            if (b1.equals("") || b2.equals("")) {
                return true;
            }

            next = new Intent(this, RemoveAdsActivity.class);
        } else if (mId == R.id.menu_share) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Share app");

            next = new Intent();
            next.setAction(Intent.ACTION_SEND);
            next.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.qdestrucEzekie));
            // The shared text adds a store link built from this app's package name.
            next.putExtra(Intent.EXTRA_TEXT,
                    getResources().getString(R.string.xsmellBuried)
                            + "\n https://play.google.com/store/apps/details?id="
                            + getApplicationContext().getPackageName()
            );
            next.setType("text/plain");
            next = Intent.createChooser(next, getResources().getString(R.string.ttzkfeImage));
        } else if (mId == R.id.menu_store) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Store");

            helper.openFeature(context, "str");

            return true;
        } else if (mId == R.id.menu_video) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Video");

            helper.openFeature(context, "vid");

            return true;
        } else {
            // Unhandled ids are reported as consumed without doing anything.
            return true;
        }

        startActivity(next);

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /* Al acceder a la actividad */
    @Override
    public void onResume() {
        super.onResume();

        // The helper can ask this screen to close when it comes back to the front.
        if (helper.shouldFinish(this)) finish();

        // fontSize becomes the fraction digits of the scale: 2 gives "1.2f", parsed as 1.2, and 0
        // gives 1.0. Float.parseFloat accepts the trailing f. Values 0 to 9 map to 1.0 to 1.9,
        // while 10 gives 1.1.
        String angkaFont = "1." + fontSize + "f";

        /* Controla el tamano de fuente */
        Configuration newConfig = getResources().getConfiguration();

        helper.applyFontScale(this, newConfig, Float.parseFloat(angkaFont));

        // extraData is read from preferences only in onCreate, so later resumes see only what this
        // instance still holds.
        if (extraData != null && !extraData.equals("")) {
            Intent next = null;

            switch (extraData) {
                case "Daily":
                    next = new Intent(context, VerseActivity.class);

                    ArrayList<String> verse = helper.getDailyVerse(context);

                    // An empty list still starts VerseActivity, but with no extras.
                    if (verse.size() > 0) {
                        // Entries 0 to 5 and 7 are chapter count, verse text, book id, book name,
                        // verse number, chapter number and background position, and every numeric
                        // entry must parse as an integer.
                        int quant = Integer.parseInt(verse.get(0));
                        String v_text = verse.get(1);
                        int b_id = Integer.parseInt(verse.get(2));
                        String b_name = verse.get(3);
                        int v_num = Integer.parseInt(verse.get(4));
                        int c_num = Integer.parseInt(verse.get(5));
                        Integer.parseInt(verse.get(6));
                        int position = Integer.parseInt(verse.get(7));

                        next.putExtra("ChapQuant", quant);
                        next.putExtra("v_text", v_text);
                        next.putExtra("b_name", b_name);
                        next.putExtra("v_number", v_num);
                        next.putExtra("c_number", c_num);
                        next.putExtra("b_id", b_id);
                        next.putExtra("imgBg", position);
                        next.putExtra("from", "daily");
                    }
                    break;
                case "Random":
                    next = new Intent(context, VerseActivity.class);
                    break;
                case "Favorites":
                    next = new Intent(context, FavoritesActivity.class);
                    break;
                case "Notes":
                    next = new Intent(context, NotesActivity.class);
                    break;
                case "Settings":
                    next = new Intent(context, SettingsActivity.class);
                    break;
            }

            if (next != null) {
                // Clearing the field and the stored value makes the forward happen once; an
                // unknown value leaves next null, so it is checked again on each resume.
                extraData = null;

                prefs.edit()
                        .putString("ExtraData", "")
                        .apply();

                // FLAG_ACTIVITY_NEW_TASK starts the target in a new task when no matching one
                // exists.
                next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(next);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Same finish check as onResume, so the screen also closes when it becomes visible again.
        if (helper.shouldFinish(this)) finish();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /* Inicializa loader de la grilla de libros */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Falls back to the full books URI when the loader is created before selectTab has run.
        if (currentUri == null)
            currentUri = BibleContract.getInstance().booksUri;

        return new CursorLoader(host,
                currentUri, null, null, null, null);
    }

    /* Cuando termina de buscar */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A cursor that is already closed is not handed to the adapter.
        if (!data.isClosed()) {
            this.adapter.swapCursor(data);
        }
    }

    /* Cuando se borra */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            // swapCursor returns the previous cursor without closing it, so it is closed here once
            // the grid no longer uses it.
            Cursor cursorToClose = adapter.swapCursor(null);

            if (cursorToClose != null)
                cursorToClose.close();
        }
    }
}
