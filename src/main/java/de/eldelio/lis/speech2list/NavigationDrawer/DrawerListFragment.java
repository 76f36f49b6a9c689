/*
 * Shows the stored speech lists in the navigation drawer and lets the user switch, add and delete
 * lists. A loader built by storage delivers a cursor that onLoadFinished swaps into listAdapter,
 * which is only created in onCreateView; selectList and deleteList read list ids and names back
 * out of that adapter's cursor. Choosing a row makes it the active list in the hosting
 * MainActivity and closes the drawer. A long press reveals a row's delete button only when more
 * than one list exists, and the add button opens a dialog.
 */
package de.eldelio.lis.speech2list.NavigationDrawer;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import de.eldelio.lis.speech2list.MainActivity;
import de.eldelio.lis.speech2list.R;
import de.eldelio.lis.speech2list.storage.SqlContract;
import de.eldelio.lis.speech2list.storage.Storage;
import de.eldelio.lis.speech2list.storage.StorageImpl;

public class DrawerListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{

    private Storage storage;
    /**
     * Starts without a cursor; its rows come only from the loader callbacks, so position lookups
     * reflect the last cursor swapped in.
     */
    private CursorAdapter listAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        storage= new StorageImpl(getActivity());
        // Must follow the storage assignment above, since onCreateLoader asks storage for the
        // loader.
        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drawer_fragment, container, false);
        ListView listView = (ListView) view.findViewById(R.id.drawer_list);

        listAdapter = new DrawerAdapter(getActivity(), null, 0);
        listView.setAdapter(listAdapter);
        ImageButton addListButton = (ImageButton) view.findViewById(R.id.drawer_add_list_button);
        addListButton.setVisibility(View.VISIBLE);
        addListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewListDialog();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectList(position);
                DrawerLayout drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
                drawerLayout.closeDrawers();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
                //don't delete last speechlist
                if(listAdapter.getCount()>1) {
                    ImageView deleteListButton = (ImageView) view.findViewById(R.id.deleteListButton);
                    deleteListButton.setVisibility(View.VISIBLE);
                    deleteListButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.setVisibility(View.INVISIBLE);
                            deleteList(id);
                        }
                    });
                }
                // Returning true consumes the long press, so the item click that would select the
                // list does not also fire.
                return true;
            }
        });
        return view;
    }

    private void selectList(int position) {
        // getItem on a CursorAdapter returns its cursor already moved to that position, so the id
        // and name come from that row; the host activity must be a MainActivity.
        Cursor cursor = (Cursor) listAdapter.getItem(position);
        long listId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        String listName = cursor.getString(cursor.getColumnIndex(SqlContract.Lists.COLUMN_NAME_LIST_NAME));
        ((MainActivity)getActivity()).setActiveListId(listId, listName);
    }

    /**
     * Deletes the list, and if it was the active one selects a replacement: row 1 when the deleted
     * list is row 0, otherwise row 0. With rows holding ids 5, 7 and 9, deleting active list 5
     * selects id 7, and deleting active list 9 selects id 5. Row 1 exists in that case because the
     * long-press handler only offers deletion when there is more than one row.
     */
    private void deleteList(long speechlistId){
        storage.deleteSpeechlist(speechlistId);
        MainActivity mainActivity = (MainActivity)getActivity();
        if(mainActivity.getActiveListId() == speechlistId){
            selectList(listAdapter.getItemId(0) == speechlistId ? 1 : 0);
        }

    }


    private void openNewListDialog(){
        NewListDialogFragment newListDialogFragment = new NewListDialogFragment();
        newListDialogFragment.show(getActivity().getSupportFragmentManager(), "newListDialog");
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return storage.createNewCursorLoaderForNavigationDrawer();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the replaced cursor; the loader remains its owner.
        listAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor the loader is about to release.
        listAdapter.swapCursor(null);
    }
}
