/*
 * Robolectric tests of the settings screen. They cover which preferences the stored config shows,
 * the daily-verse alarm through to its notification, the toolbar service switch, night mode,
 * permission switches, the text-to-speech language and voice lists, text size, subscribe, the
 * options menu and the remove-ads screen. Config goes into cfg or def before open(), because the
 * screen reads it when it is built. open() records each controller so close() can end it, and the
 * p, click, shown and on helpers work on the fragment of the latest screen.
 */
package app.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;

import com.sysavan.HomeActivity;
import com.sysavan.R;
import com.sysavan.TestSupport;
import com.sysavan.activities.FavoritesActivity;
import com.sysavan.activities.HighlightsActivity;
import com.sysavan.activities.NotesActivity;
import com.sysavan.activities.RemoveAdsActivity;
import com.sysavan.common.SettingsActivity;
import com.sysavan.lamenvpkqh.AppHelper;
import com.sysavan.lamenvpkqh.SwallowHumble;
import com.sysavan.verse.VerseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * cfg holds the app's own settings, and def backs the preference keys.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences cfg = app.getSharedPreferences("BiblePreferences", 0);
    private final SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * The shadow lets tests read scheduled alarms and fire them by hand.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private SettingsActivity act;
    /**
     * Both act and frag are replaced by each call to open(), so after a second open() they refer
     * to the newest screen.
     */
    private SettingsFragment frag;

    @After
    public void close() {
        // Every screen opened in the test is taken through pause, stop and destroy, in that order.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    private void open() {
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        opened.add(screen);
        act = screen.get();
        // SettingsActivity is expected to place SettingsFragment in the content view.
        frag = (SettingsFragment) act.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private <T extends Preference> T p(String key) {
        // The result type is chosen by the caller. An unknown key gives null, and callers then
        // fail with a NullPointerException.
        return frag.findPreference(key);
    }

    private void click(String key) {
        p(key).performClick();
        TestSupport.idleFor(100);
    }

    private String started() {
        // This fails with a NullPointerException when no activity was started. Tests that expect
        // none call TestSupport.next directly.
        return TestSupport.next(act).getComponent().getClassName();
    }

    private Intent autostart() {
        Intent intent = AppHelper.INSTANCE.autostartIntents.get(0);
        // Registering the component makes the autostart intent resolvable, so the screen can treat
        // the autostart screen as present.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(intent.getComponent());
        return intent;
    }

    private String shown(String... keys) {
        StringBuilder flags = new StringBuilder();
        // Builds one digit per key, so "1111000000" means only the first four keys are visible.
        for (String key : keys) flags.append(p(key).isVisible() ? 1 : 0);
        return flags.toString();
    }

    private boolean on(String key) {
        // Use this only for switch-like keys, or the cast throws.
        return ((TwoStatePreference) p(key)).isChecked();
    }

    @Test
    public void opensWithWhatTheConfigAllows() {
        // The value "1" must show the summary "Weekly", and modType 2 must turn the night-mode
        // switch on.
        def.edit().putString("pref_daily_verses", "1").putBoolean("pref_toolbar", true).apply();
        cfg.edit().putInt("modType", 2).apply();
        open();
        String[] keys = {"pref_toolbar", "pref_night_mode", "btnDateFilter", "pref_subscribe", "pref_perm_location",
                "pref_caller", "pref_perm_overlay", "pref_perm_autostart", "pref_permissions", "pref_perm_state"};
        assertEquals("1111000000", shown(keys));
        assertEquals("Weekly", p("pref_daily_verses").getSummary());
        assertTrue(on("pref_toolbar") && on("pref_night_mode"));
        // apply() changes the in-memory preferences at once, so the second screen sees these
        // values even though the disk write may still be pending.
        cfg.edit().putInt("find", 1).putInt("state", 1).putInt("toolbar", 0).apply();
        autostart();
        open();
        // With find, state and autostart in place and toolbar at 0, the toolbar switch hides, the
        // permission entries appear and pref_perm_state stays hidden.
        assertEquals("0111111110", shown(keys));
    }

    @Test
    public void dailyVersesSetTheAlarmAndItPostsTheVerse() {
        TestSupport.database();
        open();
        ListPreference daily = p("pref_daily_verses");
        daily.setValue("1");
        // The value "1" gives a weekly repeat: 7 × INTERVAL_DAY.
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());
        daily.setValue("2");
        // The value "2" cancels the alarm, so nothing stays scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        daily.setValue("0");
        click("btnDateFilter");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The chosen time is stored as "hour:minute", so 6 and 45 become "6:45".
        assertEquals("6:45", def.getString("verTime", null));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The first trigger falls at 6:45 local time, which is 6 × 60 + 45 = 405 minutes into the
        // day.
        assertEquals(6 * 60 + 45, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        alarms.fireAlarm(alarm);
        TestSupport.idleFor(100);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 3010 and the "daily" from extra are the ones DailyVerseReceiver posts.
        // TestSupport.database() gave it a verse to read.
        Intent verse = shadowOf(shadowOf(nm).getNotification(3010).contentIntent).getSavedIntent();
        assertEquals(VerseActivity.class.getName(), verse.getComponent().getClassName());
        assertEquals("daily", verse.getStringExtra("from"));
        assertFalse(verse.getStringExtra("v_text").isEmpty());
    }

    @Test
    public void toolbarSwitchStartsAndStopsTheService() {
        open();
        // Clearing first leaves only the start caused by the click.
        shadowOf(app).clearStartedServices();
        click("pref_toolbar");
        assertEquals(SwallowHumble.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, cfg.getInt("toolbar_mode", 0));
        click("pref_toolbar");
        assertEquals(SwallowHumble.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // toolbar_mode is 1 while the toolbar is on and 2 after it is switched off.
        assertEquals(2, cfg.getInt("toolbar_mode", 0));
    }

    @Test
    public void nightModeSwitchesTheMode() {
        open();
        p("pref_night_mode").performClick();
        assertEquals(2, cfg.getInt("modType", 0));
        // modType 2 maps to AppCompatDelegate.MODE_NIGHT_YES (2), and 1 maps to MODE_NIGHT_NO (1).
        assertEquals(2, AppCompatDelegate.getDefaultNightMode());
        p("pref_night_mode").performClick();
        assertEquals(1, cfg.getInt("modType", 0));
        assertEquals(1, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void permissionSwitchesAskAndARefusalTurnsThemOff() {
        cfg.edit().putInt("find", 1).putInt("state", 1).apply();
        Intent maker = autostart();
        open();
        click("pref_perm_state");
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, shadowOf(act).getLastRequestedPermission().requestedPermissions);
        click("pref_perm_location");
        ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, asked.requestedPermissions);
        // Denying the location request must turn the switch back off and show the qsheolSeaso
        // toast.
        act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        TestSupport.idleFor(100);
        assertFalse(on("pref_perm_location"));
        assertEquals(app.getString(R.string.qsheolSeaso), ShadowToast.getTextOfLatestToast());

        click("pref_perm_overlay");
        ShadowActivity.IntentForResult overlay = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(act).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        // The default of true means a missing key would fail the check, so the screen must store
        // false explicitly.
        assertFalse(on("pref_perm_overlay") || def.getBoolean("pref_perm_overlay", true));

        click("pref_perm_autostart");
        assertEquals(maker.getComponent(), TestSupport.next(act).getComponent());
        // Opening the autostart screen records chinesePermission as 1.
        assertEquals(1, cfg.getInt("chinesePermission", 0));
    }

    @Test
    public void audioListsTheEngineLanguagesAndVoices() {
        ShadowTextToSpeech.addLanguageAvailability(new Locale("es", "ES"));
        for (String name : new String[]{"es-us#female_1-local", "es-es-x-eea-local", "en-us-x-sfg-local"})
            ShadowTextToSpeech.addVoice(new Voice(name, Locale.forLanguageTag(name.substring(0, 5)), 400, 200, false, null));
        open();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ListPreference lang = p("pref_audio_lang");
        ListPreference voices = p("pref_audio_voices");
        List<CharSequence> langs = Arrays.asList(lang.getEntries());
        // Languages are listed by language alone: Spanish appears once, without a country variant,
        // and French has no voice.
        assertTrue(langs.contains("Spanish") && !langs.contains("French") && !langs.contains("Spanish (Spain)"));
        lang.setValue("es");
        // Only Spanish voices remain, expected in this order and labelled as locale plus the voice
        // name's tail, for example es_US (Female 1 Local).
        assertArrayEquals(new CharSequence[]{"es_ES (Eea Local)", "es_US (Female 1 Local)"}, voices.getEntries());
        assertTrue(voices.isEnabled() && voices.isVisible());
        // After resume, the latest engine must not be shut down and needs its own onInit before
        // the lists are filled again.
        opened.get(0).pause().resume();
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertFalse(engine.isShutdown());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        lang.setValue("en");
        assertArrayEquals(new CharSequence[]{"en_US (Sfg Local)"}, voices.getEntries());
    }

    @Test
    public void textSizeAndSubscribe() {
        TestSupport.database();
        open();
        click("pref_text_size");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.mtiberiaFinmt)).setProgress(3);
        dialog.findViewById(R.id.ok).performClick();
        // A seek bar at 3 stores fontSize 3, and confirming starts no activity.
        assertEquals(3, cfg.getInt("fontSize", 0));
        assertNull(TestSupport.next(act));
        click("pref_subscribe");
        assertEquals(RemoveAdsActivity.class.getName(), started());
    }

    @Test
    public void optionsMenuOpensItsScreens() {
        // With store set to 1, the store menu item is shown while the video item stays hidden.
        cfg.edit().putInt("store", 1).apply();
        open();
        assertFalse(shadowOf(act).getOptionsMenu().findItem(R.id.menu_video).isVisible());
        assertTrue(shadowOf(act).getOptionsMenu().findItem(R.id.menu_store).isVisible());
        int[] ids = {R.id.menu_fav, R.id.menu_notes, R.id.menu_high, R.id.menu_ads, R.id.menu_home};
        Class<?>[] screens = {FavoritesActivity.class, NotesActivity.class, HighlightsActivity.class, RemoveAdsActivity.class, HomeActivity.class};
        for (int i = 0; i < ids.length; i++) {
            shadowOf(act).clickMenuItem(ids[i]);
            assertEquals(screens[i].getName(), started());
        }
        shadowOf(act).clickMenuItem(R.id.menu_feedback);
        // Feedback starts a wrapper intent whose EXTRA_INTENT is the ACTION_SEND mail.
        Intent mail = TestSupport.next(act).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        shadowOf(act).clickMenuItem(R.id.menu_store);
        assertTrue(TestSupport.next(act).getDataString().endsWith(".store.html"));
    }

    @Test
    public void removeAdsBuyingStaysUnpaid() {
        // The screen is built directly, not with open(), but it is still added to opened so
        // close() ends it.
        opened.add(Robolectric.buildActivity(RemoveAdsActivity.class).setup());
        Activity ads = opened.get(0).get();
        assertEquals(app.getString(R.string.remove_ads_offer), ((TextView) ads.findViewById(R.id.remove_ads_offer)).getText().toString());
        ads.findViewById(R.id.remove_ads_buy).performClick();
        TestSupport.idleFor(100);
        assertEquals(app.getString(R.string.remove_ads_unpaid), ShadowToast.getTextOfLatestToast());
        // Pressing buy shows the unpaid toast, and isPurchased stays false.
        assertFalse(cfg.getBoolean("isPurchased", false));
    }
}
