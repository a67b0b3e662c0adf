package unnamed;

public final class MissionEntry
{
	public final String field(int index) { return null; }
}
