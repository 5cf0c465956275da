/*
 * Foreground service that keeps a notification with six shortcut buttons. When audio monitoring is
 * enabled, it also requests voice-call audio focus to track music and phone activity. onCreate
 * builds the optional audio helpers, then calls startToolbarNotification. That method posts the
 * notification, marks the service running, and runs AudioFocusTask after 5 seconds. Button presses
 * arrive as broadcasts at a receiver registered in bindToolbarButtons, which opens the matching
 * screen. Audio state is written through AppHelper as "music", "phone" or "none", and onDestroy
 * releases the focus, the pending callback, the receiver and the scheduler.
 */
package com.sysavan.lamenvpkqh;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.sysavan.R;
import com.sysavan.HomeActivity;
import com.sysavan.activities.FavoritesActivity;
import com.sysavan.activities.NotesActivity;
import com.sysavan.common.SettingsActivity;
import com.sysavan.verse.VerseActivity;
import com.sysavan.jvsnasking.TreasurTsuck;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SwallowHumble extends Service {

    private final AppHelper settings = AppHelper.INSTANCE;
    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
    /**
     * Set to the service itself in onCreate; resetPhoneState uses it to reach the application
     * context.
     */
    private Context appContext;
    private AudioFocusTask audioFocusTask;
    /**
     * Created only when audio monitoring was enabled at onCreate. It runs both the 60 second focus
     * retries and the 5 second transient-loss check on one background thread.
     */
    private ScheduledExecutorService scheduler;
    /**
     * The periodic refresh scheduled on permanent focus loss. It is cancelled before a new one is
     * scheduled and when focus is gained, so only the latest one stays active.
     */
    private Future<?> focusRetryFuture;
    private Runnable handlerRunnable;
    private ServiceHandler handler;
    /**
     * Assigned inside AudioFocusTask.doInBackground, so it stays null until that task first runs.
     * onDestroy checks for null for this reason.
     */
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    public String channelId;
    /**
     * Keeps a repeated onStartCommand from building and posting the foreground notification a
     * second time.
     */
    private boolean foregroundStarted = false;
    /**
     * The receiver currently registered for the toolbar actions, kept so that a rebuild or
     * onDestroy can unregister it.
     */
    private BroadcastReceiver toolbarReceiver;

    /**
     * The call check runs second, so its "phone" value overwrites "music" when both conditions
     * hold.
     */
    private void updateMusicAndPhoneState() {
        if (audioManager.isMusicActive()) {
            settings.setAudioState(getApplicationContext(), "music");
        }
        if (settings.isCallActive(AudioManager.MODE_NORMAL)) {
            settings.setAudioState(getApplicationContext(), "phone");
        }
    }

    private void startToolbarNotification(Context context) {
        if (foregroundStarted) return;
        // channelId must be set before createNotificationChannel, which reads it.
        channelId = getPackageName() + ".toolbarService";
        createNotificationChannel();
        Intent intent = new Intent(context, HomeActivity.class);
        // From Android 12 (S) on, a PendingIntent must state its mutability explicitly; older
        // versions get no flag.
        int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_MUTABLE
                : 0;
        // API 21 and above use one notification layout, older versions another.
        int layoutId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? R.layout.elioena_precio
                : R.layout.followe_matter;
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        // Binding also registers the action receiver, so each rebuild here replaces the earlier
        // receiver. The application context is passed so that onDestroy can unregister it through
        // the same context.
        bindToolbarButtons(remoteViews, getApplicationContext());
        // Below Android 12, pendingFlags is also 0, so both branches pass the same flags.
        PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.getActivity(context, 0, intent, pendingFlags)
                : PendingIntent.getActivity(context, 0, intent, 0);
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(getResources().getString(R.string.brebekaBarba))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(pendingIntent)
                .setSound(null)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContent(remoteViews)
                .build();
        // Reuses the same views for the expanded notification, so both sizes show the buttons.
        notification.bigContentView = remoteViews;
        try {
            // startForeground can throw, for instance under background-start limits. The error is
            // logged and foregroundStarted stays false, so a later onStartCommand tries again.
            startForeground(4423, notification);
            foregroundStarted = true;
        } catch (Exception ex) {
            tracker.logEvent(context, "Tool service", "User country", "Error: " + ex.toString());
        }
        // The running flag is set even when startForeground failed.
        settings.setServiceRunning(getApplicationContext(), true);
        if (settings.isAudioMonitorEnabled(context)) {
            handlerRunnable = new Runnable() {
                @Override
                public void run() {
                    audioFocusTask.execute();
                }
            };
            // The first audio-focus request runs 5000 ms later on the service handler; onDestroy
            // and onTaskRemoved remove this runnable.
            handler.postDelayed(handlerRunnable, 5000);
        }
    }

    /**
     * Besides the music and call checks, an audio mode of in-call or in-communication (e.g. a VoIP
     * call) also records "phone".
     */
    private void checkPhoneMode() {
        updateMusicAndPhoneState();
        int mode = audioManager.getMode();
        if (mode == AudioManager.MODE_IN_CALL ||
                mode == AudioManager.MODE_IN_COMMUNICATION) {
            settings.setAudioState(getApplicationContext(), "phone");
        }
    }

    private void cancelFocusRetry() {
        if (focusRetryFuture != null) {
            // cancel(true) also interrupts a refresh that is already running on the scheduler
            // thread.
            focusRetryFuture.cancel(true);
        }
    }

    /**
     * Only a "phone" state is reverted, to "none", after which AppHelper restores the audio.
     * "music" or any other state is left alone.
     */
    private void resetPhoneState() {
        if (settings.getAudioState(getApplicationContext()).equals("phone")) {
            settings.setAudioState(getApplicationContext(), "none");
            settings.restoreAudio(appContext.getApplicationContext());
        }
    }

    /**
     * Each of the six buttons sends a broadcast whose action names its target. All PendingIntents
     * share request code 1 but stay distinct, because Android compares intents by action.
     */
    public void bindToolbarButtons(RemoteViews remoteViews, Context context) {
        Intent bibleIntent = new Intent("Bible");
        Intent favoritesIntent = new Intent("Favorites");
        Intent notesIntent = new Intent("Notes");
        Intent dailyIntent = new Intent("Daily");
        Intent randomIntent = new Intent("Random");
        Intent settingsIntent = new Intent("Settings");
        // Android 12 and later need an explicit mutability flag; these broadcasts are marked
        // immutable.
        int pendingFlags = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? 0 : PendingIntent.FLAG_IMMUTABLE;

        PendingIntent bibleBroadcast = PendingIntent.getBroadcast(context, 1, bibleIntent, pendingFlags);
        PendingIntent favoritesBroadcast = PendingIntent.getBroadcast(context, 1, favoritesIntent, pendingFlags);
        PendingIntent notesBroadcast = PendingIntent.getBroadcast(context, 1, notesIntent, pendingFlags);
        PendingIntent dailyBroadcast = PendingIntent.getBroadcast(context, 1, dailyIntent, pendingFlags);
        PendingIntent randomBroadcast = PendingIntent.getBroadcast(context, 1, randomIntent, pendingFlags);
        PendingIntent settingsBroadcast = PendingIntent.getBroadcast(context, 1, settingsIntent, pendingFlags);

        IntentFilter filter = new IntentFilter();
        filter.addAction("Bible");
        filter.addAction("Favorites");
        filter.addAction("Notes");
        filter.addAction("Daily");
        filter.addAction("Random");
        filter.addAction("Settings");

        // a rebuilt toolbar replaces the receiver of the one before
        if (toolbarReceiver != null) {
            // Unregistering first keeps only one receiver registered, so each press starts at most
            // one activity.
            context.unregisterReceiver(toolbarReceiver);
        }
        context.registerReceiver(toolbarReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                String action = intent.getAction();
                // An intent with no action is ignored, since the switch below needs one.
                if (action == null) return;
                tracker.logEvent(context, "Toolbar", "Action", action);
                // Asks the system to collapse the notification shade so the opened screen is
                // visible.
                context.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
                // Remember the last toolbar action for the opened screen
                settings.getPrefs(getApplicationContext(), SwallowHumble.class.getSimpleName())
                        .edit().putString("ExtraData", action).apply();
                Intent targetIntent = null;
                // Until setup is complete, every action opens TreasurTsuck, with the pressed
                // action passed as the "Action" extra.
                if (!settings.isSetupComplete(getApplicationContext())) {
                    targetIntent = new Intent(context.getApplicationContext(), TreasurTsuck.class);
                    targetIntent.putExtra("Action", intent.getAction());
                } else {
                    // An action not listed here leaves targetIntent null, so nothing starts.
                    switch (action) {
                        case "Favorites":
                            targetIntent = new Intent(context.getApplicationContext(), FavoritesActivity.class);
                            break;
                        case "Bible":
                            targetIntent = new Intent(context.getApplicationContext(), HomeActivity.class);
                            break;
                        case "Random":
                            targetIntent = new Intent(context.getApplicationContext(), VerseActivity.class);
                            break;
                        case "Notes":
                            targetIntent = new Intent(context.getApplicationContext(), NotesActivity.class);
                            break;
                        case "Daily":
                            targetIntent = new Intent(context.getApplicationContext(), VerseActivity.class);
                            // Read by position: 0 chapter count, 1 verse text, 2 book id, 3 book
                            // name, 4 verse number, 5 chapter number, 7 background. Index 6 is not
                            // read, so a non-empty list needs at least eight entries, and
                            // Integer.parseInt throws on a non-numeric entry. An empty list opens
                            // VerseActivity with no extras.
                            ArrayList<String> dailyData = settings.getDailyVerse(context);
                            if (dailyData.size() > 0) {
                                int chapQuant = Integer.parseInt(dailyData.get(0));
                                String vText = dailyData.get(1);
                                int bId = Integer.parseInt(dailyData.get(2));
                                String bName = dailyData.get(3);
                                int vNumber = Integer.parseInt(dailyData.get(4));
                                int cNumber = Integer.parseInt(dailyData.get(5));
                                int imgBg = Integer.parseInt(dailyData.get(7));
                                targetIntent.putExtra("ChapQuant", chapQuant);
                                targetIntent.putExtra("v_text", vText);
                                targetIntent.putExtra("b_name", bName);
                                targetIntent.putExtra("v_number", vNumber);
                                targetIntent.putExtra("c_number", cNumber);
                                targetIntent.putExtra("b_id", bId);
                                targetIntent.putExtra("imgBg", imgBg);
                                targetIntent.putExtra("from", "daily");
                            }
                            break;
                        case "Settings":
                            targetIntent = new Intent(context.getApplicationContext(), SettingsActivity.class);
                            break;
                    }
                }
                if (targetIntent != null) {
                    // NEW_TASK is required to start an activity from a non-activity context.
                    // CLEAR_TOP brings back an existing instance of the target instead of stacking
                    // another.
                    targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(targetIntent);
                }
            }
        }, filter);
        // Wires each button view to its broadcast.
        remoteViews.setOnClickPendingIntent(R.id.lobscuriAxoev, bibleBroadcast);
        remoteViews.setOnClickPendingIntent(R.id.obeerelAwzvx, favoritesBroadcast);
        remoteViews.setOnClickPendingIntent(R.id.lbefalleChasti, notesBroadcast);
        remoteViews.setOnClickPendingIntent(R.id.sawakeGreedy, dailyBroadcast);
        remoteViews.setOnClickPendingIntent(R.id.jlanguagDvego, randomBroadcast);
        remoteViews.setOnClickPendingIntent(R.id.afearestHxrey, settingsBroadcast);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding yields no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // The handler, scheduler and focus task exist only when monitoring is enabled at this
        // moment; code that uses them later relies on that.
        if (settings.isAudioMonitorEnabled(this)) {
            audioFocusTask = new AudioFocusTask(this);
            scheduler = Executors.newSingleThreadScheduledExecutor();
            handler = new ServiceHandler(this);
        }
        startToolbarNotification(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Focus is released only if AudioFocusTask actually got as far as creating a listener.
        if (audioManager != null && focusListener != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
        settings.setServiceRunning(getApplicationContext(), false);
        if (handler != null && handlerRunnable != null) {
            handler.removeCallbacks(handlerRunnable);
        }
        if (toolbarReceiver != null) {
            getApplicationContext().unregisterReceiver(toolbarReceiver);
        }
        if (scheduler != null) {
            // shutdownNow interrupts running work and drops pending 60 second refreshes and 5
            // second checks.
            scheduler.shutdownNow();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startToolbarNotification(this);
        // START_STICKY lets the system recreate the service after it is killed. The
        // foregroundStarted guard keeps this repeat call from posting twice.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Clears the running and toolbar flags and cancels the pending focus request, but does not
        // stop the service.
        settings.setServiceRunning(getApplicationContext(), false);
        settings.setToolbarActive(getApplicationContext(), false);
        if (handler != null && handlerRunnable != null) {
            handler.removeCallbacks(handlerRunnable);
        }
    }

    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance makes the ongoing notification silent. Creating a channel with an
            // existing id on later calls does not create a duplicate.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelId, getPackageName() + ".service", importance);
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Created on the main thread in onCreate, so the no-argument Handler constructor binds it to
     * the main looper, and the delayed runnable runs there.
     */
    private static class ServiceHandler extends Handler {
        public ServiceHandler(SwallowHumble service) {
            new WeakReference<>(service);
        }
    }

    /**
     * An inner class, so it reads and writes the service's audioManager, focusListener and
     * focusRetryFuture directly. It runs on the AsyncTask background thread.
     */
    private class AudioFocusTask extends AsyncTask<Void, Void, Void> {

        AudioFocusTask(SwallowHumble service) {
            new WeakReference<>(service);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            // No focus is requested during a call or while music plays. audioManager is still
            // assigned, so later state checks can use it.
            if (audioManager == null || settings.isCallActive(AudioManager.MODE_NORMAL) || audioManager.isMusicActive()) {
                return null;
            }
            focusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        // Regaining focus stops polling and reverts a recorded "phone" state.
                        case AudioManager.AUDIOFOCUS_GAIN:
                            cancelFocusRetry();
                            resetPhoneState();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            // On permanent loss, focus is released, and every 60 seconds, first
                            // after 60, the state is refreshed and focus requested again.
                            audioManager.abandonAudioFocus(focusListener);
                            cancelFocusRetry();
                            focusRetryFuture = scheduler.scheduleWithFixedDelay(
                                    this::refreshAudioState, 60, 60, TimeUnit.SECONDS);
                            break;
                        case AudioManager.AUDIOFOCUS_NONE:
                            audioFocusTask.cancel(true);
                            audioFocusTask.execute();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            // A transient loss, such as a brief interruption, triggers a single
                            // phone-mode check after 5000 ms instead of polling.
                            scheduler.schedule(
                                    this::checkPhoneModeDelayed, 5000, TimeUnit.MILLISECONDS);
                            break;
                    }
                }

                private void checkPhoneModeDelayed() {
                    checkPhoneMode();
                }

                private void refreshAudioState() {
                    updateMusicAndPhoneState();
                    // A new task is created because an AsyncTask instance can run only once; the
                    // old one is cancelled first.
                    audioFocusTask.cancel(true);
                    (audioFocusTask = new AudioFocusTask(SwallowHumble.this)).execute();
                }
            };
            // Android 8 (O) and above describe the request with voice-communication attributes and
            // accept delayed gain. The result can then be AUDIOFOCUS_REQUEST_DELAYED, which
            // matches neither case below; the listener's GAIN case handles it later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Object lock = new Object();
                AudioFocusRequest focusRequest =
                        new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                .setAudioAttributes(new AudioAttributes.Builder()
                                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                        .build())
                                .setAcceptsDelayedFocusGain(true)
                                .setOnAudioFocusChangeListener(focusListener)
                                .build();
                int requestResult = audioManager.requestAudioFocus(focusRequest);
                synchronized (lock) {
                    switch (requestResult) {
                        case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                            break;
                        case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                            // Granted focus is handled like a later GAIN: polling stops and the
                            // phone state is reset.
                            cancelFocusRetry();
                            resetPhoneState();
                            break;
                    }
                }
            } else {
                // Older versions request focus on the voice-call stream with the same listener.
                int result = audioManager.requestAudioFocus(focusListener,
                        AudioManager.STREAM_VOICE_CALL,
                        AudioManager.AUDIOFOCUS_GAIN);
                switch (result) {
                    case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                        break;
                    case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                        cancelFocusRetry();
                        resetPhoneState();
                        break;
                }
            }
            return null;
        }
    }
}
