/*
 * Shows the items of the active list in a cursor-backed ListView and handles taps, selection and
 * drags on them. A tap toggles an item's checked state, while a long press opens a contextual
 * action mode in which taps build a multi-selection for editing or deleting. The drag callbacks of
 * EditListAdapter.AnimateListInput move a translucent snapshot of the dragged row, highlight the
 * drop divider and auto-scroll the list. Data changes go through a Storage instance, and each
 * reload arrives in onLoadFinished, which swaps the cursor, scrolls to a pending position and
 * restores a carried-over selection. Two parallel lists, item ids and list positions, hold the
 * selection and are shared by the click handler, the action mode callbacks, deletion and state
 * saving. The host must be a MainActivity implementing EditListListener, since the fragment reads
 * the active list id from it and forwards edit requests to it.
 */
package de.eldelio.lis.speech2list.EditList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.eldelio.lis.speech2list.MainActivity;
import de.eldelio.lis.speech2list.R;
import de.eldelio.lis.speech2list.storage.Storage;
import de.eldelio.lis.speech2list.storage.StorageImpl;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * A fragment representing the edit list form.
 * <p/>
 * activities containing this fragment MUST implement the {@link EditListListener}
 * interface.
 */

public class EditListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, EditListAdapter.AnimateListInput, ActionMode.Callback {

    /**
     * Hosting activity cast in onAttach; receives edit requests from both the action mode and the
     * context menu.
     */
    private EditListListener editListListener;
    /**
     * Keys for the values onSaveInstanceState writes and onCreateView reads back.
     */
    private static final String ELEMENT_TO_SELECT = "ELEMENT_TO_SELECT";
    private static final String NOT_PERSISTED_ITEM_VALUE = "NOT_PERSISTED_ITEM_VALUE";
    private static final String NOT_PERSISTED_ITEM_ID = "NOT_PERSISTED_ITEM_ID";
    private static final String SELECTED_ITEMS = "SELECTED_ITEMS";
    private static final String SELECTED_ITEMS_LIST_POSITION = "SELECTED_ITEMS_LIST_POSITION";
    private static final String NOT_PERSISTED_ITEM_CHECKED = "NOT_PERSISTED_ITEM_CHECKED";
    private static final String EDIT_MODE = "EDIT_MODE";
    /**
     * List position to scroll to on the next setListSelection call; -1 means none, and
     * setListSelection resets it to -1 once it has scheduled the scroll.
     */
    private int elementToSelect;
    /**
     * Created in onCreate; item reads and writes in this class go through it.
     */
    private Storage storage;

