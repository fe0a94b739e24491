package me.welretor.ibeacon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.welretor.R;
import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.api.model.v2.Showup;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;

public class ShowupAndShowItemActionActivity extends Activity {

    public static final String ITEM_ID = "notificationitemid";

    /**
     * The only extra is the item id under ITEM_ID, the key that onCreate reads back.
     */
    public static Intent createIntent(Context context, String itemId){
        Intent intent = new Intent(context, ShowupAndShowItemActionActivity.class);
        intent.putExtra(ITEM_ID, itemId);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Fire API call for show up
        final String itemId = getIntent().getExtras().getString(ITEM_ID);
        // This posts a full showup when the notification is tapped, unlike the soft showup that
        // SeenBeaconManager sends on first sighting.
        ApiCaller<Showup> caller = new ApiCaller<Showup>(this, getString(R.string.showup)) {
            @Override
            protected Showup callApi(Object... params) throws ResponseException {
                return ServerApi.createShowup(itemId);
            }
            @Override
            protected void onCallback(Showup showup, Object... params) {
                // cache success
                UserContextCacheImpl.getInstance().storeShowup(itemId);
            }
        };
        caller.doCall();

        // Take you to item
        startActivity(RouteHelper.getIntentFromRoute("dd://item/" + itemId,this,null));

        // Calling finish() leaves only the item screen on the back stack.
        finish();

    }
}
