package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A map as MapLoader reads it: sizes, tile images, tiles, layers, blocked cells and regions.
 */
public final class MapData
{
	short width;
	short height;
	byte tileWidth;
	byte tileHeight;
	byte[] markers;
	byte[] imageIds;
	String[] imageNames;
	Image[] images;
	/** Rows of { id, image id, source x, source y, width, height, mirror, turns }. */
	short[][] tiles;
	byte[][] layers;
	/** Triples of column, row, value; in layer 0 a non-zero value blocks the cell. */
	short[][] areaLayers;
	/** Region groups: the regions of group i run script block i. */
	Item[][] regions;
	/** Tiles of layer 0 larger than a cell, drawn on their own: column, row, tile id triples. */
	short[] largeTiles;

	/**
	 * The tile whose id is given.
	 */
	public final short[] getTile(int id)
	{
		// A linear search; it returns null when no tile has the id.
		for (int i = 0; i < tiles.length; i++) {
			if (tiles[i][0] == id) {
				return tiles[i];
			}
		}
		return null;
	}

	public final Image getImage(short imageId)
	{
		for (int i = 0; i < imageIds.length; i++) {
			if (imageIds[i] == imageId) {
				return images[i];
			}
		}
		return null;
	}

	/**
	 * True when the pixel lies off the map or on a blocked cell.
	 */
	public final boolean isBlocked(int x, int y)
	{
		// Here width and height are compared with pixel coordinates.
		if (x < 0 || y < 0 || x >= width || y >= height) {
			return true;
		}
		// Without an area layer, nothing inside the map is blocked.
		if (areaLayers == null || areaLayers.length == 0) {
			return false;
		}
		short[] cells = areaLayers[0];
		// With 16 pixel tiles, x = 40 falls in column 2.
		int col = x / tileWidth;
		int row = y / tileHeight;
		// A trailing triple that is not complete is ignored.
		for (int i = 0; i + 2 < cells.length; i += 3) {
			if (cells[i] == col && cells[i + 1] == row && cells[i + 2] != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every region in one list; a region's id and event are the number of its group.
	 */
	public final Item[] allRegions()
	{
		// Counted first so the array is sized exactly; with no regions the result is empty.
		int count = 0;
		for (int i = 0; regions != null && i < regions.length; i++) {
			count += regions[i].length;
		}
		Item[] all = new Item[count];
		count = 0;
		for (int i = 0; regions != null && i < regions.length; i++) {
			for (int j = 0; j < regions[i].length; j++) {
				// Each call overwrites id and eventId with the group's index.
				regions[i][j].id = i;
				regions[i][j].eventId = i;
				all[count++] = regions[i][j];
			}
		}
		return all;
	}
}
