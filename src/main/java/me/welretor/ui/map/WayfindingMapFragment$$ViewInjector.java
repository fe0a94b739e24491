/*
 * Each view is looked up in source through the finder. findRequiredView fails at once when the id
 * is missing from the layout, and its last argument names the field or method for that failure.
 * Found views are stored into the fragment's package-visible fields, or get click listeners that
 * call the fragment's methods.
 */
package me.welretor.ui.map;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.welretor.R;

/**
 * Binds WayfindingMapFragment's annotated fields and click methods when ButterKnife.inject runs.
 */
public class WayfindingMapFragment$$ViewInjector {
	public static void inject(ButterKnife.Finder finder, final me.welretor.ui.map.WayfindingMapFragment target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.wayfinding_map_from_booth, "field 'mFromBoothText'");
		target.mFromBoothText = (TextView) view;

		view = finder.findRequiredView(source, R.id.wayfinding_map_to_booth, "field 'mToBoothText'");
		target.mToBoothText = (TextView) view;

		// One listener instance is shared, so all three views below run the same cancel().
		View.OnClickListener cancel = new View.OnClickListener() {
			@Override
			public void onClick(View p0) {
				target.cancel();
			}
		};
		finder.findRequiredView(source, R.id.wayfinding_map_use_my_location, "method 'cancel'").setOnClickListener(cancel);
		finder.findRequiredView(source, R.id.ey_crisscross, "method 'cancel'").setOnClickListener(cancel);
		finder.findRequiredView(source, R.id.text_from_booth, "method 'cancel'").setOnClickListener(cancel);

		// Unlike cancel, swapDestinations receives the clicked view.
		view = finder.findRequiredView(source, R.id.text_to_booth, "method 'swapDestinations'");
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View p0) {
				target.swapDestinations(p0);
			}
		});
	}
}
