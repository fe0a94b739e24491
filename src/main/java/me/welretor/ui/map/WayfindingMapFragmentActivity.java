/*
 * Hosts one WayfindingMapFragment. createIntent packs the two booths, a copy of all booths and the
 * level id as extras, and onCreate checks them and passes them on as the fragment's arguments.
 * Missing input ends the screen with a message.
 */
package me.welretor.ui.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;

public class WayfindingMapFragmentActivity extends BaseFragmentActivity {

    public static Intent createIntent(Context context, ExhibitorBooth fromExhibitorBooth, ExhibitorBooth toExhibitorBooth, Collection<ExhibitorBooth> allExhibitorBooths, String levelId) {
        Intent intent = new Intent(context, WayfindingMapFragmentActivity.class);
        intent.putExtra(WayfindingMapFragment.FROM_BOOTH_KEY, fromExhibitorBooth);
        intent.putExtra(WayfindingMapFragment.TO_BOOTH_KEY, toExhibitorBooth);
        // Copied into an ArrayList because the extra needs a Serializable list and any Collection
        // is accepted here.
        ArrayList<ExhibitorBooth> allBooths = new ArrayList<ExhibitorBooth>();
        allBooths.addAll(allExhibitorBooths);
        intent.putExtra(WayfindingMapFragment.ALL_BOOTHS_KEY, allBooths);
        intent.putExtra(WayfindingMapFragment.LEVEL_ID_KEY, levelId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_fragment_container);

        ExhibitorBooth fromExhibitorBooth = (ExhibitorBooth) getIntent().getSerializableExtra(WayfindingMapFragment.FROM_BOOTH_KEY);
        ExhibitorBooth toExhibitorBooth = (ExhibitorBooth) getIntent().getSerializableExtra(WayfindingMapFragment.TO_BOOTH_KEY);
        ArrayList<ExhibitorBooth> allBooths = (ArrayList<ExhibitorBooth>) getIntent().getSerializableExtra(WayfindingMapFragment.ALL_BOOTHS_KEY);
        String levelId = getIntent().getStringExtra(WayfindingMapFragment.LEVEL_ID_KEY);

        // The level id is not checked and may be null; only the booths and the list are required.
        if (fromExhibitorBooth != null && toExhibitorBooth != null && allBooths != null) {
            // After a recreation the restored map fragment is already in place.
            if (savedInstanceState == null) {
                Fragment fragment = WayfindingMapFragment.createInstance(fromExhibitorBooth, toExhibitorBooth, allBooths, levelId);
                getSupportFragmentManager().beginTransaction().add(R.id.root_container, fragment).commit();
            }
        } else {
            // With bad input the screen closes at once, but the action bar setup below still runs
            // in this call.
            Toast.makeText(this, getString(R.string.error_bad_screen_configuration_), Toast.LENGTH_SHORT).show();
            finish();
        }

        // Clearing the title and enabling home gives a back arrow that onOptionsItemSelected
        // handles.
        getActionBar().setTitle(null);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home closes this screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        // The superclass still sees every item, including home after finish.
        return super.onOptionsItemSelected(item);
    }
}
