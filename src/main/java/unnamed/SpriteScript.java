/*
 * Reads compiled map scripts. A command table loaded once from the cmd resource gives the
 * parameter types of each command id, and each map file m<id>s holds a header of block offsets
 * followed by blocks of commands. The constructor reads the offsets, and loadBlock decodes one
 * block into command ids and per-command int slots. nextId or seek move a cursor, and hasParam,
 * paramAt and stringAt read from the command under it. Strings and lists are not kept in the slots
 * directly: a slot holds a position in listIndex, which points into the matching pool.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class SpriteScript
{
	private static String basePath = "/bin/";
	
	// command ids and the parameter types of each, loaded once from "cmd"
	private static int[] commandIds;
	
	private static byte[][] commandParamTypes;
	
	private static boolean commandsLoaded = false;
	
	/**
	 * The byte offset of each block, counted from the end of the header.
	 */
	private int[] blockOffsets;
	
	private int headerSize;
	
	private int[] blockCommands;
	
	private int[][] blockParams;
	
	// pairs of (start in pool, length) for every list parameter
	private Vector listIndex;

	private Vector intPool;
	
	private Vector stringPool;
	
	private int cursor;
	
	private static void load()
	{
		try {
			// The resource is looked up through this class; the absolute path starting
			// with "/" is what makes it resolve from the jar root.
			DataInputStream in = new DataInputStream(SpriteScript.class.getResourceAsStream(new StringBuffer().append(basePath).append("cmd").toString()));
			int count = in.readInt();
			commandIds = new int[count];
			commandParamTypes = new byte[count][];
			System.out.println(new StringBuffer().append("size=").append(count).toString());
			for (int i = 0; i < count; i++) {
				commandIds[i] = in.readInt();
				int paramCount = in.readByte();
				commandParamTypes[i] = new byte[paramCount];
				for (int j = 0; j < paramCount; j++)
					commandParamTypes[i][j] = in.readByte();
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			commandsLoaded = false;
		}
		commandsLoaded = true;
	}

	public SpriteScript(int mapId)
	{
		if (!commandsLoaded)
			load();
		try {
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append(basePath).append("m").append(mapId).append("s").toString()));

			int count = in.readInt();
			this.blockOffsets = new int[count];

			for (int i = 0; i < count; i++)
				this.blockOffsets[i] = in.readInt();
			// The header is the count int plus one int per offset, so 3 blocks give 16 bytes.
			this.headerSize = ((count + 1) * 4);
			in.close();
		} catch (Exception e) {
		}
	}

	public final int loadBlock(int block) {
		this.listIndex = new Vector();
		this.intPool = new Vector();
		this.stringPool = new Vector();
		this.cursor = -1;
		try {
			// The offsets were read for the constructor's mapId, but the file opened here belongs
			// to Resources.currentMap, so both must name the same map.
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append(basePath).append("m").append(Resources.currentMap).append("s").toString()));

			// The whole offset is read past: skip may skip fewer bytes than asked.
			in.readFully(new byte[this.blockOffsets[block] + this.headerSize]);
			int count = in.readInt();
			this.blockCommands = new int[count];
			this.blockParams = new int[count][];

			for (int i = 0; i < count; i++) {
				this.blockCommands[i] = in.readInt();

				// A command id missing from the table gets no parameter types, so none of its
				// parameters are read.
				byte[] types = paramTypes(this.blockCommands[i]);
				this.blockParams[i] = new int[types.length];

				// 1 and 4: int, 2: string, 3: string list, 5: int list
				for (int j = 0; j < types.length; j++) {
					int type = types[j];
					if (type == 1) {
						this.blockParams[i][j] = in.readInt();
					} else if (type == 2) {
						String[] single = { in.readUTF() };
						// A single string is stored as a one-element list, so stringAt reads it
						// the same way as a string list.
						this.blockParams[i][j] = appendStrings(single, this.listIndex, this.stringPool);
					} else if (type == 4) {
						this.blockParams[i][j] = in.readInt();
					} else if (type == 5) {
						int[] values = readIntArray(in);
						// Example: a string first gets position 0 (listIndex [0, 1]), then an int
						// list {7, 8} gets position 2 (listIndex [0, 1, 0, 2], intPool [7, 8]).
						// Both kinds share listIndex but not pools.
						this.blockParams[i][j] = appendInts(values, this.listIndex, this.intPool);
					} else if (type == 3) {
						String[] values = readStringArray(in);
						this.blockParams[i][j] = appendStrings(values, this.listIndex, this.stringPool);
					}
				}
			}
			in.close();
			// The cursor was reset to -1 above, so the first nextId returns command 0.
			return count;
		} catch (IOException e) {
		}
		return -1;
	}

	public final int count()
	{
		return this.blockCommands.length;
	}

	public final int nextId() {
		this.cursor += 1;
		// Past the end it returns -1 but keeps counting the cursor up.
		if (this.cursor < this.blockCommands.length) {
			return this.blockCommands[this.cursor];
		}
		return -1;
	}

	public final int seek(int position)
	{
		this.cursor = position;
		if (this.cursor < this.blockCommands.length) {
			return this.blockCommands[this.cursor];
		}
		return -1;
	}

	public final int idAt(byte position) {
		return this.blockCommands[position];
	}

	public final boolean hasParam(int param)
	{
		if ((this.cursor < this.blockCommands.length) && (param < this.blockParams[this.cursor].length)) {
			// A slot counts as present only when its stored int is nonzero.
			if (this.blockParams[this.cursor][param] != 0) {
				return true;
			}
			return false;
		}

		return false;
	}

	public final int paramAt(int param)
	{
		if ((this.cursor < this.blockCommands.length) && (param < this.blockParams[this.cursor].length)) {
			return this.blockParams[this.cursor][param];
		}

		return -1;
	}

	public final String stringAt(int param) {
		if ((this.cursor < this.blockCommands.length) && (param < this.blockParams[this.cursor].length)) {
			int index = this.blockParams[this.cursor][param];
			// The slot value is an even listIndex position whose entry is the list's start in
			// stringPool, and only the first string of that list is returned.
			int start = ((Integer)this.listIndex.elementAt(index)).intValue();
			return (String)this.stringPool.elementAt(start);
		}
		return "";
	}

	private static int[] readIntArray(DataInputStream in) throws IOException
	{
		int length = in.readInt();

		int[] values = new int[length];

		for (int i = 0; i < length; i++) {
			values[i] = in.readInt();
		}
		return values;
	}

	private static String[] readStringArray(DataInputStream in)
			throws IOException
	{
		int length = in.readInt();

		String[] values = new String[length];

		for (int i = 0; i < length; i++) {
			values[i] = in.readUTF();
		}
		return values;
	}

	private static byte[] paramTypes(int commandId)
	{
		for (int i = 0; i < commandIds.length; i++)
			if (commandIds[i] == commandId)
				return commandParamTypes[i];
		return new byte[0];
	}

	private static int appendInts(int[] values, Vector index, Vector pool)
	{
		int position = index.size();

		// Each list adds two entries, start then length, which keeps every returned position even.
		index.addElement(new Integer(pool.size()));

		index.addElement(new Integer(values.length));

		for (int i = 0; i < values.length; i++)
			pool.addElement(new Integer(values[i]));
		return position;
	}

	private static int appendStrings(String[] values, Vector index,
			Vector pool) {
		int position = index.size();

		index.addElement(new Integer(pool.size()));

		index.addElement(new Integer(values.length));

		for (int i = 0; i < values.length; i++)
			pool.addElement(values[i]);
		return position;
	}
}
