/*
 * Renders a tile map loaded through MapLoader and tracks a viewport over it. The constructor loads
 * the data and images, builds a column-by-row grid of base-layer tile ids and sizes the view to
 * the screen. setViewPosition must then be called to centre the view and compute the visible cell
 * range and pixel offsets that paint uses. paint draws the base layer, the oversized tiles and the
 * layers below objectLayerStart; paintForeground draws the remaining layers. Anything drawn
 * between the two calls therefore lands between those layer groups.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a tile map. Layer 0 is drawn either cell by cell from tileGrid or through a wrapping cache
 * image; oversized tiles and the middle layers follow. Layers from objectLayerStart onward
 * are drawn by paintForeground.
 */
public final class MapView{

	private MapData mapData;

	public int mapWidth;

	public int mapHeight;

	private int viewWidth;

	private int viewHeight;

	/**
	 * Number of cells drawn per column in the grid path, including two spare rows when the view is
	 * smaller than the map.
	 */
	private int viewTileRows;

	private int viewTileCols;

	/**
	 * Visible cell range from setViewPosition; max values are exclusive and capped at the grid
	 * size.
	 */
	private int minRow;

	private int minCol;

	private int maxRow;

	private int maxCol;

	private int tileWidth;

	private int tileHeight;

	/**
	 * Base-layer tile ids indexed as [column][row]; id 0 marks an empty cell.
	 */
	private byte[][] tileGrid;

	/**
	 * First layer index drawn by paintForeground; it stays 0 when no marker byte equals 2.
	 */
	private int objectLayerStart;

	/**
	 * Regions exposed through getRegions and setRegions; findOverlappingRegion reads
	 * mapData.regions instead.
	 */
	private Item[] regions;

	public int viewX;

	public int viewY;

	/**
	 * Zero or negative pixel shift of the first visible cell, taken from viewX and viewY modulo
	 * the tile size.
	 */
	private int offsetX;

	private int offsetY;

	/**
	 * Cell range currently rendered into cacheImage, compared each frame to find newly exposed
	 * columns or rows.
	 */
	private int cachedMinCol;

	private int cachedMaxCol;

	private int cachedMinRow;

	private int cachedMaxRow;

	/**
	 * When set, paint renders the whole visible cell range into the cache before the incremental
	 * updates.
	 */
	private boolean dirty;

	/**
	 * Wrapping off-screen image: cells are placed at their pixel position modulo its size.
	 */
	private Image cacheImage;

	private Graphics bufferGraphics;

	private boolean useTileCache;

	/**
	 * Grid size in cells, with two spare cells beyond the map in each direction.
	 */
	private int tileCols;

	private int tileRows;

	public MapView(final String mapPath, final String imagePath, final boolean isEmu){
		initMap(mapPath, imagePath);
		// The tile cache is turned off here, so paint takes the direct grid branch; the cache
		// branch also needs cacheImage and bufferGraphics to be set.
		useTileCache = false;
	}

