package me.welretor.ui.map;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class WayfinderDijkstraImpl implements Wayfinder {

	private boolean[][] navGrid;
	private int boothPadding = 2;
	
	public int getBoothPadding() {
		return boothPadding;
	}

	public void setBoothPadding(int boothPadding) {
		this.boothPadding = boothPadding;
	}

	/**
	 * opt is the size of one grid cell in map units. The grid spans 1000/opt cells per side. For
	 * example, opt = 2 gives 500 x 500 cells, and the default padding of 2 shrinks to 1 cell.
	 */
	private static int opt = 1;
	private void generateNavigationGrid(Collection<ExhibitorBooth> allBooths) {
		// Generate a map of navigation squares. A square is blocked if it lies within a booth or its padding.
		int[] size = new int[2];
		size[0] = 1000/opt;
		size[1] = 1000/opt;
		int pad = this.boothPadding/opt;
		this.navGrid = new boolean[size[0]][size[1]];
		
		// Initially, all squares are open.
		for (boolean[] row : this.navGrid) {
			Arrays.fill(row, false);
		}
		
		// Set the block status of squares for all booths.
		for (ExhibitorBooth booth : allBooths) {
			int left = (int) Math.floor(booth.getLeft()/opt);
			int right = (int) Math.ceil((booth.getLeft() + booth.getWidth())/opt);
			int top = (int) Math.floor(booth.getTop()/opt);
			int bottom = (int) Math.ceil((booth.getTop() + booth.getHeight())/opt);
		
			// Blocks the booth box widened by pad cells on every side. For example, left = 10,
			// width = 5 and pad = 2 block x from 8 to 16. Cells outside the grid are skipped.
			for (int x = left-pad; x < (right+pad); x++) {
				for (int y = top-pad; y < (bottom+pad); y++) {
					if (x >= 0 && x < 1000/opt && y >= 0 && y < 1000/opt) {
						this.navGrid[x][y] = true;
					}
				}
			}
		}	
	}
	
	private Coordinate findClosestOpenSquare(ExhibitorBooth booth) {
		// The booth centre is rounded to a cell. For example, left = 10 and width = 5 give 12.5,
		// which rounds to 13.
		int boothX = (int) Math.round((booth.getLeft() + booth.getWidth()/2.0)/opt);
		int boothY = (int) Math.round((booth.getTop() + booth.getHeight()/2.0)/opt);
		
		// Search outward from the booth center along the four axes for the nearest open square.
		// Stepping along +x ends the search once an open square is found there.
		int radius = 1;
		// The directions are checked in the order +x, -x, +y, -y at each radius. +x is returned
		// when it is the first to open. Squares outside the grid count as blocked.
		while (isBlocked(boothX+radius, boothY)) {
			
			if (isBlocked(boothX-radius, boothY) == false) {
				return new Coordinate(boothX-radius, boothY);
			}
			
			if (isBlocked(boothX, boothY+radius) == false) {
				return new Coordinate(boothX, boothY+radius);
			}
			
			if (isBlocked(boothX, boothY-radius) == false) {
				return new Coordinate(boothX, boothY-radius);
			}
			
			if (radius > 1000/opt) {
				return null;
			}
			radius += 1;
		}
		return new Coordinate(boothX+radius, boothY);
	}

	private boolean isBlocked(int x, int y) {
		return x < 0 || y < 0 || x >= 1000/opt || y >= 1000/opt || this.navGrid[x][y];
	}
		
	@Override
	public List<Coordinate> findPath(ExhibitorBooth startBooth, ExhibitorBooth endBooth, Collection<ExhibitorBooth> allBooths) {
		
		// Build the navigation grid.
		generateNavigationGrid(allBooths);
		
		// Dijkstra's
		Coordinate startLoc = findClosestOpenSquare(startBooth);
		Coordinate endLoc = findClosestOpenSquare(endBooth);
		if (startLoc == null || endLoc == null) {
			return null;
		}
		Queue<Coordinate> queue = new LinkedList<Coordinate>();
		queue.add(startLoc);
		
		// Grid to hold info about the path.
		int[] size = new int[2];
		size[0] = 1000/opt;
		size[1] = 1000/opt;
		PathGridItem[][] pathGrid = new PathGridItem[size[0]][size[1]];
		
		boolean done = false;
		Coordinate fin = null;
		// Edges all cost one step, so a FIFO queue reaches each cell first along a shortest path.
		// Cells get an entry when queued, so none is queued twice.
		pathGrid[startLoc.getX()][startLoc.getY()] = new PathGridItem(false, null);
		while(!done) {
			if (queue.size() == 0) {
				break;
			}
			Coordinate current = queue.remove();
			
			// Continue if we have already visited the node.
			if (pathGrid[current.getX()][current.getY()] != null && pathGrid[current.getX()][current.getY()].visited) {
				continue;
			}
			
			// We are done if we reach the end location.
			if (current.getX() == endLoc.getX() && current.getY() == endLoc.getY()) {
				fin = current;
				break;
			}
			
			// Add all connecting clear spaces if we haven't visited them yet.
			
			// top
			if (current.getY()<1000/opt-1 && this.navGrid[current.getX()][current.getY()+1] == false && pathGrid[current.getX()][current.getY()+1] == null) {
				pathGrid[current.getX()][current.getY()+1] = new PathGridItem(false, new Coordinate(current.getX(), current.getY()));
				queue.add(new Coordinate(current.getX(), current.getY()+1));
			}
			
			// bottom
			if (current.getY()>0 && this.navGrid[current.getX()][current.getY()-1] == false && pathGrid[current.getX()][current.getY()-1] == null) {
				pathGrid[current.getX()][current.getY()-1] = new PathGridItem(false, new Coordinate(current.getX(), current.getY()));
				queue.add(new Coordinate(current.getX(), current.getY()-1));
			}
			
			// left
			if (current.getX()>0 && this.navGrid[current.getX()-1][current.getY()] == false && pathGrid[current.getX()-1][current.getY()] == null) {
				pathGrid[current.getX()-1][current.getY()] = new PathGridItem(false, new Coordinate(current.getX(), current.getY()));
				queue.add(new Coordinate(current.getX()-1, current.getY()));
			}
			
			// right
			if (current.getX()<1000/opt-1 && this.navGrid[current.getX()+1][current.getY()] == false && pathGrid[current.getX()+1][current.getY()] == null) {
				pathGrid[current.getX()+1][current.getY()] = new PathGridItem(false, new Coordinate(current.getX(), current.getY()));
				queue.add(new Coordinate(current.getX()+1, current.getY()));
			}
			
			// current always has an entry here, because it was created when the cell was queued.
			pathGrid[current.getX()][current.getY()].visited = true;		
		}
		
		// Build path if an exit was found.
		if (fin != null) {
			List<Coordinate> path = new ArrayList<Coordinate>();
			Coordinate pathSegment = fin;
			// The path runs from the end cell back toward the start and leaves out the start cell.
			// It is empty when both booths share the same open cell.
			while(!(pathSegment.getX() == startLoc.getX() && pathSegment.getY() == startLoc.getY())) {
				path.add(pathSegment);
				pathSegment = pathGrid[pathSegment.getX()][pathSegment.getY()].prevLoc;
			}
			return path;
		}
		
		// null means no open route connects the two booths.
		return null;
	}
	
	private class PathGridItem {
		
		public boolean visited;
		public Coordinate prevLoc;
		
		private PathGridItem(boolean visited, Coordinate prevLoc) {
			this.visited = visited;
			this.prevLoc = prevLoc;
		}
	}

	public static int getOpt() {
		return opt;
	}

	public static void setOpt(int opt) {
		WayfinderDijkstraImpl.opt = opt;
	}
}
