/*
 * Covers voice input and the About screen. Before each test a service with the recognition intent
 * filter is registered with the package manager, and each test launches the activity only after
 * that registration. Robolectric's ShadowSpeechRecognizer then lets the tests fire the
 * recognizer's callbacks (ready, results, errors) and check the input field, the voice button's
 * listening state and the alert that is shown.
 */
package de.eldelio.lis.speech2list;

import static de.eldelio.lis.speech2list.TestUtil.await;
import static de.eldelio.lis.speech2list.TestUtil.entries;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import de.eldelio.lis.speech2list.gui.SpeechButton;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DescendantNotifyingShadowContentResolver.class)
public class VoiceAndAboutTest {
  private MainActivity activity;

  /** The device's speech recogniser, as the package manager knows it. */
  @Before
  public void registerRecognitionService() {
    ComponentName recognizer = new ComponentName("com.example.voice", "com.example.voice.Recognizer");
    // The service is found through its intent filter for RecognitionService.SERVICE_INTERFACE,
    // which is what a lookup for a recognition service queries.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(recognizer);
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
  }

  private SpeechButton voiceButton() {
    return (SpeechButton) activity.findViewById(R.id.voiceStart_button);
  }

  private SpeechRecognizer recognizer() {
    // Returns the recognizer created most recently, so it can only be used after the app has made
    // one.
    return ShadowSpeechRecognizer.getLatestSpeechRecognizer();
  }

  private String latestAlert() {
    return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
  }

  @Test
  public void dictatedTextFillsTheFieldAndIsAdded() throws Exception {
    ActivityController<MainActivity> controller = TestUtil.launch();
    activity = controller.get();
    assertEquals(View.VISIBLE, voiceButton().getVisibility());
    voiceButton().performClick();
    // The first click shows the disclaimer instead of listening. Its neutral button goes on to
    // start the recognizer, as the non-null recognizer intent shows.
    assertEquals(activity.getString(R.string.firstUse_disclaimer), latestAlert());
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertNotNull(shadowOf(recognizer()).getLastRecognizerIntent());
    shadowOf(recognizer()).triggerOnReadyForSpeech(new Bundle());
    assertTrue(voiceButton().isListening());
    Bundle results = new Bundle();
    results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("bread")));
    shadowOf(recognizer()).triggerOnResults(results);
    // Results fill the input field and end listening, but add nothing by themselves; the item only
    // appears after the Add click below.
    assertEquals("bread", ((EditText) activity.findViewById(R.id.inputField_NewItem)).getText().toString());
    assertFalse(voiceButton().isListening());
    activity.findViewById(R.id.add_this_button).performClick();
    TestUtil.runStartedServices();
    ListView list = (ListView) activity.findViewById(android.R.id.list);
    await(() -> "bread".equals(entries(list)));

    // after a restart the disclaimer is not shown again: the recogniser starts at once
    controller.pause().stop().destroy();
    activity = TestUtil.launch().get();
    // Counts the dialogs shown so far, so an equal count after the click proves that no disclaimer
    // appeared on this launch.
    int dialogs = ShadowDialog.getShownDialogs().size();
    voiceButton().performClick();
    assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    assertNotNull(shadowOf(recognizer()).getLastRecognizerIntent());
  }

  @Test
  public void recognizerErrorsShowTheirAlertAndEndListening() throws Exception {
    activity = TestUtil.launch().get();
    // Network and client errors have their own alert texts, while audio and no-match errors share
    // the default text. A client error that arrives while listening also ends listening.
    shadowOf(recognizer()).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
    assertEquals(activity.getString(R.string.speechrecognizer_noNetwork_alert), latestAlert());
    shadowOf(recognizer()).triggerOnError(SpeechRecognizer.ERROR_AUDIO);
    assertEquals(activity.getString(R.string.speechrecognizer_defaultError_alert), latestAlert());
    shadowOf(recognizer()).triggerOnReadyForSpeech(new Bundle());
    shadowOf(recognizer()).triggerOnError(SpeechRecognizer.ERROR_CLIENT);
    assertEquals(activity.getString(R.string.speechrecognizer_clientError_alert), latestAlert());
    assertFalse(voiceButton().isListening());
    shadowOf(recognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
    assertEquals(activity.getString(R.string.speechrecognizer_defaultError_alert), latestAlert());
  }

  @Test
  public void aboutOpensLineasAboutAndUpReturnsToMainActivity() throws Exception {
    activity = TestUtil.launch().get();
    shadowOf(activity).clickMenuItem(R.id.aboutLineas);
    Intent about = shadowOf(activity).getNextStartedActivity();
    // The About activity is built from the intent that the menu click started, so the component
    // and extras are the app's own.
    LineasAbout aboutActivity = Robolectric.buildActivity(LineasAbout.class, about).setup().get();
    assertTrue(aboutActivity.findViewById(R.id.about_toolbar).isShown());
    shadowOf(aboutActivity).clickMenuItem(android.R.id.home);
    // Up must start MainActivity and finish the About activity.
    assertEquals(MainActivity.class.getName(),
        shadowOf(aboutActivity).getNextStartedActivity().getComponent().getClassName());
    assertTrue(aboutActivity.isFinishing());
  }
}
