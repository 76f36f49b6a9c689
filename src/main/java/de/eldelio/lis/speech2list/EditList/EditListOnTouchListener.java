package de.eldelio.lis.speech2list.EditList;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import de.eldelio.lis.speech2list.MainActivity;
import de.eldelio.lis.speech2list.R;
import de.eldelio.lis.speech2list.storage.Storage;
import de.eldelio.lis.speech2list.storage.StorageImpl;

/*
 * This OnTouchListener handles the drag 'n drop mode of an EditListView.
 * The user can change the order of the items by touching a list entry within its drag area (left of the right edge of the drag button).
 * To drop the entry in the desired location, the user has to move the lifted entry to the desired target location and release it.
 * When an item will be dragged and dropped to an other position, the following steps will be done:
 *      1) calculate the positions from where and to where the item will be moved
 *      2) highlight the list divider at the new position as a preview
 *      3) scroll the whole list down or up, while the user shows the wish to move the item to the end or beginning of the list
 */
public class EditListOnTouchListener implements View.OnTouchListener
{

    /**
     * Stays set across calls until ACTION_UP or ACTION_CANCEL. Only ACTION_DOWN inside the drag
     * area on a real row sets it, so MOVE, UP and CANCEL are ignored outside a drag. The DOWN
     * event itself falls into the switch below, but no case matches it.
     */
    private boolean dragMode = false;                                                               // flag when drag mode is on
    /**
     * Keeps scrollTop/scrollDown from being restarted by every MOVE event inside an edge zone. It
     * is cleared when the finger leaves the zones, and on UP and CANCEL.
     */
    private boolean scroll = false;                                                                 // flag when we need to scroll the list
    private int startPosition;                                                                      // position the list item was lifted from
    private static final String TAG = "EditListOnTouchListener";                                    // tag for debugging
    /**
     * The bottom zone is measured from the list height. For example, with a list 1000 px high,
     * scrolling down starts once eventY is above 870.
     */
    private static final int SCROLL_AREA = 130;                                                     // height in pixels of the areas at the top and bottom that start scrolling

