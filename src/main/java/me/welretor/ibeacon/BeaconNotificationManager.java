/*
 * Turns a beacon whose countdown has run out into a system notification. handleBeaconNotification
 * picks the path. A beacon with a stored message gets a big-text notification whose tap opens
 * BeaconMessageActionActivity, and the event is tracked as scheduled. A beacon without a message
 * starts GetItemNameTask, which looks up the item name off the main thread. If a name is found, it
 * posts a headcount notification whose tap opens ShowupAndShowItemActionActivity. The only shared
 * state is the context, used for content queries, string resources and the notification service.
 */
package me.welretor.ibeacon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import java.util.HashMap;

import me.welretor.R;
import me.welretor.analytics.DDTracker;
import me.welretor.api.model.BeaconMessage;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.itemlists.UtilCursor;

public class BeaconNotificationManager {
    private Context mContext;

    /**
     * BeaconService creates this with the application context, so no activity is held here.
     */
    BeaconNotificationManager(Context context) {
        mContext = context;

    }

    /**
     * A null message marks a headcount beacon, because SeenBeaconManager passes on whatever its
     * message lookup returned.
     */
    protected void handleBeaconNotification(DDBeacon beacon, BeaconMessage beaconMessage) {
        if (beaconMessage != null) {
            showMessageNotification(beacon, beaconMessage);
            trackNotification(beacon, beaconMessage, "scheduled");

        } else {
            showHeadcountNotification(beacon);
        }
    }
    private void showMessageNotification(DDBeacon beacon, BeaconMessage beaconMessage) {

        Intent notificationIntent = BeaconMessageActionActivity.createIntent(mContext, beaconMessage.getActionButtonLink(),
                beaconMessage.getId(), beaconMessage.getTypeString(), beacon.getBeaconTrackingString());

        // FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent with the same
        // request code, here the beacon object's hashCode. FLAG_ONE_SHOT lets the tap fire it only
        // once.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setContentTitle(beaconMessage.getTitle())
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.notifications_icon)
                .setContentIntent(PendingIntent.getActivity(mContext,
                                beacon.hashCode(),
                                notificationIntent,
                                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT)
                )
                .setStyle(new NotificationCompat.BigTextStyle().bigText(beaconMessage.getBody()));

        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // The notification id is the message id parsed as an int, so a later notification for
            // the same message replaces the earlier one. A non-numeric id throws, and then no
            // notification is posted.
            notificationManager.notify(Integer.parseInt(beaconMessage.getId()), builder.build());
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the main thread from onPostExecute. The item id serves as both the pending intent
     * request code and the notification id; for example, item id 65541 gives 65541 for both, so
     * each item has at most one headcount notification.
     */
    private void createAndShowHeadcountNotification(String itemId, String itemName) {
        Intent notificationIntent = ShowupAndShowItemActionActivity.createIntent(mContext, itemId);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setContentTitle(mContext.getString(R.string.beacon_notification_title))
                .setContentText(mContext.getString(R.string.beacon_notification_content, itemName))
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(mContext, Integer.parseInt(itemId), notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT))
                .setSmallIcon(R.drawable.notifications_icon);

        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(Integer.parseInt(itemId), builder.build());
    }

    /**
     * Returns at once. The notification appears later, and only if the item row exists and yields
     * a non-null name.
     */
    protected void showHeadcountNotification(DDBeacon beacon) {
        String itemId = beacon.getBeaconItemId();
        new GetItemNameTask().execute(itemId);
    }




    /**
     * The caller here always passes scheduled as the state, and the source is fixed to local.
     */
    private void trackNotification(DDBeacon ddBeacon, BeaconMessage beaconMessage, String state) {
        HashMap<String, String> metaDataMap = new HashMap<>();
        metaDataMap.put("identifier", "beacon");
        metaDataMap.put("messageid", beaconMessage.getId());
        metaDataMap.put("type", beaconMessage.getTypeString());
        metaDataMap.put("beacon", ddBeacon.getBeaconTrackingString());
        metaDataMap.put("state", state);
        metaDataMap.put("source", "local");
        DDTracker.getInstance().trackNotificationWithMetadata(
                "notifications",
                metaDataMap);
    }

    /**
     * doInBackground stores the item id in a field so that onPostExecute, which receives only the
     * name, can still build the notification. Each execute uses a new task instance, as AsyncTask
     * requires.
     */
    private class GetItemNameTask extends AsyncTask<String, String, String> {

        private String itemId;

        @Override
        protected String doInBackground(String... params) {
            itemId = params[0];
            Cursor c = mContext.getContentResolver().query(
                    ItemTable.buildItemUri(itemId),
                    UtilCursor.IItemsQuery.PROJECTION,
                    null,
                    null,
                    null);
            String itemName = null;
            // If the query returns no row, itemName stays null, and onPostExecute then posts
            // nothing.
            if (c.moveToFirst()){
                // column 4 of the item projection holds the item name
                itemName = c.getString(4);
            }
            c.close();
            return itemName;
        }

        @Override
        protected void onPostExecute(String itemName){
            super.onPostExecute(itemName);
            if (itemName != null){
                createAndShowHeadcountNotification(itemId, itemName);
            }
        }

    }
}
