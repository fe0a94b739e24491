/*
 * Receives a broadcast and hands the same intent, redirected to GcmIntentService in this app's
 * package, to a service started under a wake lock, then reports RESULT_OK to the broadcast sender.
 */
package me.welretor.tmobileunwrap;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    public GcmBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("GcmIntentService", "Onreceive");
        ComponentName comp =
                new ComponentName(context.getPackageName(),
                                  GcmIntentService.class.getName());
        Log.d("GcmIntentService", context.getPackageName());

        // setComponent changes the received intent and returns it, so the service gets the
        // original extras; the wake lock stays held until completeWakefulIntent is called with
        // that intent.
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
