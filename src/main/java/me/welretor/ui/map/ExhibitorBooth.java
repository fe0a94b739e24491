/*
 * Builds one booth from a row of the ExhibitorBoothListQuery projection and turns its rectangle
 * into map positions on demand through a MapPositionProvider. Because that provider is transient,
 * a booth read back from an intent needs setMapPositionProvider before getPosition or any corner
 * getter is called. The clustering library reads getPosition, which is the rectangle's centre. The
 * corner pairs bound a camera fit, and createPolygonFromExhibitorBooth draws the outline with a
 * provider passed in, so it works without the field being set.
 */
package me.welretor.ui.map;

import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;

/**
 * An exhibitor's booth on a map level: a rectangle in booth units (0..1000, y pointing down). It goes
 * through intents, so the position provider is not serialised and no LatLng is kept.
 */
public class ExhibitorBooth implements ClusterItem, Serializable {

	private final String mBoothId;
	private final String mLevelId;
	private final String mBoothName;
	private final String mItemName;
	private final String mItemId;
	private final double mLeft;
	private final double mTop;
	private final double mWidth;
	private final double mHeight;

	private transient MapPositionProvider mMapPositionProvider;

	/**
	 * The cursor must sit on a row built with ExhibitorBoothListQuery.PROJECTION, since every
	 * column is read by its fixed position. The provider stays null here.
	 */
	public ExhibitorBooth(Cursor cursor) {
		mBoothId = cursor.getString(ExhibitorBoothListQuery.BOOTH_ID);
		mLeft = cursor.getDouble(ExhibitorBoothListQuery.LEFT);
		mTop = cursor.getDouble(ExhibitorBoothListQuery.TOP);
		mWidth = cursor.getDouble(ExhibitorBoothListQuery.WIDTH);
		mHeight = cursor.getDouble(ExhibitorBoothListQuery.HEIGHT);
		mLevelId = cursor.getString(ExhibitorBoothListQuery.LEVEL_ID);
		mBoothName = cursor.getString(ExhibitorBoothListQuery.BOOTH_NAME);
		mItemName = cursor.getString(ExhibitorBoothListQuery.ITEM_NAME);
		mItemId = cursor.getString(ExhibitorBoothListQuery.ITEM_ID);
	}

	public ExhibitorBooth(Cursor cursor, MapPositionProvider mapPositionProvider) {
		this(cursor);
		mMapPositionProvider = mapPositionProvider;
	}

	public void setMapPositionProvider(MapPositionProvider mapPositionProvider) {
		mMapPositionProvider = mapPositionProvider;
	}

	public String getBoothId() {
		return mBoothId;
	}

	public String getLevelId() {
		return mLevelId;
	}

	public String getBoothName() {
		return mBoothName;
	}

	public String getItemName() {
		return mItemName;
	}

	public String getItemId() {
		return mItemId;
	}

	public double getLeft() {
		return mLeft;
	}

	public double getTop() {
		return mTop;
	}

	public double getWidth() {
		return mWidth;
	}

	public double getHeight() {
		return mHeight;
	}

	@Override
	public LatLng getPosition() {
		// The centre of the rectangle: left 100, width 50, top 200, height 20 give booth point
		// (125, 210).
		return mMapPositionProvider.fromBoothToLatLng(this);
	}

	public LatLng getSouthWestLatLng() {
		// With y pointing down, the south edge is the larger y. For top 200 and height 20 the
		// south-west corner is (left, 220).
		return mMapPositionProvider.fromBoothUnits(mLeft, mTop + mHeight);
	}

	public LatLng getNorthEastLatLng() {
		// The east edge is left + width and the north edge is the smaller y, top.
		return mMapPositionProvider.fromBoothUnits(mLeft + mWidth, mTop);
	}

	/**
	 * With twice the booth's height added below it, the fitted booth stays in the upper part of the
	 * screen, above the anchored panel.
	 */
	public LatLng getSouthWestLatLngAnchor() {
		// For top 200 and height 20 the south edge of the fit moves from 220 to 260. The
		// north-east corner is unchanged.
		return mMapPositionProvider.fromBoothUnits(mLeft, mTop + 3 * mHeight);
	}

	public LatLng getNorthEastLatLngAnchor() {
		return getNorthEastLatLng();
	}

	/**
	 * The booth's outline in the color, filled with the color at a quarter of its opacity.
	 */
	public PolygonOptions createPolygonFromExhibitorBooth(int color, MapPositionProvider mapPositionProvider) {
		// Corners are added clockwise from the top-left. For the fill, color >>> 26 keeps the top
		// six bits of the alpha and << 24 puts them back as alpha, so alpha 0xFF becomes 0x3F
		// while red, green and blue stay.
		return new PolygonOptions()
				.add(mapPositionProvider.fromBoothUnits(mLeft, mTop), mapPositionProvider.fromBoothUnits(mLeft + mWidth, mTop),
						mapPositionProvider.fromBoothUnits(mLeft + mWidth, mTop + mHeight), mapPositionProvider.fromBoothUnits(mLeft, mTop + mHeight))
				.strokeColor(color)
				.fillColor((color & 0x00ffffff) | ((color >>> 26) << 24));
	}

	/**
	 * Booths joined with their exhibitor items. Positions 6 to 9 are read by MapsExhibitorListFragment.
	 */
	public interface ExhibitorBoothListQuery {
		/**
		 * Column order is fixed by the index constants below, with the row id at position 0.
		 * Inserting a column means renumbering every constant after it.
		 */
		String[] PROJECTION = {
				"items.rowid AS _id",
				"booth.id",
				"booth.booth_left",
				"booth.booth_top",
				"booth.booth_width",
				"booth.booth_height",
				"booth.level_id",
				"booth.booth_name",
				"items.name",
				"items.id",
		};

		int BOOTH_ID = 1;
		int LEFT = 2;
		int TOP = 3;
		int WIDTH = 4;
		int HEIGHT = 5;
		int LEVEL_ID = 6;
		int BOOTH_NAME = 7;
		int ITEM_NAME = 8;
		int ITEM_ID = 9;
	}
}
