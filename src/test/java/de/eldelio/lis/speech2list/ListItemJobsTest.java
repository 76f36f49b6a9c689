/*
 * Exercises the item list of the active list in MainActivity: adding typed entries, the clear
 * button, checking rows by tapping, editing and deleting through the long-press actions, undo, and
 * reordering rows by dragging their handle. Changes go through started IntentServices, which the
 * tests run with TestUtil.runStartedServices. await then idles the looper until the list shows the
 * result. row() maps an adapter position to a child view by subtracting the first visible
 * position, so the helpers keep working after the list scrolls.
 */
package de.eldelio.lis.speech2list;

import static de.eldelio.lis.speech2list.TestUtil.await;
import static de.eldelio.lis.speech2list.TestUtil.entries;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import de.eldelio.lis.speech2list.gui.AddButton;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DescendantNotifyingShadowContentResolver.class)
public class ListItemJobsTest {
  private MainActivity activity;
  private ListView list;
  private EditText input;

  @Before
  public void launch() throws Exception {
    activity = TestUtil.launch().get();
    list = (ListView) activity.findViewById(android.R.id.list);
    input = (EditText) activity.findViewById(R.id.inputField_NewItem);
  }

  private void add(String... entries) throws Exception {
    for (String entry : entries) {
      TestUtil.type(activity, entry);
    }
    // Both counts are awaited: the adapter can hold the rows before layout has made their views,
    // and later steps use those views.
    await(() -> list.getCount() == entries.length && list.getChildCount() == entries.length);
  }

  private View row(int position) {
    // getChildAt only indexes visible children. For example, adapter position 5 with first visible
    // position 3 is child 2.
    return list.getChildAt(position - list.getFirstVisiblePosition());
  }

  private void tap(int position) {
    list.performItemClick(row(position), position, list.getItemIdAtPosition(position));
  }

  /** Touches a row's drag handle, moves it to y and lets it go there. */
  private void drag(int position, float y) throws Exception {
    // Half of the handle's right edge, in the row's coordinates, gives the x for every event. The
    // down event goes 5 px below the row's top, so it lands inside that row.
    float handle = row(position).findViewById(R.id.dragButton).getRight() / 2f;
    TestUtil.touch(list, MotionEvent.ACTION_DOWN, handle, row(position).getTop() + 5);
    TestUtil.touch(list, MotionEvent.ACTION_MOVE, handle, y);
    TestUtil.touch(list, MotionEvent.ACTION_UP, handle, y);
    // The new order is written by a started service, so that service has to run before the list
    // can show the order.
    TestUtil.runStartedServices();
  }

