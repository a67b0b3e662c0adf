package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Parses a binary map resource into a MapData. Each section starts with the byte pair 0xFF
 * followed by a section id, and is read from just after that pair, so sections may appear in any
 * order.
 */
final class MapLoader {
    private static byte[] mapData;

    private static Vector triggerIds;

    public static MapData load(final String path) {
        try {
            final MapData mapDat = new MapData();
            
            // The whole file is held in a static buffer while parsing, so load is not reentrant:
            // two concurrent loads would share mapData and triggerIds.
            if ((mapData = readResource(path)) == null) {
                throw new Exception("读取地图数据失败");
            }
            // Must be created before readLayers, which collects oversized base-layer tiles into
            // it.
            triggerIds = new Vector(15);
            readHeader(mapDat);
            readNames(mapDat);
            // Tiles must be read before layers, because readLayers calls isTooLarge, which looks
            // tiles up through getTile.
            readTiles(mapDat);
            readLayers(mapDat);
            readAreas(mapDat);
            readRegions(mapDat);
            // Drops the static buffer and trigger list so the raw file bytes are not kept alive
            // after parsing.
            mapData = null;
            triggerIds.removeAllElements();
            triggerIds = null;
            System.gc();
            
            return mapDat;
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    private static void readHeader(final MapData MapData) throws IOException {
        DataInputStream dataInputStream = null;

        try {
            // Section 1 holds the map size and tile size; section 12 holds a byte list that
            // MapView scans for the value 2.
            final int headerPos = indexOfMarker(1, mapData);
            final int sizePos = indexOfMarker(12, mapData);
            if (headerPos >= 0) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(mapData, headerPos + 1, mapData.length - headerPos - 1));
                MapData.width = dataInputStream.readShort();
                MapData.height = dataInputStream.readShort();
                MapData.tileWidth = dataInputStream.readByte();
                MapData.tileHeight = dataInputStream.readByte();
                dataInputStream.close();
                dataInputStream = null;
            }

            if (sizePos >= 0) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(mapData, sizePos + 1, mapData.length - sizePos - 1));
                // The count is a single unsigned byte, so at most 255 entries; a count of 0 leaves
                // markers unset.
                final int count = dataInputStream.readByte() & 0xff;
                if (count > 0) {
                    MapData.markers = new byte[count];
                    for (int i = 0; i < count; i++) {
                        MapData.markers[i] = dataInputStream.readByte();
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

    private static void readNames(final MapData MapData) throws IOException {
        DataInputStream dataInputStream = null;

        try {
            final int pos;
            if ((pos = indexOfMarker(2, mapData)) >= 0) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(mapData, pos + 1, mapData.length - pos - 1));
                // When count is 0, imageIds becomes an empty array but imageNames stays unset.
                final int count = dataInputStream.readByte() & 0xff;
                MapData.imageIds = new byte[count];
                if (count > 0) {
                    MapData.imageNames = new String[count];
                }
                for (int i = 0; i < count; i++) {
                    MapData.imageIds[i] = dataInputStream.readByte();
                    MapData.imageNames[i] = dataInputStream.readUTF();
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

    private static void readTiles(final MapData mapData) {
        try {
            
            final int pos;
            if ((pos = indexOfMarker(3, MapLoader.mapData)) >= 0) {
                
                DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(MapLoader.mapData, pos + 1, MapLoader.mapData.length - pos - 1));

                final int count = dataInputStream.readByte() & 0xff;
                // Each tile row holds 8 shorts. Indexes 1 to 5 are the image index, source x,
                // source y, width and height; 6 and 7 are passed to Tools.transformOf. Byte
                // fields are sign-extended.
                mapData.tiles = new short[count][8];
                

                for (int i = 0; i < count; i++) {

                    mapData.tiles[i][0] = dataInputStream.readByte();
                    mapData.tiles[i][1] = dataInputStream.readByte();
                    mapData.tiles[i][2] = dataInputStream.readShort();
                    mapData.tiles[i][3] = dataInputStream.readShort();
                    mapData.tiles[i][4] = dataInputStream.readShort();
                    mapData.tiles[i][5] = dataInputStream.readShort();
                    mapData.tiles[i][6] = dataInputStream.readByte();
                    mapData.tiles[i][7] = dataInputStream.readByte();
                    
                    
                }

            }
        } catch (final IOException e) {
            throw rethrow(new Exception("读取RES数据出错"));
        }
    }



    /**
     * A tile counts as too large when its source width or height is larger than the map's grid
     * cell.
     */
    private static boolean isTooLarge(final MapData MapData, final int id) {
        final short[] tile = MapData.getTile(id);
        return (tile[4] > MapData.tileWidth) || (tile[5] > MapData.tileHeight);
    }

    /**
     * The raw list holds decimal strings in x, y, index triples; these become a flat short array.
     * An empty list leaves triggers unset rather than empty.
     */
    private static void setTriggers(final MapData MapData, final Vector vRawTriggers) {
        if (vRawTriggers.size() == 0) {
            return;
        }
        final short[] triggers = new short[vRawTriggers.size()];
        for (int i = 0, s = triggers.length; i < s; i++) {
            triggers[i] = Short.parseShort((String) vRawTriggers.elementAt(i));
        }
        MapData.triggers = triggers;
    }

    private static void readLayers(final MapData MapData) throws IOException {
        DataInputStream dataInputStream = null;

        try {
            final int pos;
            if ((pos = indexOfMarker(7, mapData)) >= 0) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(mapData, pos + 1, mapData.length - pos - 1));
                final int layerCount = dataInputStream.readByte() & 0xff;
                MapData.layers = new byte[layerCount][];
                for (int i = 0; i < layerCount; i++) {
                    // The per-layer entry count is a signed short, so counts above 32767 would
                    // read as negative.
                    final int tileCount = dataInputStream.readShort();
                    MapData.layers[i] = new byte[3 * tileCount];

                    for (int j = 0; j < tileCount * 3; j += 3) {
                        final byte posX = dataInputStream.readByte();
                        final byte posY = dataInputStream.readByte();
                        final byte index = dataInputStream.readByte();

                        MapData.layers[i][j] = posX;
                        MapData.layers[i][j + 1] = posY;
                        MapData.layers[i][j + 2] = index;

                        // Oversized tiles of the base layer are drawn separately as triggers
                        if ((i == 0) && isTooLarge(MapData, index)) {
                            // Bytes are stored as decimal strings here and turned back into shorts
                            // by setTriggers.
                            triggerIds.addElement(new StringBuffer().append(posX).toString());
                            triggerIds.addElement(new StringBuffer().append(posY).toString());
                            triggerIds.addElement(new StringBuffer().append(index).toString());
                            MapData.layers[i][j + 2] = 0;
                        }
                    }
                }
                setTriggers(MapData, triggerIds);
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

    private static void readRegions(final MapData MapData) throws IOException {
        DataInputStream dataInputStream = null;

        try {
            final int pos;
            if ((pos = indexOfMarker(11, mapData)) >= 0) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(mapData, pos + 1, mapData.length - pos - 1));
                final int count = dataInputStream.readByte() & 0xff;
                MapData.regions = new Item[count][];
                for (int i = 0; i < count; i++) {
                    final int total = dataInputStream.readShort();
                    MapData.regions[i] = new Item[total];
                    for (int j = 0; j < total; j++) {
                        // Arguments are read left to right: four shorts, then one byte, in the
                        // order of the Item constructor's parameters.
                        MapData.regions[i][j] = new Item(dataInputStream.readShort(), dataInputStream.readShort(), dataInputStream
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

    private static void readAreas(final MapData MapData) {

        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;

        try {
            final int pos;
            if ((pos = indexOfMarker(9, mapData)) >= 0) {

                try {
                    byteArrayInputStream = new ByteArrayInputStream(mapData, pos + 1, mapData.length - pos - 1);
                    dataInputStream = new DataInputStream(byteArrayInputStream);
                    final int layerCount = dataInputStream.readByte() & 0xff;

                    MapData.areaLayers = new short[layerCount][];

                    for (int i = 0; i < layerCount; i++) {
                        final int tileCount = dataInputStream.readShort();
                        // Entries are stored as three sign-extended bytes per tile, kept as
                        // shorts.
                        MapData.areaLayers[i] = new short[3 * tileCount];

                        for (int j = 0; j < tileCount * 3; j++) {
                            MapData.areaLayers[i][j] = dataInputStream.readByte();
                        }
                    }
                    dataInputStream.close();
                    byteArrayInputStream.close();
                    dataInputStream = null;
                    byteArrayInputStream = null;

                } catch (final Exception e) {
                    // Any read failure, including reading past the end, is replaced by a fixed
                    // message; the original cause is dropped.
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

    private static int indexOfMarker(final int marker, final byte[] buffer) {
        // Returns the index of the section id byte, so a caller's stream starts on the byte after
        // it. Returns -1 when the pair is absent or the buffer is null. Only the first match
        // counts, so a payload byte pair of 0xFF and an id can be taken for a section start.
        int index = -1;
        final byte[] data = new byte[2];
        int dataIndex = 0;

        for (int i = 0; ((buffer) != null) && i < buffer.length; i++) {
            final byte b = buffer[i];
            // The first two bytes fill the window directly; after that it slides by one byte per
            // step.
            if (dataIndex > 1) {
                data[0] = data[1];
                data[1] = b;
            } else {
                data[dataIndex] = b;
                dataIndex++;
            }
            if ((data[0] == -1) && (data[1] == marker)) {
                index = i;
                break;
            }
        }

        return index;
    }

    private static byte[] readResource(final String fileName) {
        InputStream is = null;
        byte[] bufferRet = null;

        try {
            int iReadLen;
            // If available() reports 0 or less, the stream is copied in 256-byte chunks until end
            // of stream; otherwise that many bytes are read in full.
            if ((iReadLen = (is = MapLoader.class.getResourceAsStream(fileName)).available()) <= 0) {
                final ByteArrayOutputStream bytearraytmp = new ByteArrayOutputStream(256);
                final byte[] buftmp = new byte[256];
                int readLen;
                while ((readLen = is.read(buftmp)) != -1) {
                    bytearraytmp.write(buftmp, 0, readLen);
                }
                bufferRet = bytearraytmp.toByteArray();
            } else {
                bufferRet = new byte[iReadLen];
                new DataInputStream(is).readFully(bufferRet);
            }
            is.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }

        return bufferRet;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
