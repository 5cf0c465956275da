/*
 * Splash screen that decides where the app goes after launch and starts its startup work. onCreate
 * reads saved counters and flags, detects devices that have autostart activities or are Xiaomi,
 * and, when a network is available, starts SDK setup and posts a remote config request.
 * applyRemoteConfig stores the reply in prefs, refreshes findValue and stateValue, and then checks
 * for an immediate in-app update. In parallel, a delayed runnable keeps polling until setup is
 * marked complete, then opens HomeActivity or PermissionsActivity based on the permission fields
 * and those two values. onStart fetches the install referrer, and the other lifecycle callbacks
 * cancel pending work and release resources.
 */
package com.sysavan.jvsnasking;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.Window;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.gms.tasks.Task;
import com.sysavan.AppState;
import com.sysavan.HomeActivity;
import com.sysavan.R;
import com.sysavan.core.StartupManager;
import com.sysavan.lamenvpkqh.AnalyticsTracker;
import com.sysavan.lamenvpkqh.AppHelper;

import app.base.BaseActivity;
import app.bible.BibleDatabase;
import app.bible.ImageDownloadTask;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the install referrer listener, through onInstallReferrerSetupFinished, and is registered
 * as the install state listener that onStop and onDestroy unregister.
 */
public class TreasurTsuck extends BaseActivity implements InstallReferrerStateListener, InstallStateUpdatedListener {

	private Context activityContext;
	private InstallReferrerClient referrerClient;
	/**
	 * The perm fields hold granted state and stay false unless checkPermissions sets them.
	 * updateFlowStarted is set only by handleUpdateInfo, and referrerConnecting only after
	 * startConnection returns.
	 */
	private boolean setupCompleted, neverAskPermissions, permOverlay, permChinese, permXiaomi,
			permLocation, permState, updateFlowStarted, referrerConnecting;
	private BibleDatabase bibleDatabase;
	private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
	private final AppHelper helper = AppHelper.INSTANCE;
	/**
	 * permTimes counts how often the permissions screen was opened and is persisted as
	 * "timesPerm". findValue and stateValue start from prefs or resource defaults and can be
	 * overwritten by remote config.
	 */
	private int fontSizeIndex, permTimes, findValue, stateValue;
	private SharedPreferences prefs;
	private RequestQueue requestQueue;
	private Runnable pendingRunnable;
	/**
	 * Created during construction on the main thread, so the no-arg Handler constructor binds it
	 * to the main looper and the routing runnable runs on the UI thread.
	 */
	private final TreasurTsuck.WeakHandler handler = new TreasurTsuck.WeakHandler(this);
	private AppUpdateManager appUpdateManager;

	private boolean isChinese = false, isXiaomi = false;

	private static class WeakHandler extends Handler {
		public WeakHandler(TreasurTsuck activity) {
			WeakReference<TreasurTsuck> mActivity = new WeakReference<>(activity);
		}
	}

