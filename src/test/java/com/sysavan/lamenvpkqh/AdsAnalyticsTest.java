/*
 * Robolectric tests of the analytics tracker and the ad managers, which see what was reported
 * through Firebase Analytics' recorded events and the Facebook SDK's log output. since() turns
 * events after a baseline index into "name:Action:Label" strings and drops screen_view, so each
 * test calls count() first and compares only what its own steps logged. Ad tests drive
 * StartupManager, the two interstitial singletons and the CanaaPriest reader, setting preference
 * keys such as inters, exits, natives and nat before a screen opens.
 */
package com.sysavan.lamenvpkqh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sysavan.AppState;
import com.sysavan.HomeActivity;
import com.sysavan.R;
import com.sysavan.TestSupport;
import com.sysavan.core.StartupManager;
import com.sysavan.jvsnasking.CanaaPriest;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsAnalyticsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", 0);
    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;

    /** The Firebase events logged since the given count, as "name:Action:Label". */
    private List<String> since(int from) {
        // skip(from) depends on count() having been taken first; an event "Share_verse" with
        // Action "Button" and Label "WA" becomes "Share_verse:Button:WA", and a missing Action or
        // Label appears as "null".
        return FirebaseAnalytics.getInstance(app).getLoggedEvents().stream().skip(from).filter(e -> !e.first.equals("screen_view"))
                .map(e -> e.first + ":" + e.second.getString("Action") + ":" + e.second.getString("Label")).collect(Collectors.toList());
    }

    private List<String> interstitials(int from) {
        return since(from).stream().filter(e -> e.startsWith("Interstitial:")).collect(Collectors.toList());
    }

    private int count() {
        // Initializes Firebase in the tracker before taking the size, so the returned baseline
        // already includes anything that setup logs.
        tracker.initFirebase(app);
        return FirebaseAnalytics.getInstance(app).getLoggedEvents().size();
    }

    private CanaaPriest reader(int chapter) {
        TestSupport.database();
        // ChapQuant 2 gives the reader a second chapter, so chapter 1 has a next chapter to move
        // to.
        Intent intent = new Intent(app, CanaaPriest.class).putExtra("Book", 1).putExtra("Chap", chapter)
                .putExtra("ChapQuant", 2).putExtra("BookName", "Genesis");
        return TestSupport.start(intent);
    }

    @Test
    public void eventsReachFirebaseAndFacebookOnlyWhenAnalyticsIsOn() {
        // Debug mode with APP_EVENTS logging makes the Facebook SDK log each app event under the
        // tag FacebookSDK.AppEvents, which is how this test sees what reached Facebook.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        tracker.initFacebook(app);
        int from = count();
        ShadowLog.clear();
        tracker.logScreenView(Robolectric.setupActivity(Activity.class), "Home");
        tracker.logEvent(app, "Share verse", "Button", "WA");
        // The name "Share verse" reaches Firebase as "Share_verse", and it is the only event
        // logged apart from screen views.
        assertEquals(List.of("Share_verse:Button:WA"), since(from));
        // The event at the baseline index is the screen view, and it carries "Home" as
        // screen_name.
        assertEquals("Home", FirebaseAnalytics.getInstance(app).getLoggedEvents().get(from).second.getString("screen_name"));
        List<String> facebook = ShadowLog.getLogsForTag("FacebookSDK.AppEvents").stream().map(l -> l.msg)
                .filter(m -> m.contains("\"_eventName\":\"Share verse\"") && m.contains("\"Button\":\"WA\"")).collect(Collectors.toList());
        assertEquals(1, facebook.size());
        // Once the app is marked debuggable, a new event reaches neither Firebase, whose list is
        // unchanged, nor the Facebook log.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ShadowLog.clear();
        tracker.logEvent(app, "Share verse", "Button", "FB");
        assertEquals(List.of("Share_verse:Button:WA"), since(from));
        assertTrue(ShadowLog.getLogsForTag("FacebookSDK.AppEvents").isEmpty());
    }

    @Test
    public void interstitialsRetryThreeTimesLogEachFailureAndSkipAdFreeUsers() {
        int from = count();
        StartupManager.getInstance().init(app);
        TestSupport.idleFor(100);
        // After 100 ms each network has made its three load attempts, and each failure is logged
        // once.
        assertEquals(3, AppState.admobRetryCount);
        assertEquals(3, AppState.facebookRetryCount);
        List<String> failures = since(from);
        assertEquals(3, failures.stream().filter(e -> e.startsWith("Admob:Interstitial:Failed: ")).count());
        assertEquals(3, failures.stream().filter(e -> e.equals("Facebook_Ads:Interstitial:Error: No fill")).count());
        // With nothing loaded, both show calls return false.
        assertFalse(AdmobInterstitialManager.INSTANCE.showInterstitial(app, null));
        assertFalse(FacebookInterstitialManager.INSTANCE.showAd(app));
        // For a purchased user, a second init logs nothing new (still 6 events), and each show
        // call clears adState to "" even though no ad was loaded.
        prefs.edit().putBoolean("isPurchased", true).putString("adState", "shown").commit();
        StartupManager.getInstance().init(app);
        TestSupport.idleFor(100);
        assertEquals(6, since(from).size());
        AdmobInterstitialManager.INSTANCE.showInterstitial(app, null);
        assertEquals("", prefs.getString("adState", null));
        prefs.edit().putString("adState", "shown").commit();
        FacebookInterstitialManager.INSTANCE.showAd(app);
        assertEquals("", prefs.getString("adState", null));
    }

    @Test
    public void aShownInterstitialIsNotReportedAgainOnceClosed() {
        FullScreenContentCallback[] content = new FullScreenContentCallback[1];
        // The fake ad keeps the content callback so the test can dismiss it, and its show() does
        // nothing.
        new AdmobLoadCallback(AdmobInterstitialManager.INSTANCE, app, "unit").onAdLoaded(new InterstitialAd() {
            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                content[0] = callback;
            }

            @Override
            public void show(Activity activity) {
            }
        });
        assertTrue(AdmobInterstitialManager.INSTANCE.showInterstitial(app, null));
        // After dismissal, a second show call must return false, so the closed ad is not shown or
        // reported again.
        content[0].onAdDismissedFullScreenContent();
        TestSupport.idleFor(100);
        assertFalse(AdmobInterstitialManager.INSTANCE.showInterstitial(app, null));
    }

    @Test
    public void chapterChangeAndExitAskForAnInterstitialAndGoOnWithoutOne() {
        // inters and exits set to 1 make both the chapter change and the exit dialog ask for an
        // interstitial.
        prefs.edit().putInt("inters", 1).putInt("exits", 1).commit();
        CanaaPriest first = reader(1);
        int from = count();
        first.findViewById(R.id.next).performClick();
        Intent next = TestSupport.next(first);
        // Moving to the next chapter starts a new reader marked with Referer "Ver".
        assertEquals("Ver", next.getStringExtra("Referer"));
        CanaaPriest second = TestSupport.start(next);
        // Opening the next chapter logs exactly one interstitial request, and it is "No ad
        // loaded".
        assertEquals(List.of("Interstitial:Show:No ad loaded"), interstitials(from));
        TextView title = second.getSupportActionBar().getCustomView().findViewById(R.id.vcaptainAngel);
        assertEquals("Genesis 2", title.getText().toString());
        HomeActivity home = TestSupport.start(new Intent(app, HomeActivity.class));
        home.onBackPressed();
        // Confirming the exit dialog logs the second interstitial event, finishes home and clears
        // appActive.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals(2, interstitials(from).size());
        assertTrue(home.isFinishing());
        assertFalse(prefs.getBoolean("appActive", true));
    }

    @Test
    public void readerBannersFallBackInOrderAndEndOnTheWebBanner() {
        prefs.edit().putInt("natives", 2).putInt("nat", 1).commit();
        // natives 2, nat 1 and both networks enabled make the reader try every native and banner
        // source before the web banner.
        AppState.admobEnabled = AppState.facebookEnabled = true;
        int from = count();
        CanaaPriest reader = reader(1);
        WebView web = reader.findViewById(R.id.uprophesSeeth);
        TestSupport.waitFor(() -> web.getVisibility() == View.VISIBLE);
        List<String> order = since(from).stream().filter(e -> e.contains(":Native:") || e.contains(":Banner:"))
                .map(e -> e.substring(0, e.indexOf(":Error"))).collect(Collectors.toList());
        // The same three-step order runs twice before the WebView shows the web banner page.
        assertEquals(List.of("Admob:Native", "Admob:Banner", "Facebook:Native", "Admob:Native", "Admob:Banner",
                "Facebook:Native"), order);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/a/com.sysavan.banner.html"));
    }
}
