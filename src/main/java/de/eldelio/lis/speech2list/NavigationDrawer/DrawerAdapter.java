package de.eldelio.lis.speech2list.NavigationDrawer;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.eldelio.lis.speech2list.R;
import de.eldelio.lis.speech2list.storage.SqlContract;

/**
 * Cursor Adapter
 * for filling the rows of the navigation drawer with the speechlists
 */
public class DrawerAdapter extends CursorAdapter {

    public DrawerAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return LayoutInflater.from(context).inflate(R.layout.drawer_list_row, viewGroup, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView listName = (TextView) view.findViewById(R.id.drawerListName);
        listName.setText(cursor.getString(cursor.getColumnIndex(SqlContract.Lists.COLUMN_NAME_LIST_NAME)));
        // the delete button is shown only after a long press on the row
        view.findViewById(R.id.deleteListButton).setVisibility(View.INVISIBLE);
    }
}
