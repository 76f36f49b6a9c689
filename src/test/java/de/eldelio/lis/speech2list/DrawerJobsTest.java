/*
 * Drives the navigation drawer of MainActivity the way a user would, under Robolectric: it opens
 * the drawer from the home menu item, adds lists through the new-list dialog, and taps and
 * long-presses drawer rows. Each test starts from a fresh launch. The helpers idle the main looper
 * after each click, so dialogs, list refreshes and item clicks have settled before anything is
 * asserted. The assertions look at the screen (toolbar title, drawer rows, shown items) and also
 * at the content provider, queried by URI, so every change has to reach storage as well as the UI.
 */
package de.eldelio.lis.speech2list;

import static de.eldelio.lis.speech2list.TestUtil.await;
import static de.eldelio.lis.speech2list.TestUtil.entries;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import de.eldelio.lis.speech2list.EditList.ListItem;
import de.eldelio.lis.speech2list.storage.StorageImpl;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DescendantNotifyingShadowContentResolver.class)
public class DrawerJobsTest {
  private ActivityController<MainActivity> controller;
  private MainActivity activity;

  @Before
  public void launch() throws Exception {
    controller = TestUtil.launch();
    activity = controller.get();
  }

  private ListView drawerList() {
    return (ListView) activity.findViewById(R.id.drawer_list);
  }

  private ListView items() {
    return (ListView) activity.findViewById(android.R.id.list);
  }

  private String title() {
    return ((android.widget.Toolbar) activity.findViewById(R.id.main_toolbar)).getTitle().toString();
  }

  /**
   * The wait is on getChildCount rather than on the adapter's count, so that the rows are laid out
   * before a test reaches into them with getChildAt.
   */
  private void openDrawer(int lists) throws Exception {
    shadowOf(activity).clickMenuItem(android.R.id.home);
    await(() -> drawerList().getChildCount() == lists);
  }

  private void newList(String name) {
    activity.findViewById(R.id.drawer_add_list_button).performClick();
    // Idling lets the dialog show, so getLatestAlertDialog returns the dialog that this click
    // opened rather than an earlier one.
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) dialog.findViewById(R.id.newListName)).setText(name);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // This second idle runs the work that the positive button posted, so the new list is handled
    // before the caller goes on.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void select(int position) {
    ListView list = drawerList();
    // getChildAt(position) takes the adapter position as the child index, which only holds while
    // the drawer is not scrolled, as with the one or two lists these tests make.
    list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Each call opens a new cursor on the given provider path, counts its rows and closes it again.
   */
  private int storedCount(String path) {
    Cursor c = activity.getContentResolver().query(
        Uri.parse("content://de.eldelio.lis.speech2list.contentprovider/" + path), null, null, null, null);
    int count = c.getCount();
    c.close();
    return count;
  }

  @Test
  public void aNamedNewListIsStoredShownAndActiveAndAnEmptyNameAddsNone() throws Exception {
    // The default list is the only row at the start. The empty name must add no list, so after
    // "Shop" the drawer holds 2 rows and the new list, which is also active, has id 2.
    openDrawer(1);
    newList("");
    newList("Shop");
    await(() -> drawerList().getChildCount() == 2);
    assertEquals("Shop", ((TextView) drawerList().getChildAt(1).findViewById(R.id.drawerListName)).getText().toString());
    assertEquals("Shop", title());
    assertEquals(Long.valueOf(2), activity.getActiveListId());
    assertEquals(2, storedCount("speechlist"));
  }

  @Test
  public void tappingAListShowsItsNameAndOnlyItsItemsAndClosesTheDrawer() throws Exception {
    TestUtil.type(activity, "milk");
    await(() -> "milk".equals(entries(items())));
    openDrawer(1);
    newList("Shop");
    await(() -> items().getCount() == 0);
    TestUtil.type(activity, "tea");
    await(() -> "tea".equals(entries(items())));
    // an item of the first list changes while the second one is shown
    new StorageImpl(activity).addListItem(1, new ListItem("bread", false));
    TestUtil.runStartedServices();
    // The condition never holds, so this always idles for the full 300 ms, giving any reload time
    // to happen; the shown items must still be only "tea".
    TestUtil.idleUntil(() -> false, 300);
    assertEquals("tea", entries(items()));

    await(() -> drawerList().getChildCount() == 2);
    select(0);
    // Selecting row 0 must switch the title back to the default list and hide drawer_fragment. It
    // must also show list 1's items, including the bread that was added while that list was
    // hidden.
    assertEquals(activity.getString(R.string.default_list_name), title());
    assertEquals(View.GONE, activity.findViewById(R.id.drawer_fragment).getVisibility());
    await(() -> "milk,bread".equals(entries(items())));
  }

  @Test
  public void deletingTheActiveFirstListDeletesItsItemsAndActivatesAnother() throws Exception {
    openDrawer(1);
    // With only the default list, the long press must leave the row's delete button hidden.
    TestUtil.longPress(drawerList(), 0);
    assertEquals(View.INVISIBLE, drawerList().getChildAt(0).findViewById(R.id.deleteListButton).getVisibility());
    TestUtil.type(activity, "milk");
    newList("Shop");
    await(() -> drawerList().getChildCount() == 2);
    // Making the default list active first means the test deletes the active list, and the app
    // then has to choose another one.
    select(0);
    openDrawer(2);
    TestUtil.longPress(drawerList(), 0);
    View delete = drawerList().getChildAt(0).findViewById(R.id.deleteListButton);
    assertEquals(View.VISIBLE, delete.getVisibility());
    delete.performClick();
    await(() -> drawerList().getChildCount() == 1);
    assertEquals("Shop", title());
    assertEquals(Long.valueOf(2), activity.getActiveListId());
    assertEquals(1, storedCount("speechlist"));
    // An empty result shows that the deleted list's item "milk" was removed from storage, not only
    // hidden.
    assertEquals("", TestUtil.storedItems(1));
  }

  @Test
  public void theActiveListIsKeptAfterARestartAndARotation() throws Exception {
    openDrawer(1);
    newList("Shop");
    TestUtil.type(activity, "tea");
    await(() -> "tea".equals(entries(items())));
    // recreate plays a configuration change such as a rotation; controller.get then returns the
    // new instance, so the field must be fetched again.
    controller.recreate();
    activity = controller.get();
    assertEquals(Long.valueOf(2), activity.getActiveListId());
    await(() -> "tea".equals(entries(items())));

    // A full teardown and a new launch carry no saved instance state, so the active id 2 has to
    // survive outside the activity.
    controller.pause().stop().destroy();
    controller = TestUtil.launch();
    activity = controller.get();
    assertEquals(Long.valueOf(2), activity.getActiveListId());
    await(() -> "tea".equals(entries(items())));
  }
}
