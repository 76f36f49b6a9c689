/*
 * Tests storage rules below the UI. It calls StorageImpl directly and reads the results back
 * through the content provider by URI. Item writes are queued as started IntentServices, so add
 * runs those services before anything is read. storedItems renders each row as
 * entry,ordinal,checked,marked-for-delete, and that string is what the assertions compare.
 */
package de.eldelio.lis.speech2list;

import static de.eldelio.lis.speech2list.TestUtil.await;
import static de.eldelio.lis.speech2list.TestUtil.storedItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import de.eldelio.lis.speech2list.EditList.ListItem;
import de.eldelio.lis.speech2list.EditList.SpeechList;
import de.eldelio.lis.speech2list.storage.StorageImpl;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {
  private static final String CONTENT = "content://de.eldelio.lis.speech2list.contentprovider/";
  private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
  private final StorageImpl storage = new StorageImpl(RuntimeEnvironment.getApplication());

  private void add(long listId, String... entries) throws Exception {
    for (String entry : entries) {
      storage.addListItem(listId, new ListItem(entry, false));
    }
    TestUtil.runStartedServices();
  }

  @Test
  public void ordinalsCountPerListAndDeletingAListKeepsTheOthersItems() throws Exception {
    long first = storage.addSpeechList(new SpeechList("first"));
    long second = storage.addSpeechList(new SpeechList("second"));
    add(first, "milk", "bread");
    add(second, "tea");
    // Ordinals are counted per list: tea is 1 in the second list, not 3.
    assertEquals("milk,1,0,0; bread,2,0,0", storedItems(first));
    assertEquals("tea,1,0,0", storedItems(second));
    storage.deleteSpeechlist(first);
    assertEquals("", storedItems(first));
    assertEquals("tea,1,0,0", storedItems(second));
  }

  @Test
  public void onlyTheLastDeleteCanBeUndone() throws Exception {
    add(1, "milk", "bread", "eggs");
    // Item id 1 is milk, the first row added to the fresh database. Deleting only marks it: its
    // last field turns to 1 and the row stays stored.
    storage.deleteBunchOfItems(Arrays.asList(1L));
    await(() -> storedItems(1).equals("milk,1,0,1; bread,2,0,0; eggs,3,0,0"));
    // The next delete removes the earlier marked row (milk is gone) and marks eggs, so revert can
    // only bring back eggs.
    storage.deleteListItem(3L);
    await(() -> storedItems(1).equals("bread,2,0,0; eggs,3,0,1"));
    storage.revertDeletedItems();
    await(() -> storedItems(1).equals("bread,2,0,0; eggs,3,0,0"));
  }

  @Test
  public void anItemsPlaceInItsListIsQueriedByTheItemsId() throws Exception {
    add(1, "milk", "bread");
    // Item id 2 is bread, and the query has to return exactly one row naming list 1 and ordinal 2.
    Cursor place = resolver.query(Uri.parse(CONTENT + "ispartof/2"), null, null, null, null);
    assertTrue(place.moveToFirst());
    assertEquals(1, place.getCount());
    assertEquals(1, place.getLong(place.getColumnIndex("list_id")));
    assertEquals(2, place.getInt(place.getColumnIndex("list_ordinal")));
    place.close();
  }

  @Test
  public void theProviderRejectsUnknownUris() {
    Uri unknown = Uri.parse(CONTENT + "unknown");
    // Each of the four resolver operations must reject the unknown path with
    // IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
    assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, new ContentValues()));
    assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, new ContentValues(), null, null));
    assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
  }
}
