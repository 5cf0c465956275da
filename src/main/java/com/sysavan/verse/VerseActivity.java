package com.sysavan.verse;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.sysavan.AppState;
import com.sysavan.HomeActivity;
import com.sysavan.R;
import com.sysavan.lamenvpkqh.AnalyticsTracker;
import com.sysavan.lamenvpkqh.AppHelper;
import com.sysavan.common.VerseTextView;

import app.bible.BibleDatabase;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import app.base.BaseActivity;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Displays a Bible verse with options to share it.
 */

public class VerseActivity extends BaseActivity implements
		EasyPermissions.PermissionCallbacks {

	private AppCompatActivity activity;
	private Context context;
	// instantiate the objects that manage the operation of the activity
	private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
	private final AppHelper helper = AppHelper.INSTANCE;
	// instance variables
	private int textSize;
	private int chapterCount;
	private int bookId;
	private int chapterNumber;
	private int verseNumber;
	private int backgroundIndex;
	private int adAttempts = 1;
	private String cacheKey;
	private String verseText;
	private String citation;
	private String source;
	private String bookName;
	private String referrer;
	private boolean fromCall;
	private BibleDatabase bibleDatabase;
	private ArrayList<String> verseInfo;
	// UI widgets
	private RelativeLayout rootLayout;
	private TextView citationView;
	private WebView webView;
	private AdView admobBanner;
	private LinearLayout adContainer; // layout used to hold the different ad layouts
	private VerseTextView verseTextView;
	// layouts used for native ads
	private NativeAdView admobNativeAdView;
	private NativeAdLayout facebookAdContainer;
	private LinearLayout facebookAdContent;
	// the Facebook native ad
	private NativeAd facebookAd;
	// holds an Admob native ad
	private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
	// id's of the chosen layouts
	private int admobAdLayoutRes;
	private int facebookAdLayoutRes;

	private MediaView facebookIconView;
	private MediaView facebookMediaView;

	private Runnable layoutRunnable;
	private NativeAdListener facebookAdListener;
	private boolean legacyLayout; // indicates if device is Kit Kat or older

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		activity = this;
		// Initialize shared app state and services only if no earlier screen has done so.
		if (!AppState.appStateInitialized){
			// initialize the app state
			helper.initAppState(getApplicationContext());
		}
		if (!AppState.servicesInitialized){
			helper.initServices(context.getApplicationContext());
		}
		// check the SDK version
		int resId;
		// legacyLayout also selects the sub-header image in the non-call path.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			resId = R.layout.weaknes_femal;
		}
		else { // old layout
			legacyLayout = true;
			resId = R.layout.haggith_clean;
		}
		setContentView(resId);
		// init the Toolbar and Actionbar
		ActionBar aBar = getSupportActionBar();
		helper.applyWindowStyle(context, getWindow());
		// get references to the layout objects
		rootLayout = (RelativeLayout) findViewById(R.id.pmorningReceiv);
		adContainer = (LinearLayout) findViewById(R.id.rrememCushite);
		verseTextView = (VerseTextView) findViewById(R.id.repcgmYoursel);
		citationView = (TextView) findViewById(R.id.gredeemChildr);
		TextView packageView = (TextView) findViewById(R.id.vtarriedPrinces);
		// reset widgets
		verseTextView.setText("");
		citationView.setText("");
		packageView.setText("");
		// initialize
		packageView.setText(context.getPackageName());
		// initialize all the Ad layout and text size variables
		admobAdLayoutRes = R.layout.speec_livin;
		facebookAdLayoutRes = R.layout.strong_salutat;
		// configure the action bar
		if (aBar != null) {
			aBar.hide();
		}
		// send the screen name
		if (analytics != null) {
			// "After" is also the category used for the share events in shareVerse.
			analytics.logScreenView(this, "After");
		}
		// get a reference to the instance variable that manages the SharedPreferences object
		SharedPreferences prefs = helper.getPrefs(context, getClass().getSimpleName());
		// get preferences for this Activity
		boolean isPurchased = prefs.getBoolean("isPurchased", false);
		boolean noBanner = prefs.getBoolean("noBanner", false);
		fontSizeSetting = prefs.getInt("fontSize", 0);
		AppState.pageIndex = 0;

		// Ads load only with a network connection and when neither isPurchased nor noBanner is
		// set. Types 0 and 1 both start with Facebook native, but type 0 clears the container
		// first. Any other value shows no ad.
		if (helper.isNetworkAvailable(context)){
			if (!noBanner && !isPurchased) {
				// define the ad type to be displayed
				int adType = helper.getAdType(context);

				switch (adType) {
					case 0:
						// init the banner ad container
						if (adContainer != null) {
							adContainer.removeAllViews();
						}
						loadFacebookNative();
						break;
					case 1:
						loadFacebookNative();
						break;
					case 2:
						loadAdmobNative();
						break;
					case 3:
						loadWebBanner();
						break;
				}
			}
		}
		// instantiate the bibleDatabase query object
		bibleDatabase = BibleDatabase.getInstance(context);
		// open the database querying object
		bibleDatabase.openDatabase();
		// store a random verse for later use
		verseInfo = bibleDatabase.getRandomBlessing();
		// get the chapter count of the book
		chapterCount = bibleDatabase.getChapterCount(bookId);
		// get the verse data from a bundle
		Bundle extras = getIntent().getExtras();
		if (extras != null)  {
			// get the name of the Activity from which this Activity was started
			source = extras.getString("from");
			referrer = extras.getString("ref");

			// Started with "call": show a random verse and set fromCall, so that tapping the
			// header later swaps in another random verse.
			if (source != null && source.equals("call")){
				fromCall = true;
				if(verseInfo.size() > 0){
					// verseInfo layout as read here: index 0 is the verse number, 1 the book id, 2
					// the chapter number, 3 the book name and 4 the verse text.
					verseText = verseInfo.get(4);
					bookName = verseInfo.get(3);
					verseNumber = Integer.parseInt(verseInfo.get(0));
					chapterNumber = Integer.parseInt(verseInfo.get(2));
					bookId = Integer.parseInt(verseInfo.get(1));
					chapterCount = bibleDatabase.getChapterCount(bookId);
					backgroundIndex = helper.getRandomBackground(context);
				}
			}
			else {
				ImageView subHeader = (ImageView) findViewById(R.id.mtheophEntran);
				TextView headerText = (TextView) findViewById(R.id.brefusSamar);
				// set the subheader image
				subHeader.setImageResource(legacyLayout
						? R.drawable.ic_low_image
						: R.drawable.hearke_phili);
				// set the header text
				headerText.setText(R.string.kpetitioDays);
				// set the verse text, bookname, chapter and verse numbers
				verseText = extras.getString("v_text");
				bookName = extras.getString("b_name");
				verseNumber = extras.getInt("v_number");
				chapterNumber = extras.getInt("c_number");
				bookId = extras.getInt("b_id");
				chapterCount = extras.getInt("ChapQuant");
				backgroundIndex = extras.getInt("imgBg");
			}
		}

		// restore data
		else if (savedInstanceState != null){
			verseText = savedInstanceState.getString("v_text");
			bookName = savedInstanceState.getString("b_name");
			verseNumber = savedInstanceState.getInt("v_number");
			chapterNumber = savedInstanceState.getInt("c_number");
			bookId = savedInstanceState.getInt("b_id");
			chapterCount = savedInstanceState.getInt("ChapQuant");
			backgroundIndex = savedInstanceState.getInt("imgBg");
			referrer = savedInstanceState.getString("ref");
		}
		else {
			// No extras and no saved state: behave as random-verse mode, like the "call" path.
			fromCall = true;
			// select a random verse
			if (verseInfo.size() == 0){
				verseInfo = bibleDatabase.getRandomBlessing();
			}
			verseText = verseInfo.get(4);
			bookName = verseInfo.get(3);
			verseNumber = Integer.parseInt(verseInfo.get(0));
			chapterNumber = Integer.parseInt(verseInfo.get(2));
			bookId = Integer.parseInt(verseInfo.get(1));
			backgroundIndex = helper.getRandomBackground(context);
			chapterCount = bibleDatabase.getChapterCount(bookId);
		}
		// set the cache key from the verse location
		cacheKey = getPackageName() + "_" + bookId + chapterNumber + verseNumber;
		// set the background
		rootLayout.setBackground(helper
				.getBackgroundDrawable(context, backgroundIndex));

		// load up a fading animation
		Animation animFadein = AnimationUtils.loadAnimation(context,
				R.anim.spoken_anointe);

		rootLayout.startAnimation(animFadein);
		// get the verseInfo parameters
		final String quotedVerse = "\"" + verseText + "\"";
		citation = bookName + " " + chapterNumber + ":" + verseNumber;
		// init the text size
		textSize = 15;
		// get the height of the ad layout to determine the font size
		// and layout id settings to use
		adContainer.post(layoutRunnable = new Runnable() {
			@Override
			public void run() {
				// Ads that load before this runnable runs use the default layout ids set in
				// onCreate. Ads that load after it use the ids chosen here.
				int height = adContainer.getHeight();
				int hd = helper.getContentWidth(context, height);

				// The ad layout ids and base text size step up with hd: up to 150 gives 10, up to
				// 190 gives 14, up to 250 gives 16, up to 350 gives 18, up to 450 gives 22, up to
				// 550 gives 24, and anything larger gives 26. For example, hd 200 selects the
				// third branch with text size 16.
				if(hd <= 150) {
					admobAdLayoutRes = R.layout.nation_tried;
					facebookAdLayoutRes = R.layout.afflic_trump;
					textSize = 10;
				}
				else if(hd > 150 && hd <= 190){
					admobAdLayoutRes = R.layout.speec_livin;
					facebookAdLayoutRes = R.layout.strong_salutat;
					textSize = 14;
				}
				else if(hd > 190 && hd <= 250){
					admobAdLayoutRes = R.layout.stumble_prisonh;
					facebookAdLayoutRes = R.layout.childre_fount;
					textSize = 16;
				}
				else if(hd > 250 && hd <= 350) {
					admobAdLayoutRes = R.layout.blasphe_thousan;
					facebookAdLayoutRes = R.layout.hospit_earth;
					textSize = 18;
				}
				else if(hd > 350 && hd <= 450) {
					admobAdLayoutRes = R.layout.workes_officer;
					facebookAdLayoutRes = R.layout.worthy_defile;
					textSize = 22;
				}
				else if(hd > 450 && hd <= 550) {
					admobAdLayoutRes = R.layout.workes_officer;
					facebookAdLayoutRes = R.layout.worthy_defile;
					textSize = 24;
				}
				else { // default to the largest
					textSize = 26;
					admobAdLayoutRes = R.layout.workes_officer;
					facebookAdLayoutRes = R.layout.worthy_defile;
				}
				// set the scaled text size
				verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						helper.getScaledTextSize(textSize, quotedVerse));
				// start an animated fade in
				Animation animFadein = AnimationUtils.loadAnimation(context,
						R.anim.spoken_anointe);

				verseTextView.startAnimation(animFadein);
				verseTextView.setText(quotedVerse);
				citationView.setText(citation);
			}
		});

		// set a listener on the verse text to  open the corresponding chapter
		verseTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helper.openReader(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
			}
		});

		// set a listener on citation TextView to  open the corresponding chapter
		citationView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				helper.openReader(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
			}
		});
	}

	/** Increment the ad attempts by one. */
	private void incrementAdAttempts() {
		adAttempts++;
	}

	/**
	 * Captures the given view as an image and returns a Uri to it so that it can be
	 * shared.
	 * */
	private Uri createShareImageUri(View view, boolean isSmall)
	{
		// capture the screen as an image
		Bitmap bm = helper.captureView(view);
		// save the image and get its Uri
		return helper.saveShareImage(context,bm, isSmall, citation, verseText, cacheKey, "", true);
	}

	/**
	 * Loads an HTML file that displays banners as an advertisement
	 * */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebBanner(){
		if (helper.isNetworkAvailable(context)){
			int sdkInt;
			// get reference to the WebView from the XML layout
			webView = (WebView) findViewById(R.id.hroaretPlague);

			if (webView != null){
				webView.setVisibility(View.VISIBLE);
				// check the Os version to choose the layer type
				sdkInt = Build.VERSION.SDK_INT;
				// Hardware layers are used from KitKat on; earlier versions use software
				// rendering.
				if (sdkInt >= Build.VERSION_CODES.KITKAT) {
					webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				}
				else {
					webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
				WebSettings webSettings = webView.getSettings();

				// accept cookies
				if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.setAcceptThirdPartyCookies(webView, true);
				}

				webSettings.setJavaScriptEnabled(true);
				webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setPluginState(WebSettings.PluginState.ON);
				webSettings.setDomStorageEnabled(true);
				webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
				webSettings.setSupportMultipleWindows(true);
				// set the WebViewClient
				webView.setWebViewClient(new WebViewClient() {

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Only http, https and market links are intercepted. The banner page
						// itself, which ends in ".banner.html", loads inside the WebView, and any
						// other such link is handed to helper.openUrl so the WebView does not
						// navigate. Other schemes return false and are left to the WebView.
						if (url != null && ((url.startsWith("http://") || url.startsWith("https://")) || url.startsWith("market://"))) {
							if (url.endsWith(".banner.html")){
								return false;
							}
							else {
								helper.openUrl(context, url);
								return true;
							}
						}
						return false;
					}
				});
				// pass the ad URL to the WebView
				String url = getResources().getString(R.string.uwickedlSight) + "a/" + getPackageName() + ".banner.html";
				webView.loadUrl(url);
			}
		}
	}

	/**
	 * Loads an Admob native ad if qualified
	 * */
	@SuppressLint("InflateParams")
	private void loadAdmobNative() {
		// adAttempts starts at 1 and is incremented on failures. The Admob native, Admob banner
		// and Facebook native loaders fall back to one another, and this counter is what ends that
		// chain. Once it passes 6, the web banner is shown instead.
		if (adAttempts <= 6) {
			if (AppState.admobEnabled && adContainer != null) {
				// check to see which ad network has been chosen for the primary display
				int primaryAd = helper.getAdNetwork(context);

				if (primaryAd == 1) {
					AdLoader.Builder builder = new AdLoader.Builder(context,
							getString(R.string.mhearetFulfill));
					builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
						@Override
						public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd ad) {
							// If this callback occurs after the activity is destroyed, you
							// must call
							// destroy and return or you may get a memory leak.
							boolean isDestroyed = false;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
								isDestroyed = isDestroyed();
							}
							// An ad that arrives after the activity is gone, finishing or being
							// recreated is destroyed and not attached. isDestroyed() only exists
							// from API 17, so older devices rely on the other two checks.
							if (isDestroyed || isFinishing() || isChangingConfigurations()) {
								ad.destroy();
								return;
							}
							// You must call destroy on old ads when you are done with them,
							// otherwise you will have a memory leak.
							if (admobNativeAd != null) {
								admobNativeAd.destroy();
							}
							admobNativeAd = ad;
							// inflate the ad layout
							admobNativeAdView = (NativeAdView) getLayoutInflater()
									.inflate(admobAdLayoutRes, null);
							// populate the ad graphics, text, etc..
							helper.populateNativeAd(ad, admobNativeAdView, true);
							// clear the ad container
							adContainer.removeAllViews();
							// add the NativeAdView
							adContainer.addView(admobNativeAdView);
						}
					});
					// Native video ads start muted.
					VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
					NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
					builder.withNativeAdOptions(adOptions);
					AdRequest.Builder adRequest = new AdRequest.Builder();
					// pass current location to the request object
					if (AppState.lastLocation != null){
						adRequest.setLocation(AppState.lastLocation);
					}
					// set the AdListener
					builder.withAdListener(new AdListener() {
						@Override
						public void onAdClicked() {
							analytics.logEvent(context, "Admob", "Native",
									"Click");
						}

						@Override
						public void onAdClosed() {
							analytics.logEvent(context, "Admob", "Native",
									"Closed");
						}

						@Override
						public void onAdFailedToLoad(LoadAdError error) {
							// remove the container from its parent
							adContainer.removeView(admobNativeAdView);
							analytics
									.logEvent(context, "Admob", "Native", "Error: " + error.toString());
							// increment the ad attempts
							incrementAdAttempts();
							// no native ad loaded, try loading an Admob banner
							loadAdmobBanner();
						}
					});
					// build the ad loader
					AdLoader adLoader = builder.build();
					// start the ad request
					adLoader.loadAd(adRequest.build());
				} else {
					// if the primary ad network is one other than Admob, try loading an Admob banner ad
					loadAdmobBanner();
				}
			} else {
				// increment the ad attempts
				incrementAdAttempts();
				// show Facebook's native ad when Admob is disabled
				loadFacebookNative();
			}
		} else {
			// show a web banner when attempts exceed 6
			loadWebBanner();
		}
	}

	/**
	 * Checks for Facebook viability, and loads Facebook ad if qualified
	 * */
	private void loadFacebookNative() {
		// only load the ad if the max attempts has not been exceeded
		if (adAttempts <= 6) {
			// check conditions for displaying a Facebook Native ad
			if (helper.isFacebookAvailable(context)) {
				if (AppState.facebookEnabled && adContainer != null) {
					// create an instance of a Facebook native ad
					facebookAd = new NativeAd(context,
							getString(R.string.fninevehMeans));
					// ad listener
					facebookAdListener = new NativeAdListener() {
						@Override
						public void onAdLoaded(Ad ad) {
							// facebookAd is null here only if the activity has already cleared it
							// in onDestroy. In that case fall back to Admob native.
							if (facebookAd != null) {
								// init
								facebookAd.unregisterView();
								facebookAdContainer = (NativeAdLayout) findViewById(R.id.ktruthPestile);
								facebookAdContainer.setVisibility(View.VISIBLE);
								// inflate the ad layout
								LayoutInflater inflater = LayoutInflater
										.from(VerseActivity.this);
								facebookAdContent = (LinearLayout) inflater
										.inflate(facebookAdLayoutRes,
												facebookAdContainer, false);
								if (facebookAdContent != null
										&& facebookAdContainer != null) {
									facebookAdContainer.addView(facebookAdContent);
									facebookIconView = (MediaView) facebookAdContent.findViewById(R.id.qcalvesEbivk);
									TextView adTitle = (TextView) facebookAdContent.findViewById(R.id.drendeChoose);
									TextView adBody = (TextView) facebookAdContent.findViewById(R.id.aabideRemissi);
									facebookMediaView = (MediaView) facebookAdContent.findViewById(R.id.native_ad_media);
									Button adCallToAction = (Button) facebookAdContent.findViewById(R.id.rinquirSinai);
									adTitle.setText(facebookAd.getAdvertiserName());
									adBody.setText(facebookAd.getAdBodyText());
									adCallToAction.setText(facebookAd.getAdCallToAction());
									LinearLayout adChoicesLayout = (LinearLayout) findViewById(R.id.yahqjeCommune);
									AdOptionsView adOptionsView = new AdOptionsView(VerseActivity.this, facebookAd, facebookAdContainer);
									adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.robedeWateret));
									adOptionsView.setSingleIcon(true);
									adOptionsView.setIconSizeDp(15);
									adChoicesLayout.removeAllViews();
									adChoicesLayout.addView(adOptionsView, 0);
									// views that respond to clicks on the ad
									List<View> clickableViews = new ArrayList<>();
									clickableViews.add(facebookIconView);
									clickableViews.add(adTitle);
									clickableViews.add(adBody);
									clickableViews.add(adCallToAction);

									facebookAd.registerViewForInteraction(
											facebookAdContent, facebookMediaView, facebookIconView, clickableViews);
								}
							} else { // load Admob native ad
								analytics.logEvent(context, "Facebook", "Native",
										"Error: null onAdLoaded");
								// remove the Facebook ad layout
								if (facebookAdContainer != null) {
									facebookAdContainer.removeView(facebookAdContent);
								}
								// return to the Admob Native ad loader
								loadAdmobNative();
							}
						}

						@Override
						public void onError(Ad ad, AdError adError) {
							analytics
									.logEvent(context, "Facebook", "Native", "Error: "
											+ adError.getErrorMessage());
							// remove the Facebook ad layout
							if (facebookAdContainer != null) {
								facebookAdContainer.removeView(facebookAdContent);
							}
							// increment the ad attempts
							incrementAdAttempts();
							// return to the Admob Native ad loader
							loadAdmobNative();
						}

						@Override
						public void onAdClicked(Ad ad) {
							analytics.logEvent(context, "Facebook", "Native", "Click");
						}

						@Override
						public void onMediaDownloaded(Ad ad) {
						}

						@Override
						public void onLoggingImpression(Ad ad) {
						}
					};
					// Request an ad
					facebookAd.loadAd(facebookAd.buildLoadAdConfig()
							.withAdListener(facebookAdListener).build());
				} else { // load Admob native if Facebook is disabled
					// increment the ad attempts
					incrementAdAttempts();
					// return to the Admob Native ad loader
					loadAdmobNative();
				}
			} else { // increment the ad attempts
				incrementAdAttempts();
				// return to the Admob Native ad loader
				loadAdmobNative();
			}
		} else { // show a web banner when attempts exceed 6
			loadWebBanner();
		}
	}

	/**
	 * Loads an Admob banner ad if qualified
	 * */
	private void loadAdmobBanner() {
		// only load the ad if the max attempts has not been exceeded
		if (adAttempts <= 6) {
			if (AppState.admobEnabled && adContainer != null) {
				// create the Ad view
				admobBanner = new AdView(context);
				// set the ad size and the AdUnitId
				admobBanner.setAdSize(helper.getAdSize(context, activity));
				admobBanner.setAdUnitId(context.getString(R.string.dmdkGeris));
				adContainer.setGravity(Gravity.CENTER);
				// get the Admob ad request
				AdRequest.Builder adRequest = new AdRequest.Builder();
				if (AppState.lastLocation != null){
					adRequest.setLocation(AppState.lastLocation);
				}
				// add the ad container view to the activity layout
				adContainer.addView(admobBanner);
				// launch the ad request
				admobBanner.loadAd(adRequest.build());
				// set the AdListener
				admobBanner.setAdListener(new AdListener() {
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
						// remove the Admob ad view from the container object
						adContainer.removeView(admobBanner);
						analytics.logEvent(context, "Admob", "Banner", "Error: "
								+ error.toString());
						// increment the ad attempts
						incrementAdAttempts();
						// return to the Facebook ad checker
						loadFacebookNative();
					}

					@Override
					public void onAdLoaded() {
					}

					@Override
					public void onAdOpened() {
					}
				});
			} else {
				// call the Facebook ad checker
				loadFacebookNative();
			}
		} else {
			// show a web banner when attempts exceed 6
			loadWebBanner();
		}
	}

	/**
	 * Launch an Intent to share to the following social network platforms...
	 */

	private void shareVerse(View view, boolean isSmall, String destination) {
		/**
		 * Request the storage permission needed to share as an image on older
		 * Android versions.
		 */
		if (isSmall && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && !EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			// the request code tells the permission callback where to share
			int requestCode = "fb".equals(destination) ? 13
					: "wp".equals(destination) ? 14
					: "ig".equals(destination) ? 15 : 12;
			EasyPermissions.requestPermissions(buildPermissionRationale(requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE));
			return;
		}
		/**
		 * create a share Intent
		 * */
		// add text
		String message = helper.buildShareText(
				context,
				"Other",
				bookName,
				String.valueOf(chapterNumber),
				String.valueOf(verseNumber),
				verseText
		);
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		shareIntent.setType("image/jpeg");
		// set up share destination
		switch (destination) {
			case "fb":
				// Facebook app share
				if (helper.isFacebookAvailable(context)){
					if (analytics != null){
						analytics.logEvent(context, "After", "Share image", "Facebook");
					}
					// Facebook packages are tried in order: katana, orca, android, lite. If none
					// is installed, no package is set and the chooser lists every matching app.
					if (helper.isPackageInstalled(context, "com.facebook.katana")) {
						shareIntent.setPackage("com.facebook.katana");
					} else {
						if (helper.isPackageInstalled(context, "com.facebook.orca")) {
							shareIntent.setPackage("com.facebook.orca");
						} else {
							if (helper.isPackageInstalled(context, "com.facebook.android")) {
								shareIntent.setPackage("com.facebook.android");
							} else { // Facebook lite installed

								if (helper.isPackageInstalled(context, "com.facebook.lite")) {
									shareIntent.setPackage("com.facebook.lite");
								}
							}
						}
					}

				}
				break;
			case "wp":
				// Whatsapp app share
				if (helper.isWhatsAppInstalled(context)) {
					try {
						if (analytics != null){
							analytics.logEvent(context, "After", "Share image", "Whatsapp");
						}
						shareIntent.setPackage("com.whatsapp");
					} catch(android.content.ActivityNotFoundException ex) {

					}
				}
				break;
			case "ig":
				// If Instagram exists
				if (helper.isInstagramAvailable(context)) {
					try {
						if (analytics != null){
							analytics.logEvent(context, "After", "Share image", "Instagram");
						}
						shareIntent.setPackage("com.instagram.android");
					} catch(android.content.ActivityNotFoundException ex) {

					}
				}
				break;
			case "all":
			default:
				// no destination; do nothing
		}
		// set title dialog for all share destinations
		String chooserTitle = context.getResources().getString(R.string.xshilohFoundat);

		PackageManager packageManager = getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
		// The query runs with type image/jpeg and any package set by the destination switch. Only
		// when some app matches is the image captured and attached. Otherwise the intent falls
		// back to text only.
		boolean isIntentSafe = activities.size() > 0;
		// attach the image if an app can receive the share
		if (isIntentSafe) {
			// Get access to the URI for the bitmap
			Uri mUri = createShareImageUri(view, isSmall);
			// createShareImageUri may return null, in which case the share goes out with text
			// only.
			if (mUri != null) {
				// set the Intent data type
				shareIntent.setType("image/jpeg");
				shareIntent.putExtra(Intent.EXTRA_STREAM, mUri);
			}
		} else {
			// default Intent type
			shareIntent.setType("text/plain");
		}
		// catch development errors
		try {
			// createChooser is used for every destination, so a package restriction limits the
			// list to that app.
			startActivity(Intent.createChooser(shareIntent, chooserTitle));
		} catch (android.content.ActivityNotFoundException ex) {
		}
	}

	/**
	 * Public with a single View parameter, the signature an android:onClick attribute requires.
	 * Each case pairs two view ids that trigger the same action.
	 */
	public void roffendeIsrht(View v) {
		int viewId = v.getId();
		switch (viewId) {
			case R.id.mtheophEntran:
			case R.id.brefusSamar:
				// set a new random background
				rootLayout.setBackground(helper
						.getBackgroundDrawable(context,
								backgroundIndex = helper.getRandomBackground(context)));
				// load up a fading animation
				Animation animFadein = AnimationUtils.loadAnimation(context,
						R.anim.spoken_anointe);

				rootLayout.startAnimation(animFadein);
				// Only random-verse mode loads a new verse here. A verse passed in through extras
				// keeps its text, and only the background changes.
				if (fromCall) {
					verseInfo = bibleDatabase.getRandomBlessing();
					if (verseInfo.size() > 0) {
						verseText = verseInfo.get(4);
						bookName = verseInfo.get(3);
						verseNumber = Integer.parseInt(verseInfo.get(0));
						chapterNumber = Integer.parseInt(verseInfo.get(2));
						bookId = Integer.parseInt(verseInfo.get(1));
						chapterCount = bibleDatabase.getChapterCount(bookId);
						// build the citation
						citation = bookName + " " + chapterNumber + ":"
								+ verseNumber;

						citationView.setText(citation);
						verseTextView.setText(verseText);
					}
				}
				break;
			case R.id.bdoctrBelove:
			case R.id.tisraelfBirds:
				// isSmall true means the storage-permission check in shareVerse applies on API 28
				// and below.
				shareVerse(rootLayout, true, "all");
				break;
			case R.id.wbeheldObserv:
			case R.id.hleaderGoodne:
				shareVerse(rootLayout, true, "fb");
				break;
			case R.id.udelivCease:
			case R.id.idtpumComethf:
				shareVerse(rootLayout, true, "wp");
				break;
			case R.id.hthirtiMeshull:
			case R.id.wsticksVpcb:
				shareVerse(rootLayout, true, "ig");
				break;
			case R.id.tibekpSinoffe:
			case R.id.skojyXpdkj:
				startActivity(new Intent(this, HomeActivity.class));
				break;
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up navigation follows the same path as back, including the "call" handling.
		onBackPressed();
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// These keys are read back in onCreate when the intent has no extras.
		savedInstanceState.putInt("ChapQuant", chapterCount);
		savedInstanceState.putString("v_text", verseText);
		savedInstanceState.putString("b_name", bookName);
		savedInstanceState.putInt("v_number", verseNumber);
		savedInstanceState.putInt("c_number", chapterNumber);
		savedInstanceState.putInt("b_id", bookId);
		savedInstanceState.putInt("imgBg", backgroundIndex);
		savedInstanceState.putString("ref", referrer);
	}

	/**
	 * Read from preferences in onCreate, so it always has a value before onResume uses it.
	 */
	private int fontSizeSetting;
	@Override
	public void onResume() {
		// apply the selected font size
		String decimalString = "1." + fontSizeSetting + "f";

		helper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(decimalString));
		// resume the Admob banner
		if (admobBanner != null) {
			admobBanner.resume();
		}

		if (helper.isNetworkAvailable(context)){
			if (webView != null) {
				webView.onResume();
			}
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (helper.isNetworkAvailable(context)){
			// pause the web banner
			if (webView != null) {
				webView.onPause();
			}
		}
		// pause the Admob banner
		if (admobBanner != null) {
			admobBanner.pause();
		}
		// remove the runnable
		if (adContainer != null){
			if (layoutRunnable != null){
				adContainer.removeCallbacks(layoutRunnable);
			}
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (admobNativeAd != null) {
			admobNativeAd.destroy();
		}
		// destroy the Admob banner
		if (admobBanner != null) {
			admobBanner.destroy();
		}
		// destroy the web banner
		if (webView != null){
			webView.destroy();
		}
		// remove the runnable
		if (adContainer != null){
			if (layoutRunnable != null){
				adContainer.removeCallbacks(layoutRunnable);
			}
		}
		// get rid of the ad container references
		if (adContainer != null){
			adContainer.removeAllViews();
		}
		// destroy the Facebook native ad
		if (facebookAd != null) {
			// Release the Facebook ad and its views, then drop the references so late callbacks
			// see null in onAdLoaded.
			facebookAd.destroy();
			facebookAd.unregisterView();
			facebookAd = null;
		}

		if (facebookAdContainer != null) {
			facebookAdContainer.removeAllViews();
			facebookAdContainer = null;
		}
		if (facebookAdListener != null) {
			facebookAdListener = null;
		}

		// get rid of the media views
		if (facebookIconView != null){
			facebookIconView.destroy();
		}

		if (facebookMediaView != null){
			facebookMediaView.destroy();
		}
		// close the links to the database
		if (bibleDatabase != null) {
			// The database is closed under this activity's class name, the same name used for its
			// preferences.
			bibleDatabase.closeDatabase(activity.getClass().getSimpleName());
		}
	}

	/**
	 * Builds the permission request with its rationale dialog
	 */

	private PermissionRequest buildPermissionRationale(int code, String perm) {
		// The rationale dialog uses the same request code, so the later callback can still
		// identify the share destination.
		return
				new PermissionRequest.Builder(this, code, perm)
						.setRationale(context.getString(R.string.sadulterFriend))
						.setPositiveButtonText(context.getString(R.string.ppeaceSaidhe))
						.setNegativeButtonText(context.getString(R.string.qaroseDwelles))
						.setTheme(R.style.popupRationaleStyle)
						.build();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// EasyPermissions dispatches the result to onPermissionsGranted or onPermissionsDenied on
		// this activity.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> list) {
		// log the permission event
		analytics.logEvent(context, "Permission", "Write external", "Granted");
		// restart the share
		switch (requestCode) {
			case 12:
				// Both granted and denied results resume the share with isSmall false, which skips
				// the permission check. This means the request is never repeated, and a denial
				// still completes the share.
				shareVerse(rootLayout, false, "all");
				break;
			case 13:
				shareVerse(rootLayout, false, "fb");
				break;
			case 14:
				shareVerse(rootLayout, false, "wp");
				break;
			case 15:
				shareVerse(rootLayout, false, "ig");
				break;
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> list) {
		// log the permission event
		analytics.logEvent(context, "Permission", "Write external", "Denied");
		// restart the share
		switch (requestCode) {
			case 12:
				shareVerse(rootLayout, false, "all");
				break;
			case 13:
				shareVerse(rootLayout, false, "fb");
				break;
			case 14:
				shareVerse(rootLayout, false, "wp");
				break;
			case 15:
				shareVerse(rootLayout, false, "ig");
				break;
		}
	}

	@Override
	public void onBackPressed(){
		// call the super method
		super.onBackPressed();
		// When started from "call", back marks the app inactive and closes every activity in the
		// task. Otherwise only this screen finishes.
		if (source != null){
			if (source.equals("call")) {
				// clear the session
				helper.setAppActive(getApplicationContext(), false);
				// close all activities of this task
				finishAffinity();
			}else {
				// return to the caller
				finish();
			}
		}else {
			// return to the caller
			finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