    private EditListAdapter listAdapter;
    /**
     * Loader for the list shown now; its id is the list id, which initializeListById uses to
     * destroy it before loading another list.
     */
    private Loader<Cursor> cursorLoader;
    /**
     * Item whose changes persistListItem writes before a new item is added; null when nothing is
     * pending.
     */
    private ListItem notPersistedItem;
    /**
     * Selected item ids and their list positions, kept side by side: the click handler adds or
     * removes an entry in both, and onDestroyActionMode and onLoaderReset clear both.
     */
    private List<Long> selectedItems = new ArrayList<Long>();
    private List<Integer> selectedItemsListPosition = new ArrayList<Integer>();
    /**
     * Drawables for a divider highlighted as drop target and for a plain divider, loaded in
     * onStart.
     */
    private Drawable listDividerActive, listDivider;
    /**
     * Image view holding a snapshot of the dragged row; shown in startDragMode, moved by
     * moveDragShadow and hidden in endDragMode.
     */
    private ImageView dragShadow;
    private ListAnimator listAnimator;
    /**
     * While true, a posted ListScroller keeps reposting itself; stopScrolling sets it false to end
     * the loop.
     */
    private Boolean scroll = false;
    private LinearLayout revertDialog;
    private TextView revertDialogText;
    /**
     * True while the contextual action mode is active; decides whether a tap selects an item or
     * toggles its checked state.
     */
    private boolean actionMode = false;
    /**
     * Mode passed to the action mode callbacks; invalidated on selection changes so
     * onPrepareActionMode can update the menu.
     */
    private ActionMode mActionMode;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows fragments to communicate with their
     * parent activity.
     */
    public interface EditListListener {
        /**
         * Callback for when the item entry field should be edited.
         */
        void sendUpdateItem(long id, String keyboardInput);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Make sure that the container activity has implemented the callback interface. If not, it throws an exception
        if (!(activity instanceof EditListListener)) {
            throw new ClassCastException(activity.toString() + " must implement EditListListener");
        }
        editListListener = (EditListListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storage = new StorageImpl(getActivity());

        final MainActivity mainActivity = (MainActivity) getActivity();
        Long listId = mainActivity.getActiveListId();
        cursorLoader = getLoaderManager().initLoader(listId.intValue(), null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            elementToSelect = savedInstanceState.getInt(ELEMENT_TO_SELECT);
            selectedItems.clear();
            //convert long[] to List<Long>
            for (long selectedItem : savedInstanceState.getLongArray(SELECTED_ITEMS)) {
                selectedItems.add(selectedItem);
            }
            selectedItemsListPosition.clear();
            //convert int[] to List<Integer>
            for (int selectedItemPosition : savedInstanceState.getIntArray(SELECTED_ITEMS_LIST_POSITION)) {
                selectedItemsListPosition.add(selectedItemPosition);
            }

            long itemId = savedInstanceState.getLong(NOT_PERSISTED_ITEM_ID);
            String itemEntry = savedInstanceState.getString(NOT_PERSISTED_ITEM_VALUE);
            boolean itemIsChecked = savedInstanceState.getBoolean(NOT_PERSISTED_ITEM_CHECKED);
            notPersistedItem = new ListItem(itemEntry, itemIsChecked, itemId);
        } else {
            elementToSelect = -1;
        }

        View view = inflater.inflate(R.layout.edit_list, container, false);
        //Connect the Adapter to the list, so it can be rendered
        listAdapter = new EditListAdapter(getActivity(), null, 0);
        listAdapter.setSelectedItems(selectedItems);
        setListAdapter(listAdapter);
        return view;
    }

