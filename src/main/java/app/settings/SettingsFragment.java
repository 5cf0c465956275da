/*
 * A settings screen built on the preference library. It loads one of two preference XML files
 * depending on API level, then hides entries according to stored flags, the platform version and
 * whether any autostart screen can be resolved. Each change to a preference goes to
 * onSharedPreferenceChanged, which may request a permission, start or stop the toolbar service,
 * switch night mode or reschedule the verse alarm through appHelper. A TextToSpeech instance is
 * created in onCreatePreferences and recreated in onResume after onPause shuts it down; its onInit
 * callback fills the language list and then the voice list. Permission results come back through
 * EasyPermissions with request code 25 for location and 35 for phone state.
 */
package app.settings;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.sysavan.BibleApplication;
import com.sysavan.HomeActivity;
import com.sysavan.R;
import com.sysavan.activities.FavoritesActivity;
import com.sysavan.activities.HighlightsActivity;
import com.sysavan.activities.NotesActivity;
import com.sysavan.activities.RemoveAdsActivity;
import com.sysavan.lamenvpkqh.AnalyticsTracker;
import com.sysavan.lamenvpkqh.AppHelper;
import com.sysavan.lamenvpkqh.SwallowHumble;

import app.dialog.FontSizeDialog;
import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, TimePickerDialog.OnTimeSetListener, TextToSpeech.OnInitListener, EasyPermissions.PermissionCallbacks {

    private final AppHelper appHelper = AppHelper.INSTANCE;
    /**
     * Set to true in onCreatePreferences once any of appHelper.autostartIntents resolves to an
     * activity; it decides whether the autostart switch is visible.
     */
    private boolean autostartAvailable = false;
    /**
     * Both are captured in onAttach. If context is still null when preferences are built, the
     * application context is used instead; onDetach clears context.
     */
    private Activity activity;
    private Context context;
    /**
     * Only the spinner-based picker that showTimePicker uses on API 21 to 23 sets this. onDestroy
     * dismisses it so no window outlives the fragment.
     */
    private Dialog customTimeDialog;
    /**
     * Read from the "modType" int in the fragment's own prefs, where 1 is off and 2 is on;
     * onSharedPreferenceChanged flips it and writes it back.
     */
    private int nightMode;
    /**
     * Becomes true once the text size dialog is opened, so that onStop and onDestroy release
     * FontSizeDialog only when it was used.
     */
    private boolean textSizeChanged;
    private ListPreference dailyVersesPref;
    private ListPreference audioLangPref;
    private ListPreference audioVoicesPref;
    private SwitchPreference locationPref;
    private SwitchPreference statePref;
    private SwitchPreference overlayPref;
    private SharedPreferences prefs;
    /**
     * Null between onPause and the next onResume. Every loader checks it before use.
     */
    private TextToSpeech tts;
    /**
     * Holds the verse time as an hour and a minute joined by a colon, as stored under "verTime".
     */
    private String verseTime;
    private TimePickerDialog timePickerDialog;
    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;

    /**
     * Both bounds are inclusive, so (21, 22) matches API 21 and API 22 only.
     */
    private static boolean isSdkInRange(int start, int end) {
        return Build.VERSION.SDK_INT >= start && Build.VERSION.SDK_INT <= end;
    }

    /**
     * Tolerates null because the engine may already have been released and set to null in onPause.
     */
    private void shutdownSpeech(TextToSpeech speech) {
        if (speech != null) {
            speech.stop();
            speech.shutdown();
        }
    }

    /**
     * Fills the voice chooser with the engine's voices whose locale starts with the language part
     * of the stored audio language. For example "en_US" is cut to "en", which keeps voices in
     * en_US, en_GB and so on. Each stored value packs name, locale, quality, latency, network need
     * and features, separated by ';'. The shown label is rebuilt from the voice name. Below
     * Lollipop, or with no engine, the chooser is hidden.
     */
    private void loadVoices() {
        if (tts != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<LocaleEntry> list = new ArrayList<>();
            try {
                Set<Voice> voices = tts.getVoices();
                if (voices != null) {
                    for (Voice v : voices) {
                        // The stored language is read again for every voice, so a change to
                        // "pref_audio_lang" followed by a call here filters by the new language.
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        String langCode = prefs.getString("pref_audio_lang", getString(R.string.qgoatsRequite));
                        if (langCode.contains("_")) {
                            langCode = langCode.split("_")[0];
                        }
                        if (v.getLocale().toString().startsWith(langCode)) {
                            String code = v.getName() + ";" + v.getLocale() + ";" + v.getQuality() + ";" + v.getLatency() + ";" + v.isNetworkConnectionRequired() + ";" + v.getFeatures();
                            list.add(new LocaleEntry(code, v.getName()));
                        }
                    }
                } else {
                    // A null voice set is treated as missing engine data. The platform's install
                    // screen is opened and the list stays empty.
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                }
            } catch (Exception ignored) {
            }
            Collections.sort(list, LocaleEntry.ORDER_BY_LABEL);
            int noOfLocales = list.size();
            CharSequence[] localeLabels = new CharSequence[noOfLocales];
            CharSequence[] localeValues = new CharSequence[list.size()];
            for (int i = 0; i < noOfLocales; i++) {
                // The label starts as the raw voice name and is rewritten by the steps below. The
                // three checks run in sequence on the already-changed label.
                String label = list.get(i).label;
                // voice names of the form lang-region#variant
                if (label.contains("#")) {
                    // Example: "en-us#female_1-local" splits into "en-us" and "female_1-local".
                    // The title becomes "female 1 local" and the label becomes "en_US (" plus the
                    // formatted title plus ")".
                    String[] langParts = label.split("#");
                    String title = langParts[1].replace("_", " ").replace("-", " ");
                    String[] locale = langParts[0].split("-");
                    label = locale[0] + "_" + locale[1].toUpperCase() + " (" + appHelper.formatName(title) + ")";
                }
                // voice names of the form lang-region-x-variant
                if (label.contains("-x-")) {
                    // Example: "en-gb-x-abc-local" gives locale parts "en" and "gb" and the title
                    // "abc local". The label becomes "en_GB (" plus the formatted title plus ")".
                    String[] langParts = label.split("-x-");
                    String[] locale = langParts[0].split("-");
                    String title = langParts[1].replace("-", " ");
                    label = locale[0] + "_" + locale[1].toUpperCase() + " (" + appHelper.formatName(title) + ")";
                }
                // Handles names still holding dashes. Two parts "xx-yy" become "xx (formatted
                // yy)". Three parts "xx-yy-zz" become "xx_yy (formatted zz)". Other counts keep
                // the label as it is.
                if (label.contains("-")) {
                    String[] langParts = label.split("-");
                    // the last dash-separated part goes into parentheses
                    if (langParts.length == 2) {
                        label = langParts[0] + " (" + appHelper.formatName(langParts[1]) + ")";
                    } else if (langParts.length == 3) {
                        label = langParts[0] + "_" + langParts[1] + " (" + appHelper.formatName(langParts[2]) + ")";
                    }
                }
                localeLabels[i] = label;
                localeValues[i] = list.get(i).value;
            }

            // With no matching voices the old entries and the enabled state stay untouched.
            if (noOfLocales > 0) {
                audioVoicesPref.setEntries(localeLabels);
                audioVoicesPref.setEntryValues(localeValues);
                audioVoicesPref.setEnabled(true);
            }
        } else {
            // Covers both a missing engine and pre-Lollipop devices, where Voice is not available.
            audioVoicesPref.setVisible(false);
        }
    }

    /**
     * Builds the language chooser from every JVM locale that the engine reports as exactly
     * LANG_AVAILABLE. Results such as LANG_COUNTRY_AVAILABLE are excluded. The value is
     * Locale.toString(), for example "en_US", which loadVoices later splits at '_'. The label is
     * the display name with its first letter upper-cased, so "english (United States)" would show
     * as "English (United States)".
     */
    private void loadLanguages() {
        List<LocaleEntry> list = new ArrayList<>();
        Locale[] locales = Locale.getAvailableLocales();
        for (Locale locale : locales) {
            try {
                // Without an engine nothing is added, so the chooser keeps whatever entries the
                // XML gave it.
                if (tts != null && tts.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE) {
                    String label = locale.getDisplayName().substring(0, 1).toUpperCase() + locale.getDisplayName().substring(1);
                    list.add(new LocaleEntry(String.valueOf(locale), label));
                }
            } catch (MissingResourceException ignored) {
            }
        }
        Collections.sort(list, LocaleEntry.ORDER_BY_LABEL);

        int noOfLocales = list.size();
        CharSequence[] localeLabels = new CharSequence[noOfLocales];
        CharSequence[] localeValues = new CharSequence[list.size()];
        for (int i = 0; i < noOfLocales; i++) {
            localeLabels[i] = list.get(i).label;
            localeValues[i] = list.get(i).value;
        }

        if (noOfLocales > 0) {
            audioLangPref.setEntries(localeLabels);
            audioLangPref.setEntryValues(localeValues);
            audioLangPref.setEnabled(true);
        }

        // When no language was ever stored, the resource default is applied. setValue persists it,
        // which can reach onSharedPreferenceChanged and reload the voices.
        String defaultCode = prefs.getString("pref_audio_lang", null);
        if (defaultCode == null) {
            audioLangPref.setValue(getString(R.string.qgoatsRequite));
        }
    }

    /**
     * Opens a time picker seeded with the stored verse time, where "0:00" counts as unset and is
     * replaced by the default. API 21 to 23 get a custom dialog with hour, minute and AM/PM
     * spinners. Every other level gets the platform TimePickerDialog in 24-hour mode, which
     * reports back through onTimeSet. Either path ends in appHelper.setAlarm.
     */
    private void showTimePicker() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        verseTime = prefs.getString("verTime", appHelper.getDefaultVerseTime());
        if (verseTime.equals("0:00")) {
            verseTime = appHelper.getDefaultVerseTime();
        }

        String[] verSpl = verseTime.split(":");
        // The stored value must contain a colon with integers on both sides; otherwise split or
        // parseInt throws here.
        int mm = Integer.parseInt(verSpl[1]);
        int hh = Integer.parseInt(verSpl[0]);

        if (!isLollipopRange() && Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
            timePickerDialog = new TimePickerDialog(getActivity(), 0, this, hh, mm, true);
            // Showing a dialog over a finishing activity would fail, so the dialog is only shown
            // while the activity is alive.
            if (activity != null && !activity.isFinishing()) {
                timePickerDialog.show();
            }
        } else {
            String AM_PM;
            String sHour;
            String sMin;
            // Converts 24-hour to 12-hour for the spinners. 18 becomes 6 PM, 12 stays 12 PM, and 0
            // stays 0 AM. The hour list covers 00 to 12, so every result has a matching entry.
            if (hh > 12) {
                hh -= 12;
                AM_PM = "PM";
            } else {
                AM_PM = hh == 12 ? "PM" : "AM";
            }

            // Zero-padding makes the strings match the spinner items exactly; for example 5
            // minutes becomes "05", which getPosition can find.
            if (hh < 10) {
                sHour = "0" + hh;
            } else {
                sHour = String.valueOf(hh);
            }
            if (mm < 10) {
                sMin = "0" + mm;
            } else {
                sMin = String.valueOf(mm);
            }

            final ArrayList<String> hours = new ArrayList<>();
            for (int i = 0; i <= 12; i++) {
                String current = Integer.toString(i);
                if (i < 10) {
                    current = "0" + current;
                }
                hours.add(current);
            }
            ArrayAdapter<String> hourAdapter = new ArrayAdapter<>(context, R.layout.bread_bough, hours);

            final ArrayList<String> minutes = new ArrayList<>();
            for (int i = 0; i <= 59; i++) {
                String current = Integer.toString(i);
                if (i < 10) {
                    current = "0" + current;
                }
                minutes.add(current);
            }
            ArrayAdapter<String> minuteAdapter = new ArrayAdapter<>(context, R.layout.bread_bough, minutes);

            final ArrayList<String> periods = new ArrayList<>();
            periods.add("AM");
            periods.add("PM");
            ArrayAdapter<String> periodAdapter = new ArrayAdapter<>(context, R.layout.bread_bough, periods);

            customTimeDialog = new Dialog(context, R.style.popupRationaleStyle);
            customTimeDialog.setCancelable(true);

            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent; the size is set on the dialog window after
            // setContentView.
            LinearLayout holder = (LinearLayout) inflater.inflate(R.layout.killed_condemn, null);

            Spinner spHour = holder.findViewById(R.id.psnaredMercyse);
            spHour.setAdapter(hourAdapter);
            Spinner spMin = holder.findViewById(R.id.casideitNaomi);
            spMin.setAdapter(minuteAdapter);
            Spinner spTrans = holder.findViewById(R.id.rpillarsCompan);
            spTrans.setAdapter(periodAdapter);
            spHour.setSelection(hourAdapter.getPosition(sHour));
            spMin.setSelection(minuteAdapter.getPosition(sMin));
            spTrans.setSelection(periodAdapter.getPosition(AM_PM));

            Button btnCancel = holder.findViewById(R.id.uheighBulloc);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customTimeDialog.dismiss();
                }
            });
            Button btnSet = holder.findViewById(R.id.zcompassBeershe);
            btnSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Converts back to 24-hour. "12" AM gives 0, "12" PM gives 12 and "06" PM
                    // gives 18. The minute keeps its padded form, so the alarm string becomes for
                    // example "18:05".
                    int hour = Integer.parseInt(spHour.getSelectedItem().toString()) % 12;
                    String transition = spTrans.getSelectedItem().toString();

                    if (transition.equals("PM")) {
                        hour = hour + 12;
                    }
                    // Only the daily ("0") and weekly ("1") modes schedule here; any other mode
                    // just closes the dialog.
                    if (dailyVersesPref.getValue().equals("0")) {
                        appHelper.setAlarm(1, (hour + ":" + spMin.getSelectedItem().toString()), context, "day", "ashamecheer.CountryNeith", 1, "verTime");
                    } else if (dailyVersesPref.getValue().equals("1")) {
                        appHelper.setAlarm(1, (hour + ":" + spMin.getSelectedItem().toString()), context, "week", "ashamecheer.CountryNeith", 1, "verTime");
                    }
                    customTimeDialog.dismiss();
                }
            });
            customTimeDialog.setContentView(holder);

            // getWindow() can return null, hence the guard before sizing the dialog to full width.
            if (customTimeDialog.getWindow() != null) {
                customTimeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            if (activity != null && !activity.isFinishing()) {
                customTimeDialog.show();
            }
        }
    }

    /**
     * True only on API 21 and 22; together with the API 23 check in showTimePicker it selects the
     * custom dialog.
     */
    private static boolean isLollipopRange() {
        return isSdkInRange(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Draws dividers between menu groups. The store and video items are shown only when
        // appHelper reports those features as enabled. The settings item is always hidden here.
        MenuCompat.setGroupDividerEnabled(menu, true);
        inflater.inflate(R.menu.sorrows_underst, menu);

        MenuItem settings = menu.findItem(R.id.menu_settings);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);

        if (!appHelper.isFeatureEnabled(context, "str")) {
            store.setVisible(false);
        }
        if (!appHelper.isFeatureEnabled(context, "vid")) {
            video.setVisible(false);
        }

        settings.setVisible(false);
    }

    @Override
    public void onDestroy() {
        // The engine may already be null after onPause; shutdownSpeech handles that.
        shutdownSpeech(tts);
        if (textSizeChanged) {
            FontSizeDialog.INSTANCE.release();
        }
        // Both dialogs are dismissed before the fragment goes away, so neither stays attached to a
        // dead window.
        if (customTimeDialog != null) {
            customTimeDialog.dismiss();
            customTimeDialog.cancel();
        }
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
            timePickerDialog.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        shutdownSpeech(tts);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // The engine is stopped again here. Clearing context afterwards means any later callback
        // that uses context before a new attach will see null.
        super.onDetach();

        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        context = null;
    }

    /**
     * Each menu branch logs a "Conf menu" click and then opens its screen. It returns true, so the
     * event is not passed on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent marks;
        int id = item.getItemId();

        if (id == R.id.menu_fav) {
            tracker.logEvent(context, "Conf menu", "Click", "Favorites");
            marks = new Intent(activity, FavoritesActivity.class);
            activity.startActivity(marks);
            return true;
        }

        if (id == R.id.menu_notes) {
            tracker.logEvent(context, "Conf menu", "Click", "Notes");
            marks = new Intent(activity, NotesActivity.class);
            activity.startActivity(marks);
            return true;
        }

        if (id == R.id.menu_high) {
            tracker.logEvent(context, "Conf menu", "Click", "High");
            marks = new Intent(activity, HighlightsActivity.class);
            activity.startActivity(marks);
            return true;
        }
        if (id == R.id.menu_feedback) {
            tracker.logEvent(context, "Conf menu", "Click", "Feedback");
            Intent sendEmail = new Intent(Intent.ACTION_SEND);
            // Builds an email intent whose recipient, subject prefix and chooser title come from
            // string resources. The package name is appended to the subject.
            sendEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.icoveredWashe)});
            sendEmail.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.lsinceJudah) + ": " + context.getPackageName());
            sendEmail.setType("message/rfc822");
            startActivity(Intent.createChooser(sendEmail, getResources().getString(R.string.rintoWhereon)));
            return true;
        }
        if (id == R.id.menu_store) {
            tracker.logEvent(context, "Conf menu", "Click", "Store");
            appHelper.openFeature(context, "str");
            return true;
        }
        if (id == R.id.menu_video) {
            tracker.logEvent(context, "Conf menu", "Click", "Video");
            appHelper.openFeature(context, "vid");
            return true;
        }
        if (id == R.id.menu_ads) {
            tracker.logEvent(context, "Conf menu", "Click", "Remove ads");
            String SKU_ADS = context.getResources().getString(R.string.ubkptoRaisins);
            String publicKey = context.getResources().getString(R.string.mwithalPasture);
            // If either the product id or the key resource is empty, the remove-ads screen is not
            // opened, but the click still counts as handled.
            if (SKU_ADS.equals("") || publicKey.equals("")) {
                return true;
            }
            marks = new Intent(activity, RemoveAdsActivity.class);
            activity.startActivity(marks);
            return true;
        }
        if (id == R.id.menu_home) {
            tracker.logEvent(context, "Conf menu", "Click", "Home");
            marks = new Intent(activity, HomeActivity.class);
            activity.startActivity(marks);
            return true;
        }
        // The toolbar up arrow acts like back. Unlike the other branches, this one falls through
        // to the superclass.
        if (id == android.R.id.home) {
            activity.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Listener removal and engine shutdown pair with onResume. The null assignment makes
        // onResume build a fresh engine, whose onInit reloads both lists.
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        shutdownSpeech(tts);
        tts = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // On the first resume the engine built in onCreatePreferences is still set, so only one
        // engine exists at a time.
        if (tts == null) {
            tts = new TextToSpeech(BibleApplication.getAppContext(), this, "com.google.android.tts");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (textSizeChanged) {
            FontSizeDialog.INSTANCE.release();
        }
    }

    /**
     * Request code 25 is location and 35 is phone state. A denial writes false back to the
     * matching key and unticks the switch; the toast is shown for every code.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 25:
                tracker.logEvent(context, "Permission", "Location", "Denied");
                prefs.edit().putBoolean("pref_perm_location", false).apply();
                locationPref.setChecked(false);
                break;
            case 35:
                tracker.logEvent(context, "Permission", "State", "Denied");
                prefs.edit().putBoolean("pref_perm_state", false).apply();
                statePref.setChecked(false);
                break;
        }
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.qsheolSeaso)), Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the screen. API 21 and up use the "pref" XML with switch preferences; lower levels
     * use "pref_low" with checkboxes. Entries are then hidden according to the fragment's stored
     * flags, the platform version and autostart support. After that the engine and listeners are
     * set up and click handlers are attached to the button-like preferences.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        int resId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.xml.pref : R.xml.pref_low;
        setHasOptionsMenu(true);
        addPreferencesFromResource(resId);

        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (getActivity() != null) {
            appHelper.applyWindowStyle(context, getActivity().getWindow());
        }

        // A separate preference store keyed by this class name holds the app's own flags
        // ("modType", "fontSize", "state", "find", "toolbar"). Preference values themselves live
        // in the default store.
        SharedPreferences setPrefs = appHelper.getPrefs(context, getClass().getSimpleName());
        nightMode = setPrefs.getInt("modType", 1);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        int fontSize = setPrefs.getInt("fontSize", 0);
        // The defaults are integers kept in string resources; a non-numeric resource would throw
        // NumberFormatException here.
        int callState = setPrefs.getInt("state", Integer.parseInt(context.getString(R.string.fcrookRedee)));
        int chosenFind = setPrefs.getInt("find", Integer.parseInt(context.getString(R.string.obarkedTrembl)));

        locationPref = (SwitchPreference) findPreference("pref_perm_location");
        statePref = (SwitchPreference) findPreference("pref_perm_state");
        overlayPref = (SwitchPreference) findPreference("pref_perm_overlay");
        SwitchPreference autoStartPref = (SwitchPreference) findPreference("pref_perm_autostart");
        dailyVersesPref = (ListPreference) findPreference("pref_daily_verses");
        audioLangPref = (ListPreference) findPreference("pref_audio_lang");
        audioVoicesPref = (ListPreference) findPreference("pref_audio_voices");

        // Builds the scale from the digits. A fontSize of 2 gives "1.2f", which parses as 1.2, and
        // 15 gives 1.15. The trailing 'f' is accepted by Float.parseFloat.
        appHelper.applyFontScale(context, getResources().getConfiguration(), Float.parseFloat(1 + "." + fontSize + "f"));
        // Hidden unconditionally at first; a later change to "pref_caller" can show it again.
        if (statePref != null) {
            statePref.setVisible(false);
        }

        // nightMode 2 means night mode is on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // These keys are switches in the newer XML and checkboxes in the older one. Casting to
            // the wrong type would throw ClassCastException, which is why the two branches are
            // duplicated.
            SwitchPreference toolbarPref = (SwitchPreference) findPreference("pref_toolbar");
            SwitchPreference callerPref = (SwitchPreference) findPreference("pref_caller");
            SwitchPreference nightPref = (SwitchPreference) findPreference("pref_night_mode");
            if (toolbarPref != null && setPrefs.getInt("toolbar", Integer.parseInt(context.getString(R.string.tskilfulPollute))) == 0) {
                toolbarPref.setVisible(false);
            }
            // A stored call state of 0 hides the caller feature together with the switches it
            // depends on.
            if (callState == 0) {
                if (callerPref != null) {
                    callerPref.setVisible(false);
                }
                if (overlayPref != null) {
                    overlayPref.setVisible(false);
                }
            }
            if (nightMode == 2) {
                if (nightPref != null) {
                    nightPref.setChecked(true);
                }
            }
        } else {
            CheckBoxPreference toolbarPref = (CheckBoxPreference) findPreference("pref_toolbar");
            CheckBoxPreference callerPref = (CheckBoxPreference) findPreference("pref_caller");
            CheckBoxPreference nightPref = (CheckBoxPreference) findPreference("pref_night_mode");
            if (toolbarPref != null && setPrefs.getInt("toolbar", Integer.parseInt(context.getString(R.string.tskilfulPollute))) == 0) {
                toolbarPref.setVisible(false);
            }
            if (callState == 0) {
                if (callerPref != null) {
                    callerPref.setVisible(false);
                }
                if (statePref != null) {
                    statePref.setVisible(false);
                }
                if (overlayPref != null) {
                    overlayPref.setVisible(false);
                }
            }
            if (nightMode == 2) {
                if (nightPref != null) {
                    nightPref.setChecked(true);
                }
            }
        }
        // Runtime permissions start at API 23, so below that every permission switch and its
        // category are hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (locationPref != null) {
                locationPref.setVisible(false);
            }
            if (statePref != null) {
                statePref.setVisible(false);
            }
            if (overlayPref != null) {
                overlayPref.setVisible(false);
            }
            if (autoStartPref != null) {
                autoStartPref.setVisible(false);
            }
            PreferenceCategory perms = (PreferenceCategory) findPreference("pref_permissions");
            if (perms != null) {
                perms.setVisible(false);
            }
        } else {
            // A stored "find" value of 0 hides the location switch on API 23 and above.
            if (chosenFind == 0) {
                locationPref.setVisible(false);
            }
        }

        // Stops at the first autostart intent that some installed activity can handle.
        for (Intent intent : appHelper.autostartIntents) {
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                autostartAvailable = true;
                break;
            }
        }
        if (autoStartPref != null) {
            autoStartPref.setVisible(autostartAvailable);
        }
        // onInit arrives later on its own. The language and voice choosers are filled only then.
        tts = new TextToSpeech(BibleApplication.getAppContext(), this, "com.google.android.tts");

        tracker.logScreenView(activity, "Settings");

        // Registered here as well as in onResume, so changes made before the first resume also
        // reach onSharedPreferenceChanged.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);

        Preference dateFilter = findPreference("btnDateFilter");
        if (dateFilter != null) {
            dateFilter.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showTimePicker();
                    // Returning false leaves the default click handling in place after the picker
                    // opens.
                    return false;
                }
            });
        }

        Preference btnSubscribe = findPreference("pref_subscribe");
        if (btnSubscribe != null) {
            btnSubscribe.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    tracker.logEvent(context, "Preferences", "Button", "Subscribe");
                    Intent adsReq = new Intent(activity, RemoveAdsActivity.class);
                    startActivity(adsReq);
                    return true;
                }
            });
        }

        Preference pref_text_size = findPreference("pref_text_size");
        if (pref_text_size != null) {
            pref_text_size.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FontSizeDialog.INSTANCE.showFontSizeDialog(context, 1, 1, 1, 1, "", 7);
                    // Marks the dialog as used so that onStop and onDestroy release it.
                    textSizeChanged = true;
                    return true;
                }
            });
        }

        // The category is hidden only when all four switches exist and none is visible. If any
        // lookup returned null, the category stays.
        if ((statePref != null && !statePref.isVisible()) &&
                (autoStartPref != null && !autoStartPref.isVisible()) &&
                (locationPref != null && !locationPref.isVisible()) &&
                (overlayPref != null && !overlayPref.isVisible())) {
            PreferenceCategory category = (PreferenceCategory) findPreference("pref_permissions");
            if (category != null) {
                category.setVisible(false);
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only logs. The preference was already set to true when the request was made.
        switch (requestCode) {
            case 25:
                tracker.logEvent(context, "Permission", "Location", "Granted");
                break;
            case 35:
                tracker.logEvent(context, "Permission", "State", "Granted");
                break;
            default:
                break;
        }
    }

    /**
     * Loads the language codes and voices into the audio choosers
     */
    @Override
    public void onInit(int status) {
        // The status argument is not checked. Languages load first because the voice filter reads
        // the stored language, which loadLanguages may have just set to the default.
        loadLanguages();
        loadVoices();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions maps the result to onPermissionsGranted or onPermissionsDenied on this
        // fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Dispatches on the changed key; more than one branch never runs, since each key is distinct.
     * Permission switches request access when turned on. Toolbar, caller, night mode, voice,
     * language and daily verse keys each update state or rescheduling as shown below.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        final SharedPreferences setPrefs = appHelper.getPrefs(BibleApplication.getAppContext(), getClass().getSimpleName());

        if (key.equals("pref_perm_location")) {
            boolean isAllowed = sharedPreferences.getBoolean("pref_perm_location", true);
            if (isAllowed) {
                // A request goes out only when the switch is on and the permission is missing.
                // Turning the switch off only shows a toast.
                if (!(EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION))) {
                    EasyPermissions.requestPermissions(appHelper.buildPermissionRequest(context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
                }
            } else {
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.lisaiahShekels)), Toast.LENGTH_LONG).show();
            }
        }

        if (key.equals("pref_perm_state")) {
            boolean isAllowed = sharedPreferences.getBoolean("pref_perm_state", true);
            if (isAllowed) {
                if (!(EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE))) {
                    EasyPermissions.requestPermissions(appHelper.buildPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));
                }
            } else {
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.lisaiahShekels)), Toast.LENGTH_LONG).show();
            }
        }

        if (key.equals("pref_perm_overlay")) {
            boolean isAllowed = sharedPreferences.getBoolean("pref_perm_overlay", true);
            if (isAllowed) {
                // Only the "on" state acts. The outcome is checked later in onActivityResult.
                appHelper.requestOverlayPermission(context, this);
            }
        }

        if (key.equals("pref_perm_autostart")) {
            // Opens the first resolvable autostart screen. A 1 is recorded under
            // "chinesePermission" in the fragment store, and no result is checked.
            for (Intent intent : appHelper.autostartIntents) {
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                    setPrefs.edit().putInt("chinesePermission", 1).apply();
                    break;
                }
            }
        }

        if (key.equals("pref_toolbar")) {
            // The new state comes from appHelper, not from the changed value. Off stops
            // SwallowHumble and stores toolbar_mode 2; on stores 1 and starts the toolbar.
            boolean isEnabled = appHelper.isToolbarEnabled(context);
            if (!isEnabled) {
                context.stopService(new Intent(context, SwallowHumble.class));
                setPrefs.edit().putInt("toolbar_mode", 2).apply();
            } else {
                setPrefs.edit().putInt("toolbar_mode", 1).apply();
                appHelper.startToolbar(context);
            }
            tracker.logEvent(context, "Preferences", "Toolbar", String.valueOf(isEnabled));
        }

        if (key.equals("pref_caller")) {
            // The caller switch drives whether the phone state and overlay switches are visible.
            boolean isAllowed = sharedPreferences.getBoolean("pref_caller", true);
            if (statePref != null) {
                statePref.setVisible(isAllowed);
            }
            if (overlayPref != null) {
                overlayPref.setVisible(isAllowed);
            }
        }

        if (key.equals("pref_night_mode")) {
            tracker.logEvent(BibleApplication.getAppContext(), "Preferences", "Action", "NightMode");
            // Toggles from the cached field, not from the new preference value. A stored 2 goes to
            // 1, a stored 1 goes to 2 and any other value goes to 1. The result is persisted and
            // applied to AppCompat's night mode.
            if (nightMode == 2) {
                nightMode = 1;
                setPrefs.edit().putInt("modType", nightMode).apply();
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            } else if (nightMode != 1) {
                nightMode = 1;
                setPrefs.edit().putInt("modType", nightMode).apply();
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            } else {
                nightMode = 2;
                setPrefs.edit().putInt("modType", nightMode).apply();
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
        }

        if (key.equals("pref_audio_voices")) {
            if (audioVoicesPref != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Copies the chooser's current value under the same key in the store passed to
                // this listener.
                editor.putString("pref_audio_voices", audioVoicesPref.getValue());
                editor.apply();
            }
        }

        if (key.equals("pref_audio_lang")) {
            // A new language narrows the voice list, so the voices are rebuilt.
            loadVoices();
        }

        if (key.equals("pref_daily_verses")) {
            if (dailyVersesPref != null) {
                // Reschedules with the stored time. "0:00" counts as unset and the default time is
                // used. The time is rebuilt from integers, so "7:05" becomes "7:5".
                verseTime = sharedPreferences.getString("verTime", appHelper.getDefaultVerseTime());
                if (verseTime.equals("0:00")) {
                    verseTime = appHelper.getDefaultVerseTime();
                }

                String[] verSpl = verseTime.split(":");
                int mm = Integer.parseInt(verSpl[1]);
                int hh = Integer.parseInt(verSpl[0]);
                // "0" is daily, "1" weekly and "2" never, which is also passed to setAlarm. Other
                // values leave the alarm as it is.
                switch (dailyVersesPref.getValue()) {
                    case "0":
                        appHelper.setAlarm(1, (hh + ":" + mm), this.context, "day", "ashamecheer.CountryNeith", 1, "verTime");
                        tracker.logEvent(context, "Alarm", "Set", "day");
                        break;
                    case "1":
                        appHelper.setAlarm(1, (hh + ":" + mm), this.context, "week", "ashamecheer.CountryNeith", 1, "verTime");
                        tracker.logEvent(context, "Alarm", "Set", "week");
                        break;
                    case "2":
                        tracker.logEvent(context, "Alarm", "Set", "never");
                        appHelper.setAlarm(1, (hh + ":" + mm), this.context, "never", "ashamecheer.CountryNeith", 1, "verTime");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Receives 24-hour values from the platform dialog. Only daily or weekly mode schedules,
        // and the minute is not padded, so 7:05 becomes "7:5".
        if (dailyVersesPref.getValue().equals("0")) {
            appHelper.setAlarm(1, (hourOfDay + ":" + minute), context, "day", "ashamecheer.CountryNeith", 1, "verTime");
        } else if (dailyVersesPref.getValue().equals("1")) {
            appHelper.setAlarm(1, (hourOfDay + ":" + minute), context, "week", "ashamecheer.CountryNeith", 1, "verTime");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every activity result, whatever the request code. When overlay drawing is not
        // allowed, the switch and its stored value are reset and a toast is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                prefs.edit().putBoolean("pref_perm_overlay", false).apply();
                overlayPref.setChecked(false);
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.qsheolSeaso)), Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for the lifetime of the attachment and used by most callbacks; onDetach sets it
        // back to null.
        this.context = context;
        activity = getActivity();
    }

    /**
     * Pairs the value stored by a chooser with the label shown for it. Both lists are sorted with
     * ORDER_BY_LABEL.
     */
    static class LocaleEntry implements Comparable<LocaleEntry> {
        public static Comparator<LocaleEntry> ORDER_BY_LABEL = new Comparator<LocaleEntry>() {
            @Override
            public int compare(final LocaleEntry e1, final LocaleEntry e2) {
                // Labels are upper-cased and then compared ignoring case, so "english" and
                // "English" sort as equal.
                return e1.getLabel().toUpperCase().compareToIgnoreCase(e2.getLabel().toUpperCase());
            }
        };
        private final String value;
        private final String label;

        LocaleEntry(String value, String label) {
            this.value = value;
            this.label = label;
        }

        @Override
        public int compareTo(LocaleEntry that) {
            return 0;
        }

        public String getLabel() {
            return label;
        }
    }
}
