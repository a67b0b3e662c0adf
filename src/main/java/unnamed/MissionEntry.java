package unnamed;

/**
 * One entry of a ResourceFile: its strings in file order.
 */
public final class MissionEntry
{
	private String[] fields;

	MissionEntry(String[] fields)
	{
		this.fields = fields;
	}

	public final String field(int index)
	{
		// index must be below the entry's field count. The array is shared, not copied.
		return fields[index];
	}
}
