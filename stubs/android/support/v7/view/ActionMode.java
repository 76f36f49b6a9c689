/*
 * Stand-in for appcompat-v7's android.support.v7.view.ActionMode, which no registry serves:
 * it hands on to the framework's ActionMode.
 */
package android.support.v7.view;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Forwards each call to a wrapped framework ActionMode, unlike appcompat's ActionMode, which is
 * abstract and wraps nothing.
 */
public class ActionMode {
    public interface Callback {
        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }

    private final android.view.ActionMode frameworkMode;

    public ActionMode(android.view.ActionMode frameworkMode) {
        this.frameworkMode = frameworkMode;
    }

    public MenuInflater getMenuInflater() {
        return frameworkMode.getMenuInflater();
    }

    public Menu getMenu() {
        return frameworkMode.getMenu();
    }

    public void invalidate() {
        frameworkMode.invalidate();
    }

    public void finish() {
        frameworkMode.finish();
    }
}
