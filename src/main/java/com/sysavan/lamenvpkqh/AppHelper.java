/*
 * Gathers the app's shared helpers in a single enum instance. Most preference reads and writes go
 * through getPrefs into one file, a few through the default preferences, and several methods also
 * set flags in AppState. initAds, initAnalytics, initServices and initAppState each set their own
 * AppState flag once their work is done. The other groups handle window and size conversions,
 * highlight colours, showing ads, sharing, background pictures, the daily-verse alarm, the
 * home-screen shortcut, permission checks, and the toolbar service and verse screen used around
 * calls.
 */
package com.sysavan.lamenvpkqh;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.facebook.FacebookSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.sysavan.AppState;
import com.sysavan.BibleApplication;
import com.sysavan.HomeActivity;
import com.sysavan.R;
import com.sysavan.jvsnasking.CanaaPriest;
import com.sysavan.jvsnasking.TreasurTsuck;
import com.sysavan.verse.VerseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import app.bible.BibleDatabase;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * The app's shared helpers: preferences, windows, ads, sharing, alarms, permissions and services.
 */
public enum AppHelper {
    /**
     * The one shared instance; its Random and its autostart list live as long as the process.
     */
    INSTANCE;

    /**
     * COLOR_NAMES and COLORS are parallel arrays: index i of one matches index i of the other, and
     * the database colour code is that index plus 1.
     */
    private static final String[] COLOR_NAMES = {"SoftGray", "SoftBlue", "SoftPink", "SoftSkyblue",
            "SoftMarineblue", "SoftYellow", "SoftOrange", "SoftViolet", "SoftGreen", "SoftBrown"};
    private static final int[] COLORS = {R.color.soft_gray, R.color.soft_blue, R.color.soft_pink,
            R.color.soft_skyblue, R.color.soft_marineblue, R.color.soft_yellow, R.color.soft_orange,
            R.color.soft_violet, R.color.soft_green, R.color.soft_brown};

