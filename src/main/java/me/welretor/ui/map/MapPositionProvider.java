/*
 * Converts booth units, floor-plan tile pixels and wayfinding grid cells into LatLng. Each method
 * scales its input to zoom-0 world pixels, and fromWorldPixels then applies the inverse Mercator
 * projection with the scale constants of BaseMapFragment.
 */
package me.welretor.ui.map;

import com.google.android.gms.maps.model.LatLng;

/**
 * Places the floor plan on the map: it is the single tile just south-east of lat/lng (0, 0) at the
 * tile start zoom, 1000 booth units wide and high, with y pointing down.
 */
public class MapPositionProvider
{
	private final double mNumOfTiles;
	private final double mOriginXY;

	/**
	 * @param numOfTiles tiles per side of the world at the tile start zoom
	 * @param originXY half a booth unit in zoom-0 pixels
	 */
	public MapPositionProvider(double numOfTiles, double originXY)
	{
		mNumOfTiles = numOfTiles;
		mOriginXY = originXY;
	}

	/**
	 * x and y are pixels of the floor-plan tile (0..256).
	 */
	public LatLng fromXYToLatLng(double x, double y)
	{
		// Dividing by the tile count turns tile pixels into zoom-0 pixels: with 4 tiles per side,
		// x = 256 becomes 64.
		return fromWorldPixels(x / mNumOfTiles, y / mNumOfTiles);
	}

	/**
	 * The centre of a wayfinding grid cell.
	 */
	public LatLng fromBoothXYToLatLng(int x, int y)
	{
		// Grid cell (3, 7) maps to booth point (3.5, 7.5), the middle of that cell.
		return fromBoothUnits(x + 0.5, y + 0.5);
	}

	public LatLng fromBoothToLatLng(ExhibitorBooth booth)
	{
		return fromBoothUnits(booth.getLeft() + booth.getWidth() / 2, booth.getTop() + booth.getHeight() / 2);
	}

	public LatLng fromBoothUnits(double x, double y)
	{
		// By the constructor's contract, 2 * originXY is one booth unit in zoom-0 pixels, so booth
		// x = 1000 lands at 2000 * originXY.
		return fromWorldPixels(2 * mOriginXY * x, 2 * mOriginXY * y);
	}

	/**
	 * x and y are zoom-0 pixels east and south of the world centre (Mercator).
	 */
	private LatLng fromWorldPixels(double x, double y)
	{
		// Longitude is linear in x, so x = 0 is longitude 0.
		double longitude = x / BaseMapFragment.PIXEL_PER_LONG_DEGREE;
		// This is the inverse Mercator formula. y = 0 gives latitude 0, and a positive y, which is
		// south, gives a negative latitude.
		double latitude = Math.toDegrees(2 * Math.atan(Math.exp(-y / BaseMapFragment.PIXEL_PER_LONG_RADIAN)) - Math.PI / 2);
		return new LatLng(latitude, longitude);
	}
}
