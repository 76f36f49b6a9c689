/*
 * Tests syncing list 1 between the phone's storage and the Wearable Data Layer. It uses a
 * GoogleApiClient built in the test and blocking await calls. Data items sit under paths of the
 * form /speechlists/1/… and carry an entry, a checked flag, an ordinal and last_updated_by.
 * dataLayer renders them keyed by path so they can be compared with an expected map. The data
 * layer is emptied before each test so that no items carry over from an earlier test.
 */
package de.eldelio.lis.speech2list;

import static de.eldelio.lis.speech2list.TestUtil.await;
import static de.eldelio.lis.speech2list.TestUtil.entries;
import static de.eldelio.lis.speech2list.TestUtil.storedItems;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import de.eldelio.lis.speech2list.EditList.ListItem;
import de.eldelio.lis.speech2list.storage.StorageImpl;
import de.eldelio.lis.speech2list.wearProvider.WearDataListenerService;
import de.eldelio.lis.speech2list.wearProvider.WearDataSyncService;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DescendantNotifyingShadowContentResolver.class)
public class WearSyncTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final GoogleApiClient watch = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build();

  @Before
  public void emptyDataLayer() {
    // Deletes every data item the client can see, so each test starts from an empty layer.
    for (DataItem item : Wearable.DataApi.getDataItems(watch).await()) {
      Wearable.DataApi.deleteDataItems(watch, item.getUri());
    }
  }

  private DataItem putFromWatch(String path, String entry, boolean checked, String updatedBy) {
    PutDataMapRequest request = PutDataMapRequest.create(path);
    request.getDataMap().putString("item_entry", entry);
    request.getDataMap().putBoolean("item_checked", checked);
    request.getDataMap().putString("last_updated_by", updatedBy);
    return Wearable.DataApi.putDataItem(watch, request.asPutDataRequest()).await();
  }

  /** The data layer's items by their path: entry, checked, ordinal, last updated by. */
  private Map<String, String> dataLayer() {
    // A TreeMap keeps the paths sorted, so a failing comparison prints them in a stable order.
    Map<String, String> items = new TreeMap<>();
    for (DataItem item : Wearable.DataApi.getDataItems(watch).await()) {
      DataMap map = DataMapItem.fromDataItem(item).getDataMap();
      items.put(item.getUri().getPath(), map.getString("item_entry") + "," + map.getBoolean("item_checked") + ","
          + map.getInt("list_ordinal") + "," + map.getString("last_updated_by"));
    }
    return items;
  }

  @Test
  public void anUndoSyncsListOneToTheDataLayerAndRemovesItemsNoLongerStored() throws Exception {
    MainActivity activity = TestUtil.launch().get();
    StorageImpl storage = new StorageImpl(activity);
    storage.addListItem(1, new ListItem("milk", false));
    storage.addListItem(1, new ListItem("bread", false));
    TestUtil.runStartedServices();
    ListView list = (ListView) activity.findViewById(android.R.id.list);
    await(() -> list.getChildCount() == 2);
    // This item has no stored counterpart, so the sync below has to remove it.
    putFromWatch("/speechlists/1/99", "gone", false, "PHONE");
    // Checks bread (item 2 of list 1), which the stored string then shows as "bread,2,1,0".
    storage.checkItem(1, 2, true);
    await(() -> storedItems(1).equals("milk,1,0,0; bread,2,1,0"));

    shadowOf(activity).clickMenuItem(R.id.deleteAllDoneItems);
    await(() -> "milk".equals(entries(list)));
    activity.findViewById(R.id.revertDialog).performClick();
    await(() -> {
      // Only peeks at the queue, so the sync intent is still there for getNextStartedService once
      // it appears.
      Intent started = shadowOf(app).peekNextStartedService();
      return started != null && started.getComponent().getClassName().equals(WearDataSyncService.class.getName());
    });
    Intent sync = shadowOf(app).getNextStartedService();
    assertEquals("UPDATE_DATA", sync.getStringExtra(Intent.EXTRA_TEXT));
    // The service is run through startCommand, because runStartedServices builds every started
    // service as an IntentService.
    Robolectric.buildService(WearDataSyncService.class, sync).create().startCommand(0, 1);

    Map<String, String> expected = new TreeMap<>();
    // Only the two stored items remain, each with its ordinal and PHONE as updater, and the /99
    // item is gone.
    expected.put("/speechlists/1/1", "milk,false,1,PHONE");
    expected.put("/speechlists/1/2", "bread,true,2,PHONE");
    await(() -> expected.equals(dataLayer()));
    assertEquals("milk,bread", entries(list));
  }

  @Test
  public void itemsAndMessagesFromTheWatchChangeListOne() throws Exception {
    StorageImpl storage = new StorageImpl(app);
    storage.addListItem(1, new ListItem("milk", false));
    storage.addListItem(1, new ListItem("bread", false));
    TestUtil.runStartedServices();
    // Android binds the sync service for the listener service
    WearDataSyncService syncService = Robolectric.buildService(WearDataSyncService.class).create().get();
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, WearDataSyncService.class), syncService.onBind(new Intent()));
    WearDataListenerService listener = Robolectric.buildService(WearDataListenerService.class).create().get();
    shadowOf(app).clearStartedServices(); // the bind, which was just played

    // Tea at /0 is new and gets appended as ordinal 3, and milk is checked by WATCH. Bread's
    // checked flag comes with PHONE as updater and must leave the stored bread unchecked.
    listener.onDataChanged(new DataEventBuffer(Arrays.asList(
        new DataEvent(putFromWatch("/speechlists/1/0", "tea", false, "WATCH")),
        new DataEvent(putFromWatch("/speechlists/1/1", "milk", true, "WATCH")),
        new DataEvent(putFromWatch("/speechlists/1/2", "bread", true, "PHONE")))));
    TestUtil.runStartedServices();
    await(() -> "milk,1,1,0; bread,2,0,0; tea,3,0,0".equals(storedItems(1)));

    // The DELETE_DONE message marks the checked items: only milk's last field becomes 1.
    listener.onMessageReceived(new MessageEvent("DELETE_DONE"));
    await(() -> "milk,1,1,1; bread,2,0,0; tea,3,0,0".equals(storedItems(1)));
  }

  @Test
  public void aWatchThatConnectsBeforeTheConnectedNodesAreKnownIsTakenIn() {
    WearDataSyncService syncService = Robolectric.buildService(WearDataSyncService.class).create().get();
    // The test passes if neither callback throws for a peer that connects before any
    // connected-nodes result has arrived.
    syncService.onPeerConnected(new Node() {});
    syncService.onPeerDisconnected(new Node() {});
  }
}