  private void clickAction(String title) {
    ArrayList<View> found = new ArrayList<>();
    activity.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
    // Exactly one view may carry the title, so the click cannot land on a wrong or ambiguous view.
    assertEquals(title, 1, found.size());
    found.get(0).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void typedItemsAreAppendedInOrderAndAnEmptyFieldAddsNothing() throws Exception {
    add("milk", "bread");
    // This Done must add nothing, which relies on the field being empty after the last add. The
    // Done that follows, with "eggs", makes the third item.
    input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
    TestUtil.runStartedServices();
    input.setText("eggs");
    input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
    TestUtil.runStartedServices();
    await(() -> list.getCount() == 3);
    assertEquals("milk,bread,eggs", entries(list));
  }

  @Test
  public void clearButtonShowsWhileTheFieldHasTextAndEmptiesIt() {
    View clear = activity.findViewById(R.id.clearInputField_Button);
    assertEquals(View.INVISIBLE, clear.getVisibility());
    input.setText("milk");
    assertEquals(View.VISIBLE, clear.getVisibility());
    clear.performClick();
    assertEquals("", input.getText().toString());
    assertEquals(View.INVISIBLE, clear.getVisibility());
  }

  @Test
  public void tappingARowChecksAndUnchecksIt() throws Exception {
    add("milk");
    TextView text = (TextView) row(0).findViewById(R.id.listItemText);
    tap(0);
    await(() -> ((CheckBox) row(0).findViewById(R.id.listItemCheckBox)).isChecked());
    assertTrue((text.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    // The stored form is entry,ordinal,checked,marked. Checking only sets the third field to 1;
    // the ordinal stays 1.
    assertEquals("milk,1,1,0", TestUtil.storedItems(1));
    tap(0);
    await(() -> !((CheckBox) row(0).findViewById(R.id.listItemCheckBox)).isChecked());
    assertEquals(0, text.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
    assertEquals("milk,1,0,0", TestUtil.storedItems(1));
  }

  @Test
  public void editingARowChangesItsTextAndAddsNoItem() throws Exception {
    add("milk", "bread");
    // The long press selects row 1. Edit then has to copy "bread" into the input field and put the
    // add button into editing mode.
    TestUtil.longPress(list, 1);
    clickAction(activity.getString(R.string.editItemAction));
    assertEquals("bread", input.getText().toString());
    AddButton addButton = (AddButton) activity.findViewById(R.id.add_this_button);
    assertTrue(addButton.isEditing());
    input.setText("butter");
    addButton.performClick();
    await(() -> "milk,butter".equals(entries(list)));
    assertFalse(addButton.isEditing());
    TestUtil.runStartedServices();
    shadowOf(Looper.getMainLooper()).idle();
    // After every queued service has run, the count is still 2, so the edit replaced the entry
    // instead of adding an item.
    assertEquals(2, list.getCount());
  }

  @Test
  public void editWithNothingSelectedShowsTheMessage() throws Exception {
    add("milk");
    TestUtil.longPress(list, 0);
    tap(0); // deselects the row that the long press selected
    clickAction(activity.getString(R.string.editItemAction));
    assertEquals(activity.getString(R.string.nothingSelectedMessage),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
  }

  /**
   * Clicks the revert bar, but only after checking that it is visible and shows its standard text.
   */
  private void undo() {
    View revert = activity.findViewById(R.id.revertDialog);
    assertEquals(View.VISIBLE, revert.getVisibility());
    assertEquals(activity.getString(R.string.revertDialogText),
        ((TextView) activity.findViewById(R.id.revertDialogText)).getText().toString());
    revert.performClick();
  }

  @Test
  public void deletingSelectedRowsRemovesThemAndUndoBringsThemBack() throws Exception {
    add("milk", "bread", "eggs");
    // The long press selects milk, and the tap on row 2 adds eggs to the selection, so the delete
    // leaves only bread.
    TestUtil.longPress(list, 0);
    tap(2);
    clickAction(activity.getString(R.string.deleteItemAction));
    await(() -> "bread".equals(entries(list)));
    undo();
    await(() -> "milk,bread,eggs".equals(entries(list)));
  }

  @Test
  public void deletingAllDoneItemsKeepsTheOpenOnesAndUndoBringsThemBack() throws Exception {
    add("milk", "bread", "eggs");
    // Outside the action mode, taps check rows. The wait on row 2 makes sure both checks are in
    // place before the menu deletes the done items.
    tap(0);
    tap(2);
    await(() -> ((CheckBox) row(2).findViewById(R.id.listItemCheckBox)).isChecked());
    shadowOf(activity).clickMenuItem(R.id.deleteAllDoneItems);
    await(() -> "bread".equals(entries(list)));
    undo();
    await(() -> "milk,bread,eggs".equals(entries(list)));
  }

  @Test
  public void draggingARowByItsHandleStoresTheNewOrder() throws Exception {
    add("milk", "bread", "eggs", "tea");
    // The drop point is the middle of row 2, so milk moves from index 0 to index 2:
    // bread,eggs,milk,tea.
    drag(0, row(2).getTop() + row(2).getHeight() / 2f);
    await(() -> "bread,eggs,milk,tea".equals(entries(list)));
  }

  @Test
  public void draggingARowAboveTheFirstOneMovesItToTheTop() throws Exception {
    add("milk", "bread", "eggs", "tea");
    // 5 px below row 0's top is above the first row's middle, so tea goes to index 0.
    drag(3, row(0).getTop() + 5);
    await(() -> "tea,milk,bread,eggs".equals(entries(list)));
  }

  @Test
  public void aHighlightedDropPlaceThatScrollsOutOfViewDoesNotStopTheDrag() throws Exception {
    // Twelve items give the list enough rows to scroll during the drag.
    for (int i = 0; i < 12; i++) {
      TestUtil.type(activity, "item" + i);
    }
    await(() -> list.getCount() == 12);
    float handle = row(0).findViewById(R.id.dragButton).getRight() / 2f;
    TestUtil.touch(list, MotionEvent.ACTION_DOWN, handle, row(0).getTop() + 5);
    TestUtil.touch(list, MotionEvent.ACTION_MOVE, handle, row(3).getTop() + 25); // highlights row 3's divider
    list.scrollListBy(row(4).getTop() + 10); // the list scrolls on, as it does near its edges while dragging
    // Dropping 20 px above row 8 puts item0 right before item8. The expected order shows the drag
    // completed even though the highlighted divider had scrolled away.
    TestUtil.touch(list, MotionEvent.ACTION_MOVE, handle, row(8).getTop() - 20);
    TestUtil.touch(list, MotionEvent.ACTION_UP, handle, row(8).getTop() - 20);
    TestUtil.runStartedServices();
    await(() -> "item1,item2,item3,item4,item5,item6,item7,item0,item8,item9,item10,item11".equals(entries(list)));
  }
}