	/**
	 * Starts the immediate update flow only when an update is available and the immediate type is
	 * allowed. The result comes back to this activity with request code 3545. If
	 * startUpdateFlowForResult throws, updateFlowStarted keeps its earlier value because the
	 * assignment comes after the call.
	 */
	private void handleUpdateInfo(AppUpdateInfo info) {
		if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
			try {
				appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, TreasurTsuck.this, 3545);
				updateFlowStarted = true;
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		} else
			updateFlowStarted = false;
	}

	/**
	 * Posts a routing runnable after delay ms, keeping only the latest one in pendingRunnable so
	 * the lifecycle methods can remove it. Each run re-reads "vwagonsSeeke" from prefs, so a
	 * completion flag written elsewhere is seen. Until that flag or AppState.setupCompleted is
	 * true, the runnable reposts itself every 1500 ms.
	 */
	private void scheduleNextScreen(int delay) {
		pendingRunnable = new Runnable() {
			public void run() {
				setupCompleted = helper
						.getPrefs(getApplicationContext(), TreasurTsuck.class.getSimpleName())
						.getBoolean("vwagonsSeeke", false);
				if (setupCompleted || AppState.setupCompleted) {
					Intent intent;
					// Goes home when every routing condition is satisfied. For example, findValue
					// 0 with stateValue 0 goes home whatever the permissions; findValue 1 with
					// stateValue 0 needs only permLocation; and once permTimes reaches 2, the
					// permissions screen is skipped for good.
					if (permLocation && permState && permOverlay && !isChinese && !isXiaomi
							|| neverAskPermissions || permTimes >= 2
							|| findValue == 0 && stateValue == 0
							|| findValue == 0 && stateValue == 1 && permState && permOverlay
							|| findValue == 1 && stateValue == 0 && permLocation)
						intent = new Intent(TreasurTsuck.this, HomeActivity.class);
					else if (permLocation && permState && permOverlay && permChinese && permXiaomi)
						intent = new Intent(TreasurTsuck.this, HomeActivity.class);
					else {
						// The fallback bumps permTimes and persists it, so the count carries into
						// the next launch's permTimes >= 2 test.
						intent = new Intent(TreasurTsuck.this, PermissionsActivity.class);
						permTimes++;
						prefs.edit().putInt("timesPerm", permTimes).apply();
					}
					// Whichever screen is chosen receives the same flags, plus "Ref" marking the
					// splash as the origin.
					intent.putExtra("Perm_Location", permLocation);
					intent.putExtra("Perm_State", permState);
					intent.putExtra("Perm_Overlay", permOverlay);
					intent.putExtra("Perm_Chinese", permChinese);
					intent.putExtra("Is_Chinese", isChinese);
					intent.putExtra("Perm_Xiaomi", permXiaomi);
					intent.putExtra("Is_Xiaomi", isXiaomi);
					intent.putExtra("Ref", "Splash");
					startActivity(intent);
					// Finishing removes the splash from the back stack, so Back does not return
					// here.
					finish();
				} else
					scheduleNextScreen(1500);
			}
		};
		handler.postDelayed(pendingRunnable, delay);
	}

	/**
	 * Location and state are marked granted without any check. Overlay counts as granted when the
	 * helper says it is not needed, or on API 23+ when canDrawOverlays is true. On older devices
	 * that need it, permOverlay is false because the SDK test fails. The Chinese and Xiaomi flags
	 * are refreshed only for flagged devices; otherwise they stay false.
	 */
	private void checkPermissions() {
		permLocation = true;
		permState = true;
		permOverlay = !helper.needsOverlayPermission(activityContext) ||
				(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(activityContext));
		if (isChinese)
			permChinese = helper.hasChinesePermission(activityContext);
		if (isXiaomi)
			permXiaomi = helper.hasXiaomiPermission(activityContext);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		activityContext = this;
		helper.applyWindowStyle(this, getWindow());
		AppState.lifecycleState = 0;
		AppState.splashStarted = true;
		prefs = helper.getPrefs(getApplicationContext(), getClass().getSimpleName());
		// Written before "neverPermissions" is read a few lines below, so pre-M devices skip the
		// permission check and are routed home on the first run.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			prefs.edit().putBoolean("neverPermissions", true).apply();
		AppState.processLabel = prefs.getString("qchamberBzfao", "DEFAULT");
		// Launch counter: it is read, incremented and saved on every creation, so the first launch
		// stores 1.
		int timesApp = prefs.getInt("timesApp", 0) + 1;
		prefs.edit().putInt("timesApp", timesApp).apply();
		permTimes = prefs.getInt("timesPerm", 0);
		neverAskPermissions = prefs.getBoolean("neverPermissions", false);
		// Defaults come from string resources parsed as int, so those resources must hold plain
		// integers.
		findValue = prefs.getInt("find", Integer.parseInt(getString(R.string.default_find)));
		stateValue = prefs.getInt("state", Integer.parseInt(getString(R.string.default_state)));
		setupCompleted = prefs.getBoolean("vwagonsSeeke", false);
		fontSizeIndex = prefs.getInt("fontSize", 0);
		// Mirrored into AppState so the routing runnable can accept either source.
		AppState.setupCompleted = setupCompleted;
		// The database is opened only while setup is incomplete, and onDestroy closes it only in
		// that case.
		if (!AppState.setupCompleted) {
			bibleDatabase = BibleDatabase.getInstance(getApplicationContext());
			bibleDatabase.initDatabase();
		}
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			final String action = extras.getString("Action");
			prefs.edit().putString("ExtraData", action).apply();
		}
		if (tracker != null)
			tracker.logScreenView(this, "Splash");
		// Stops at the first autostart intent that resolves to an activity, and marks the device
		// as Chinese.
		for (Intent intent : helper.autostartIntents) {
			final PackageManager chinesePackageManager = getPackageManager();
			if (chinesePackageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
				isChinese = true;
				prefs.edit().putBoolean("is_chinese", true).apply();
				break;
			}
		}
		if (helper.isXiaomiDevice()) {
			isXiaomi = true;
			prefs.edit().putBoolean("is_xiaomi", true).apply();
		}
		// Without a network, no config request runs, so routing uses the stored findValue and
		// stateValue.
		if (helper.isNetworkAvailable(this)) {
			if (tracker != null) {
				tracker.initFacebook(getApplicationContext());
				tracker.initFirebase(getApplicationContext());
			}
			if (!AppState.primaryInitDone)
				helper.initAds(activityContext.getApplicationContext());
			if (!AppState.secondaryInitDone)
				helper.initAnalytics(activityContext.getApplicationContext());
			helper.initServices(getApplicationContext());
			// The config address is the resource prefix plus the package name plus ".json",
			// fetched with POST.
			final String url = getResources().getString(R.string.config_url) + getPackageName() + ".json";
			Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								// Re-reads text that was decoded as Latin-1 as UTF-8. For example,
								// UTF-8 bytes C3 A9 arrive as "Ã©", encode to "%C3%A9", and decode
								// to "é".
								applyRemoteConfig(URLDecoder.decode(URLEncoder.encode(response, "iso8859-1"), "UTF-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								if (tracker != null)
									tracker.logEvent(activityContext, "Message",
											"Error", String.valueOf(e));
							}
						} // response listener
					}, new Response.ErrorListener() { // error listener
				@Override
				public void onErrorResponse(VolleyError error) {
					if (tracker != null)
						tracker.logEvent(activityContext, "Json", "Read", "Error: " + error);
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<>();
					// The body carries a single form field, "request", holding the encoded device
					// data.
					params.put("request", helper.encodeRequest(helper.buildRequestData(activityContext)));
					return params;
				}
			};
			// This tag lets onDestroy cancel this request with cancelAll.
			stringRequest.setTag(TreasurTsuck.class);
			requestQueue = Volley.newRequestQueue(getApplicationContext());
			requestQueue.add(stringRequest);
			StartupManager.getInstance().init(getApplicationContext());
			new ImageDownloadTask(this).execute();
		}
		// Routing starts 3000 ms out and races the config request, so it uses whatever find/state
		// values are current when it fires.
		if (!updateFlowStarted)
			scheduleNextScreen(3000);
		// When this block is skipped, every perm field stays false, and routing then depends on
		// neverAskPermissions, permTimes or findValue and stateValue both being 0.
		if (!neverAskPermissions) {
			if (findValue == 1 || stateValue == 1 || (!helper.hasChinesePermission(activityContext) && isChinese) ||
					(!helper.hasXiaomiPermission(activityContext) && isXiaomi))
				checkPermissions();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the runnable stops a destroyed splash from starting the next screen.
		if (handler != null && pendingRunnable != null)
			handler.removeCallbacks(pendingRunnable);
		if (requestQueue != null) {
			// Stopping the queue and cancelling the tagged request keeps a late response away from
			// applyRemoteConfig.
			requestQueue.stop();
			requestQueue.cancelAll(TreasurTsuck.class);
		}
		helper.setAppActive(this, false);
		if (appUpdateManager != null)
			appUpdateManager.unregisterListener(TreasurTsuck.this);
		if (bibleDatabase != null)
			bibleDatabase.closeDatabase(activityContext.getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		// While paused, the pending routing runnable is removed, so no screen switch happens in
		// the background.
		if (handler != null && pendingRunnable != null)
			handler.removeCallbacks(pendingRunnable);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Builds the scale as text: index 2 gives "1.2f", which parses as 1.2, and index 10 gives
		// "1.10f", which parses as 1.1. Float.parseFloat accepts the trailing f.
		final String fontSize = "1." + fontSizeIndex + "f";
		helper.applyFontScale(this, getResources().getConfiguration(),
				Float.parseFloat(fontSize));
		final SharedPreferences.Editor editor = helper.getPrefs(getApplicationContext(), getClass().getSimpleName()).edit();
		// Saved here and read back into AppState.processLabel by onCreate on the next launch.
		editor.putString("qchamberBzfao", helper.encodeLabel(helper.getProcessLabel()));
		editor.apply();
		// lifecycleState is 0 after onCreate and 1 after onStop, so this runs only when returning
		// from a stopped state and no update flow has started.
		if (AppState.lifecycleState == 1 && !updateFlowStarted)
			helper.handleResume(this, "Splash");
		if (helper.shouldFinish(this))
			finish();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Any previous client is ended before a new one is built, so repeated onStart calls do not
		// stack connections. The finally block logs the event whether or not startConnection
		// throws, and referrerConnecting is set only when it does not throw.
		if (helper.shouldCheckReferrer(getApplicationContext())) {
			if (referrerClient != null)
				referrerClient.endConnection();
			referrerClient = InstallReferrerClient.newBuilder(getApplicationContext()).build();
			try {
				referrerClient.startConnection(this);
				referrerConnecting = true;
			} finally {
				if (tracker != null)
					tracker.logEvent(activityContext, "Referer", "Error", "No");
			}
		}
		if (helper.shouldFinish(this))
			finish();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Marks the activity as stopped for the onResume check.
		AppState.lifecycleState = 1;
		if (appUpdateManager != null)
			appUpdateManager.unregisterListener(TreasurTsuck.this);
	}

	/**
	 * Every key is read inside one try block, and get throws at the first missing key. The keys
	 * read before it are kept, and the ones after stay null. For example, a missing "toolbar"
	 * keeps run, natives, inters, exits and find but skips nat, state and the rest.
	 */
	public void applyRemoteConfig(String response) {
		SharedPreferences.Editor editor = prefs.edit();
		String run, natives, inters, exits, nat, find, state, store, video, shortcut, toolBar, callDialog, callText;
		try {
			JSONObject jsonResponse = new JSONObject(response);
			// An empty object writes nothing but still reaches the update check below.
			if (jsonResponse.length() != 0) {
				run = null;
				natives = null;
				inters = null;
				exits = null;
				nat = null;
				find = null;
				state = null;
				store = null;
				video = null;
				shortcut = null;
				toolBar = null;
				callDialog = null;
				callText = null;
				try {
					run = String.valueOf(jsonResponse.get("run"));
					natives = String.valueOf(jsonResponse.get("natives"));
					inters = String.valueOf(jsonResponse.get("inters"));
					exits = String.valueOf(jsonResponse.get("exits"));
					find = String.valueOf(jsonResponse.get("find"));
					toolBar = String.valueOf(jsonResponse.get("toolbar"));
					nat = String.valueOf(jsonResponse.get("nat"));
					state = String.valueOf(jsonResponse.get("state"));
					store = String.valueOf(jsonResponse.get("store"));
					video = String.valueOf(jsonResponse.get("video"));
					shortcut = String.valueOf(jsonResponse.get("shortcut"));
					callDialog = String.valueOf(jsonResponse.get("tool_prompt"));
					callText = String.valueOf(jsonResponse.get("call_prompt"));
				} catch (JSONException e) {
					if (tracker != null)
						tracker.logEvent(activityContext, "Parse json", "Error", String.valueOf(e));
					e.printStackTrace();
				}
				// 48 and 49 are the hash codes of "0" and "1", and the equals test confirms the
				// match. Any other value leaves isPurchased unchanged.
				if (run != null)
					switch (run.hashCode()) {
						case 48:
							if (run.equals("0"))
								editor.putBoolean("isPurchased", false).apply();
							break;
						case 49:
							if (run.equals("1"))
								editor.putBoolean("isPurchased", true).apply();
					}
				if (natives != null)
					editor.putInt("natives", Integer.parseInt(natives)).apply();
				if (inters != null)
					editor.putInt("inters", Integer.parseInt(inters)).apply();
				if (exits != null)
					editor.putInt("exits", Integer.parseInt(exits)).apply();
				if (nat != null)
					editor.putInt("nat", Integer.parseInt(nat)).apply();
				if (store != null)
					editor.putInt("store", Integer.parseInt(store)).apply();
				if (video != null)
					editor.putInt("video", Integer.parseInt(video)).apply();
				if (shortcut != null)
					editor.putInt("shortcut", Integer.parseInt(shortcut)).apply();
				if (toolBar != null)
					editor.putInt("toolbar", Integer.parseInt(toolBar)).apply();
				if (callDialog != null)
					editor.putInt("tool_prompt", Integer.parseInt(callDialog)).apply();
				if (callText != null)
					editor.putInt("call_prompt", Integer.parseInt(callText)).apply();
				// find and state also update the fields, so a routing runnable still pending sees
				// the remote values.
				if (find != null) {
					editor.putInt("find", Integer.parseInt(find)).apply();
					findValue = Integer.parseInt(find);
				}
				if (state != null) {
					editor.putInt("state", Integer.parseInt(state)).apply();
					stateValue = Integer.parseInt(state);
				}
			}
		} catch (JSONException e) {
			if (tracker != null)
				tracker.logEvent(activityContext, "Parse json", "Error", String.valueOf(e));
			e.printStackTrace();
		}
		// The update check runs only after a config response has been processed, and only on
		// Lollipop or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
			Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
			appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> handleUpdateInfo(appUpdateInfo));
        }
	}

	@Override
	public void onInstallReferrerSetupFinished(final int responseCode) {
		// Reads the referrer only after onStart has started a connection and the client reports
		// ready.
		if (referrerClient.isReady() && referrerConnecting && referrerClient != null) {
			switch (responseCode) {
				case InstallReferrerClient.InstallReferrerResponse.OK:
					try {
						// The referrer string is stored under "installReferer" and overwrites any
						// earlier value.
						ReferrerDetails response = referrerClient.getInstallReferrer();
						if (response != null) {
							String referrerResponse = response.getInstallReferrer();
							if (prefs != null)
								prefs.edit().putString("installReferer", referrerResponse).apply();
						}
					} catch (RemoteException e) {
						if (tracker != null)
							tracker.logEvent(activityContext, "Install referer", "Error",
									String.valueOf(e));
						e.printStackTrace();
					}
					// The connection is ended once the one-time read is done, whether or not the
					// read succeeded.
					referrerClient.endConnection();
					break;
				// Every non-OK code just closes the connection without storing anything.
				case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
				case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
				default:
					referrerClient.endConnection();
					break;
			}
		}
	}

	@Override
	public void onInstallReferrerServiceDisconnected() {
	}

	@Override
	public void onStateUpdate(InstallState state) {
	}
}