    /**
     *
     * @param v -view- the list view that receives the touch event
     * @param event -MotionEvent- event that describes the movement
     * @return True if touch_event was consumed
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // variables
        Boolean handled = false;
        int eventY = (int) event.getY();
        int eventX = (int) event.getX();

        // only handle touch events when there is at least one entry in the list
        ListView listView = (ListView) v;
        v.requestFocus();
        if (listView.getCount() > 0)
        {

            // get activity and its elements
            Context context = v.getContext();
            // Taken from the first dragButton found inside the list, so all rows are assumed to
            // share the same drag area width.
            int dragButtonRight = v.findViewById(R.id.dragButton).getRight();
            MainActivity activity = (MainActivity)context;
            EditListAdapter.AnimateListInput animateList = (EditListAdapter.AnimateListInput)activity.getSupportFragmentManager().findFragmentById(R.id.editList_fragment);

            // check if drag 'n drop is enabled by touching the list drag area
            if(event.getAction() == MotionEvent.ACTION_DOWN && eventX < dragButtonRight)
            {
                // get touched position of the list that has user interaction
                startPosition = listView.pointToPosition(eventX, eventY);

                // if pointToPosition returns -1 the user clicked the very top/bottom of the list
                if (startPosition >= 0) {
                    // create the drag shadow list item and start the drag mode
                    animateList.startDragMode(startPosition, eventY);
                    dragMode = true;
                    handled = true;
                }
            }

            // if we're not already in drag mode ignore all touch events but the event that enables the drag mode
            if (dragMode)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_MOVE: {
                        // move the drag shadow
                        animateList.moveDragShadow(eventY);

                        // insert the preview item at the correct position
                        int itemPosition = listView.pointToPosition(eventX, eventY-listView.getChildAt(0).getHeight()/2);
                        // The probe point is half a row above the finger, and the row height comes
                        // from child 0, so rows are assumed to be equally high. pointToPosition
                        // returns -1 when no row is hit, and that value is passed on as it is.
                        animateList.setListDivider(itemPosition);

                        // scroll the list if drag shadow is at the top or bottom of the list

                        // if movement is at the top, scroll towards the top of the list
                        if (eventY < SCROLL_AREA) {
                            // Scrolling is started only once per entry into an edge zone.
                            if (!scroll) {
                                scroll = true;
                                animateList.scrollTop();
                            }
                        }
                        // if movement is at the bottom, scroll towards the end of the list
                        else if (eventY > listView.getHeight() - SCROLL_AREA) {
                            if (!scroll) {
                                scroll = true;
                                animateList.scrollDown();
                            }
                        } else {
                            // Leaving both zones stops scrolling and re-arms the flag, so the next
                            // entry into a zone starts scrolling again.
                            scroll = false;
                            animateList.stopScrolling();
                        }
                        handled = true;
                        break;
                    }

                    // The drop target is probed half a row below the finger, whereas the divider
                    // preview is probed half a row above it.
                    case MotionEvent.ACTION_UP: {
                        // take the position of an item from the listview and get the entry from the database

                        // calculate drop position so that the listItem will be replaced correctly (need middle position of dragged item)
                        int dropPosition = listView.pointToPosition(eventX, eventY + ((listView.getChildAt(0).getHeight())/2));

                        // check if we need to change the drop position for the preview items for the animation
                        int korrektur = 0;
                        Cursor cursor;
                        // With -1, a finger below the top of the last visible row means the item
                        // goes after the last visible item (+1). Otherwise it goes before the
                        // first visible item (-1).
                        if(dropPosition < 0)      // drop position is outside of the list
                        {
                            int lastPosition = listView.getLastVisiblePosition();
                            // drop item is at the end of the list
                            if(eventY > getViewAtPosition(listView, lastPosition).getTop() ) {
                                dropPosition = listView.getLastVisiblePosition();
                                cursor = (Cursor) listView.getAdapter().getItem(dropPosition);
                                korrektur = 1;
                            }
                            // drop item is at the beginning of the list
                            else{
                                dropPosition = listView.getFirstVisiblePosition();
                                cursor = (Cursor) listView.getAdapter().getItem(dropPosition);
                                korrektur = -1;
                            }
                        }
                        else{                   // drop position is within the list
                            cursor = (Cursor) listView.getAdapter().getItem(dropPosition);
                            // dropItem is at the top of the list
                            if(dropPosition == 0) {
                                // A drop onto position 0 puts the item before the first row. For
                                // example, a row with list_ordinal 5 and korrektur -1 gives
                                // ordinalNew 4.
                                korrektur = -1;
                            }
                        }

                        // get ordinal value to insert dragged ListItem at the correct position of the db
                        // if dropPosition == 0, so that the item will be inserted at the top, the drop location will be one step before the ordinal value
                        int ordinalNew = cursor.getInt(cursor.getColumnIndex("list_ordinal")) + korrektur;

                        // stop the drag 'n drop mode by dropping the selected list item drop position of the list
                        long itemId = listView.getAdapter().getItemId(startPosition);
                        // The id comes from startPosition, the row that was lifted, not from the
                        // drop row.
                        Storage storage = new StorageImpl(context);
                        storage.updateSortOrder(itemId, activity.getActiveListId(), ordinalNew);
                        // The flags are reset before the animation runs, so later touches start
                        // from a clean state.
                        dragMode = false;
                        scroll = false;

                        // get the input for the screen animation
                        animateList.animateListInput(dropPosition, startPosition);

                        // stop drag mode
                        animateList.endDragMode(startPosition);

                        handled = true;
                        break;
                    }

                    // Nothing is written to storage, so the order stays unchanged. handled stays
                    // false for this event.
                    case MotionEvent.ACTION_CANCEL:
                        // if the system cancels this action, then reset our drag mode so we don't have problems later.
                        dragMode = false;
                        scroll = false;
                        animateList.endDragMode(startPosition);
                        v.invalidate();
                        break;
                }
            }
        }
        Log.d(TAG, "TouchEvent handled: " + handled);
        return handled;
    }

    /**
     *
     * @param listView -listView where the correct position is needed-
     * @param position -position of the listView item-
     * @return -view at the specific position-
     */
    private View getViewAtPosition(ListView listView, int position) {
        // Maps an adapter position to a child index. For example, with first visible 10 and no
        // headers, position 13 is child 3. getChildAt returns null for positions that are not on
        // screen.
        int firstPosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        return listView.getChildAt(position - firstPosition);
    }
}
