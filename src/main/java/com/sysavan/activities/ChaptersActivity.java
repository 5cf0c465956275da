/*
 * Shows the chapters of one book as a grid of numbered cells, filled by a cursor loader whose
 * results arrive in onLoadFinished and are swapped into a custom adapter. The book number, name
 * and daily flag come from the launching intent's extras; without extras the grid, loader, title
 * and tap handling are never set up. The adapter highlights the chapter last read, and a tap saves
 * the new chapter under "last" plus the book name before opening the reading screen. The options
 * menu opens related screens, toggles night mode and shares or rates the app, while resume applies
 * a stored font scale.
 */
package com.sysavan.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.sysavan.AppState;
import com.sysavan.R;
import com.sysavan.lamenvpkqh.AnalyticsTracker;
import com.sysavan.lamenvpkqh.AppHelper;
import com.sysavan.helpers.BibleContract;
import com.sysavan.jvsnasking.CanaaPriest;
import com.sysavan.common.SettingsActivity;

import app.adapter.ChapterAdapter;
import app.base.BaseActivity;
import app.dialog.BookListDialog;

public class ChaptersActivity extends BaseActivity implements  LoaderManager.LoaderCallbacks<Cursor>{

	private ChapterAdapter  adapter;
	private GridView chapterGrid;
	/**
	 * Adapter mapping: the cursor column "capitulo" is shown in the cell label view listed in the
	 * same index of to.
	 */
	String[] from = {"capitulo"};
	int[] to = {R.id.asubjecPrepa};
	private Context appContext;
	private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
	private final AppHelper appHelper = AppHelper.INSTANCE;
	private TextView selectedChapterView, titleView;
	/**
	 * Filled from intent extras in onCreate; chapterCount stays null until the first load finishes
	 * and is then forwarded to the reading screen.
	 */
	private Integer bookNumber,chapterCount,dailyFlag;
	private SharedPreferences prefs;
	/**
	 * lastChapter is the chapter number as text, compared against each cell label string to pick
	 * the highlighted cell.
	 */
	private String lastChapter,bookName;
	/**
	 * Reassigned on every getView call, so it holds the holder of whichever row was bound most
	 * recently.
	 */
	private ChapterAdapter.ViewHolder selectedHolder;
	private Dialog dialog;
	/**
	 * Set once the book list dialog has been opened from the title, so onStop and onDestroy
	 * release it only when it was used.
	 */
	private boolean bookDialogShown;
	private int modType,fontSize;

	@Override
	public void onLoaderReset (Loader <Cursor> arg0) {
		// Detaches the cursor and closes the one being replaced, since the loader's data is no
		// longer valid after a reset.
		if (adapter!= null){
			final Cursor oldCursor = adapter.swapCursor(null);
			if (oldCursor!= null )oldCursor.close();
		}	
	}

	@Override
	public void onLoadFinished (Loader <Cursor> arg0, Cursor c) {
		adapter.swapCursor(c);
		// Row count of the loaded cursor, used as the chapter total passed with every chapter tap.
		chapterCount = c.getCount();				
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();		
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.honora_oppres);          
		appContext = this;
		appHelper.applyWindowStyle(this, getWindow()); 	
		// Resets a shared static counter each time this screen is created.
		AppState.counter = 0;

		final ActionBar  ab = getSupportActionBar();
		if(analytics!=null)analytics.logScreenView(this, "Chapters");
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			bookNumber = extras.getInt("Book");
			bookName = extras.getString("BookName");
			dailyFlag = extras.getInt("Daily");
			// Starts or reconnects loader 112; its query is built in onCreateLoader and needs
			// bookNumber set just above.
			LoaderManager.getInstance(this).initLoader(112, null, this);
			prefs = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
			lastChapter = appHelper.getLastChapter(appContext, bookName);
			modType = prefs.getInt("modType", 1);
			fontSize = prefs.getInt("fontSize", 0);
			final int shortcutInstalledFlag = prefs.getInt("ShorcutInstalled", 0);
			final int numRun = prefs.getInt("numRun", 0);
			// From the second run on: even runs show a dialog, odd runs offer the shortcut
			if (numRun >= 2){							
				if (numRun%2==0) 
					dialog =  appHelper.showDialog(appContext, "dial");
				else{
					if ((shortcutInstalledFlag != appHelper.getShortcutFlag(appContext))&&appHelper.canInstallShortcut(appContext))
						appHelper.installShortcut(appContext);
				}
			}
			if (ab != null) {			
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setDisplayShowHomeEnabled(true);
				ab.setDisplayShowTitleEnabled(false);
				final LayoutInflater inflator = LayoutInflater.from(this);
				// Custom action bar view whose title text is the book name and which opens the
				// book list when tapped.
				final View v = inflator.inflate(R.layout.shame_feigne, null);
				titleView = (TextView) v.findViewById(R.id.vcaptainAngel);	
				ab.setCustomView(v);   
				ab.setDisplayShowCustomEnabled(true);
				titleView.setText(bookName);				
			} 

