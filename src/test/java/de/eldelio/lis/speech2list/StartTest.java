/*
 * Checks the first launch on a fresh database. Exactly one list exists, with id 1 and the
 * default_list_name string as its name; it is active and empty, the input field is shown and the
 * drawer is closed. The drawer row is built straight from the adapter's getView, so its text can
 * be checked without opening the drawer.
 */
package de.eldelio.lis.speech2list;

import static de.eldelio.lis.speech2list.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DescendantNotifyingShadowContentResolver.class)
public class StartTest {
  @Test
  public void firstStartOpensTheEmptyDefaultListThatTheDrawerLists() throws Exception {
    MainActivity activity = TestUtil.launch().get();
    String name = activity.getString(R.string.default_list_name);
    ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
    // The count is awaited because the drawer's data is not checked until it shows up after setup.
    await(() -> drawer.getAdapter().getCount() == 1);

    assertTrue(activity.findViewById(R.id.inputField_NewItem).isShown());
    // no recognition service on this device: no voice button
    assertEquals(View.GONE, activity.findViewById(R.id.voiceStart_button).getVisibility());
    assertEquals(Long.valueOf(1), activity.getActiveListId());
    assertEquals(0, ((ListView) activity.findViewById(android.R.id.list)).getCount());
    assertEquals(View.GONE, activity.findViewById(R.id.drawer_fragment).getVisibility());
    assertEquals(name, ((TextView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.drawerListName)).getText().toString());
  }
}
