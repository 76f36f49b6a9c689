/*
 * Shows an alert dialog with one text field and creates a new speech list from it. Pressing OK
 * passes the typed text to addSpeechList, which stores a new SpeechList through StorageImpl and
 * hands the returned id and the name to the hosting MainActivity as its active list. Cancel has no
 * listener, so it only dismisses the dialog.
 */
package de.eldelio.lis.speech2list.NavigationDrawer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import de.eldelio.lis.speech2list.EditList.SpeechList;
import de.eldelio.lis.speech2list.MainActivity;
import de.eldelio.lis.speech2list.R;
import de.eldelio.lis.speech2list.storage.Storage;
import de.eldelio.lis.speech2list.storage.StorageImpl;

/**
 * Dialog which asks for the name of a new speechlist, stores it and makes it the active list
 */
public class NewListDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText listNameField = new EditText(getActivity());
        // A view saves its state only when it has an id, so this lets the typed text survive the
        // dialog being recreated.
        listNameField.setId(R.id.newListName);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(R.string.newListDialogTitle)
                .setView(listNameField)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The text is read when OK is pressed and is not trimmed, so a name made
                        // only of spaces passes the length check.
                        addSpeechList(listNameField.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        return alertDialogBuilder.create();
    }

    private void addSpeechList(String listName) {
        // like an empty input field, an empty name adds nothing
        if (listName.length() > 0) {
            Storage storage = new StorageImpl(getActivity());
            SpeechList list = new SpeechList(listName);
            // The id that storage returns is what identifies the list from here on; setListId is
            // not called, so list itself keeps a null id.
            Long listId = storage.addSpeechList(list);
            ((MainActivity) getActivity()).setActiveListId(listId, list.getListName());
        }
    }
}
