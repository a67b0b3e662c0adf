package unnamed;

import javax.microedition.lcdui.Image;

public final class MapData
{
	short width, height;
	byte tileWidth, tileHeight;
	byte[] markers;
	byte[] imageIds;
	String[] imageNames;
	Image[] images;
	short[][] tiles;
	byte[][] layers;
	short[][] areaLayers;
	Item[][] regions;
	short[] triggers;
	public final short[] getTile(int id) { return tiles[id]; }
	public final Image getImage(short id) { return images[id]; }
}
