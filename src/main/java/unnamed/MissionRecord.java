package unnamed;

public final class MissionRecord
{
	int id;
	public MissionRecord(int id, String name, String text) { this.id = id; }
}
