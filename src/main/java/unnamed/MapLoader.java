/*
 * Loads a binary tile-map resource into a MapData object. The whole resource is read into a static
 * buffer, and each reader then finds its own section by searching for a two-byte marker and parses
 * from just after it. The readers share the MapData being filled, and some depend on earlier ones.
 * readLayers uses the tile table from readTiles and the tile size from readHeader, so load must
 * call them in its fixed order. The static buffers are cleared once all sections are parsed.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

final class MapLoader {
    /**
     * Whole map resource while a load is running, searched from the start by each section reader;
     * null between loads.
     */
    private static byte[] fileBytes;

    /**
     * Collects x, y and tile id strings for oversized base-layer tiles while readLayers runs; it
     * must exist before readLayers and is dropped afterwards.
     */
    private static Vector rawLargeTiles;

    /**
     * Returns a filled MapData or throws; any failure, including a missing resource, is rethrown
     * unchanged rather than wrapped.
     */
    public static MapData load(final String path) {
        try {
            final MapData map = new MapData();
            
            // The whole file is held in a static buffer while parsing, so load is not reentrant:
            // two concurrent loads would share fileBytes and rawLargeTiles.
            if ((fileBytes = readResource(path)) == null) {
                throw new Exception("读取地图数据失败");
            }
            // readLayers appends to this list, so it has to be created before that step runs.
            rawLargeTiles = new Vector(15);
            readHeader(map);
            readNames(map);
            // The tile table must be loaded before readLayers, because isTooLarge looks up each
            // base-layer tile id in it.
            readTiles(map);
            readLayers(map);
            readAreas(map);
            readRegions(map);
            // The buffers are released only after the last section reader, since every reader
            // scans fileBytes again from the start.
            fileBytes = null;
            rawLargeTiles.removeAllElements();
            rawLargeTiles = null;
            System.gc();
            
            return map;
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * The header section holds width and height as shorts, then tile width and tile height as
     * signed bytes. The marker section holds an unsigned count byte followed by that many bytes. A
     * section whose marker is absent leaves its fields at their defaults.
     */
    private static void readHeader(final MapData map) throws IOException {
        DataInputStream dataInputStream = null;

        try {
            final int headerPos = indexOfMarker(1, fileBytes);
            final int markersPos = indexOfMarker(12, fileBytes);
            if (headerPos >= 0) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(fileBytes, headerPos + 1, fileBytes.length - headerPos - 1));
                map.width = dataInputStream.readShort();
                map.height = dataInputStream.readShort();
                map.tileWidth = dataInputStream.readByte();
                map.tileHeight = dataInputStream.readByte();
                dataInputStream.close();
                dataInputStream = null;
            }

            if (markersPos >= 0) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(fileBytes, markersPos + 1, fileBytes.length - markersPos - 1));
                // Masking with 0xff makes the count 0 to 255; a count of zero leaves map.markers
                // unset.
                final int count = dataInputStream.readByte() & 0xff;
                if (count > 0) {
                    map.markers = new byte[count];
                    for (int i = 0; i < count; i++) {
                        map.markers[i] = dataInputStream.readByte();
                    }
                }
                dataInputStream.close();
                dataInputStream = null;
            }
        } finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The image-name section holds an unsigned count, then for each entry a signed id byte and a
     * modified-UTF-8 string read with readUTF.
     */
    private static void readNames(final MapData map) throws IOException {
        DataInputStream dataInputStream = null;

        try {
            final int pos;
            if ((pos = indexOfMarker(2, fileBytes)) >= 0) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(fileBytes, pos + 1, fileBytes.length - pos - 1));
                final int count = dataInputStream.readByte() & 0xff;
                map.imageIds = new byte[count];
                if (count > 0) {
                    // imageNames is created only when the count is positive, so a count of zero
                    // leaves it null while imageIds is an empty array.
                    map.imageNames = new String[count];
                }
                for (int i = 0; i < count; i++) {
                    map.imageIds[i] = dataInputStream.readByte();
                    map.imageNames[i] = dataInputStream.readUTF();
                }
            }
        } finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each tile record is 12 bytes: byte, byte, four shorts, byte, byte. A read error is replaced
     * by a new exception with its own message, and the original cause is not kept.
     */
    private static void readTiles(final MapData map) {
        try {
            
            final int pos;
            if ((pos = indexOfMarker(3, fileBytes)) >= 0) {
                
                DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(fileBytes, pos + 1, fileBytes.length - pos - 1));

                // Unsigned count, so at most 255 tiles, addressed later by byte tile ids.
                final int count = dataInputStream.readByte() & 0xff;
                // Each tile row holds 8 shorts. Indexes 1 to 5 are the image id, source x,
                // source y, width and height; 6 and 7 are passed to Tools.transformOf. Byte
                // fields are sign-extended.
                map.tiles = new short[count][8];
                

                for (int i = 0; i < count; i++) {

                    map.tiles[i][0] = dataInputStream.readByte();
                    map.tiles[i][1] = dataInputStream.readByte();
                    map.tiles[i][2] = dataInputStream.readShort();
                    map.tiles[i][3] = dataInputStream.readShort();
                    map.tiles[i][4] = dataInputStream.readShort();
                    map.tiles[i][5] = dataInputStream.readShort();
                    map.tiles[i][6] = dataInputStream.readByte();
                    map.tiles[i][7] = dataInputStream.readByte();
                    
                    
                }

            }
        } catch (final IOException e) {
            throw rethrow(new Exception("读取RES数据出错"));
        }
    }



    /**
     * A tile counts as too large when its source width or height is greater than one map cell. For
     * example, with 16x16 cells, a 32x16 tile is too large, but a 16x16 or 8x8 tile is not.
     */
    private static boolean isTooLarge(final MapData map, final int id) {
        final short[] tile = map.getTile(id);
        return (tile[4] > map.tileWidth) || (tile[5] > map.tileHeight);
    }

    /**
     * The raw list holds decimal strings in x, y, tile id triples; these become a flat short array.
     * An empty list leaves largeTiles unset rather than empty.
     */
    private static void setLargeTiles(final MapData map, final Vector entries) {
        if (entries.size() == 0) {
            return;
        }
        final short[] largeTiles = new short[entries.size()];
        for (int i = 0, s = largeTiles.length; i < s; i++) {
            largeTiles[i] = Short.parseShort((String) entries.elementAt(i));
        }
        map.largeTiles = largeTiles;
    }

    /**
     * Layer section: an unsigned layer count, then for each layer a short tile count followed by
     * that many x, y, tile id byte triples. These are stored flat, so entry k of layer i starts at
     * index 3k.
     */
    private static void readLayers(final MapData map) throws IOException {
        DataInputStream dataInputStream = null;

        try {
            final int pos;
            if ((pos = indexOfMarker(7, fileBytes)) >= 0) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(fileBytes, pos + 1, fileBytes.length - pos - 1));
                final int layerCount = dataInputStream.readByte() & 0xff;
                map.layers = new byte[layerCount][];
                for (int i = 0; i < layerCount; i++) {
                    // Signed short, so a layer array holds 3 bytes per entry: 100 entries give 300
                    // bytes.
                    final int tileCount = dataInputStream.readShort();
                    map.layers[i] = new byte[3 * tileCount];

                    for (int j = 0; j < tileCount * 3; j += 3) {
                        final byte posX = dataInputStream.readByte();
                        final byte posY = dataInputStream.readByte();
                        final byte tileId = dataInputStream.readByte();

                        map.layers[i][j] = posX;
                        map.layers[i][j + 1] = posY;
                        map.layers[i][j + 2] = tileId;

                        // Oversized tiles of the base layer are drawn separately, as large tiles
                        if ((i == 0) && isTooLarge(map, tileId)) {
                            // Bytes are stored as decimal strings here and turned back into shorts
                            // by setLargeTiles.
                            rawLargeTiles.addElement(new StringBuffer().append(posX).toString());
                            rawLargeTiles.addElement(new StringBuffer().append(posY).toString());
                            rawLargeTiles.addElement(new StringBuffer().append(tileId).toString());
                            // Clearing the id makes the base-layer cell empty, so MapView draws
                            // this tile only once, from largeTiles.
                            map.layers[i][j + 2] = 0;
                        }
                    }
                }
                // Runs only when the layer section exists; without it largeTiles stays unset.
                setLargeTiles(map, rawLargeTiles);
            }
        } finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Region section: an unsigned group count, then for each group a short item count and, per
     * item, four shorts and a byte passed to the Item constructor.
     */
    private static void readRegions(final MapData map) throws IOException {
        DataInputStream dataInputStream = null;

        try {
            final int pos;
            if ((pos = indexOfMarker(11, fileBytes)) >= 0) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(fileBytes, pos + 1, fileBytes.length - pos - 1));
                final int count = dataInputStream.readByte() & 0xff;
                map.regions = new Item[count][];
                for (int i = 0; i < count; i++) {
                    final int total = dataInputStream.readShort();
                    map.regions[i] = new Item[total];
                    for (int j = 0; j < total; j++) {
                        // Java evaluates arguments left to right, so the five fields are consumed
                        // in the order written.
                        map.regions[i][j] = new Item(dataInputStream.readShort(), dataInputStream.readShort(), dataInputStream
                                .readShort(), dataInputStream.readShort(), dataInputStream.readByte());
                    }
                }
            }
        } finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same layout as the layer section, but each byte is stored in a short array. Any failure,
     * including a read past the end, becomes a new exception with its own message.
     */
    private static void readAreas(final MapData map) {

        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;

        try {
            final int pos;
            if ((pos = indexOfMarker(9, fileBytes)) >= 0) {

                try {
                    byteArrayInputStream = new ByteArrayInputStream(fileBytes, pos + 1, fileBytes.length - pos - 1);
                    dataInputStream = new DataInputStream(byteArrayInputStream);
                    final int layerCount = dataInputStream.readByte() & 0xff;

                    map.areaLayers = new short[layerCount][];

                    for (int i = 0; i < layerCount; i++) {
                        final int tileCount = dataInputStream.readShort();
                        map.areaLayers[i] = new short[3 * tileCount];

                        for (int j = 0; j < tileCount * 3; j++) {
                            // readByte sign-extends, so a stored byte 0xFF becomes -1 in the short
                            // array.
                            map.areaLayers[i][j] = dataInputStream.readByte();
                        }
                    }
                    dataInputStream.close();
                    byteArrayInputStream.close();
                    dataInputStream = null;
                    byteArrayInputStream = null;

                } catch (final Exception e) {
                    throw rethrow(new Exception("读取区域层出错"));
                }
            }
        } finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Finds the first place where a 0xFF byte is directly followed by the marker value, and
     * returns the index of the marker byte, or -1. Trace for marker 3 over bytes 5, -1, 3: after
     * two bytes the window is (5, -1), no match; the third byte slides it to (-1, 3), so the
     * result is 2 and callers parse from index 3.
     */
    private static int indexOfMarker(final int marker, final byte[] buffer) {
        int index = -1;
        final byte[] window = new byte[2];
        int filled = 0;

        for (int i = 0; ((buffer) != null) && i < buffer.length; i++) {
            final byte b = buffer[i];
            // The first two bytes fill the window, and after that each byte shifts it left by one.
            if (filled > 1) {
                window[0] = window[1];
                window[1] = b;
            } else {
                window[filled] = b;
                filled++;
            }
            if ((window[0] == -1) && (window[1] == marker)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Reads a classpath resource fully into a new array.
     */
    private static byte[] readResource(final String fileName) {
        InputStream is = null;
        byte[] bytes = null;

        try {
            int available;
            // If available() reports 0 or less, the stream is copied in 256-byte chunks until end
            // of stream; otherwise that many bytes are read in full.
            if ((available = (is = MapLoader.class.getResourceAsStream(fileName)).available()) <= 0) {
                final ByteArrayOutputStream out = new ByteArrayOutputStream(256);
                final byte[] chunk = new byte[256];
                int readLen;
                while ((readLen = is.read(chunk)) != -1) {
                    out.write(chunk, 0, readLen);
                }
                bytes = out.toByteArray();
            } else {
                bytes = new byte[available];
                new DataInputStream(is).readFully(bytes);
            }
            is.close();
        } catch (final IOException e) {
            // Read errors are printed rather than thrown; load turns a null result into an
            // exception.
            e.printStackTrace();
        }

        return bytes;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable propagates as it is, checked or
        // not. The RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
