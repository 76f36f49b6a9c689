/*
 * Stand-in for appcompat-v7's android.support.v7.app.ActionBarActivity, which no registry serves:
 * a support-v4 FragmentActivity whose support action bar and action modes hand on to the
 * framework's Toolbar action bar and ActionMode.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

public class ActionBarActivity extends FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * Here the framework android.app.ActionBar is returned, whereas appcompat's
     * getSupportActionBar returns its own android.support.v7.app.ActionBar type.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    public ActionMode startSupportActionMode(final ActionMode.Callback callback) {
        android.view.ActionMode frameworkMode = startActionMode(new android.view.ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(android.view.ActionMode frameworkMode, Menu menu) {
                return callback.onCreateActionMode(new ActionMode(frameworkMode), menu);
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode frameworkMode, Menu menu) {
                return callback.onPrepareActionMode(new ActionMode(frameworkMode), menu);
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode frameworkMode, MenuItem item) {
                return callback.onActionItemClicked(new ActionMode(frameworkMode), item);
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode frameworkMode) {
                callback.onDestroyActionMode(new ActionMode(frameworkMode));
            }
        });
        return frameworkMode == null ? null : new ActionMode(frameworkMode);
    }
}
