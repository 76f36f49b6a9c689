package de.eldelio.lis.speech2list.EditList;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import de.eldelio.lis.speech2list.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Cursor Adapter
 * for filling the list rows
 * @see EditListFragment
 */

public class EditListAdapter extends CursorAdapter {

    private List<Long> selectedItems = new ArrayList<>();
    private int highlightedDividerPosition = -1;



    /**
     * Caches a row's child views and cursor column indexes so bindView needs no lookups.
     */
    private static class ViewHolder {
        CheckBox checkBox;
        int checkBoxIndex;
        View dragButton;
        TextView textView;
        int textViewIndex;
        public View listItemView;
        public int ItemIdIndex;
    }



    public EditListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {

        final LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.edit_list_row, viewGroup, false);

        ViewHolder holder = new ViewHolder();
        holder.checkBox = (CheckBox)view.findViewById(R.id.listItemCheckBox);
        holder.dragButton = view.findViewById(R.id.dragButton);
        holder.textView = (TextView) view.findViewById(R.id.listItemText);

        holder.listItemView = view.findViewById(R.id.listItemWithoutDivider);


        // Column indexes are read once per inflated row and reused on every bind. This assumes
        // every cursor bound later has the same column layout.
        holder.checkBoxIndex = cursor.getColumnIndex("item_checked");
        holder.textViewIndex = cursor.getColumnIndex("item_entry");
        holder.ItemIdIndex = cursor.getColumnIndex("_id");

        view.setTag(holder);

        return view;
    }



    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ViewHolder viewHolder = (ViewHolder)view.getTag();

        // Kept as a boxed Long so the contains() check matches ids by value.
        Long listItemId = cursor.getLong(viewHolder.ItemIdIndex);
        String listItemEntry = cursor.getString(viewHolder.textViewIndex);

        // Any positive item_checked value counts as checked; zero or below counts as unchecked.
        boolean listItemChecked = false;
        if (cursor.getInt(viewHolder.checkBoxIndex)>0)
            listItemChecked = true;


        viewHolder.checkBox.setChecked(listItemChecked);
        viewHolder.checkBox.setVisibility(View.VISIBLE);

        viewHolder.textView.setText(listItemEntry);
        // Rows are recycled, so strike-through must be cleared as well as set. Otherwise a reused
        // row would keep it after showing a checked item.
        if (listItemChecked)
            viewHolder.textView.setPaintFlags(viewHolder.textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        else if ((viewHolder.textView.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0)
            viewHolder.textView.setPaintFlags(viewHolder.textView.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
        viewHolder.textView.setVisibility(View.VISIBLE);


        View dragButton = view.findViewById(R.id.dragButton);
        dragButton.setVisibility(View.VISIBLE);


        // Recycled rows must also have their background reset to transparent here, or an old
        // highlight would carry over.
        if (selectedItems.contains(listItemId))
            viewHolder.listItemView.setBackgroundColor(context.getResources().getColor(R.color.bright_foreground_disabled_material_light));
        else
            viewHolder.listItemView.setBackgroundColor(Color.TRANSPARENT);


    }

    /**
     * Keeps the caller's list itself, not a copy. Later changes to it show at the next bind.
     */
    public void setSelectedItems(List<Long> selectedItemIds) {
        this.selectedItems = selectedItemIds;

        // Tells the list its data is no longer valid, so rows are drawn again with the new
        // highlighting.
        notifyDataSetInvalidated();
    }


    public int getHighlightedDividerPosition() {
        return highlightedDividerPosition;
    }

    public void setHighlightedDividerPosition(int highlightedDividerPosition) {
        this.highlightedDividerPosition = highlightedDividerPosition;
    }



    /**
     * Interface for Callback Functions of dragging and list input animation
     * @see EditListFragment
     */
    public interface AnimateListInput {

        /**
         * Drag Mode began
         * @param startPosition list position where dragging began
         * @param y begin of dragging y
         */
        void startDragMode(int startPosition, int y);

        /**
         * Drag Mode ended
         * @param startPosition list position where dragging began
         */
        void endDragMode(int startPosition);

        /**
         * Drag Mode moved
         * @param y view has moved to this height
         */
        void moveDragShadow(int y);

        /**
         * Automatic scrolling ended
         */
        void stopScrolling();

        /**
         * Top of list reached
         * Animate the insertion input below the top of list
         */
        void scrollTop();

        /**
         * End of list reached
         * Animate the insertion input below the end of list
         */
        void scrollDown();

        /**
         * Animate the insertion input position while touch event is hold
         * @param pos row position
         */
        void setListDivider(int pos);

        void animateListInput(int dropViewPosition, int draggedViewPosition);
    }
}
