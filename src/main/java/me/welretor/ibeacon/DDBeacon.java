/*
 * Wraps a library Beacon and derives the app's view of it. That means an item id packed from major
 * and minor, a content-resolver lookup of a stored message for that major/minor pair, and a JSON
 * tracking string. The wrapped beacon is the only state, and the setter replaces it.
 */
package me.welretor.ibeacon;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import me.welretor.api.model.BeaconMessage;
import me.welretor.db.tables.BeaconMessagesTable;
import me.welretor.ui.itemlists.UtilCursor;

import org.altbeacon.beacon.Beacon;

public class DDBeacon {

    private Beacon beacon;

    DDBeacon(Beacon beacon) {
        this.beacon = beacon;
    }

    /**
     * Major fills the upper 16 bits and minor the lower 16. Major 1 and minor 5 give (1 << 16) | 5
     * = 65541, returned as "65541". A major of 32768 or more makes the int negative.
     */
    public String getBeaconItemId() {
        String itemId;
        int major = beacon.getId2().toInt();
        int minor = beacon.getId3().toInt();
        itemId = ""+ (major << 16 | minor);
        return itemId;
    }

    /**
     * Returns null when the query gives no cursor or no row. Only the first row is used, and the
     * cursor is closed whenever it is non-null.
     */
    protected BeaconMessage getBeaconMessageFromBeacon(Context context) {
        Uri searchForBeaconMessageUri = BeaconMessagesTable.buildMesssageForMajorAndMinorIdsUri(beacon.getId2().toInt(), beacon.getId3().toInt());
        Cursor cursor =
                context.getContentResolver().query(searchForBeaconMessageUri, UtilCursor.IBeaconMessagesQuery.PROJECTION, null, null, null);
        BeaconMessage message = null;
        if (cursor != null && cursor.moveToFirst()) {
            message = new BeaconMessage(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return message;
    }

    public Beacon getBeacon() {
        return beacon;
    }

    public void setBeacon(Beacon beacon) {
        this.beacon = beacon;
    }


    /**
     * The UUID is written as a quoted string and the major and minor as bare numbers.
     * BeaconService joins these strings into an array for the tracker.
     */
    public String getBeaconTrackingString() {
        String trackingStringFormat = "{\"uuid\":\"%s\",\"major\":%d,\"minor\":%d}";
        return String.format(trackingStringFormat, beacon.getId1().toString(), beacon.getId2().toInt(), beacon.getId3().toInt());
    }

}
