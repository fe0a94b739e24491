/*
 * Tracks the device Bluetooth adapter state and reacts to changes in it. The constructor reads the
 * current state, and startListening registers a receiver for adapter state broadcasts. Each
 * broadcast updates the cached state in mState. When the state settles at on or off, the receiver
 * reports it to the analytics tracker, then starts or stops BeaconService. forceStateUpdate lets
 * callers resync mState when a broadcast was missed.
 */
package me.welretor.util.offline;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;

import me.welretor.StateManager;
import me.welretor.analytics.DDTracker;
import me.welretor.ibeacon.BeaconService;
import me.welretor.image.Utils;

public class BluetoothConnectivityManager {

	private Context mContext;
	/**
	 * Last known adapter state. It is written by the constructor, by forceStateUpdate and by the
	 * receiver, and it may hold transitional values such as turning on or turning off.
	 */
	private int mState;
	/**
	 * Set once the receiver is registered, so a second startListening call does not register it
	 * again.
	 */
	private boolean mListening;
	private BluetoothConnectionReceiver mReceiver = new BluetoothConnectionReceiver();
	
	public BluetoothConnectivityManager() {
		// Needs a device that has a Bluetooth adapter, because getDefaultAdapter returns null on
		// devices without one.
		mState = BluetoothAdapter.getDefaultAdapter().getState();
	}
	
	/**
	 * The first context passed in is kept for later unregistering, and later calls are ignored
	 * while listening.
	 */
	public synchronized void startListening(Context context) {
		if (!mListening) {
			mContext = context;
			
	        final IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
	        context.registerReceiver(mReceiver, intentFilter);
			mListening = true;
		}
	}
	
	private synchronized void stopListening() {
		mContext.unregisterReceiver(mReceiver);
		mContext = null;
		mListening = false;
	}
	
	public int getState() {
		return mState;
	}
	
	// force state update in the event we missed the notification
	public void forceStateUpdate() {
		// isEnabled is true only in the on state, so turning on and turning off both collapse to
		// STATE_OFF here. Unlike the receiver, this neither reports the state nor touches
		// BeaconService.
		if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			mState = BluetoothAdapter.STATE_ON;
		} else {
			mState = BluetoothAdapter.STATE_OFF;
		}
	}
	
	public class BluetoothConnectionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
	        final String action = intent.getAction();
	        
	        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
	        	// A broadcast without the extra counts as STATE_OFF, which reports off and stops
	        	// the beacon service.
	        	mState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
	        	// Transitional states are stored in mState but trigger no tracking and no service
	        	// change.
	        	if (mState == BluetoothAdapter.STATE_ON) {
        			trackBluetoothState();
	        		
        			// start the beacon service if the user has not disabled beacons
        			// and the Utils indicates it is available
        			if (Utils.isBeaconAvailable(context) && StateManager.isBeaconNotificationEnabled(context)) {
        				context.startService(new Intent(context, BeaconService.class));
        			}
	        	} else if (mState == BluetoothAdapter.STATE_OFF) {
        			trackBluetoothState();
        			context.stopService(new Intent(context, BeaconService.class));
	        	}
	        }
		}
	}
	
	/**
	 * Sends only settled states, as a "headcount" event with two keys. For STATE_ON the map is
	 * {identifier: bluetooth, state: on}, and any other value of mState sends nothing.
	 */
	public void trackBluetoothState() {
		// Track whether the user has bluetooth enabled
		if (mState == BluetoothAdapter.STATE_ON || mState == BluetoothAdapter.STATE_OFF) {
			HashMap<String, String> metaDataMap = new HashMap<String,String>();
			metaDataMap.put("identifier", "bluetooth");
			if (mState == BluetoothAdapter.STATE_ON) {
				metaDataMap.put("state", "on");
			} else if (mState == BluetoothAdapter.STATE_OFF) {
				metaDataMap.put("state", "off");
			}
			DDTracker.getInstance().trackStateWithMetadata("headcount", metaDataMap);
		}
	}
}
