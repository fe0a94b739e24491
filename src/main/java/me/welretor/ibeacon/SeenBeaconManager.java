/*
 * Keeps a countdown for each beacon across ranging results and decides when its notification
 * fires. Each updateHashmapState call reloads the ignore list from StateManager and rebuilds the
 * map from the current result's beacons alone, then writes the list back. A new beacon starts at
 * its message's trigger time, or at ten minutes plus a soft showup if it has no message. A known
 * beacon loses one PAUSE_TIME per result. At zero or below, the beacon goes to
 * BeaconNotificationManager and onto the ignore list.
 */
package me.welretor.ibeacon;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.BeaconMessage;
import me.welretor.api.model.v2.Showup;
import me.welretor.api.services.ResponseException;

import org.altbeacon.beacon.Beacon;

public class SeenBeaconManager {
    /**
     * Ten minutes. The first sighting stores 600000 and each later result subtracts 60000, so the
     * value reaches 0 on the eleventh result in a row and the notification fires then.
     */
    protected static final int TIME_BEFORE_HEADCOUNT_NOTIFICATION = 10*60*1000;

    private Context mContext;
    private BeaconNotificationManager mBeaconNotificationManager;

    private HashMap<String, SeenBeacon> mBeaconCountdownHashmap = new HashMap<>();
    protected List<String> mBeaconIdsToIgnore = new ArrayList<>();

    SeenBeaconManager(Context context, BeaconNotificationManager beaconNotificationManager) {
        mContext = context;
        mBeaconNotificationManager = beaconNotificationManager;
    }
    public HashMap<String, SeenBeacon> getBeaconCountdownHashmap() {
        return mBeaconCountdownHashmap;
    }

    public void setBeaconCountdownHashmap(HashMap<String, SeenBeacon> beaconCountdownHashmap) {
        mBeaconCountdownHashmap = beaconCountdownHashmap;
    }

    public List<String> getBeaconIdsToIgnore() {
        return mBeaconIdsToIgnore;
    }

    public void setBeaconIdsToIgnore(List<String> beaconIdsToIgnore) {
        mBeaconIdsToIgnore = beaconIdsToIgnore;
    }

    protected void updateHashmapState(Collection<Beacon> beacons) {
        // The list comes from StateManager and is handed back to it at the end of this call, so
        // ids marked during the pass are kept.
        mBeaconIdsToIgnore = StateManager.getIgnoreBeaconList(mContext);

        HashMap<String,SeenBeacon> curBeaconHashmap = new HashMap<>();

        for (Beacon b : beacons) {
            DDBeacon beacon = new DDBeacon(b);
            // Ignored ids get no entry at all, so they neither count down nor trigger a showup.
            if (!mBeaconIdsToIgnore.contains(beacon.getBeaconItemId())) {
                Pair<String,SeenBeacon> beaconResultPair = processBeacon(beacon);
                curBeaconHashmap.put(beaconResultPair.first, beaconResultPair.second);

                // check el tiempo
                curBeaconHashmap = checkForNotificationsToShow(curBeaconHashmap, beacon);
            }
        }
        // Reset Hashmap
        mBeaconCountdownHashmap = curBeaconHashmap;
        StateManager.keepIgnoreBeaconList(mContext, mBeaconIdsToIgnore);
    }

    /**
     * Looks up the previous map, not the one being built. For a message with 120 trigger seconds,
     * results give 120000, then 60000, then 0, which fires.
     */
    protected Pair<String, SeenBeacon> processBeacon(DDBeacon beacon) {
        String beaconId = beacon.getBeaconItemId();
        int millisecondsRemaining;
        SeenBeacon entry;

        if (!mBeaconCountdownHashmap.containsKey(beaconId)) {
            BeaconMessage beaconMessage = beacon.getBeaconMessageFromBeacon(mContext);
            if (beaconMessage != null) {
                millisecondsRemaining = beaconMessage.getSecondsToTrigger()*1000;
                entry = new SeenBeacon(millisecondsRemaining, SeenBeacon.MESSAGE_BEACON);
            }
            else {
                millisecondsRemaining = TIME_BEFORE_HEADCOUNT_NOTIFICATION;
                entry = new SeenBeacon(millisecondsRemaining, SeenBeacon.HEADCOUNT_BEACON);
                // The soft showup is posted only on the first sighting, because later results take
                // the else branch.
                postSoftShowup(beaconId);
            }
        }
        else {
            entry = mBeaconCountdownHashmap.get(beaconId);
            // The stored entry is changed in place and also returned, so the old and new maps
            // share the same object.
            millisecondsRemaining = entry.getMillisecondsToTrigger()-BeaconService.PAUSE_TIME;
            entry.setMillisecondsToTrigger(millisecondsRemaining);
        }
        return new Pair<>(beaconId, entry);
    }

    /**
     * Expects an entry for this beacon, which updateHashmapState puts in just before this call.
     * The message is looked up again here, and whether it is null picks the notification path.
     */
    protected HashMap<String, SeenBeacon> checkForNotificationsToShow(HashMap<String, SeenBeacon> beaconHashmap, DDBeacon beacon) {
        SeenBeacon entry = beaconHashmap.get(beacon.getBeaconItemId());
        if (entry.getMillisecondsToTrigger() <= 0) {
            BeaconMessage beaconMessage = beacon.getBeaconMessageFromBeacon(mContext);
            // The id is marked before notifying, so it is in the list that updateHashmapState
            // saves at the end of its pass.
            markIgnoreBeacon(beacon);
            beaconHashmap.remove(beacon.getBeaconItemId());
            mBeaconNotificationManager.handleBeaconNotification(beacon, beaconMessage);
        }
            return beaconHashmap;
    }

    private void markIgnoreBeacon(final DDBeacon ddBeacon){
        String beaconId = ddBeacon.getBeaconItemId();
        if (!mBeaconIdsToIgnore.contains(beaconId)){
            mBeaconIdsToIgnore.add(ddBeacon.getBeaconItemId());
        }
    }

    private void postSoftShowup(final String itemId) {
        ApiCaller<Showup> caller = new ApiCaller<Showup>(mContext, mContext.getString(R.string.showup)) {
            @Override
            protected Showup callApi(Object... params) throws ResponseException {
                return ServerApi.createSoftShowup(itemId);
            }
            @Override
            protected void onCallback(Showup showup, Object... params) {
            }
        };
        caller.doCall();
    }

    /**
     * Returns -1 for a null beacon, or for one with no current entry, including a beacon removed
     * after firing.
     */
    public int getBeaconType(DDBeacon ddBeacon) {
        int beaconType = -1;
        if (ddBeacon != null && mBeaconCountdownHashmap.containsKey(ddBeacon.getBeaconItemId())) {
            beaconType = mBeaconCountdownHashmap.get(ddBeacon.getBeaconItemId()).getBeaconType();
        }
        return beaconType;
    }
}
