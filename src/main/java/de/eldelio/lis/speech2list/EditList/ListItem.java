/*
 * Holds one list entry: its text, its checked flag and its numeric id. toJSON turns these into an
 * object with the keys item_id, item_entry and checked. The id stays 0 unless it is passed to the
 * three-argument constructor or set later with setItemId.
 */
package de.eldelio.lis.speech2list.EditList;

import org.json.JSONException;
import org.json.JSONObject;

public class ListItem
{
    private final String ITEM_ID = "item_id";
    private final String ITEM_ENTRY = "item_entry";
    private final String CHECKED = "checked";
    private String itemEntry;
    private boolean checked;
    /**
     * Package-private, unlike the other fields, so classes in the same package can read and write
     * it directly.
     */
    long itemId;

    public ListItem()
    {
    }

    public ListItem(String itemEntry, boolean checked)
    {
        this.itemEntry = itemEntry;
        this.checked = checked;
    }

    public ListItem(String itemEntry, boolean checked, long id)
    {
        this.itemEntry = itemEntry;
        this.checked = checked;
        this.itemId = id;
    }

    public String getItemEntry()
    {
        return itemEntry;
    }

    public void setItemEntry(String itemEntry)
    {
        this.itemEntry = itemEntry;
    }

    public boolean isChecked()
    {
        return checked;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    public long getItemId()
    {
        return itemId;
    }

    public void setItemId(long itemId)
    {
        this.itemId = itemId;
    }

    public JSONObject toJSON() throws JSONException
    {
        // putOpt skips a pair whose value is null, so an item with no entry text gets no
        // item_entry key.
        JSONObject object = new JSONObject();
        object.putOpt(ITEM_ID, itemId);
        object.putOpt(ITEM_ENTRY, itemEntry);
        object.putOpt(CHECKED, checked);
        return object;
    }

}
