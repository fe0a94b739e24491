/*
 * Defines the route search between two booths and the grid cell type that a route is made of.
 */
package me.welretor.ui.map;

import java.util.Collection;
import java.util.List;

/**
 * Finds a walking route between two booths of one level around all the level's booths.
 */
public interface Wayfinder {

	/**
	 * @return the grid cells of the route, or null when there is none
	 */
	List<Coordinate> findPath(ExhibitorBooth startBooth, ExhibitorBooth endBooth, Collection<ExhibitorBooth> allBooths);

	/**
	 * A cell of the wayfinding grid, in booth units with y pointing down.
	 */
	class Coordinate {
		/**
		 * Coordinate overrides neither equals nor hashCode, so two cells with the same x and y
		 * count as different keys in a set or map.
		 */
		private final int mX;
		private final int mY;

		public Coordinate(int x, int y) {
			mX = x;
			mY = y;
		}

		public int getX() {
			return mX;
		}

		public int getY() {
			return mY;
		}
	}
}
