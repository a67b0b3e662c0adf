package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A resource of entries: an int count, then per entry an int field count and that many UTF
 * strings (/bin/mission.bin: field 0 the name, field 1 the text).
 */
public final class ResourceFile
{
	private String path;

	public ResourceFile(String path)
	{
		this.path = path;
	}

	/**
	 * Reads the entry with index id, passing over the ones before it; null when the file ends first.
	 */
	public final MissionEntry readEntry(int id)
	{
		try {
			// The stream is opened again on each call, so reading entry id walks past the id
			// entries before it.
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
			// The entry count is skipped. Asking past the last entry ends in an EOFException,
			// which gives null.
			in.readInt();
			String[] fields = null;
			// Every entry up to id is read, and only the last one is kept.
			for (int i = 0; i <= id; i++) {
				fields = new String[in.readInt()];
				for (int j = 0; j < fields.length; j++) {
					fields[j] = in.readUTF();
				}
			}
			in.close();
			return new MissionEntry(fields);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
