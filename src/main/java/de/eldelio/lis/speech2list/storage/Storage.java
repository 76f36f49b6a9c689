/*
 * Declares the storage operations the app needs for lists and their items, each addressed by long
 * ids: adding, editing, checking, reordering and deleting items, adding and deleting lists, and
 * building cursors and cursor loaders for the drawer and the item list. DrawerListFragment uses it
 * through StorageImpl for the drawer loader and for list deletion.
 */
package de.eldelio.lis.speech2list.storage;

import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import de.eldelio.lis.speech2list.EditList.ListItem;
import de.eldelio.lis.speech2list.EditList.SpeechList;

import java.util.ArrayList;
import java.util.List;

public interface Storage {

    void addListItem(long listId, ListItem item);
    void updateSortOrder(long itemId, long listId, int newOrdinal);
    void updateListItem(long listId, ListItem item);
    void deleteListItem(long itemId);
    void checkItem(long listId, long itemId, boolean value);
    CursorLoader createNewCursorLoaderForNavigationDrawer();
    Long addSpeechList(SpeechList speechList);
    void deleteSpeechlist(long listId);
    void deleteBunchOfItems(List<Long> itemIdsFromActiveSpeechlist);
    void deleteAllDoneItems(long activeListId);
    void revertDeletedItems();
    Cursor getSpeechListEntries(long listId);
    CursorLoader createNewCursorLoaderForEditList(long listId);
    CursorLoader createNewCursorLoaderForEditList();
    ArrayList<Long> getAllSpeechlistIds();
    ListItem getItemById(long activeListId, long selectedEntryId);
}