	/**
	 * Order matters here: the tile size must be known before the markers, grid and view size are
	 * used, and loadImages needs imageNames from the loaded data.
	 */
	private void initMap(final String mapPath, final String imagePath){
		
			if (mapPath == null){
				throw rethrow(new Exception("init map error"));
			}
			mapData = MapLoader.load(mapPath);
			mapWidth = mapData.width;
			mapHeight = mapData.height;
			tileWidth = mapData.tileWidth;
			tileHeight = mapData.tileHeight;
			// The position of the first marker byte equal to 2 is used as a layer index.
			for (int i = 0; i < mapData.markers.length; i++){
				if (mapData.markers[i] == 2){
					objectLayerStart = i;
					break;
				}
			}
			regions = mapData.allRegions();
			loadImages(imagePath);
			initTiles();
			setViewSize(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
		
	}

	private void loadImages(final String imagePath){
		// Each image path is imagePath joined directly with the stored name, with no separator
		// added.
		mapData.images = new Image[mapData.imageNames.length];
		for (int i = 0; i < mapData.imageNames.length; i++){
			mapData.images[i] = Tools.loadImage(new StringBuffer(String.valueOf(imagePath)).append(mapData.imageNames[i]).toString());
		}
	}

	/**
	 * For a 240x160 map with 16x16 cells, the grid is 17 by 12.
	 */
	private void initTiles(){
		tileCols = mapWidth / tileWidth + 2;
		tileRows = mapHeight / tileHeight + 2;
		tileGrid = new byte[tileCols][tileRows];
		for (int i = 0; i < mapData.layers[0].length; i += 3){
			// Entries are written in file order, so a later triple for the same cell replaces an
			// earlier one.
			tileGrid[mapData.layers[0][i]][mapData.layers[0][i + 1]] = mapData.layers[0][i + 2];
		}
	}

	public final void setRegions(final Item[] regions){
		this.regions = regions;
	}

	public final boolean isBlocked(final int x, final int y){
		return mapData.isBlocked(x, y);
	}
	public final Item[] getRegions(){
		return regions;
	}

	/**
	 * Searches groups and items in stored order and returns the first region whose rectangle meets
	 * the item's, or null.
	 */
	public final Item findOverlappingRegion(final Item item){
		final int groupCount = mapData.regions.length;
		for (int i = 0; i < groupCount; i++){
			final int regionCount = mapData.regions[i].length;
			for (int j = 0; j < regionCount; j++){
				final Item region = mapData.regions[i][j];
				if (Tools.intersects(item.x, item.y, item.width, item.height, region.x, region.y, region.width, region.height)){
					return region;
				}
			}
		}
		return null;
	}

	/**
	 * Draws into g in view coordinates and restores the caller's clip before returning.
	 */
	public final void paint(final Graphics g){
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipWidth = g.getClipWidth();
		final int clipHeight = g.getClipHeight();
		if (!useTileCache){
			int drawX = offsetX;
			int drawY = offsetY;
			int i = minCol;
			while (i < maxCol){
				int j = minRow;
				while (j < maxRow){
					final byte tileId;
					// Cell i, j is drawn at offsetX + (i - minCol) * tileWidth. With viewX 85 and
					// 16-pixel cells, the first column is 5, drawn at x = -5.
					if ((tileId = tileGrid[i][j]) != 0){
						final short[] tile;
						final short srcX = (tile = mapData.getTile(tileId))[2];
						final short srcY = tile[3];
						final short srcWidth = tile[4];
						final short srcHeight = tile[5];
						final byte transform = Tools.transformOf(tile[6], tile[7]);
						final Image image = mapData.getImage(tile[1]);
						// Tiles that are not exactly one cell in size are skipped; oversized ones
						// are drawn through largeTiles instead.
						if ((srcWidth == tileWidth) && (srcHeight == tileHeight)){
							g.drawRegion(image, srcX, srcY, srcWidth, srcHeight, transform, drawX, drawY, Graphics.TOP | Graphics.LEFT);
						}
					}
					drawY += tileHeight;
					j++;
				}

				drawY = offsetY;
				drawX += tileWidth;
				i++;
			}

		} else {
			// Update the wrapping tile cache and blit the visible part of it
			final int startCol = viewX / tileWidth;
			final int endCol = startCol + viewWidth / tileHeight + 1;
			final int startRow = viewY / tileHeight;
			final int endRow = startRow + viewHeight / tileHeight + 1;
			// A full redraw sets the cached range directly, so the column and row checks below
			// find nothing new.
			if (dirty){
				dirty = false;
				drawTiles(bufferGraphics, startCol, startRow, endCol, endRow);
				cachedMinCol = startCol;
				cachedMinRow = startRow;
				cachedMaxCol = endCol;
				cachedMaxRow = endRow;
			}
			// When the view moved horizontally, only the columns outside the cached range are
			// redrawn; the rows are handled the same way below.
			if (cachedMinCol != startCol){
				final int from;
				final int to;
				if (cachedMinCol < startCol){
					from = cachedMaxCol + 1;
					to = endCol;
				} else{
					from = startCol;
					to = cachedMinCol - 1;
				}
				drawTiles(bufferGraphics, from, startRow, to, endRow);
				cachedMinCol = startCol;
				cachedMaxCol = endCol;
			}
			if (cachedMinRow != startRow){
				final int from;
				final int to;
				if (cachedMinRow < startRow){
					from = cachedMaxRow + 1;
					to = endRow;
				} else{
					from = startRow;
					to = cachedMinRow - 1;
				}
				drawTiles(bufferGraphics, startCol, from, endCol, to);
				cachedMinRow = startRow;
				cachedMaxRow = endRow;
			}
			// If the view's end position wraps past the cache edge, the blit is split. With a
			// 256-pixel cache, viewX 200 and viewWidth 240, srcX is 200 and endX is 184. A
			// 56-pixel strip from x 200 goes to screen x 0, and a 184-pixel strip from x 0 goes to
			// screen x 56.
			final int srcX = viewX % cacheImage.getWidth();
			final int srcY = viewY % cacheImage.getHeight();
			final int endX = (viewX + viewWidth) % cacheImage.getWidth();
			final int endY = (viewY + viewHeight) % cacheImage.getHeight();
			if (endX > srcX){
				if (endY > srcY){
					drawClippedImage(g, srcX, srcY, viewWidth, viewHeight, 0, 0);
				} else{
					drawClippedImage(g, srcX, srcY, viewWidth, viewHeight - endY, 0, 0);
					drawClippedImage(g, srcX, 0, viewWidth, endY, 0, viewHeight - endY);
				}
			} else if (endY > srcY){
				drawClippedImage(g, srcX, srcY, viewWidth - endX, viewHeight, 0, 0);
				drawClippedImage(g, 0, srcY, endX, viewHeight, viewWidth - endX, 0);
			} else{
				drawClippedImage(g, srcX, srcY, viewWidth - endX, viewHeight - endY, 0, 0);
				drawClippedImage(g, srcX, 0, viewWidth - endX, endY, 0, viewHeight - endY);
				drawClippedImage(g, 0, srcY, endX, viewHeight - endY, viewWidth - endX, 0);
				drawClippedImage(g, 0, 0, endX, endY, viewWidth - endX, viewHeight - endY);
			}
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
		final short[] largeTiles;
		// Oversized base-layer tiles are drawn after the grid, at full size, and only when their
		// rectangle meets the view.
		if ((largeTiles = mapData.largeTiles) != null){
			final int count = largeTiles.length;
			// largeTiles is a flat list of x, y, tile id triples in grid units.
			for (int i = 0; i < count; i += 3){
				final int x = largeTiles[i] * tileWidth;
				final int y = largeTiles[i + 1] * tileHeight;
				final int tileId = largeTiles[i + 2];
				final short[] tile;
				final short srcX = (tile = mapData.getTile(tileId))[2];
				final short srcY = tile[3];
				final short srcWidth = tile[4];
				final short srcHeight = tile[5];
				final byte transform = Tools.transformOf(tile[6], tile[7]);
				if (Tools.intersects(x, y, srcWidth, srcHeight, viewX, viewY, viewWidth, viewHeight)){
					g.drawRegion(mapData.getImage(tile[1]), srcX, srcY, srcWidth, srcHeight, transform, x - viewX, y - viewY, Graphics.TOP | Graphics.LEFT);
				}
			}
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
		// Layers from 1 up to objectLayerStart - 1 are drawn here; layer 0 came from the grid
		// above.
		for (int i = 1; i < objectLayerStart; i++){
			drawLayer(g, i);
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		return;
	}

	/**
	 * Draws every triple of one layer in array order, so later entries overlap earlier ones. A
	 * triple is culled when its full source rectangle, placed at its cell origin, misses the view.
	 */
	private void drawLayer(final Graphics g, final int layerIndex){
		if (mapData.layers == null){
			return;
		}
		final byte[] layer = mapData.layers[layerIndex];
		final int length = layer.length;
		for (int i = 0; i < length; i += 3){
			final int x = layer[i] * tileWidth;
			final int y = layer[i + 1] * tileHeight;
			final byte tileId = layer[i + 2];
			final short[] tile;
			final short srcX = (tile = mapData.getTile(tileId))[2];
			final short srcY = tile[3];
			final short srcWidth = tile[4];
			final short srcHeight = tile[5];
			final byte transform = Tools.transformOf(tile[6], tile[7]);
			if (Tools.intersects(x, y, srcWidth, srcHeight, viewX, viewY, viewWidth, viewHeight)){
				g.drawRegion(mapData.getImage(tile[1]), srcX, srcY, srcWidth, srcHeight, transform, x - viewX, y - viewY, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Draws the layers from objectLayerStart to the last one. When objectLayerStart is 0, this
	 * includes layer 0 itself.
	 */
	public final void paintForeground(final Graphics g){
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipWidth = g.getClipWidth();
		final int clipHeight = g.getClipHeight();
		final int layerCount = mapData.layers.length;
		for (int i = objectLayerStart; i < layerCount; i++){
			drawLayer(g, i);
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Clamps the view to the map size. For a 480-pixel-wide map, a 240-pixel view and 16-pixel
	 * cells, viewTileCols is 15 + 2 = 17, because a scrolled view can straddle one extra partial
	 * column on each side.
	 */
	public final void setViewSize(final int x, final int y, final int width, final int height){
		viewWidth = mapWidth >= width ? width : mapWidth;
		viewHeight = mapHeight >= height ? height : mapHeight;
		viewTileCols = viewWidth / tileWidth;
		viewTileRows = viewHeight / tileHeight;
		if (viewWidth != mapWidth){
			viewTileCols += 2;
		}
		if (viewHeight != mapHeight){
			viewTileRows += 2;
		}
	}

	/**
	 * Centres the view on x, y and clamps it to the map edges. With viewWidth 240 and mapWidth
	 * 480, x = 100 gives viewX 0, x = 400 gives 240 and x = 205 gives 85. minCol is then 5, maxCol
	 * is 22 and offsetX is -5.
	 */
	public final void setViewPosition(final int x, final int y){
		viewX = x;
		viewY = y;
		if (x <= viewWidth >> 1){
			viewX = 0;
		} else if (x >= (mapWidth - (viewWidth >> 1))){
			viewX = mapWidth - viewWidth;
		} else{
			viewX -= viewWidth >> 1;
		}
		if (y <= viewHeight >> 1){
			viewY = 0;
		} else if (y >= (mapHeight - (viewHeight >> 1))){
			viewY = mapHeight - viewHeight;
		} else{
			viewY -= viewHeight >> 1;
		}
		minCol = viewX / tileWidth;
		minRow = viewY / tileHeight;
		maxRow = minRow + viewTileRows;
		maxCol = minCol + viewTileCols;
		if (maxRow > tileRows){
			maxRow = tileRows;
		}
		if (maxCol > tileCols){
			maxCol = tileCols;
		}
		offsetX = -(viewX % tileWidth);
		offsetY = -(viewY % tileHeight);
	}

	/**
	 * Drops the references held by the view and its map data. Any later call that reaches mapData
	 * throws a NullPointerException.
	 */
	public final void release(){
		tileGrid = null;
		if (mapData != null){
			if (mapData.layers != null){
				for (int i = 0; i < mapData.layers.length; i++){
					mapData.layers[i] = null;
				}
			}
			mapData.layers = null;
			mapData.markers = null;
			mapData.areaLayers = null;
			if (mapData.images != null){
				for (int i = 0; i < mapData.images.length; i++){
					mapData.images[i] = null;
				}
			}
			mapData.images = null;
			if (mapData.imageNames != null){
				for (int i = 0; i < mapData.imageNames.length; i++){
					mapData.imageNames[i] = null;
				}
			}
			mapData.imageNames = null;
			mapData.tiles = null;
			if (mapData.regions != null){
				for (int i = 0; i < mapData.regions.length; i++){
					mapData.regions[i] = null;
				}
			}
			mapData.regions = null;
		}
		mapData = null;
	}

	/**
	 * Renders the inclusive cell range col1..col2 by row1..row2 into the cache at wrapped
	 * positions. With a 256-pixel cache and 16-pixel cells, column 20 starts at 320 % 256 = 64.
	 */
	private void drawTiles(final Graphics g, final int col1, final int row1, final int col2, final int row2){
		int x = (col1 * tileWidth) % cacheImage.getWidth();
		for (int i = col1; i <= col2; i++){
			int y = (row1 * tileHeight) % cacheImage.getHeight();
			for (int j = row1; j <= row2; j++){
				final byte tileId;
				if ((tileId = tileGrid[i][j]) != 0){
					final short[] tile;
					final short srcX = (tile = mapData.getTile(tileId))[2];
					final short srcY = tile[3];
					final short srcWidth = tile[4];
					final short srcHeight = tile[5];
					final byte transform = Tools.transformOf(tile[6], tile[7]);
					final Image image = mapData.getImage(tile[1]);
					if ((srcWidth == tileWidth) && (srcHeight == tileHeight)){
						g.drawRegion(image, srcX, srcY, srcWidth, srcHeight, transform, x, y, Graphics.TOP | Graphics.LEFT);
					}
				}
				y = (y + tileHeight) % cacheImage.getHeight();
			}
			x = (x + tileWidth) % cacheImage.getWidth();
		}
	}

	/**
	 * Clips to the destination rectangle and draws the whole cache image offset, so that its point
	 * sx, sy lands on dx, dy; paint restores the caller's clip afterwards.
	 */
	private void drawClippedImage(final Graphics g, final int sx, final int sy, final int width, final int height, final int dx, final int dy){
		g.setClip(dx, dy, width, height);
		g.clipRect(dx, dy, width, height);
		g.drawImage(cacheImage, dx - sx, dy - sy, Graphics.TOP | Graphics.LEFT);
	}

	public final int getMapWidth(){
		return mapWidth;
	}

	public final int getMapHeight(){
		return mapHeight;
	}

	public final int getViewX(){
		return viewX;
	}

	public final int getViewY(){
		return viewY;
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T{
		throw (T) thrown;
	}

}
