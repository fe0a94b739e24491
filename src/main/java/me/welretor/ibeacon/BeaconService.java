/*
 * A background service that scans for beacons with one fixed UUID in a duty cycle and feeds each
 * ranging result to SeenBeaconManager. Once the library connects, monitoring starts; entering the
 * region starts ranging. The first ranging callback, or a 30-second timeout, stops both, and
 * scanning resumes one minute later. Each ranging result updates the countdown state, then splits
 * the beacons into those with and without a stored message and reports both lists to the tracker.
 * The handlers, runnables and SeenBeaconManager are created in onStartCommand, so onDestroy
 * expects that to have run.
 */
package me.welretor.ibeacon;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import me.welretor.analytics.DDTracker;
import me.welretor.api.model.BeaconMessage;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class BeaconService extends Service implements BeaconConsumer {
    private static final int EXCEPTION_RETRY_TIME = 5000;
    /**
     * This is the pause between scan cycles. SeenBeaconManager subtracts it from a beacon's
     * countdown on each later sighting, counting every ranging result as one minute elapsed.
     */
    protected static final int PAUSE_TIME = 1*60*1000;
    private static final int TIMEOUT_TIME = 30*1000;
    protected static final String UUID = "51EA51F9-2455-49FE-B751-09C609C70633";
    private static final String TAG = "WelreTorBeacon";

    private SeenBeaconManager mSeenBeaconManager;
    private BeaconManager iBeaconManager;

    /**
     * Major and minor are null, so the region matches every beacon with this UUID.
     */
    private Region region = new Region(TAG, Identifier.parse(UUID), null ,null);
    private NotificationManager mNotificationManager;

    protected HashMap<String, Integer> beaconCountdownHashmap = new HashMap<>();

    // Handlers and runnables for pausing and resuming beacon scanning
    private Handler mStopHandler;
    private Runnable mStopRunnable;
    private Handler mStartHandler;
    private Runnable mStartRunnable;

    @Override
    public void onCreate() {
        super.onCreate();
        iBeaconManager = BeaconManager.getInstanceForApplication(this);
    }

    public void onDestroy(){
        super.onDestroy();
        // The pending start and stop runnables are removed first so that neither fires against the
        // manager after it is unbound.
        mStartHandler.removeCallbacks(mStartRunnable);
        mStopHandler.removeCallbacks(mStopRunnable);
        iBeaconManager.unbind(this);
        mSeenBeaconManager = null;

    }

    public int onStartCommand(Intent intent, int flags, int startId){

        // In this library layout syntax, i:4-19 is the 16-byte id1, i:20-21 is the major (id2),
        // i:22-23 is the minor (id3) and p:24-24 is the power byte; DDBeacon reads id1, id2 and
        // id3.
        iBeaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
        iBeaconManager.bind(this);
        // The range notifier that uses this runs only after onBeaconServiceConnect, so having it
        // created here, after bind, is enough.
        mSeenBeaconManager = new SeenBeaconManager(getApplicationContext(), new BeaconNotificationManager(getApplicationContext()));

        mStopHandler = new Handler();
        mStopRunnable = new Runnable() {

            @Override
            public void run() {
                stopScanningForBeacons();
            }
        };

        mStartHandler = new Handler();
        mStartRunnable = new Runnable() {
            @Override
            public void run() {
                startScanningForBeacons();
            }
        };

        // START_STICKY asks the system to recreate the service after it is killed and to call
        // onStartCommand again, possibly with a null intent, which this method does not read.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        iBeaconManager.bind(this);
        return null;
    }

    /**
     * If starting monitoring throws, a retry is posted after 5 s. The 30 s stop timeout is posted
     * either way, so a cycle ends even when no beacon is ranged.
     */
    private void startScanningForBeacons() {
        try {
            iBeaconManager.startMonitoringBeaconsInRegion(region);
        } catch (RemoteException e) {
            mStartHandler.postDelayed(mStartRunnable, EXCEPTION_RETRY_TIME);
        }
        mStopHandler.postDelayed(mStopRunnable,  TIMEOUT_TIME);
    }
    /**
     * Removing the pending timeout first means that a stop triggered by ranging is not followed by
     * a second stop from the timer. The next start is always posted one minute out, so each cycle
     * is at most about 30 s of scanning followed by a 60 s pause.
     */
    private void stopScanningForBeacons() {
        mStopHandler.removeCallbacks(mStopRunnable);
        try {
            iBeaconManager.stopMonitoringBeaconsInRegion(region);
            iBeaconManager.stopRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            mStopHandler.postDelayed(mStopRunnable, EXCEPTION_RETRY_TIME);
        }
        mStartHandler.postDelayed(mStartRunnable, PAUSE_TIME);
    }

    @Override
    public void onBeaconServiceConnect() {
        iBeaconManager.setRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                // Ranging is stopped on the first result, so a cycle normally reports once, which
                // matches SeenBeaconManager's one-minute decrement for each call.
                mSeenBeaconManager.updateHashmapState(beacons);
                stopScanningForBeacons();

                // Message beacons are tracked by their full uuid/major/minor tracking string, and
                // headcount beacons only by their derived item id.
                List<Beacon> messageBeacons = new ArrayList<>();
                List<String> headcountBeacons = new ArrayList<>();
                for (Beacon b : beacons) {
                    DDBeacon beacon = new DDBeacon(b);
                    BeaconMessage beaconMessage = beacon.getBeaconMessageFromBeacon(getApplicationContext());
                    if (beaconMessage != null) {
                        messageBeacons.add(b);
                    } else {
                        headcountBeacons.add(beacon.getBeaconItemId());
                    }
                }

                HashMap<String, String> metaDataMap = new HashMap<>();
                metaDataMap.put("identifier", "beacons");
                metaDataMap.put("beacons", collectionToTrackerString(messageBeacons));
                DDTracker.getInstance().trackStateWithMetadata("state", metaDataMap);

                HashMap<String, String> headcountMetaDataMap = new HashMap<>();
                headcountMetaDataMap.put("identifier", "headcount");
                headcountMetaDataMap.put("metadata", headcountBeacons.toString());
                DDTracker.getInstance().trackStateWithMetadata("headcount", headcountMetaDataMap);
            }
        });

        iBeaconManager.setMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                try {
                    // Ranging starts only when the region is entered, and the first ranging result
                    // then stops it again.
                    iBeaconManager.startRangingBeaconsInRegion(region);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void didExitRegion(Region region) {
                try {
                    iBeaconManager.stopRangingBeaconsInRegion(region);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void didDetermineStateForRegion(int i, Region region) {

            }
        });
        // Scanning starts only here, after the connection, because the start and stop calls go
        // through the bound beacon service.
        startScanningForBeacons();
    }

    /**
     * Joins the tracking strings with commas inside brackets. Two beacons give [{...},{...}] and
     * none gives []. The trailing comma is cut only when at least one beacon was added.
     */
    protected String collectionToTrackerString(Collection<Beacon> beacons) {
        String string = "[";
        for (Beacon b : beacons) {
            DDBeacon beacon = new DDBeacon(b);
            string += beacon.getBeaconTrackingString() + ",";
        }
        if (beacons.size() > 0) {
            string = string.substring(0, string.length() - 1);
        }
        string += "]";
        return string;
    }
}
