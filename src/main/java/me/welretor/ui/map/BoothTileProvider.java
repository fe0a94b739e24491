/*
 * Builds the tile image URL for each tile of one map level of the current event. The constructor
 * fixes the URL base from the event id and level; getTileUrl then wraps zoom, x and y into the
 * range the tile set covers.
 */
package me.welretor.ui.map;

import android.util.Log;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;

public class BoothTileProvider extends UrlTileProvider
{
	/**
	 * This template is filled once in the constructor with the event id and the level.
	 */
	private String baseTileUrl = "https://map-tiles.example/%s~%s";
	private int mStartZoom;
	private double mCenterXY;

	public BoothTileProvider(String mapTag, int startZoom, String level)
	{
		super(BaseMapFragment.TILE_HEIGHT_WIDTH, BaseMapFragment.TILE_HEIGHT_WIDTH);
		mStartZoom = startZoom;
		// Half the tile count per axis at the start zoom; for example, a start zoom of 17 gives
		// 2^17 / 2 = 65536.
		mCenterXY = Math.pow(2, mStartZoom) / 2;
		baseTileUrl = String.format(baseTileUrl, EventConfigManager.getInstance(WelreTorApplication.getInstance()).getEventConfig().getId(), level);
	}

	@Override
	public URL getTileUrl(int x, int y, int zoom)
	{
		URL url = null;

		// if its zoom out of tile's support, return null.
		if (zoom >= mStartZoom)
		{
			// Zooms below mStartZoom skip this block and return null. At start zoom 17, zoom 17
			// maps to 0 and zoom 18 to 1, while x = 65540 wraps to 4.
			int normalizedzoom = zoom % mStartZoom;
			int normalizedX = (int) (x % mCenterXY);
			int normalizedY = (int) (y % mCenterXY);
			String tileUrl = baseTileUrl + "_" + normalizedzoom + "_" + normalizedX + "_" + normalizedY + ".png";
			Log.d("Tile", " " + tileUrl);
			try
			{
				url = new URL(tileUrl);
			}
			catch (MalformedURLException e)
			{
				// A malformed URL is logged and null is returned.
				e.printStackTrace();
			}
		}
		return url;
	}
}
