/*
 * Hosts the list editor fragment and the speech input fragment, and passes each fragment's
 * callbacks to the other by finding it in the layout by its id. The active list's id and name are
 * kept in two fields. On the very first launch a default list is stored and made active. Later
 * launches restore the pair from the saved instance state or, failing that, from shared
 * preferences. setActiveListId changes the pair, and onPause and onSaveInstanceState write it back
 * under the same keys onCreate reads, so those keys must stay in step.
 */
package de.eldelio.lis.speech2list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import de.eldelio.lis.speech2list.EditList.EditListFragment;
import de.eldelio.lis.speech2list.EditList.SpeechList;
import de.eldelio.lis.speech2list.storage.Storage;
import de.eldelio.lis.speech2list.storage.StorageImpl;

public class MainActivity extends ActionBarActivity implements
		SpeechRecognizerFragment.SpeechRecognizerListener, EditListFragment.EditListListener {
	private boolean firstStart;
	private ActionBarDrawerToggle actionBarDrawerToggle;
	/**
	 * Null until buildNewDefaultList or setActiveListId assigns it.
	 */
	private Long activeListId = null;
	private String activeListName;
	/**
	 * SpeechRecognizerFragment keeps its own first-start flag in this same preferences file.
	 */
	private static final String PREFS_NAME = "SPEECH_TO_LIST_SETTINGS";

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any failure of this preload is swallowed so it cannot stop the activity from starting.
		try {
			// Loads the AsyncTask class early
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		firstStart = settings.getBoolean("FIRST_START_MAIN", true);
		// 0 marks "no stored list": the check further down skips restoring while the value is
		// still 0.
		long lastActiveListId = 0L;
		String lastActiveList = getResources().getString(R.string.default_list_name);

		// If main Activity is launched the first time
		if (firstStart) {
			// This runs before setContentView, so setActiveListId finds neither the toolbar nor
			// the fragment here and only records the id and name.
			buildNewDefaultList();

			SharedPreferences.Editor editor = settings.edit();
			// Flips true to false so the default list is created only once; onPause writes the
			// same value again.
			firstStart = !firstStart;
			editor.putBoolean("FIRST_START_MAIN", firstStart);
			editor.apply();
		}

		if (savedInstanceState != null) {
			lastActiveListId = savedInstanceState.getLong("ACTIVE_LIST_ID",
					lastActiveListId);
			lastActiveList = savedInstanceState.getString("ACTIVE_LIST_NAME",
					lastActiveList);

		} else {
			// On a first launch no id has been stored yet, so this yields 0 and the default list
			// just created stays active.
			lastActiveListId = settings.getLong("LAST_ACTIVE_LIST_ID",
					lastActiveListId);

			lastActiveList = settings.getString("LAST_ACTIVE_LIST_NAME",
					lastActiveList);

		}

		if (lastActiveListId != 0L) {
			setActiveListId(lastActiveListId, lastActiveList);
		}

		setContentView(R.layout.main);

		Toolbar toolbar = (Toolbar)findViewById(R.id.main_toolbar);
		// Needed because any earlier setActiveListId call ran before the layout was inflated and
		// could not reach the toolbar.
		toolbar.setTitle(activeListName);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		DrawerLayout drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		// The two string resources serve only as the descriptions announced when the drawer opens
		// and closes.
		actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				 R.string.common_open_on_phone, R.string.abc_action_mode_done);
		drawerLayout.setDrawerListener(actionBarDrawerToggle);

	
		
	}
	

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		actionBarDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		actionBarDrawerToggle.onConfigurationChanged(newConfig);
	}

	private void buildNewDefaultList() {
		Storage storage = new StorageImpl(this);
		SpeechList list = new SpeechList(getResources().getString(
				R.string.default_list_name));
		activeListId = storage.addSpeechList(list);
		setActiveListId(activeListId, list.getListName());

	}

	/**
	 * Records the list as active and pushes it to the UI. The toolbar and the editor fragment may
	 * both be absent, as when called from onCreate before setContentView, so each is checked
	 * before use.
	 */
	public void setActiveListId(long listId, String listName) {
		this.activeListId = listId;
		this.activeListName = listName;

		Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
		if (toolbar != null) {
			toolbar.setTitle(listName);
		}
		EditListFragment editListFragment = (EditListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.editList_fragment);

		// Only an attached fragment is asked to reload, so the list it shows follows the new
		// active id.
		if (editListFragment != null && editListFragment.isAdded()) {
			editListFragment.initializeListById(activeListId.intValue());
		}
	}

//	LIFECYCLE METHODS	
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("FIRST_START_MAIN", firstStart);
		// Persisted so that a fresh start without saved instance state reopens the same list.
		editor.putLong("LAST_ACTIVE_LIST_ID", activeListId);
		editor.putString("LAST_ACTIVE_LIST_NAME", activeListName);
		editor.apply();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// onCreate reads these same keys when savedInstanceState is non-null, and they take
		// precedence over the preferences.
		savedInstanceState.putLong("ACTIVE_LIST_ID", activeListId);
		savedInstanceState.putString("ACTIVE_LIST_NAME", activeListName);
	}

//	OPTION MENU STUFF
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Let drawer toggle try to handle the click event first
		if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
			handled = true;
		} else {
			
			switch (item.getItemId()) {
			case R.id.deleteAllDoneItems:
				deleteAllDoneItems();
				handled = true;
				break;
			case R.id.aboutLineas:
				Intent i = new Intent(this, LineasAbout.class);
				startActivity(i);
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
			}
		}
		return handled;
	}
	
	private void deleteAllDoneItems() {
		// Delegates to the list editor fragment, found by its id in the main layout.
		EditListFragment fragment = (EditListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.editList_fragment);
		fragment.deleteAllDoneItems();
	}

//  SPEECHRECOGNIZERFRAGMENT
	
	@Override
	public void onNewInput(String keyboardInput) {
		// Text entered in the speech fragment becomes a new item of the active list through the
		// editor fragment.
		EditListFragment fragment = (EditListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.editList_fragment);
		fragment.addNewItem(keyboardInput);
	}

	@Override
	public void onUpdateItem(long itemId, String keyboardInput) {
		EditListFragment fragment = (EditListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.editList_fragment);
		fragment.updateItem(itemId, keyboardInput);
		// An update ends editing, so the keyboard is dismissed; adding a new item leaves it open
		// for the next entry.
		hideSoftKeyboard();
	}

	@Override
	public void onFocusLost() {
		hideSoftKeyboard();

	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The input field's window token tells the input method which window's keyboard to close;
		// flag 0 asks for no special hiding behaviour.
		imm.hideSoftInputFromWindow(findViewById(R.id.inputField_NewItem)
				.getWindowToken(), 0);
	}

	@Override
	public void sendUpdateItem(long id, String itemEntry) {

		// Puts the speech fragment into edit mode for the chosen item, focuses its input field,
		// then lets the editor fragment adjust its selection.
		SpeechRecognizerFragment fragment = (SpeechRecognizerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.speechRecognizer_fragment);
		fragment.setItemToEdit(id, itemEntry);
		View inputField = fragment.getView().findViewById(
				R.id.inputField_NewItem);
		inputField.requestFocus();
		EditListFragment editListFragment = (EditListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.editList_fragment);

		editListFragment.setListSelection();
	}

	public Long getActiveListId() {
		// Returns null if no list has been made active yet.
		return activeListId;
	}
}
