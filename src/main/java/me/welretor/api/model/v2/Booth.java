/*
 * Booth model turned into content provider operations for the booth table.
 */
package me.welretor.api.model.v2;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

import me.welretor.db.tables.BoothTable;

/**
 * An exhibitor's stand on a map level. Its name is what items name in their booth identifier;
 * the rectangle is in 0..1000 map units. The booth table has no delete, so a disabled booth is
 * only left out.
 */
public class Booth extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String name;
	private String levelId;
	private double left;
	private double top;
	private double width;
	private double height;

	public ArrayList<ContentProviderOperation> getContentProviderOperation() {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// A disabled booth yields an empty list, so nothing is written or removed.
		if (isDisabled()) {
			return ops;
		}
		// The insert goes to the per-id URI from BoothTable.buildBoothById, and the id is also
		// written as the id column. The coordinates are stored unchanged as doubles.
		ops.add(ContentProviderOperation.newInsert(BoothTable.buildBoothById(getId()))
				.withValue("id", getId())
				.withValue("booth_name", name)
				.withValue("level_id", levelId)
				.withValue("booth_left", left)
				.withValue("booth_top", top)
				.withValue("booth_width", width)
				.withValue("booth_height", height)
				.build());
		return ops;
	}
}
