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

import androidx.core.view.MenuCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.sysavan.App;
import com.sysavan.MainActivity;
import com.sysavan.R;
import com.sysavan.activities.FavoritesActivity;
import com.sysavan.activities.HighlightsActivity;
import com.sysavan.activities.NotesActivity;
import com.sysavan.activities.PurchaseActivity;
import com.sysavan.lamenvpkqh.AnalyticsTracker;
import com.sysavan.lamenvpkqh.AppHelper;
import com.sysavan.utils.ToolbarService;

import app.dialog.FontSizeDialog;
import pub.devrel.easypermissions.EasyPermissions;
import theme.NightModeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, TimePickerDialog.OnTimeSetListener, TextToSpeech.OnInitListener, EasyPermissions.PermissionCallbacks {

    private final AppHelper appHelper = AppHelper.INSTANCE;
    private boolean autostartAvailable = false;
    private Activity activity;
    private Context context;
    private Dialog customTimeDialog;
    private int nightMode;
    private boolean textSizeChanged;
    private ListPreference dailyVersesPref;
    private ListPreference audioLangPref;
    private ListPreference audioVoicesPref;
    private SwitchPreference locationPref;
    private SwitchPreference statePref;
    private SwitchPreference overlayPref;
    private SharedPreferences prefs;
    private TextToSpeech tts;
    private String verseTime;
    private TimePickerDialog timePickerDialog;
    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;

    private static boolean isSdkInRange(int start, int end) {
        return Build.VERSION.SDK_INT >= start && Build.VERSION.SDK_INT <= end;
    }

    private void shutdownSpeech(TextToSpeech speech) {
        if (speech != null) {
            speech.stop();
            speech.shutdown();
        }
    }

    private void loadVoices() {
        if (tts != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<LocaleEntry> list = new ArrayList<>();
            try {
                Set<Voice> voices = tts.getVoices();
                if (voices != null) {
                    for (Voice v : voices) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        String langCode = prefs.getString("pref_audio_lang", b0(R.string.qgoatsRequite));
                        if (langCode.contains("_")) {
                            langCode = langCode.split("_")[0];
                        }
                        if (v.getLocale().toString().startsWith(langCode)) {
                            String code = v.getName() + ";" + v.getLocale() + ";" + v.getQuality() + ";" + v.getLatency() + ";" + v.isNetworkConnectionRequired() + ";" + v.getFeatures();
                            list.add(new LocaleEntry(code, v.getName()));
                        }
                    }
                } else {
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    W1(installIntent);
                }
            } catch (Exception ignored) {
            }
            Collections.sort(list, LocaleEntry.ORDER_BY_LABEL);
            int noOfLocales = list.size();
            CharSequence[] localeLabels = new CharSequence[noOfLocales];
            CharSequence[] localeValues = new CharSequence[list.size()];
            for (int i = 0; i < noOfLocales; i++) {
                String label = list.get(i).label;
                // voice names of the form lang-region#variant
                if (label.contains("#")) {
                    String[] langParts = label.split("#");
                    String title = langParts[1].replace("_", " ").replace("-", " ");
                    String[] locale = langParts[0].split("-");
                    label = locale[0] + "_" + locale[1].toUpperCase() + " (" + appHelper.formatName(title) + ")";
                }
                // voice names of the form lang-region-x-variant
                if (label.contains("-x-")) {
                    String[] langParts = label.split("-x-");
                    String[] locale = langParts[0].split("-");
                    String title = langParts[1].replace("-", " ");
                    label = locale[0] + "_" + locale[1].toUpperCase() + " (" + appHelper.formatName(title) + ")";
                }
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

            if (noOfLocales > 0) {
                audioVoicesPref.Z0(localeLabels);
                audioVoicesPref.a1(localeValues);
                audioVoicesPref.C0(true);
            }
        } else {
            audioVoicesPref.H0(false);
        }
    }

    private void loadLanguages() {
        List<LocaleEntry> list = new ArrayList<>();
        Locale[] locales = Locale.getAvailableLocales();
        for (Locale locale : locales) {
            try {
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
            audioLangPref.Z0(localeLabels);
            audioLangPref.a1(localeValues);
            audioLangPref.C0(true);
        }

        String defaultCode = prefs.getString("pref_audio_lang", null);
        if (defaultCode == null) {
            audioLangPref.b1(b0(R.string.qgoatsRequite));
        }
    }

    private void showTimePicker() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        verseTime = prefs.getString("verTime", appHelper.getDefaultVerseTime());
        if (verseTime.equals("0:00")) {
            verseTime = appHelper.getDefaultVerseTime();
        }

        String[] verSpl = verseTime.split(":");
        int mm = Integer.parseInt(verSpl[1]);
        int hh = Integer.parseInt(verSpl[0]);

        if (!isLollipopRange() && Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
            timePickerDialog = new TimePickerDialog(r(), 0, this, hh, mm, true);
            if (activity != null && !activity.isFinishing()) {
                timePickerDialog.show();
            }
        } else {
            String AM_PM;
            String sHour;
            String sMin;
            if (hh > 12) {
                hh -= 12;
                AM_PM = "PM";
            } else {
                AM_PM = "AM";
            }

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

            final ArrayList<String> datesJan = new ArrayList<>();
            for (int i = 0; i <= 12; i++) {
                String current = Integer.toString(i);
                if (i < 10) {
                    current = "0" + current;
                }
                datesJan.add(current);
            }
            ArrayAdapter<String> dataAdapterJan = new ArrayAdapter<>(context, R.layout.bread_bough, datesJan);

            final ArrayList<String> minutesJan = new ArrayList<>();
            for (int i = 0; i <= 59; i++) {
                String current = Integer.toString(i);
                if (i < 10) {
                    current = "0" + current;
                }
                minutesJan.add(current);
            }
            ArrayAdapter<String> minAdapterJan = new ArrayAdapter<>(context, R.layout.bread_bough, minutesJan);

            final ArrayList<String> transJan = new ArrayList<>();
            transJan.add("AM");
            transJan.add("PM");
            ArrayAdapter<String> transAdapterJan = new ArrayAdapter<>(context, R.layout.bread_bough, transJan);

            customTimeDialog = new Dialog(context, R.style.popupRationaleStyle);
            customTimeDialog.setCancelable(true);

            LayoutInflater inflater = LayoutInflater.from(context);
            LinearLayout holder = (LinearLayout) inflater.inflate(R.layout.killed_condemn, null);

            Spinner spHour = holder.findViewById(R.id.psnaredMercyse);
            spHour.setAdapter(dataAdapterJan);
            Spinner spMin = holder.findViewById(R.id.casideitNaomi);
            spMin.setAdapter(minAdapterJan);
            Spinner spTrans = holder.findViewById(R.id.rpillarsCompan);
            spTrans.setAdapter(transAdapterJan);
            spHour.setSelection(dataAdapterJan.getPosition(sHour));
            spMin.setSelection(minAdapterJan.getPosition(sMin));
            spTrans.setSelection(transAdapterJan.getPosition(AM_PM));

            Button btnCancel = holder.findViewById(R.id.uheighBulloc);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customTimeDialog.dismiss();
                }
            });
            Button btnStartAppt = holder.findViewById(R.id.zcompassBeershe);
            btnStartAppt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int hour = Integer.parseInt(spHour.getSelectedItem().toString());
                    String transition = spTrans.getSelectedItem().toString();

                    if (transition.equals("PM")) {
                        hour = hour + 12;
                    }
                    if (dailyVersesPref.X0().equals("0")) {
                        appHelper.setAlarm(1, (hour + ":" + spMin.getSelectedItem().toString()), context, "day", "ashamecheer.CountryNeith", 1, "verTime");
                    } else if (dailyVersesPref.X0().equals("1")) {
                        appHelper.setAlarm(1, (hour + ":" + spMin.getSelectedItem().toString()), context, "week", "ashamecheer.CountryNeith", 1, "verTime");
                    }
                    customTimeDialog.dismiss();
                }
            });
            customTimeDialog.setContentView(holder);

            if (customTimeDialog.getWindow() != null) {
                customTimeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            if (activity != null && !activity.isFinishing()) {
                customTimeDialog.show();
            }
        }
    }

    private static boolean isLollipopRange() {
        return isSdkInRange(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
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
    public void F0() {
        shutdownSpeech(tts);
        if (textSizeChanged) {
            FontSizeDialog.INSTANCE.release();
        }
        if (customTimeDialog != null) {
            customTimeDialog.dismiss();
            customTimeDialog.cancel();
        }
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
            timePickerDialog.cancel();
        }
        super.F0();
    }

    @Override
    public void H0() {
        shutdownSpeech(tts);
        super.H0();
    }

    @Override
    public void I0() {
        super.I0();

        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        context = null;
    }

    @Override
    public boolean O0(MenuItem item) {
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
            sendEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{U().getString(R.string.icoveredWashe)});
            sendEmail.putExtra(Intent.EXTRA_SUBJECT, U().getString(R.string.lsinceJudah) + ": " + context.getPackageName());
            sendEmail.setType("message/rfc822");
            W1(Intent.createChooser(sendEmail, U().getString(R.string.rintoWhereon)));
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
            if (SKU_ADS.equals("") || publicKey.equals("")) {
                return true;
            }
            marks = new Intent(activity, PurchaseActivity.class);
            activity.startActivity(marks);
            return true;
        }
        if (id == R.id.menu_home) {
            tracker.logEvent(context, "Conf menu", "Click", "Home");
            marks = new Intent(activity, MainActivity.class);
            activity.startActivity(marks);
            return true;
        }
        if (id == android.R.id.home) {
            activity.onBackPressed();
        }

        return super.O0(item);
    }

    @Override
    public void Q0() {
        super.Q0();
        e2().I().unregisterOnSharedPreferenceChangeListener(this);
        shutdownSpeech(tts);
    }

    @Override
    public void U0() {
        super.U0();
        e2().I().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void X0() {
        super.X0();
        if (textSizeChanged) {
            FontSizeDialog.INSTANCE.release();
        }
    }

    @Override
    public void h(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 25:
                tracker.logEvent(context, "Permission", "Location", "Denied");
                prefs.edit().putBoolean("pref_perm_location", false).apply();
                locationPref.O0(false);
                break;
            case 35:
                tracker.logEvent(context, "Permission", "State", "Denied");
                prefs.edit().putBoolean("pref_perm_state", false).apply();
                statePref.O0(false);
                break;
        }
        Toast.makeText(context, String.valueOf(U().getText(R.string.qsheolSeaso)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        int resId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.xml.pref : R.xml.pref_low;
        K1(true);
        a2(resId);

        if (context == null) {
            context = App.getAppContext();
        }
        if (r() != null) {
            appHelper.styleWindow(context, r().getWindow());
        }

        SharedPreferences setPrefs = appHelper.getPrefs(context, getClass().getSimpleName());
        nightMode = setPrefs.getInt("modType", 1);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        int fontSize = setPrefs.getInt("fontSize", 0);
        int callState = setPrefs.getInt("state", Integer.parseInt(context.getString(R.string.fcrookRedee)));
        int chosenFind = setPrefs.getInt("find", Integer.parseInt(context.getString(R.string.obarkedTrembl)));

        locationPref = (SwitchPreference) e("pref_perm_location");
        statePref = (SwitchPreference) e("pref_perm_state");
        overlayPref = (SwitchPreference) e("pref_perm_overlay");
        SwitchPreference autoStartPref = (SwitchPreference) e("pref_perm_autostart");
        dailyVersesPref = (ListPreference) e("pref_daily_verses");
        audioLangPref = (ListPreference) e("pref_audio_lang");
        audioVoicesPref = (ListPreference) e("pref_audio_voices");

        Float resultSize = Float.parseFloat(1 + "." + fontSize + "f");
        appHelper.applyFontScale(context, U().getConfiguration(), resultSize);
        if (statePref != null) {
            statePref.H0(false);
        }

        // nightMode 2 means night mode is on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SwitchPreference toolbarPref = (SwitchPreference) e("pref_toolbar");
            SwitchPreference callerPref = (SwitchPreference) e("pref_caller");
            SwitchPreference nightPref = (SwitchPreference) e("pref_night_mode");
            if (toolbarPref != null && setPrefs.getInt("toolbar", Integer.parseInt(context.getString(R.string.tskilfulPollute))) == 0) {
                toolbarPref.H0(false);
            }
            if (callState == 0) {
                if (callerPref != null) {
                    callerPref.H0(false);
                }
                if (overlayPref != null) {
                    overlayPref.H0(false);
                }
            }
            if (nightMode == 2) {
                if (nightPref != null) {
                    nightPref.O0(true);
                }
            }
        } else {
            CheckBoxPreference toolbarPref = (CheckBoxPreference) e("pref_toolbar");
            CheckBoxPreference callerPref = (CheckBoxPreference) e("pref_caller");
            CheckBoxPreference nightPref = (CheckBoxPreference) e("pref_night_mode");
            if (toolbarPref != null && setPrefs.getInt("toolbar", Integer.parseInt(context.getString(R.string.tskilfulPollute))) == 0) {
                toolbarPref.H0(false);
            }
            if (callState == 0) {
                if (callerPref != null) {
                    callerPref.H0(false);
                }
                if (statePref != null) {
                    statePref.H0(false);
                }
                if (overlayPref != null) {
                    overlayPref.H0(false);
                }
            }
            if (nightMode == 2) {
                if (nightPref != null) {
                    nightPref.O0(true);
                }
            }
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (locationPref != null) {
                locationPref.H0(false);
            }
            if (statePref != null) {
                statePref.H0(false);
            }
            if (overlayPref != null) {
                overlayPref.H0(false);
            }
            if (autoStartPref != null) {
                autoStartPref.H0(false);
            }
            PreferenceCategory perms = (PreferenceCategory) e("pref_permissions");
            if (perms != null) {
                perms.H0(false);
            }
        } else {
            if (chosenFind == 0) {
                locationPref.H0(false);
            }
        }

        for (Intent intent : appHelper.autostartIntents) {
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                autostartAvailable = true;
                break;
            }
        }
        if (autoStartPref != null) {
            autoStartPref.H0(autostartAvailable);
        }
        tts = new TextToSpeech(App.getAppContext(), this, "com.google.android.tts");

        tracker.logScreenView(activity, "Settings");

        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);

        Preference dateFilter = e("btnDateFilter");
        if (dateFilter != null) {
            dateFilter.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showTimePicker();
                    return false;
                }
            });
        }

        Preference btnSubscribe = e("pref_subscribe");
        if (btnSubscribe != null) {
            btnSubscribe.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    tracker.logEvent(context, "Preferences", "Button", "Subscribe");
                    Intent adsReq = new Intent(activity, PurchaseActivity.class);
                    W1(adsReq);
                    return true;
                }
            });
        }

        Preference pref_text_size = e("pref_text_size");
        if (pref_text_size != null) {
            pref_text_size.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FontSizeDialog.INSTANCE.showFontSizeDialog(context, 1, 1, 1, 1, "", 7);
                    textSizeChanged = true;
                    return true;
                }
            });
        }

        if ((statePref != null && !statePref.R()) &&
                (autoStartPref != null && !autoStartPref.R()) &&
                (locationPref != null && !locationPref.R()) &&
                (overlayPref != null && !overlayPref.R())) {
            PreferenceCategory category = (PreferenceCategory) e("pref_permissions");
            if (category != null) {
                category.H0(false);
            }
        }
    }

    @Override
    public void j(int requestCode, List<String> perms) {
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
        loadLanguages();
        loadVoices();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        final SharedPreferences setPrefs = appHelper.getPrefs(App.getAppContext(), getClass().getSimpleName());

        if (key.equals("pref_perm_location")) {
            boolean isAllowed = sharedPreferences.getBoolean("pref_perm_location", true);
            if (isAllowed) {
                if (!(EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION))) {
                    EasyPermissions.requestPermissions(appHelper.buildPermissionRequest(context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
                }
            } else {
                Toast.makeText(context, String.valueOf(U().getText(R.string.lisaiahShekels)), Toast.LENGTH_LONG).show();
            }
        }

        if (key.equals("pref_perm_state")) {
            boolean isAllowed = sharedPreferences.getBoolean("pref_perm_state", true);
            if (isAllowed) {
                if (!(EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE))) {
                    EasyPermissions.requestPermissions(appHelper.buildPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));
                }
            } else {
                Toast.makeText(context, String.valueOf(U().getText(R.string.lisaiahShekels)), Toast.LENGTH_LONG).show();
            }
        }

        if (key.equals("pref_perm_overlay")) {
            boolean isAllowed = sharedPreferences.getBoolean("pref_perm_overlay", true);
            if (isAllowed) {
                appHelper.requestOverlayPermission(context, this);
            }
        }

        if (key.equals("pref_perm_autostart")) {
            for (Intent intent : appHelper.autostartIntents) {
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    W1(intent);
                    setPrefs.edit().putInt("chinesePermission", 1).apply();
                    break;
                }
            }
        }

        if (key.equals("pref_toolbar")) {
            boolean isEnabled = appHelper.isToolbarEnabled(context);
            if (!isEnabled) {
                context.stopService(new Intent(context, ToolbarService.class));
                setPrefs.edit().putInt("toolbar_mode", 2).apply();
            } else {
                setPrefs.edit().putInt("toolbar_mode", 1).apply();
                appHelper.startToolbar(context);
            }
            tracker.logEvent(context, "Preferences", "Toolbar", String.valueOf(isEnabled));
        }

        if (key.equals("pref_caller")) {
            boolean isAllowed = sharedPreferences.getBoolean("pref_caller", true);
            if (statePref != null) {
                statePref.H0(isAllowed);
            }
            if (overlayPref != null) {
                overlayPref.H0(isAllowed);
            }
        }

        if (key.equals("pref_night_mode")) {
            tracker.logEvent(App.getAppContext(), "Preferences", "Action", "NightMode");
            if (nightMode == 2) {
                nightMode = 1;
                setPrefs.edit().putInt("modType", nightMode).apply();
                NightModeManager.setNightMode(1);
            } else if (nightMode != 1) {
                nightMode = 1;
                setPrefs.edit().putInt("modType", nightMode).apply();
                NightModeManager.setNightMode(1);
            } else {
                nightMode = 2;
                setPrefs.edit().putInt("modType", nightMode).apply();
                NightModeManager.setNightMode(2);
            }
        }

        if (key.equals("pref_audio_voices")) {
            if (audioVoicesPref != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("pref_audio_voices", audioVoicesPref.X0());
                editor.apply();
            }
        }

        if (key.equals("pref_audio_lang")) {
            loadVoices();
        }

        if (key.equals("pref_daily_verses")) {
            if (dailyVersesPref != null) {
                verseTime = sharedPreferences.getString("verTime", appHelper.getDefaultVerseTime());
                if (verseTime.equals("0:00")) {
                    verseTime = appHelper.getDefaultVerseTime();
                }

                String[] verSpl = verseTime.split(":");
                int mm = Integer.parseInt(verSpl[1]);
                int hh = Integer.parseInt(verSpl[0]);
                switch (dailyVersesPref.X0()) {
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
        if (dailyVersesPref.X0().equals("0")) {
            appHelper.setAlarm(1, (hourOfDay + ":" + minute), context, "day", "ashamecheer.CountryNeith", 1, "verTime");
        } else if (dailyVersesPref.X0().equals("1")) {
            appHelper.setAlarm(1, (hourOfDay + ":" + minute), context, "week", "ashamecheer.CountryNeith", 1, "verTime");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                prefs.edit().putBoolean("pref_perm_overlay", false).apply();
                overlayPref.O0(false);
                Toast.makeText(context, String.valueOf(U().getText(R.string.qsheolSeaso)), Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = r();
    }

    static class LocaleEntry implements Comparable<LocaleEntry> {
        public static Comparator<LocaleEntry> ORDER_BY_LABEL = new Comparator<LocaleEntry>() {
            @Override
            public int compare(final LocaleEntry e1, final LocaleEntry e2) {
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
