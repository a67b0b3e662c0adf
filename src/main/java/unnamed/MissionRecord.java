package unnamed;

/**
 * A mission the hero has taken: its id, name and text from /bin/mission.bin.
 */
public final class MissionRecord
{
	int id;
	String name;
	String text;

	/**
	 * The save writes name and text with writeUTF, so neither may be null.
	 */
	public MissionRecord(int id, String name, String text)
	{
		this.id = id;
		this.name = name;
		this.text = text;
	}
}
