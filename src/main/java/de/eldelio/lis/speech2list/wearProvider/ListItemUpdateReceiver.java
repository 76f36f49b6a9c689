/*
 * Turns any broadcast it receives into a start request for WearDataSyncService, tagging the intent
 * with "UPDATE_DATA" so that the service pushes the phone's list to the wearable data layer.
 */
package de.eldelio.lis.speech2list.wearProvider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ListItemUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // start sync to the wearable data layer on broadcast
        Intent updateWearIntent = new Intent(context, WearDataSyncService.class);
        updateWearIntent.putExtra(Intent.EXTRA_TEXT, "UPDATE_DATA");
        context.startService(updateWearIntent);
    }
}
