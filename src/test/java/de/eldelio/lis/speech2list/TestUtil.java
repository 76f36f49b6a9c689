/*
 * Helpers that let the tests run the app under Robolectric's paused main looper. They poll until a
 * condition holds, launch the manifest's launcher activity, run started IntentServices on the test
 * thread, send touch events, and read rows from the provider or from a list's adapter. A typical
 * sequence is type, then runStartedServices, then await, since data changes reach the screen only
 * when the looper is idled.
 */
package de.eldelio.lis.speech2list;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import org.robolectric.RuntimeEnvironment;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

final class TestUtil {
  /** Idles the (paused) main looper until cond holds, letting real background threads run. */
  static boolean idleUntil(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
    // The deadline is wall-clock time. The 10 ms sleep between idles gives real background threads
    // time to post their results.
    long end = System.currentTimeMillis() + timeoutMs;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      if (cond.getAsBoolean()) return true;
      Thread.sleep(10);
    }
    // One last idle and check after the deadline, so a result posted during the final sleep still
    // counts.
    shadowOf(Looper.getMainLooper()).idle();
    return cond.getAsBoolean();
  }

  static void await(BooleanSupplier cond) throws InterruptedException {
    // Gives a condition up to 5 seconds, then fails the test.
    if (!idleUntil(cond, 5000)) throw new AssertionError("condition not reached");
  }

  /** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity. */
  @SuppressWarnings("unchecked")
  static ActivityController<MainActivity> launch() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> activity =
        (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    // setup takes the activity through its start-up lifecycle up to visible, so the returned
    // controller's activity is ready for clicks.
    return (ActivityController<MainActivity>) (ActivityController<?>) Robolectric.buildActivity(activity, intent).setup();
  }

  /** Plays Android's part for the IntentServices that the app started. */
  @SuppressWarnings("unchecked")
  static void runStartedServices() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent;
    // getNextStartedService takes each intent off the queue, and services started while one runs
    // join that queue. The loop therefore runs until nothing is left, chained services included.
    while ((intent = shadowOf(app).getNextStartedService()) != null) {
      Class<? extends IntentService> service =
          (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
      // handleIntent does the service's work on the test thread, so the work is done when this
      // returns.
      Robolectric.buildIntentService(service, intent).create().handleIntent();
    }
  }

  static void touch(View view, int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    // The coordinates are in the view's own space, because the event is dispatched straight to
    // that view.
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
  }

  /** A long press on a list row, at its right end. */
  static void longPress(ListView list, int position) {
    View row = list.getChildAt(position - list.getFirstVisiblePosition());
    float y = row.getTop() + row.getHeight() / 2f;
    touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y);
    // One second of looper time passes between down and up, long enough for the press to count as
    // a long press rather than a tap.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    touch(list, MotionEvent.ACTION_UP, list.getWidth() - 10, y);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Types an entry into the input field and taps Add, as a user adds an item. */
  static void type(Activity activity, String entry) throws Exception {
    ((EditText) activity.findViewById(R.id.inputField_NewItem)).setText(entry);
    activity.findViewById(R.id.add_this_button).performClick();
    runStartedServices();
  }

  /** A list's items as the database holds them: entry,ordinal,checked,marked for delete; ... */
  static String storedItems(long listId) {
    Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(
        "content://de.eldelio.lis.speech2list.contentprovider/speechlist/" + listId + "/item"), null, null, null, "list_ordinal ASC");
    StringBuilder rows = new StringBuilder();
    while (c.moveToNext()) {
      rows.append(rows.length() > 0 ? "; " : "").append(c.getString(c.getColumnIndex("item_entry"))).append(',')
          .append(c.getInt(c.getColumnIndex("list_ordinal"))).append(',')
          .append(c.getInt(c.getColumnIndex("item_checked"))).append(',')
          .append(c.getInt(c.getColumnIndex("marked_for_delete")));
    }
    c.close();
    return rows.toString();
  }

  /** The entries that the list view shows, in order. */
  static String entries(ListView list) {
    StringBuilder entries = new StringBuilder();
    // Reads through the adapter, not the child views, so rows scrolled out of view are included.
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      Cursor row = (Cursor) list.getAdapter().getItem(i);
      entries.append(i > 0 ? "," : "").append(row.getString(row.getColumnIndex("item_entry")));
    }
    return entries.toString();
  }
}