			chapterGrid = (GridView)findViewById(R.id.nqzuycMvuid);
			chapterGrid.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// No cursor at construction; the loader supplies it through swapCursor in
			// onLoadFinished.
			adapter = new ChapterAdapter(this, R.layout.blessi_birthri, null, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) { 

				@Override
				public View getView(final int position, final View convertView, final ViewGroup parent) {				

					View row = super.getView(position, convertView, parent);
					selectedHolder = (ChapterAdapter.ViewHolder) row.getTag();
					TextView hldr;

					if (selectedHolder != null ){ 
						hldr = selectedHolder.label;
						// Label text is compared as a string, so with lastChapter "3" only the
						// cell reading "3" is checked and drawn with white text; every other cell
						// gets the default drawable and colour, resetting recycled views.
						if (hldr.getText().toString().equals(lastChapter)){
							chapterGrid.setItemChecked(position, true);
							hldr.setBackground((ContextCompat.getDrawable(appContext,R.drawable.entere_foolis)));
							hldr.setTextColor(getResources().getColor(android.R.color.white));
						}else{
							hldr.setBackground((ContextCompat.getDrawable(appContext,R.drawable.raiment_jehov)));
							hldr.setTextColor(getResources().getColor(R.color.jbanisheXqi));
						}
					}				      
					return row;
				}
			};
			chapterGrid.setAdapter(adapter);
			chapterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView parent, View v,
						int position, long id) {				
					selectedChapterView = (TextView) v.findViewById(R.id.asubjecPrepa);
					// The chapter number is parsed from the tapped cell's visible label rather
					// than taken from the position or id.
					final Integer selectedChapter = Integer.valueOf(selectedChapterView.getText().toString());
					v.setSelected(true);
					selectedChapterView.setBackgroundResource(R.drawable.apostle_profane);
					selectedChapterView.setTextColor(getResources().getColor(android.R.color.white));						
					SharedPreferences.Editor editor = prefs.edit();
					// Example: book name "Genesis" and chapter 5 store "5" under key
					// "lastGenesis"; apply writes asynchronously so the new activity starts
					// without waiting.
					editor.putString("last"+bookName, String.valueOf(selectedChapter));
					editor.apply();
					final Intent myIntent = new Intent(ChaptersActivity.this,CanaaPriest.class);        
					myIntent.putExtra("Book", bookNumber);
					myIntent.putExtra("Chap", selectedChapter);
					myIntent.putExtra("ChapQuant", chapterCount);
					myIntent.putExtra("BookName", bookName);				
					// When opened in daily mode this screen finishes before starting the reader,
					// so Back does not return to the grid.
					if (dailyFlag == 0) 
						startActivity(myIntent);	
					else{
						finish(); 
						startActivity(myIntent);	
					}	

				}
			});			
		}

		// titleView is only set when extras and an action bar exist, so the null check skips the
		// listener otherwise.
		if (titleView != null) titleView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BookListDialog.INSTANCE.showBookDialog(appContext, bookNumber);
				bookDialogShown = true;
			}
		});

		if (lastChapter != null)
			chapterGrid.post(new Runnable() {
				@Override
				public void run() {
					chapterGrid.setSelection(Integer.parseInt(lastChapter));
				}
			});

	} 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		MenuCompat.setGroupDividerEnabled(menu, true); 
		getMenuInflater().inflate(R.menu.armies_moreove, menu);
		MenuItem menuNightMode, menuStore, menuVideo;
		menuNightMode = menu.findItem(R.id.menu_night); 
		menuStore = menu.findItem(R.id.menu_store); 
		menuVideo = menu.findItem(R.id.menu_video); 
		// Store and video entries are hidden when the helper reports their feature disabled.
		if (!appHelper.isFeatureEnabled(appContext,"str"))
			menuStore.setVisible(false);
		if (!appHelper.isFeatureEnabled(appContext,"vid"))
			menuVideo.setVisible(false);
		// In night mode (modType 2) the night item shows the alternate title string.
		if (modType==2) menuNightMode.setTitle(getResources().getString(R.string.ykhqunWindow));	
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();	
		// Clears the adapter's cursor and the grid's adapter so neither keeps references after the
		// activity is gone.
		if (adapter!= null)adapter.swapCursor(null);	
		if (chapterGrid != null)chapterGrid.setAdapter(null);
		if (selectedHolder != null)selectedHolder = null;	
		if (bookDialogShown) BookListDialog.INSTANCE.release(); 
		if (dialog!=null){dialog.dismiss();dialog.cancel();}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		int id = item.getItemId();
		if (id == R.id.menu_fav) {
			if(analytics!=null)analytics.logEvent(appContext,"Chapter menu","Click", "Favorites");
			intent = new Intent(this, FavoritesActivity.class);
			startActivity(intent);			
			return true;
		} if (id == R.id.menu_notes) {
			if(analytics!=null)analytics.logEvent(appContext,"Chapter menu","Click", "Notes");
			intent = new Intent(this, NotesActivity.class);
			startActivity(intent);			
			return true;
		} if (id == R.id.menu_high) {
			if(analytics!=null)analytics.logEvent(appContext,"Chapter menu","Click", "Marked");
			intent = new Intent(this, HighlightsActivity.class);
			startActivity(intent);			
			return true;
		} if (id == R.id.menu_night) {
			if(analytics!=null)analytics.logEvent(appContext,"Chapter menu","Click", "Night");	
			// Any modType other than 1 switches to day mode and stores 1; only 1 switches to night
			// and stores 2.
			if (modType==2 || (modType!=1)){
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
				modType  = 1;
			}else{
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
				modType=2;
			}			
			prefs.edit().putInt("modType", modType).apply();
			// The mode is saved before recreate so the rebuilt activity reads the new value in
			// onCreate.
			recreate();			
			return true;
		} if (id == R.id.menu_rateus) {
			if(analytics!=null)analytics.logEvent(appContext,"Chapter menu","Click", "Rate Us");	
			appHelper.rateApp(appContext);			
			return true;
		} if (id == R.id.menu_more) {
			if(analytics!=null)analytics.logEvent(appContext,"Chapter menu","Click", "More apps");		
			intent = new Intent(Intent.ACTION_VIEW);				
			intent.setData(Uri.parse(getResources().getString(R.string.oreasonWearine)));
			startActivity(intent);
			return true;
		}if (id == R.id.menu_feedback) {
			if(analytics!=null)analytics.logEvent(appContext,"Chapter menu","Click", "Feedback");			
			intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_EMAIL,new String[]{getResources().getString(R.string.icoveredWashe)});
			intent.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.lsinceJudah)+": "+getPackageName());
			intent.setType("message/rfc822");
			startActivity(Intent.createChooser(intent,getResources().getString(R.string.rintoWhereon)));

			return true;
		} if (id == R.id.menu_settings) {
			if(analytics!=null)analytics.logEvent(appContext,"Chapter menu","Click", "Settings");		
			intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);			
			return true;
		}
		if (id == R.id.menu_ads) {

			if(analytics!=null)analytics.logEvent(appContext,"Chapter menu","Click", "Remove ads");

			// The remove-ads screen opens only when both configured strings are non-empty;
			// otherwise the click is consumed with no action.
			if (appContext.getResources().getString(R.string.ubkptoRaisins).equals(""))
				return true;
			else{
				if (appContext.getResources().getString(R.string.mwithalPasture).equals(""))return true;
				intent = new Intent(this, RemoveAdsActivity.class);
				startActivity(intent);
				return true;
			}
		} if (id == R.id.menu_share) {
			if(analytics!=null)analytics.logEvent(appContext,"Chapter menu","Click", "Share app");			
			intent = new Intent();	            
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.qdestrucEzekie));
			intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.xsmellBuried)+ "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
			intent.setType("text/plain");
			startActivity(Intent.createChooser(intent, getResources().getString(R.string.ttzkfeImage)));
			return true;
		}if (id == R.id.menu_store) {
			if(analytics!=null)analytics.logEvent(appContext,"Chapter menu","Click", "Store");			
			appHelper.openFeature(appContext,"str");			
			return true;
		}if (id == R.id.menu_video) {
			if(analytics!=null)analytics.logEvent(appContext,"Chapter menu","Click", "Video");			
			appHelper.openFeature(appContext,"vid");			
			return true;
		}else if(id==android.R.id.home){
			// Up arrow behaves like Back, then still lets the base class handle the item.
			onBackPressed();		
			return super.onOptionsItemSelected(item);
		}  
		else{
			return super.onOptionsItemSelected(item);		
		}
	}

	@Override
	public void onPause() {
		super.onPause();		
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Returning to this screen from another activity replaces it with a fresh instance of the
		// same intent, reloading preferences, last chapter and loader.
		finish();
		startActivity(getIntent());
	}

	@Override
	public void onResume() {
		super.onResume();		
		// Font size setting is turned into a scale factor such as 1.2
		final String valueFont = "1."+String.valueOf(fontSize)+"f";		
		appHelper.applyFontScale(this,getResources().getConfiguration(), Float.parseFloat(valueFont));		               
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Releases the book list dialog whenever the screen stops after it was opened, in addition
		// to the release in onDestroy.
		if (bookDialogShown) BookListDialog.INSTANCE.release(); 
	}

	@Override
	public Loader <Cursor> onCreateLoader(int arg0, Bundle arg1) {
		final BibleContract contract = BibleContract.getInstance();
		final Uri bibleChapterUri = contract.chapsUri;
		// Queries the chapters URI from the contract with no projection or selection; the book
		// number is passed as the sort-order argument, the only non-null query argument.
		return new CursorLoader( this, bibleChapterUri, null, null, null, String.valueOf(bookNumber));

	}
}