    /** The makers' screens that let an app start by itself. */
    public final List<Intent> autostartIntents = Arrays.asList(
            component("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            component("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            component("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            component("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            component("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));

    /**
     * Shared by getRandomBackground and randomInt.
     */
    private final Random random = new Random();

    /**
     * Builds an explicit Intent for one named activity of another package. PermissionsActivity
     * resolves each one before starting it, so a screen missing on the device is skipped.
     */
    private static Intent component(String pkg, String cls) {
        return new Intent().setComponent(new ComponentName(pkg, cls));
    }

    // Preferences: the app keeps one file, whatever name the caller gives

    public SharedPreferences getPrefs(Context context, String name) {
        // MODE_PRIVATE keeps the file to this app. Because every caller lands in this one file,
        // each key must be unique across all the names the callers pass.
        return context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    public String getLastChapter(Context context, String bookName) {
        // The key is "last" followed by the book name; the result is null when no chapter was
        // stored for that book.
        return getPrefs(context, "Chapters").getString("last" + bookName, null);
    }

    public boolean isSetupComplete(Context context) {
        // Reads false until the flag has been written.
        return getPrefs(context, "Setup").getBoolean("vwagonsSeeke", false);
    }

    // Session

    public void setAppActive(Context context, boolean active) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // already sees the new value.
        getPrefs(context, "Session").edit().putBoolean("appActive", active).apply();
    }

    public void startSession(Context context) {
        setAppActive(context, true);
    }

    /** An app that was exited finishes when the system brings one of its screens back from the history. */
    public boolean shouldFinish(Activity activity) {
        // The flag defaults to true, so a fresh install never finishes here. This returns true
        // only after showExitAd has stored false and the screen was launched from history.
        return !getPrefs(activity, "Session").getBoolean("appActive", true)
                && (activity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
    }

    /** Goes on from a screen that was stopped before it handed off to the home screen. */
    public void handleResume(Activity activity, String referrer) {
        // The referrer goes to HomeActivity as the Ref extra, and this screen finishes so that
        // Back does not return to it.
        activity.startActivity(new Intent(activity, HomeActivity.class).putExtra("Ref", referrer));
        activity.finish();
    }

    // Start of the SDKs and services

    public void initAds(Context context) {
        // Starts both ad SDKs, then marks both networks enabled and the primary start done.
        MobileAds.initialize(context);
        AudienceNetworkAds.initialize(context);
        AppState.admobEnabled = true;
        AppState.facebookEnabled = true;
        AppState.primaryInitDone = true;
    }

    public void initAnalytics(Context context) {
        FirebaseApp.initializeApp(context);
        AnalyticsTracker.INSTANCE.initFirebase(context);
        AnalyticsTracker.INSTANCE.initFacebook(context);
        AppState.secondaryInitDone = true;
    }

    public void initServices(Context context) {
        // The toolbar service starts only when pref_toolbar is on in the default preferences;
        // servicesInitialized is set either way.
        if (isToolbarEnabled(context)) {
            startToolbar(context);
        }
        AppState.servicesInitialized = true;
    }

    public void initAppState(Context context) {
        // Falls back to DEFAULT, the same value as the field's initial value.
        AppState.processLabel = getPrefs(context, "State").getString("qchamberBzfao", "DEFAULT");
        AppState.appStateInitialized = true;
    }

    public boolean isAnalyticsEnabled(Context context) {
        // True only when the manifest does not mark the app debuggable, so debug builds send no
        // analytics.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    public boolean isNetworkAvailable(Context context) {
        // A null ConnectivityManager or no active network both count as offline.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    // Text

    public String processText(String text, String label) {
        return text;
    }

    public String getProcessLabel() {
        // Goes through the application context, so it needs BibleApplication.onCreate to have set
        // the instance.
        return BibleApplication.getAppContext().getPackageName();
    }

    /**
     * Returns the same Base64 form as encodeRequest.
     */
    public String encodeLabel(String label) {
        return encodeRequest(label);
    }

    public String formatDate(String date) {
        try {
            // Parses the stored "yyyy-MM-dd HH:mm:ss" form and reformats it in the device locale
            // with a medium date and a short time; a string in any other form is returned
            // unchanged.
            Date parsed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    public String formatName(String name) {
        StringBuilder words = new StringBuilder();
        // Splits on runs of whitespace and capitalises each word while lower-casing the rest, e.g.
        // "  gOOD  news " gives "Good News".
        for (String word : name.trim().split("\\s+")) {
            // After trim, an empty input splits into a single empty string, which this skips, so
            // the result is empty.
            if (word.isEmpty()) continue;
            if (words.length() > 0) words.append(' ');
            words.append(word.substring(0, 1).toUpperCase(Locale.getDefault())).append(word.substring(1).toLowerCase(Locale.getDefault()));
        }
        return words.toString();
    }

    // Windows and sizes

    public void applyWindowStyle(Context context, Window window) {
        // The status-bar colour can only be set from API 21; older devices keep their default
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.robedeWateret));
        }
    }

    public void applyFontScale(Context context, Configuration configuration, float scale) {
        configuration.fontScale = scale;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // scaledDensity is recomputed so sp sizes follow the new scale, e.g. density 2 with scale
        // 1.5 gives 3 pixels per sp; updateConfiguration then applies this to the context's
        // resources.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        context.getResources().updateConfiguration(configuration, metrics);
    }

    public int getContentWidth(Context context, int pixels) {
        // Converts pixels to dp, e.g. 1080 px at density 3 gives 360.
        return Math.round(pixels / context.getResources().getDisplayMetrics().density);
    }

    public int dpToPx(Context context, float dp) {
        // Converts dp to pixels, rounding to the nearest pixel, e.g. 16 dp at density 2.75 gives
        // 44.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Long verses get a smaller text. */
    public float getScaledTextSize(int size, String text) {
        // Over 300 characters gives 75 percent, 151 to 300 gives 90 percent, and anything shorter
        // keeps the full size, e.g. size 20 with 200 characters returns 18.
        return text.length() > 300 ? size * 0.75f : text.length() > 150 ? size * 0.9f : size;
    }

    // Lists and messages

    public void smoothScroll(AbsListView list, int duration) {
        // Scrolls to the first row with no top offset, taking the given number of milliseconds.
        list.smoothScrollToPositionFromTop(0, 0, duration);
    }

    public void animateList(AbsListView list, int duration) {
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(duration);
        list.startAnimation(fadeIn);
    }

    public void animateBackground(Context context, final View view, int fromColor, int toColor, int duration, int daily) {
        // ArgbEvaluator blends each colour channel, so the background passes through the colours
        // in between rather than jumping.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> view.setBackgroundColor((int) animation.getAnimatedValue()));
        animator.start();
    }

    public View getViewByPosition(int position, ListView list) {
        // Rows on screen are list children counted from the first visible position. Any other row
        // is built fresh by the adapter with no convertView, so changes to it do not appear on
        // screen. E.g. with first visible 10 and 5 children, positions 10 to 14 are children 0 to
        // 4, and 15 gets a new view.
        int first = list.getFirstVisiblePosition();
        if (position < first || position > first + list.getChildCount() - 1) {
            return list.getAdapter().getView(position, null, list);
        }
        return list.getChildAt(position - first);
    }

    public void showMessage(Context context, View root, String message, String length, int icon) {
        // Any length other than "LONG" gives a short snackbar.
        Snackbar.make(root, message, length.equals("LONG") ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    public boolean isVolumeLow(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Low means under a quarter of the music stream's maximum, using integer division, e.g. a
        // maximum of 15 gives a limit of 3, so volumes 0 to 2 are low.
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC) < audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 4;
    }

    // Highlight colours: code 1..10 in the database, a name in the reader

    public int getColorCode(String colorName) {
        // indexOf gives -1 for an unknown name, so that name returns 0, outside the 1..10 range;
        // "SoftPink" returns 3.
        return Arrays.asList(COLOR_NAMES).indexOf(colorName) + 1;
    }

    public String getColorName(int code) {
        // code must be 1 to 10; 0 or 11 throw ArrayIndexOutOfBoundsException.
        return COLOR_NAMES[code - 1];
    }

    public int getColorByName(Context context, String colorName) {
        // E.g. SoftPink gives code 3 and then COLORS[2]. An unknown name gives code 0, so the
        // index is -1 and the lookup throws.
        return ContextCompat.getColor(context, COLORS[getColorCode(colorName) - 1]);
    }

    // Features the remote config turns on

    public boolean isFeatureEnabled(Context context, String feature) {
        // "str" reads the store flag and any other feature reads the video flag; only the value 1
        // turns the feature on.
        return getPrefs(context, "Features").getInt(feature.equals("str") ? "store" : "video", 0) == 1;
    }

    public void openFeature(Context context, String feature) {
        // The page address is a base URL from a string resource, then "a/", the package name, and
        // .store.html or .video.html.
        openUrl(context, context.getString(R.string.uwickedlSight) + "a/" + context.getPackageName()
                + (feature.equals("str") ? ".store.html" : ".video.html"));
    }

    public Dialog showDialog(final Context context, String kind) {
        // "tool" picks the toolbar prompt and any other kind picks the caller prompt. The dialog
        // shows only when its prompt flag is 1 and the matching setting is still off; otherwise
        // null is returned.
        final boolean toolbar = kind.equals("tool");
        final String key = toolbar ? "pref_toolbar" : "pref_caller";
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (getPrefs(context, kind).getInt(toolbar ? "tool_prompt" : "call_prompt", 0) != 1 || settings.getBoolean(key, false)) {
            return null;
        }
        return new AlertDialog.Builder(context, R.style.popupRationaleStyle)
                .setMessage(toolbar ? R.string.tool_prompt_text : R.string.call_prompt_text)
                .setPositiveButton(R.string.ppeaceSaidhe, (dialog, which) -> {
                    // Agreeing turns the setting on. For the toolbar it also starts the service at
                    // once, without waiting for a restart.
                    settings.edit().putBoolean(key, true).apply();
                    if (toolbar) startToolbar(context);
                })
                .setNegativeButton(R.string.qaroseDwelles, null)
                .show();
    }

    public Dialog createPromoDialog(final Context context, Activity activity) {
        // A finishing activity cannot show a dialog window, so null is returned instead.
        if (activity.isFinishing()) return null;
        return new AlertDialog.Builder(context, R.style.popupRationaleStyle)
                .setTitle(R.string.app_name)
                .setMessage(R.string.promo_text)
                .setPositiveButton(R.string.promo_more, (dialog, which) -> openUrl(context, context.getString(R.string.oreasonWearine)))
                .setNegativeButton(R.string.qaroseDwelles, null)
                .show();
    }

    // Ads

    public boolean canShowAds(Context context) {
        // Ads show until isPurchased has been stored as true.
        return !getPrefs(context, "Ads").getBoolean("isPurchased", false);
    }

    public boolean isAdFree(Context context) {
        return !canShowAds(context);
    }

    public void setAdState(Context context, String state) {
        getPrefs(context, "Ads").edit().putString("adState", state).apply();
    }

    public int getAdType(Context context) {
        return getPrefs(context, "Ads").getInt("natives", 0);
    }

    public int getAdNetwork(Context context) {
        return getPrefs(context, "Ads").getInt("nat", 0);
    }

    public AdSize getAdSize(Context context, AppCompatActivity activity) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The width in dp is the full screen width, e.g. 1080 px at density 2.625 gives 411.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) (metrics.widthPixels / metrics.density));
    }

    /**
     * Each asset view is filled and registered with the NativeAdView first, and setNativeAd comes
     * last to link the ad to them. The body stays registered even when it is hidden.
     */
    public void populateNativeAd(NativeAd ad, NativeAdView view, boolean withBody) {
        TextView headline = view.findViewById(R.id.ad_headline);
        headline.setText(ad.getHeadline());
        view.setHeadlineView(headline);
        TextView body = view.findViewById(R.id.ad_body);
        body.setText(ad.getBody());
        body.setVisibility(withBody ? View.VISIBLE : View.GONE);
        view.setBodyView(body);
        Button action = view.findViewById(R.id.ad_call_to_action);
        action.setText(ad.getCallToAction());
        view.setCallToActionView(action);
        view.setNativeAd(ad);
    }

    public boolean isFacebookAvailable(Context context) {
        return FacebookSdk.isInitialized();
    }

    /** Shows an interstitial every "inters" calls. */
    public void maybeShowInterstitial(Context context, AppCompatActivity activity) {
        int every = getPrefs(context, "Ads").getInt("inters", 0);
        // nextCount only runs when ads are allowed and inters is positive. An ad shows when the
        // count reaches a multiple, e.g. inters 3 shows on calls 3, 6 and 9; inters 0 or below
        // never shows one.
        if (canShowAds(context) && every > 0 && BibleApplication.getInstance().nextCount() % every == 0) {
            showInterstitial(context, activity);
        }
    }

    public void showExitAd(int exits, Context context, AppCompatActivity activity) {
        // Tries an interstitial, then marks the app inactive so shouldFinish closes screens
        // relaunched from history, then finishes every activity of the task's affinity.
        showInterstitial(context, activity);
        setAppActive(context, false);
        activity.finishAffinity();
    }

    private void showInterstitial(Context context, AppCompatActivity activity) {
        // AdMob is tried first and the Audience Network ad only when that call returns false. An
        // analytics event is logged when neither one showed.
        if (!AdmobInterstitialManager.INSTANCE.showInterstitial(context, activity)
                && !FacebookInterstitialManager.INSTANCE.showAd(context)) {
            AnalyticsTracker.INSTANCE.logEvent(context, "Interstitial", "Show", "No ad loaded");
        }
    }

    // Sharing and other apps

    public String buildShareText(Context context, String kind, String book, String chapter, String verse, String text) {
        // HTML markup is stripped to plain text. The citation reads like "Genesis 1:1". "FB"
        // leaves out the store link, "WA" puts the citation in asterisks on its own line, and any
        // other kind quotes the text, then adds the citation and the link.
        String plain = Html.fromHtml(text).toString().trim();
        String citation = book + " " + chapter + ":" + verse;
        String link = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        switch (kind) {
            case "FB":
                return "\"" + plain + "\" " + citation;
            case "WA":
                return "*" + citation + "*\n" + plain + "\n" + link;
            default:
                return "\"" + plain + "\" " + citation + "\n" + link;
        }
    }

    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    public boolean isInstagramAvailable(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    public void openUrl(Context context, String url) {
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the viewer.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void rateApp(Context context) {
        try {
            // When no app handles market: links, the ActivityNotFoundException falls back to the
            // store's web page.
            openUrl(context, "market://details?id=" + context.getPackageName());
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
    }

    public Bitmap captureView(View view) {
        // createBitmap throws on a zero side, so each side is at least 1 pixel; a view not yet
        // laid out gives a blank 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Saves the picture in the cache and hands it on as a content Uri of the FileProvider. */
    public Uri saveShareImage(Context context, Bitmap bitmap, boolean isSmall, String citation, String text,
                              String cacheKey, String courier, boolean inserted) {
        // The cache/shared folder must be one the app's FileProvider exposes under the package
        // name plus .fileprovider, or getUriForFile throws.
        File folder = new File(context.getCacheDir(), "shared");
        folder.mkdirs();
        // The same cacheKey writes over the earlier file.
        File file = new File(folder, cacheKey + ".jpg");
        // isSmall halves each side, keeping at least 1 pixel, e.g. 1080x1920 becomes 540x960.
        Bitmap image = isSmall ? Bitmap.createScaledBitmap(bitmap, Math.max(bitmap.getWidth() / 2, 1),
                Math.max(bitmap.getHeight() / 2, 1), true) : bitmap;
        try (OutputStream out = new FileOutputStream(file)) {
            // Written as JPEG at quality 90; a write error returns null instead of a Uri.
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    // The verse screen and the reader

    /** The verse of the day: picked once a day from the verses of "bless". */
    public ArrayList<String> getDailyVerse(Context context) {
        SharedPreferences prefs = getPrefs(context, "Daily");
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The list is kept per calendar day: on the same date the stored string is split on "|",
        // and the -1 limit keeps empty trailing fields.
        if (today.equals(prefs.getString("dailyDate", ""))) {
            return new ArrayList<>(Arrays.asList(prefs.getString("dailyVerse", "").split("\\|", -1)));
        }
        BibleDatabase database = BibleDatabase.getInstance(context);
        database.openDatabase();
        // number, book id, chapter, book name, text
        ArrayList<String> blessing = database.getRandomBlessing();
        ArrayList<String> verse = new ArrayList<>();
        // An empty blessing stores nothing and returns an empty list, so the next call queries
        // again.
        if (!blessing.isEmpty()) {
            // Stored order: the book's chapter count, the text, the book id, the book name, the
            // verse number, the chapter, the day of the year and the background index.
            verse.add(String.valueOf(database.getChapterCount(Integer.parseInt(blessing.get(1)))));
            verse.add(blessing.get(4));
            verse.add(blessing.get(1));
            verse.add(blessing.get(3));
            verse.add(blessing.get(0));
            verse.add(blessing.get(2));
            verse.add(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)));
            verse.add(String.valueOf(getRandomBackground(context)));
            prefs.edit().putString("dailyDate", today).putString("dailyVerse", TextUtils.join("|", verse)).apply();
        }
        database.closeDatabase("Daily");
        return verse;
    }

    /**
     * Hands the reading position to CanaaPriest as the extras Book, Chap, Ver, ChapQuant, BookName
     * and Daily.
     */
    public void openReader(AppCompatActivity activity, String bookName, int chapter, int bookId, int verse, int chapQuant, int daily) {
        Intent intent = new Intent(activity, CanaaPriest.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapQuant);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        activity.startActivity(intent);
    }

    /** The downloaded pictures img_*.nomedia; index 0 is the built-in background. */
    private File[] backgroundImages(Context context) {
        File[] images = context.getFilesDir().listFiles((folder, name) -> name.startsWith("img_") && name.endsWith(".nomedia"));
        // listFiles returns null when the folder cannot be read, and that becomes an empty array.
        // Sorting keeps each picture's index stable between calls while the files stay the same.
        if (images == null) return new File[0];
        Arrays.sort(images);
        return images;
    }

    public int getRandomBackground(Context context) {
        // Draws from 0 to the picture count inclusive, where 0 is the built-in background, e.g. 3
        // pictures give 0 to 3.
        return random.nextInt(backgroundImages(context).length + 1);
    }

    public Drawable getBackgroundDrawable(Context context, int index) {
        File[] images = backgroundImages(context);
        // Index 1 maps to images[0]. Index 0, an index out of range, or a file that does not
        // decode all fall back to the built-in drawable.
        if (index > 0 && index <= images.length) {
            Bitmap bitmap = BitmapFactory.decodeFile(images[index - 1].getPath());
            if (bitmap != null) return new BitmapDrawable(context.getResources(), bitmap);
        }
        return ContextCompat.getDrawable(context, R.drawable.verse_background);
    }

    // Daily-verse alarm

    public String getDefaultVerseTime() {
        return "8:00";
    }

    /** Sets (day or week) or cancels (never) the alarm of the action at the time "H:mm", kept under timeKey. */
    public void setAlarm(int requestCode, String time, Context context, String repeat, String action, int type, String timeKey) {
        // The time is saved under timeKey even when the alarm is then cancelled.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(timeKey, time).apply();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same request code, action and receiver class give an equal PendingIntent, so cancel
        // removes the alarm set before and FLAG_UPDATE_CURRENT reuses it.
        PendingIntent alarm = PendingIntent.getBroadcast(context, requestCode,
                new Intent(action).setClass(context, DailyVerseReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarms.cancel(alarm);
        if (repeat.equals("never")) return;
        // time must have the "H:mm" form; anything else makes parseInt or the array index throw.
        String[] parts = time.split(":");
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        at.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        at.set(Calendar.SECOND, 0);
        // A time already past today moves to tomorrow, e.g. 8:00 asked for at 9:15 is first due at
        // 8:00 the next day.
        if (at.getTimeInMillis() <= System.currentTimeMillis()) at.add(Calendar.DAY_OF_MONTH, 1);
        // "week" repeats every seven days and any other value repeats daily.
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(),
                repeat.equals("week") ? 7 * AlarmManager.INTERVAL_DAY : AlarmManager.INTERVAL_DAY, alarm);
    }

    // Home-screen shortcut

    public int getShortcutFlag(Context context) {
        return getPrefs(context, "Shortcut").getInt("shortcut", 0);
    }

    public boolean canInstallShortcut(Context context) {
        // False when the launcher cannot pin shortcuts.
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    public void installShortcut(Context context) {
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "bible")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_notification))
                .setIntent(new Intent(context, TreasurTsuck.class).setAction(Intent.ACTION_MAIN))
                .build();
        // true only means the pin request was sent; the user can still refuse it in the launcher.
        if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
            // Copies the shortcut flag into the ShorcutInstalled key.
            getPrefs(context, "Shortcut").edit().putInt("ShorcutInstalled", getShortcutFlag(context)).apply();
        }
    }

    // Permissions

    public boolean isXiaomiDevice() {
        // Compares the manufacturer string with a fixed name, ignoring case.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The verse after a call is shown over other apps. */
    public boolean needsOverlayPermission(Context context) {
        // The default state is parsed from a string resource. Only state 1 needs the permission,
        // and only from API 23, where drawing over other apps is granted at runtime.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && getPrefs(context, "Permissions").getInt("state", Integer.parseInt(context.getString(R.string.default_state))) == 1;
    }

    public boolean hasChinesePermission(Context context) {
        // Set to 1 by PermissionsActivity when it opens an autostart screen.
        return getPrefs(context, "Permissions").getInt("chinesePermission", 0) == 1;
    }

    /** Xiaomi's autostart screen is one of autostartIntents. */
    public boolean hasXiaomiPermission(Context context) {
        return hasChinesePermission(context);
    }

    public PermissionRequest buildPermissionRequest(Context context, Fragment fragment, int requestCode, String permission) {
        // The rationale uses the same popup style and button strings as showDialog.
        return new PermissionRequest.Builder(fragment, requestCode, permission)
                .setRationale(context.getString(R.string.sadulterFriend))
                .setPositiveButtonText(context.getString(R.string.ppeaceSaidhe))
                .setNegativeButtonText(context.getString(R.string.qaroseDwelles))
                .setTheme(R.style.popupRationaleStyle)
                .build();
    }

    public void requestOverlayPermission(Context context, Fragment fragment) {
        // Request code 45 comes back to the fragment's onActivityResult.
        fragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName())), 45);
    }

    // Toolbar service and the verse after a call

    public boolean isToolbarEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_toolbar", false);
    }

    public void startToolbar(Context context) {
        // Started as a foreground service, so from API 26 the service has to call startForeground
        // soon after it starts, or the system stops it.
        ContextCompat.startForegroundService(context, new Intent(context, SwallowHumble.class));
    }

    public void setToolbarActive(Context context, boolean active) {
        getPrefs(context, "Toolbar").edit().putBoolean("toolbarActive", active).apply();
    }

    public void setServiceRunning(Context context, boolean running) {
        getPrefs(context, "Toolbar").edit().putBoolean("serviceRunning", running).apply();
    }

    public boolean isAudioMonitorEnabled(Context context) {
        // Both must hold: the Audio state, whose default comes from a string resource, equals 1,
        // and pref_caller, which defaults to true, is on.
        return getPrefs(context, "Audio").getInt("state", Integer.parseInt(context.getString(R.string.default_state))) == 1
                && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_caller", true);
    }

    /** A call rings or runs while the audio mode is above the given one (0: normal). */
    public boolean isCallActive(int normalMode) {
        AudioManager audio = (AudioManager) BibleApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        // AudioManager modes are NORMAL 0, RINGTONE 1, IN_CALL 2 and IN_COMMUNICATION 3, so with 0
        // any ringing or call mode counts.
        return audio.getMode() > normalMode;
    }

    public void setAudioState(Context context, String state) {
        getPrefs(context, "Audio").edit().putString("audioState", state).apply();
    }

    public String getAudioState(Context context) {
        return getPrefs(context, "Audio").getString("audioState", "none");
    }

    /** After a call: a verse on the verse screen. */
    public void restoreAudio(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity, such as a
        // service.
        context.startActivity(new Intent(context, VerseActivity.class).putExtra("from", "call")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    // Requests to the app's servers

    public String buildRequestData(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty version keeps the query string well formed.
            version = "";
        }
        // The locale part is Locale.toString, e.g. en_US.
        return "package=" + context.getPackageName() + "&version=" + version + "&locale=" + Locale.getDefault();
    }

    public String encodeRequest(String data) {
        // Base64 of the UTF-8 bytes with no line breaks, so the result stays on one line.
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public String getRequestKey() {
        return encodeRequest(buildRequestData(BibleApplication.getAppContext()));
    }

    public boolean shouldCheckReferrer(Context context) {
        // True until an install referrer has been stored.
        return getPrefs(context, "Referrer").getString("installReferer", null) == null;
    }

    // Downloaded images

    /** A picture of that name ships with the app. */
    public boolean isImageAvailable(Context context, String name) {
        // getIdentifier returns 0 when no drawable of that name exists.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName()) != 0;
    }

    public boolean fileExists(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName).exists();
    }

    public int randomInt(int min, int max) {
        // Both ends are included, e.g. 1 to 6 gives one of six values; a max below min makes
        // nextInt throw IllegalArgumentException.
        return min + random.nextInt(max - min + 1);
    }
}