    @Override
    public void onStart() {

        // Listeners and view lookups are set up here because getListView and getView need the view
        // built in onCreateView.
        registerForContextMenu(getListView());
        getListView().setOnTouchListener(new EditListOnTouchListener());
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                startActionMode();
                // Returning false leaves the long press unconsumed, so the context menu registered
                // above can still be built for it.
                return false;
            }
        });

        dragShadow = (ImageView) getView().findViewById(R.id.dragShadow);
        revertDialog = (LinearLayout) getView().findViewById(R.id.revertDialog);
        revertDialogText = (TextView) revertDialog.findViewById(R.id.revertDialogText);
        listAnimator = new ListAnimator(this);

        listDividerActive = getResources().getDrawable(R.drawable.list_divider_active);
        listDivider = getResources().getDrawable(R.drawable.list_divider);

        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Starts the contextual action bar with this fragment as the callback; onCreateActionMode then
     * stores the mode. The cast requires the host to be an ActionBarActivity.
     */
    private void startActionMode() {
        // Start the CAB using the ActionMode.Callback defined below
        ((ActionBarActivity) getActivity()).startSupportActionMode(this);
        actionMode = true;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);

        if (actionMode) {
            //if id is not included in the list-> add it.
            if (!selectedItems.contains(id)) {
                selectedItems.add(id);
                selectedItemsListPosition.add(position);
                mActionMode.invalidate();
            }
            //if id is already included in the list-> remove it and invalidate the mActionMode
            else {
                // The long id is boxed to Long here, so this removes by value.
                selectedItems.remove(id);
                // Integer.valueOf forces remove(Object); passing the bare int would remove by
                // index. Example: with positions [7, 3], tapping row 3 again removes the entry 3,
                // not the element at index 3.
                selectedItemsListPosition.remove(Integer.valueOf(position));
                mActionMode.invalidate();
            }
            listAdapter.setSelectedItems(selectedItems);
        } else {
            CheckBox checkBox = (CheckBox) v.findViewById(R.id.listItemCheckBox);
            storage.checkItem(((MainActivity) getActivity()).getActiveListId(), id, !checkBox.isChecked());
        }
    }

    public Boolean getScroll() {
        return scroll;
    }

    /**
     * Initialising the list when the lists are switched
     */
    public void initializeListById(int listId) {
        // The old loader is destroyed so it stops delivering cursors for the previous list. The
        // new id makes initLoader create a fresh loader through onCreateLoader, which reads the
        // active list from MainActivity, so the activity must already point at the new list.
        if (cursorLoader != null) {
            getLoaderManager().destroyLoader(cursorLoader.getId());
        }
        cursorLoader = getLoaderManager().initLoader(listId, null, this);
    }

    /**
     * Maps an adapter position to its on-screen child: the child index is the position minus the
     * first visible position plus the header count. Example: first visible 5, no headers, position
     * 7 gives child 2. Off-screen positions have no child, which is why the drop and delete paths
     * check isVisiblePosition first.
     */
    View getViewAtPosition(int position) {
        final int firstPosition = getListView().getFirstVisiblePosition() - getListView().getHeaderViewsCount();
        return getListView().getChildAt(position - firstPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ELEMENT_TO_SELECT, elementToSelect);

        if (notPersistedItem != null) {
            outState.putLong(NOT_PERSISTED_ITEM_ID, notPersistedItem.getItemId());
            outState.putString(NOT_PERSISTED_ITEM_VALUE, notPersistedItem.getItemEntry());
            outState.putBoolean(NOT_PERSISTED_ITEM_CHECKED, notPersistedItem.isChecked());
        }
        outState.putBoolean(EDIT_MODE, selectedItems.size() > 0);

        long[] selectedArray = new long[selectedItems.size()];
        for (int i = 0; i < selectedArray.length; i++) {
            selectedArray[i] = selectedItems.get(i);
        }
        outState.putLongArray(SELECTED_ITEMS, selectedArray);

        int[] selectedPositionArray = new int[selectedItemsListPosition.size()];
        for (int i = 0; i < selectedPositionArray.length; i++) {
            selectedPositionArray[i] = selectedItemsListPosition.get(i);
        }
        outState.putIntArray(SELECTED_ITEMS_LIST_POSITION, selectedPositionArray);
    }

    /**
     * OnActionMode callbacks
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Called when the mActionMode is created. startActionMode() will create the
        // mActionMode object and will call onCreateActionMode().  here we can inflate a
        // mActionMode menu XML file to provide items for the mActionMode
        mActionMode = mode;
        // Fills the bar from list_action_mode_menu and sets the visibility of its first item from
        // the selection size.
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.list_action_mode_menu, menu);
        actionMode = true;

        Log.d(getTag(), "ActionMode created");

        // The first menu item is shown for zero or one selected items and hidden for more, since
        // the edit action works on a single item.
        if (selectedItems.size() > 1) {
            //disable edit menu item
            mode.getMenu().getItem(0).setVisible(false);
        } else {
            mode.getMenu().getItem(0).setVisible(true);
        }
        return true;
    }

    // Called each time the mActionMode is shown. Always called after onCreateActionMode, but
    // may be called multiple times if the mActionMode is invalidated.
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Same visibility rule as onCreateActionMode, rerun on each invalidate from
        // onListItemClick. Example: selecting a second row hides the first menu item, and
        // deselecting back to one shows it again.
        mActionMode = mode;
        if (selectedItems.size() > 1) {
            //disable edit menu item
            mode.getMenu().getItem(0).setVisible(false);
        } else {
            mode.getMenu().getItem(0).setVisible(true);
        }
        return true;
    }

    // Called when the user selects a contextual menu item
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Edit sends the first selected item to the listener, and delete removes all selected
        // items. Both show a dialog when nothing is selected.
        switch (item.getItemId()) {
            case R.id.editItemAction:
                if (selectedItems.size() > 0) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    ListItem listItem = storage.getItemById(mainActivity.getActiveListId(), selectedItems.get(0));
                    editListListener.sendUpdateItem(listItem.getItemId(), listItem.getItemEntry());
                    // The scroll target is read before finishing, because finishing the mode runs
                    // onDestroyActionMode, which clears the position list. If no position is
                    // recorded, the old target is kept.
                    elementToSelect = selectedItemsListPosition.size() > 0 ? selectedItemsListPosition.get(0) : elementToSelect;
                    mode.finish(); // Action picked, so close the CAB
                    // After that clearing, the edited item's id is put back and handed to the
                    // adapter; updateItem clears it again once the edit is saved.
                    selectedItems.add(listItem.getItemId());
                    listAdapter.setSelectedItems(selectedItems);
                } else {
                    showNothingSelectedDialog();
                }
                return true;
            case R.id.deleteItemAction:
                if (selectedItems.size() > 0) {
                    // Deletion runs before finish because it reads both selection lists, which
                    // onDestroyActionMode empties.
                    deleteSelectedListItems();
                    mode.finish();
                } else {
                    showNothingSelectedDialog();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Shows a message with a single OK button that only dismisses it.
     */
    private void showNothingSelectedDialog() {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // 2. Chain together various setter methods to set the dialog characteristics
        alertDialogBuilder.setMessage(getResources().getString(R.string.nothingSelectedMessage))
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });
        // 3. Get the AlertDialog from create()
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    // Called when the user exits the mActionMode
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Ends selection: empties both lists, passes the empty list to the adapter and makes taps
        // toggle checked state again.
        Log.d(getTag(), "ActionMode destroyed");
        selectedItems.clear();
        selectedItemsListPosition.clear();
        listAdapter.setSelectedItems(selectedItems);
        actionMode = false;
    }

    /**
     * LoaderCallbacks
     */

    /*
     * callback method that gets called if we create a new LoaderObject
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id argument is not used; the cursor comes from storage for whichever list
        // MainActivity reports as active.
        return storage.createNewCursorLoaderForEditList(((MainActivity) getActivity()).getActiveListId());
    }

    /*
     * callback method that gets called when a loader is ready to display the data
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // The new cursor is set first, then any pending scroll target is applied, then a selection
        // carried across the reload or restored from saved state reopens the action mode.
        listAdapter.swapCursor(data);
        setListSelection();

        // if we had selectedItems, so we have to restore it first, after the listCursor got refreshed
        if (!selectedItemsListPosition.isEmpty()) {

            //safe selectedItemsLists to a tmp selected lists
            List<Long> selected = new ArrayList<Long>();
            // Copies are taken because starting the action mode may end one that is running, and
            // onDestroyActionMode would then clear both lists. The copies are written back
            // afterwards.
            selected.addAll(selectedItems);
            List<Integer> selectedPosition = new ArrayList<Integer>();
            selectedPosition.addAll(selectedItemsListPosition);

            startActionMode();

            //set the fields
            selectedItems.clear();
            selectedItems.addAll(selected);
            selectedItemsListPosition.clear();
            selectedItemsListPosition.addAll(selectedPosition);
        }
    }

    /*
     * Callback method that gets called when a loader is going to be reset
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // Drops the adapter's cursor so it no longer uses the one the loader is releasing. The
        // selection is cleared because its ids and positions refer to that data.
        listAdapter.swapCursor(null);
        selectedItems.clear();
        selectedItemsListPosition.clear();
    }


    /**
     * Order matters: the action mode is closed, any pending item is written, then the new
     * unchecked item is added. The scroll target becomes the current row count, one past the last
     * index (4 rows give 4), which onLoadFinished scrolls to on the next load.
     */
    public void addNewItem(String itemEntry) {

        //stop edit mode
        if (actionMode) mActionMode.finish();

        //persist the edited notPersistedItem before a new item is created and persisted
        persistListItem();

        ListItem listItem = new ListItem(itemEntry, false);
        storage.addListItem(((MainActivity) getActivity()).getActiveListId(), listItem);
        elementToSelect = getListAdapter().getCount();
    }

    /**
     * Loads the item by id from the active list, replaces its text and writes it back. Then it
     * clears the id re-added by the edit action and scrolls to the target recorded there, if any.
     */
    public void updateItem(long itemId, String keyboardInput) {

        MainActivity mainActivity = (MainActivity) getActivity();
        ListItem listItem = storage.getItemById(mainActivity.getActiveListId(), itemId);
        listItem.setItemEntry(keyboardInput);
        storage.updateListItem(mainActivity.getActiveListId(), listItem);

        selectedItems.clear();
        listAdapter.setSelectedItems(selectedItems);
        setListSelection();
    }

    /**
     * Deletes the list's done items through storage and offers undo through the revert bar.
     */
    public void deleteAllDoneItems() {
        storage.deleteAllDoneItems(((MainActivity) getActivity()).getActiveListId());
        showRevertDialog();
    }

    /*
     * EditListAdapter Callback for swapping of listItems
     */
    @Override
    public void animateListInput(int dropViewPosition, int draggedViewPosition) {
        // Delegates the row swap animation to the ListAnimator created in onStart.
        listAnimator.animateListInput(dropViewPosition, draggedViewPosition);
    }

    @Override
    public void startDragMode(int startPosition, int y) {

        //locking orientation for tablets
        OrientationLocker orientationLocker = new OrientationLocker(getActivity());
        orientationLocker.lockOrientation();

        //locking drawer while dragging
        ((DrawerLayout) getActivity().findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        //getting the View from the given position which should be dragged
        View listItem = getViewAtPosition(startPosition);

        //setting background for shadow by creating a screenshot of the item with hologrey background
        listItem.setDrawingCacheEnabled(true);
        // The grey background is set only for the snapshot and reset to transparent right after,
        // so the shadow carries the grey while the row in the list stays clear.
        listItem.setBackgroundColor(getResources().getColor(R.color.hologrey_5));
        Bitmap dragShadowBackground = listItem.getDrawingCache();
        listItem.setBackgroundColor(Color.TRANSPARENT);

        //elements invisible
        listItem.findViewById(R.id.dragButton).setVisibility(View.INVISIBLE);
        // The row keeps its space but shows nothing, leaving a gap where the item was; endDragMode
        // makes these views visible again.
        listItem.findViewById(R.id.listItemCheckBox).setVisibility(View.INVISIBLE);
        listItem.findViewById(R.id.listItemText).setVisibility(View.INVISIBLE);

        setBackground(dragShadowBackground, dragShadow);

        //fitting dragShadow and alpha effect
        dragShadow.setMinimumHeight(dragShadowBackground.getHeight());
        RelativeLayout.LayoutParams layoutParamsDragShadow = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The top margin centres the shadow on the touch point: y 200 with a 60 px tall shadow
        // gives a margin of 170.
        int marginTop = y - (dragShadow.getHeight() / 2);
        layoutParamsDragShadow.setMargins(0, marginTop, 0, 0);
        dragShadow.setLayoutParams(layoutParamsDragShadow);
        // setAlpha exists from API 11. On older versions, a zero-length AlphaAnimation with
        // fillAfter holds the 0.7 alpha instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            dragShadow.setAlpha(0.7f);
        } else {
            final AlphaAnimation alphaAnimation = new AlphaAnimation(0.7f, 0.7f);
            alphaAnimation.setDuration(0);
            // keep the alpha after the animation has ended
            alphaAnimation.setFillAfter(true);
            dragShadow.startAnimation(alphaAnimation);
        }

        //pushing dragShadow on top of the list
        dragShadow.setVisibility(View.VISIBLE);
    }

    /**
     * setBackground exists from API 16, and older versions use setBackgroundDrawable. This
     * overload wraps the bitmap in a drawable built with the fragment's resources.
     */
    private void setBackground(Bitmap background, ImageView view) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            view.setBackground(new BitmapDrawable(getResources(), background));
        } else {
            view.setBackgroundDrawable(new BitmapDrawable(getResources(), background));
        }
    }

    /**
     * Same API split for an existing drawable; used to paint divider highlights.
     */
    private void setBackground(Drawable background, View view) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    @Override
    public void moveDragShadow(int y) {
        RelativeLayout.LayoutParams layoutParamsDragShadow = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int marginTop = y - (dragShadow.getHeight() / 2);
        layoutParamsDragShadow.setMargins(0, marginTop, 0, 0);
        dragShadow.setLayoutParams(layoutParamsDragShadow);
    }

    @Override
    public void endDragMode(int startPosition) {
        //dragging finished
        disableHighlightedDivider();

        //unlocking orientation for tablets
        OrientationLocker orientationLocker = new OrientationLocker(getActivity());
        orientationLocker.unlockOrientation();

        //unlocking drawer
        DrawerLayout drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        //stop list scrolling
        stopScrolling();

        //removing drag ImageView from the list
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            dragShadow.clearAnimation();
        }

        dragShadow.setVisibility(View.GONE);

        //Remove InvisibleView and display original dragged Object
        if (isVisiblePosition(startPosition)) {
            View listItem = getViewAtPosition(startPosition);
            listItem.findViewById(R.id.dragButton).setVisibility(View.VISIBLE);
            listItem.findViewById(R.id.listItemCheckBox).setVisibility(View.VISIBLE);
            listItem.findViewById(R.id.listItemText).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void scrollTop() {
        scroll = true;
        getListView().post(new ListScroller(-10));
    }

    @Override
    public void scrollDown() {
        scroll = true;
        getListView().post(new ListScroller(10));
    }

    @Override
    public void stopScrolling() {
        scroll = false;
    }

    @Override
    public void setListDivider(int dividerPosition) {

        disableHighlightedDivider();
        if (isVisiblePosition(dividerPosition)) {
            listAdapter.setHighlightedDividerPosition(dividerPosition);
            View itemDivider = getViewAtPosition(dividerPosition).findViewById(R.id.listItemDivider);
            setBackground(listDividerActive, itemDivider);
        }
    }

    /**
     * A negative adapter position means no highlight. The stored position is reset to -1 even when
     * its row is off screen; only the repaint is skipped then.
     */
    void disableHighlightedDivider() {
        int highlightedDividerPosition = listAdapter.getHighlightedDividerPosition();
        if (highlightedDividerPosition >= 0) {
            if (isVisiblePosition(highlightedDividerPosition)) {
                View itemDivider = getViewAtPosition(highlightedDividerPosition).findViewById(R.id.listItemDivider);
                setBackground(listDivider, itemDivider);
            }
            listAdapter.setHighlightedDividerPosition(-1);
        }
    }

    /**
     * Runnable that scrolls the list by offset pixels over 10 ms and reposts itself to the list
     * while getScroll returns true, so a single post gives continuous scrolling.
     */
    private class ListScroller implements Runnable {

        private int offset;

        public ListScroller(int offset) {
            this.offset = offset;
        }

        public void run() {
            scroll();
            restart();
        }

        private void scroll() {
            getListView().smoothScrollBy(offset, 10);
        }

        private void restart() {
            if (getScroll())
                getListView().post(this);
        }
    }

    /**
     * Animates the collapse of the selected rows that are on screen, then deletes all selected ids
     * in storage whether visible or not and shows the revert bar.
     */
    private void deleteSelectedListItems() {

        for (int selectedItemPosition : selectedItemsListPosition) {
            if (isVisiblePosition(selectedItemPosition)) {
                View viewToHide = getViewAtPosition(selectedItemPosition);
                removeRow(viewToHide);
            }
        }

        if (selectedItems.size() > 0) {
            storage.deleteBunchOfItems(selectedItems);
            showRevertDialog();
        }
    }

    /**
     * Shrinks the row's height linearly over 300 ms; with an initial height of 120, interpolated
     * time 0.25 gives 90. Zero heights are not written, so the final frame leaves the previous
     * height.
     */
    private void removeRow(final View row) {
        final int initialHeight = row.getHeight();

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                int newHeight = (int) (initialHeight * (1 - interpolatedTime));
                if (newHeight > 0) {
                    row.getLayoutParams().height = newHeight;
                    row.requestLayout();
                }
            }
        };

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The height is set back when done, since the list may reuse this view for another
                // row.
                row.getLayoutParams().height = initialHeight;
                row.requestLayout();
            }
        });

        anim.setDuration(300);
        row.startAnimation(anim);
    }

    /**
     * Shows the undo bar, and a tap on it asks storage to revert the deleted items and hides the
     * bar. Without a tap, it waits 3000 ms, fades from 0.7 to 0 over 300 ms and is then set GONE.
     */
    private void showRevertDialog() {

        revertDialog.setVisibility(View.VISIBLE);
        revertDialogText.setText(getString(R.string.revertDialogText));
        revertDialogText.setVisibility(View.VISIBLE);
        revertDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storage.revertDeletedItems();
                hideRevertDialog();
            }
        });

        final AlphaAnimation alphaAnimation = new AlphaAnimation(0.7f, 0.0f);
        alphaAnimation.setDuration(300);
        // fillAfter keeps the faded state until the end listener hides the view and clears the
        // animation.
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setStartOffset(3000);
        revertDialog.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                revertDialog.setVisibility(View.GONE);
                revertDialog.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Hides the bar and its text at once and cancels any pending fade.
     */
    private void hideRevertDialog() {
        revertDialog.setVisibility(View.GONE);
        revertDialogText.setVisibility(View.GONE);
        revertDialog.clearAnimation();
    }

    private void deleteListItem(long itemId) {
        storage.deleteListItem(itemId);
    }

    /**
     * Writes the pending item to the active list and sets it to null, so it is written at most
     * once.
     */
    private void persistListItem() {
        if (notPersistedItem != null) {
            MainActivity mainActivity = (MainActivity) getActivity();
            storage.updateListItem(mainActivity.getActiveListId(), notPersistedItem);
            notPersistedItem = null;
        }
    }

    /**
     * Consumes elementToSelect by resetting it to -1, so each target is scrolled to once. The
     * value is captured in a final local because the field is reset before the delayed runnable
     * runs 300 ms later.
     */
    public void setListSelection() {

        if (elementToSelect >= 0) {
            final int finalElementToSelect = elementToSelect;
            final ListView listView = getListView();
            listView.clearFocus();
            elementToSelect = -1;
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(finalElementToSelect);
                }
            }, 300);
        }
    }

    /*
     * OnClick-Listener and Context menu like options
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Handles the context menu of a long-pressed row, where info.id is that row's item id.
        // Edit forwards it to the listener, and delete removes it from storage without the revert
        // bar.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.editItemAction:

                //passing the chosen context menu item to the listener for editing
                MainActivity mainActivity = (MainActivity) getActivity();
                ListItem listItem = storage.getItemById(mainActivity.getActiveListId(), info.id);
                editListListener.sendUpdateItem(listItem.getItemId(), listItem.getItemEntry());
                return super.onContextItemSelected(item);

            case R.id.deleteItemAction:

                deleteListItem(info.id);
                return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Inclusive range check against the visible adapter positions. Example: with rows 5 to 12
     * visible, 5 and 12 count, and 13 does not.
     */
    boolean isVisiblePosition(int position) {
        return getListView().getFirstVisiblePosition() <= position && getListView().getLastVisiblePosition() >= position;
    }
}
