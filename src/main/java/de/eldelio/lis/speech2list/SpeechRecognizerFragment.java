package de.eldelio.lis.speech2list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.eldelio.lis.speech2list.gui.AddButton;
import de.eldelio.lis.speech2list.gui.SpeechButton;

import java.util.ArrayList;

/**
 * Input area with a text field, a clear button, an add/save button and a voice button. Typed or
 * dictated text goes to the host through SpeechRecognizerListener.
 */
public class SpeechRecognizerFragment extends Fragment {

	private static final String PREFS_NAME = "SPEECH_TO_LIST_SETTINGS";

	static final String TAG = "Speechrecognizer";

	private SpeechRecognizer speechRecognizer;

	private static final int NETWORK_ERROR = 1;

	/**
	 * Static, so all instances share it. It is read from preferences in onCreate and written back
	 * in onStop, which keeps the disclaimer from showing again once that has run.
	 */
	private static boolean FIRST_START = true;
	
	private String inputString = "";
	/**
	 * true means a submission adds a new item; false means it updates itemId.
	 */
	private Boolean newItem = true;
	private long itemId;

	private SpeechRecognizerListener listener;
	
	private SpeechButton voiceButton;
	private AddButton addThisButton;
	private Button inputFieldButton;
	private EditText editText;

	private static final String INPUTSTRING = "INPUTSTRING";
	private static final String ITEM_ID = "ITEM_ID";
	private static final String NEW_ITEM = "NEW_ITEM";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.speech_recognizer, container, false);

		voiceButton = (SpeechButton) v.findViewById(R.id.voiceStart_button);
		addThisButton = (AddButton) v.findViewById(R.id.add_this_button);

		voiceButton.setOnClickListener(new MyOnClickListener());
		addThisButton.setOnClickListener(new MyOnClickListener());

		/*
		 * Handling of the button which clears the input field
		 */
		inputFieldButton = (Button) v.findViewById(R.id.clearInputField_Button);
		inputFieldButton.setOnClickListener(new MyOnClickListener());


		// Where no recognition service exists, the voice button keeps the visibility set in the
		// layout.
		if (SpeechRecognizer.isRecognitionAvailable(getActivity())) {
			voiceButton.setVisibility(View.VISIBLE);
		}

		/*
		 * The EditText-field where the user can either insert or dictate the input string
		 */
		editText = (EditText) v.findViewById(R.id.inputField_NewItem);
		// Keyboard action listener for software-keyboard: 
		// 							If DONE is pressed: abort editing mode,
		//														add the written item to list
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					editFinished();
					handled = true;
				}
				return handled;
			}
		});

		// In order to avoid pre-editor text
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					editText.setHint("");
				} else {
					// adds hint-string again, if no focus
					editText.setHint(R.string.addNewItemHint);
					// Losing focus asks the host to hide the soft keyboard.
					listener.onFocusLost();
				}
			}
		});

		// Listener which checks on every character typed if the
		// clearInputField-Button should be visible (if input>0-Character) or
		// whether it should be invisible (input == 0).
		editText.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				// inputString follows the field on every change, including setText calls.
				// editFinished and state saving read it instead of the view.
				inputString = s.toString();
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				if (s.length() > 0) {
					showClearInputFieldButton();
				} else {
					hideClearInputFieldButton();
				}
			}

		});

		// Restores the saved Instance
		if (savedInstanceState != null) {
			// setText fires the watcher, which also restores inputString and the clear button's
			// visibility.
			this.editText.setText(savedInstanceState.getString(INPUTSTRING));
			this.itemId = savedInstanceState.getLong(ITEM_ID);
			this.newItem = savedInstanceState.getBoolean(NEW_ITEM);
		}

		return v;
	}

	private void showClearInputFieldButton() {
		inputFieldButton.setVisibility(View.VISIBLE);
	}
	
	private void hideClearInputFieldButton() {
		// INVISIBLE keeps the button's space, so the layout does not shift when the field empties.
		inputFieldButton.setVisibility(View.INVISIBLE);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences settings = getActivity().getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		FIRST_START = settings.getBoolean("FIRST_START_SPEECHRECOGNIZER",
				true);

	}

	@Override
	public void onStart() {
		super.onStart();
		// A recognizer exists only between onStart and onStop, and only when a service is
		// available.
		if (SpeechRecognizer.isRecognitionAvailable(getActivity())) {
			speechRecognizer = SpeechRecognizer
					.createSpeechRecognizer(getActivity());
			speechRecognizer.setRecognitionListener(new SpeechListener());
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			speechRecognizer.destroy();
			speechRecognizer = null;
		} catch (Exception e) {
			// speechRecognizer may not exist if recognition is unavailable
		}
		SharedPreferences settings = getActivity().getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("FIRST_START_SPEECHRECOGNIZER", FIRST_START);

		// apply() needs API 9. Froyo (API 8) falls back to the synchronous commit().
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			editor.apply();
		} else {
			editor.commit();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// An active recording is stopped here so the recognizer does not keep listening while the
		// screen is paused.
		if (voiceButton.isListening()) {
			stopRecording();
		}
	}
	


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// check that host activity implements callback interface
		if (!(activity instanceof SpeechRecognizerListener)) {
			// Throwing here makes a host without the callbacks fail at attach, not at the first
			// input.
			throw new ClassCastException(activity.toString()
					+ " must implement SpeechRecognizerListener");
		}
		listener = (SpeechRecognizerListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}
	
	/**
	 * Method to set a active item to edit
	 */
	public void setItemToEdit(long itemId, String itemEntry) {
		// change text of input field
		editText.setText(itemEntry);
		this.itemId = itemId;
		this.newItem = false;
		// show "save this"-button
		addThisButton.setEditing(true);
		// Puts the cursor after the existing text.
		editText.setSelection(editText.getText().length());
	}

	private void editFinished() {
		// Empty input is ignored: nothing is sent, and edit mode stays as it was.
		if (inputString.length() > 0) {
			if (newItem) {
				listener.onNewInput(inputString);
			} else {
				listener.onUpdateItem(itemId, inputString);
				// Only edit mode resets the button and drops focus. Dropping focus triggers
				// onFocusLost, which hides the keyboard.
				addThisButton.setEditing(false);
				editText.clearFocus();
			}

			// Returns to add mode after every submission.
			inputString = "";
			newItem = true;

			editText.setText("");
			stopRecording();
		}
	}

	// Shows an error message for the given selector
	private void showErrorMessage(int selector) {
		// Error alert-box
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());

		// if selector = network error
		if (selector == NETWORK_ERROR) {
			// NETWORK_ERROR is 1, the same value as SpeechRecognizer.ERROR_NETWORK_TIMEOUT. A
			// timeout passed on by the default branch of onError therefore also gets the network
			// message.
			alertDialogBuilder.setMessage(getResources().getString(
					R.string.speechrecognizer_noNetwork_alert));
		} else if (selector == SpeechRecognizer.ERROR_CLIENT) { // Client error
			alertDialogBuilder.setMessage(getResources().getString(
					R.string.speechrecognizer_clientError_alert));
		} else {
			alertDialogBuilder.setMessage(getResources().getString(
					R.string.speechrecognizer_defaultError_alert));
		}

		alertDialogBuilder.setNeutralButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	/**
	 * Speech recognition
	 * 
	 */

	// After RECORD is pressed, the Speech Listener is started and the results
	// are processed in the onResults-method
	private class SpeechListener implements RecognitionListener {

		@Override
		public void onBeginningOfSpeech() {
			Log.d(TAG, "onBeginningOfSpeech");
		}

		@Override
		public void onBufferReceived(byte[] buffer) {
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
		}

		@Override
		public void onRmsChanged(float rmsdB) {

		}

		@Override
		public void onReadyForSpeech(Bundle params) {
			voiceButton.setListening(true);
		}

		@Override
		public void onError(int error) {
			Log.d(TAG, "onError:" + error);
			// The button state is reset before the dialog appears.
			voiceButton.setListening(false);
			switch (error) {

			case SpeechRecognizer.ERROR_NETWORK: // Network Error
				showErrorMessage(NETWORK_ERROR);
				break;
			// Server errors are shown as network problems too.
			case SpeechRecognizer.ERROR_SERVER:
				showErrorMessage(NETWORK_ERROR);
				break;
			default:
				showErrorMessage(error);
				break;
			}
		}

		@Override
		public void onResults(Bundle results) {
			String str = "";
			// The request asks for one result, so only the top hypothesis is read.
			ArrayList<String> speechResult = new ArrayList<String>(
					results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION));

			str += speechResult.get(0);

			Log.d(TAG, str);

			// The text goes into the field, not straight into the list, so the user can edit it
			// before adding. The watcher updates inputString.
			editText.setText(str);
			stopRecording();
		}

		@Override
		public void onPartialResults(Bundle partialResults) {
		}

	}

	// Button-Listener: What does buttons do when pressed
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int viewID = v.getId();
			switch (viewID) {
			// If SPEECH-RECORDING-Button was pressed, the recording starts
			case R.id.voiceStart_button:
				startRecording();
				break;
			
			// If the clear input field button was pressed, clear the input string
			case R.id.clearInputField_Button:
				editText.setText("");
				break;
				
			// If the add button was pressed, the current text in the editText-field
			// is added to list
			case R.id.add_this_button:
				editFinished();
				break;
			}
		}

	}

	// Starts the recording, shows first-start-disclaimer if first time used
	private void startRecording() {
		// Show disclaimer on first use
		if (FIRST_START) {
			showFirstStartDisclaimer();
			FIRST_START = false;
		} else {
			// Ends any running session before starting a new one.
			stopRecording();
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getActivity().getPackageName());
			intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
			speechRecognizer.startListening(intent);   
		}

	}

	// Stops the recording
	private void stopRecording() {
		if (SpeechRecognizer.isRecognitionAvailable(getActivity())) {
			speechRecognizer.stopListening();
			voiceButton.setListening(false);

		}
	}

	private void showFirstStartDisclaimer() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());

		// set dialog message
		alertDialogBuilder.setMessage(getString(R.string.firstUse_disclaimer));
		alertDialogBuilder.setNeutralButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Calls back into startRecording; FIRST_START is already false, so
						// recording starts.
						startRecording();
						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	// Interface to the MainActivity
	public interface SpeechRecognizerListener {
		public void onNewInput(String keyboardInput);

		public void onUpdateItem(long id, String keyboardInput);
		
		public void onFocusLost();

	}

	// Saves all fields to the outState-bundle.
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Saves inputString, not the view's text; the watcher keeps the two equal.
		savedInstanceState.putString(INPUTSTRING, this.inputString);
		savedInstanceState.putBoolean(NEW_ITEM, this.newItem);
		savedInstanceState.putLong(ITEM_ID, this.itemId);
	}

}
