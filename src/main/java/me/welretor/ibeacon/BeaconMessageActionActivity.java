/*
 * A trampoline activity that a beacon message notification opens. It reads the route, message id,
 * message type and beacon tracking string from its intent extras and records a beacon action with
 * the tracker. It then starts the activity that the route resolves to and finishes without showing
 * any UI of its own. createIntent writes the extras that onCreate reads, so the two must agree on
 * the keys.
 */
package me.welretor.ibeacon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

import me.welretor.analytics.DDTracker;
import me.welretor.api.impl.util.RouteHelper;

public class BeaconMessageActionActivity extends Activity {

    public static final String ROUTE_KEY = "routeKey";
    public static final String MESSAGE_ID_KEY = "messageIdKey";
    public static final String MESSAGE_TYPE_KEY = "messageTypeKey";
    public static final String BEACON_INFO_ARRAY = "beaconInfoKey";

    /**
     * Builds the intent that BeaconNotificationManager wraps in its PendingIntent. All four values
     * travel as string extras under the public keys above, so renaming a key here needs the same
     * change in onCreate.
     */
    public static Intent createIntent(Context context, String actionButtonLink, String itemId, String typeString, String beaconTrackingInfo) {

        Intent intent = new Intent(context, BeaconMessageActionActivity.class);
        intent.putExtra(ROUTE_KEY, actionButtonLink);
        intent.putExtra(MESSAGE_ID_KEY, itemId);
        intent.putExtra(MESSAGE_TYPE_KEY, typeString);
        intent.putExtra(BEACON_INFO_ARRAY, beaconTrackingInfo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        String route = getIntent().getExtras().getString(ROUTE_KEY);

        final String messageId = getIntent().getExtras().getString(MESSAGE_ID_KEY);
        final String messageType = getIntent().getExtras().getString(MESSAGE_TYPE_KEY);
        final String beaconInfo = getIntent().getExtras().getString(BEACON_INFO_ARRAY);

        // The three extras go into the tracker metadata as they are, and Bundle.getString gives
        // null for any key that is missing.
        trackAction(messageId, messageType, beaconInfo);

        // Take you to route
        startActivity(RouteHelper.getIntentFromRoute(route,this,null));

        // Calling finish() right after startActivity removes this activity from the back stack, so
        // Back from the routed screen does not return to a blank trampoline.
        finish();

    }


    /**
     * The identifier is the fixed value beaconnotification, which marks a tap on a message apart
     * from the scheduled event that BeaconNotificationManager tracks under the identifier beacon.
     */
    private void trackAction(String messageId, String type, String beaconInfo) {
        HashMap<String, String> metaDataMap = new HashMap<>();
        metaDataMap.put("identifier", "beaconnotification");
        metaDataMap.put("messageid", messageId);
        metaDataMap.put("type", type);
        metaDataMap.put("beacon", beaconInfo);
        DDTracker.getInstance().trackActionWithMetadata("beacon", null, metaDataMap);
    }
}
